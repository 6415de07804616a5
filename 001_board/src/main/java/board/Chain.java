/*
 * Holds an ordered list of Vertex2D points forming an open polyline or, when is_loop is set, a
 * closed loop. Geometry queries such as distance, edge crossing, enclosure and boundary contact
 * are built from getPoint and getEdge, which wrap indices on loops. The bounding box is cached
 * lazily. Each mutator that changes point coordinates either clears the cache through
 * request_bbox_update or, for a plain translation, shifts it directly. Point lists go to and from
 * text as one absolute position followed by offsets.
 */
package board;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.media.opengl.GL;

public class Chain implements Visual, Serializable
{
  /**
   * Raw list whose elements are all cast to Vertex2D.
   */
  protected ArrayList points;
  boolean  is_loop;
  /**
   * Thickness handed to every Edge2D built by getEdge.
   */
  double   radius;

  /**
   * Cached result of compute_bbox; null means it must be recomputed on the next get_bbox call.
   */
  private Rectangle2D bbox;

  Chain(){
    points  = new ArrayList();
    is_loop = false;
    radius  = 0;
    bbox    = null;
  }

  public void transform(CoordMap map) {}

  public Vertex2D get_center(){
    Rectangle2D bbox = get_bbox();
    return new Vertex2D(bbox.x + bbox.width/2.0, bbox.y + bbox.height/2.0);
  }

  /**
   * Builds a new list of new Vertex2D objects, so moving a copy leaves the originals where they
   * are.
   */
  public static ArrayList duplicate_points(ArrayList points){
    ArrayList new_points = new ArrayList(points.size());
    for (int i = 0; i < points.size(); ++i)
      new_points.add(new Vertex2D((Vertex2D)points.get(i)));
    return new_points;
  }

  public ArrayList  getPoints(){ return points; }

  public ArrayList  points(){ return points; }

  /**
   * On a loop no point is an end point; on an open chain only indices 0 and size-1 are.
   */
  public boolean is_terminal(int index){
    if (is_loop())
      return false;
    return (index == 0 || index == points.size() - 1);
  }

  public static ArrayList get_scaled_and_rotated_points(ArrayList points, Vertex2D center,
    double scale, double angle)
  {
    ArrayList new_points = new ArrayList();
    // Each point's offset from center is scaled, then rotated, then added back to center, and the
    // results go into a fresh list of new vertices.
    for (int i = 0; i < points.size(); ++i) {
      Vertex2D p = (Vertex2D)points.get(i);
      Vector2D v = new Vector2D(center, p);
      v.multiply(scale);
      v = Vector2D.rotate(v, angle);
      new_points.add(new Vertex2D(center.x + v.x, center.y + v.y));
    }
    return new_points;
  }

  public Visual get_scaled_and_rotated(Vertex2D center, double scale, double angle){
    return null;
  }

  /**
   * Compares every edge of stroke0 with every edge of stroke1 and stops at the first pair that
   * crosses.
   */
  public static boolean intersects(Chain stroke0, Chain stroke1){
    for (int i = 0; i < stroke0.number_of_edges(); ++i){
      Edge2D edge0 = stroke0.getEdge(i);
      for (int j = 0; j < stroke1.number_of_edges(); ++j){
        Edge2D edge1 = stroke1.getEdge(j);
        if (Edge2D.cross(edge0, edge1))
          return true;
      }
    }
    return false;
  }

  public void set_position_and_scale(Visual _stroke){
    Stroke stroke = (Stroke)_stroke;
    set_point_locations(stroke);
    request_bbox_update();
  }

  public ArrayList get_points(){
    return points;
  }

  public void set_points(ArrayList points){
    this.points = points;
    request_bbox_update();
  }

  public void rotate(double angle, Vertex2D center){
    for (int i = 0; i < points.size(); ++i){
      Vertex2D p = (Vertex2D)points.get(i);
      // The offset from center is rotated and translated back, and warp moves the existing vertex
      // in place.
      p.warp(Vertex2D.translate(center, Vector2D.rotate(new Vector2D(center, p), angle)));
    }
    request_bbox_update();
  }

  public void set_depth(double depth){
    for (int i = 0; i < points.size(); ++i){
      Vertex2D v = getPoint(i);
      v.depth = depth;
    }
  }

  public void paint(GL gl, CoordMap map, boolean debug){

  }

  public void remove_duplicated_points(){
    // A loop also compares the last point with the first, because getPoint wraps index size to 0.
    int n = is_loop() ? points.size() : points.size() - 1;
    for (int j = 0; j < n; ++j)
      if (Vertex2D.touch(getPoint(j), getPoint(j + 1))) {
        points.remove(j);
        // Stepping j back compares the point that slid into slot j with its new successor, so runs
        // of three or more touching points collapse to one.
        --j;
        --n;
        // Cached triangles no longer match the point list and are dropped.
        if (this instanceof Area)
          ((Area)this).triangles = null;
	if (n == 0) {
          System.out.println("exception in remove_duplicated_points");
	  return;
        }
      }
  }

  public void load(BufferedReader in) throws IOException{}

  public void save(BufferedWriter out) throws IOException{}

  // Points are stored as the first absolute position followed by offsets from the previous point.
  public static ArrayList load_points(String line){
    ArrayList points = new ArrayList();
    StringTokenizer st = new StringTokenizer(line);
    Vertex2D prev_p = null;
    // A trailing x with no y is ignored. For example, "10 20 3 -4 7" yields (10,20) and (13,16).
    while (st.hasMoreTokens()){
      double x = Double.parseDouble(st.nextToken());
      if (!st.hasMoreTokens())
        break;
      double y = Double.parseDouble(st.nextToken());
      Vertex2D p = new Vertex2D(x, y);
      if (prev_p != null){
        p.x += prev_p.x;
        p.y += prev_p.y;
      }
      points.add(p);
      prev_p = p;
    }
    return points;
  }

  public static String save_points(ArrayList points){
    Vertex2D prev_p = null;
    String line = "";
    for (int i = 0; i < points.size(); ++i){
      Vertex2D p = (Vertex2D)points.get(i);
      // The first point is written absolutely and each later one as its difference from the
      // previous point, with a trailing space after each number.
      if (prev_p == null)
        line = line + p.x + " " + p.y + " ";
      else
        line = line + (p.x - prev_p.x) + " " + (p.y - prev_p.y) + " ";
      prev_p = p;
    }
    return line;
  }

  public String toString(){
    String line = "";
    for (int i = 0; i < points.size(); ++i)
      line = line + " " + getPoint(i);
    return line;
  }

  public boolean enclosed_by_including_touch(Chain loop){
    for (int i = 0; i < points.size(); ++i) {
      Vertex2D p = (Vertex2D)points.get(i);
      // Unlike enclosed_by, a point lying on the loop's edges still counts as inside.
      if (!loop.enclose(p) && !loop.on_boundary(p))
	return false;
    }
    return true;
  }

  public boolean enclose(ArrayList points){
    for (int i = 0; i < points.size(); ++i)
      if (!enclose((Vertex2D)points.get(i)))
        return false;
    return true;
  }

  public Vertex2D firstPoint(){ return (Vertex2D)points.get(0); }
  public Vertex2D lastPoint(){  return (Vertex2D)points.get(points.size() - 1); }

  public Chain(ArrayList _points, boolean _is_loop)
  {
    points  = _points;
    is_loop = _is_loop;
    radius  = 0;
    request_bbox_update();
  }

  public Vertex2D getPoint(int index)
  {
    if (points.size() == 0)
      return null;

    // On a loop an out-of-range index wraps. With 4 points, -1 becomes 3 and 5 becomes 1.
    if (is_loop()){
      while (index < 0 && number_of_points() > 0)
        index += number_of_points();
      while (index > number_of_points() - 1 && number_of_points() > 0)
        index -= number_of_points();
    }

    // An open chain returns null outside 0..size-1, which lets getEdge return null past the last
    // point.
    if (index < 0 || index >= number_of_points())
      return null;

    return (Vertex2D)points.get(index);
  }

  public boolean pick(Vertex2D v, double radius){
    return false;
  }

  public void addPoint(Vertex2D p)
  {
    points.add(p);
    request_bbox_update();
  }

  public void removePointAt(int index)
  {
    points.remove(index);
    request_bbox_update();
  }

  public Visual get_duplicated()
  {
    return new Chain(Chain.duplicate_points(points), is_loop);
  }

  public double distance(Vertex2D p)
  {
    if (points.size() == 1)
      return Vertex2D.distance((Vertex2D)points.get(0), p);

    // -1 marks that no edge distance has been seen yet.
    double min = -1;
    for (int i = 0; i < number_of_edges(); ++i){
      double d = getEdge(i).distance(p);
      if (min == -1 || min > d)
	min = d;
    }
    return min;
  }

  // Winding test: the summed signed angles exceed 180 degrees only when p is inside.
  public static boolean enclose(ArrayList points, Vertex2D p){
    // Starting q0 at the last point includes the closing segment from last to first.
    Vertex2D q0 = (Vertex2D)points.get(points.size() - 1);
    double angle = 0;
    for (int i = 0; i < points.size(); ++i){
      Vertex2D q1 = (Vertex2D)points.get(i);
      Vector2D v0 = new Vector2D(p, q0);
      Vector2D v1 = new Vector2D(p, q1);
      // For a point inside a square, the four signed angles add up to about 360 or -360. Outside
      // they cancel to about 0.
      angle += v0.get_angle180(v1);
      q0 = q1;
    }
    return angle < -180 || angle > 180;
  }

  public boolean enclose(Vertex2D p){
    return enclose(points, p);
  }

  public boolean enclosed_by(Chain loop){
    for (int i = 0; i < points.size(); ++i)
      if (!loop.enclose((Vertex2D)points.get(i)))
        return false;
    return true;
  }

  public boolean on_boundary(Vertex2D v){
    for (int i = 0; i < number_of_edges(); ++i){
      Edge2D edge = getEdge(i);
      if (Edge2D.touch(edge, v))
        return true;
    }
    return false;
  }

  public int number_of_points()
  {
    return points.size();
  }

  public int number_of_edges()
  {
    // A single point counts as one degenerate edge, which getEdge builds from that point to
    // itself.
    if (points.size() == 1)
      return 1;

    // A loop has one extra edge closing the last point back to the first.
    if (is_loop)
      return points.size();
    return points.size() - 1;
  }

  public void request_bbox_update(){
    bbox = null;
  }

  public void move_relative(double dx, double dy)
  {
    for (int i = 0; i < points.size(); ++i)
    {
      Vertex2D p = (Vertex2D)points.get(i);
      if (p != null) { p.x += dx; p.y += dy; }
    }
    // A translation keeps the box size, so the cached box is shifted rather than recomputed.
    if (bbox != null){
      bbox.x += dx;
      bbox.y += dy;
    }
  }

  public void move_absolute(ArrayList new_points)
  {
    for (int i = 0; i < points.size(); ++i)
    {
      Vertex2D p     = (Vertex2D)points.get(i);
      Vertex2D new_p = (Vertex2D)new_points.get(i);
      if (p != null) { p.x = new_p.x; p.y = new_p.y; }
    }
    request_bbox_update();
  }

  public void set_point_locations(Chain chain)
  {
    // Copies coordinates index by index, so this chain needs at least as many points as chain.
    for (int i = 0; i < chain.points.size(); ++i){
      Vertex2D p = (Vertex2D)points.get(i), new_p = (Vertex2D)chain.points.get(i);
      if (p != null) { p.x =  new_p.x;  p.y = new_p.y; }
    }
    request_bbox_update();
  }

  public Rectangle2D get_bbox(){
    if (bbox == null)
      bbox = compute_bbox();
    return bbox;
  }

  public Rectangle2D compute_bbox(){ return compute_bbox(points); }

  /**
   * An empty list gives a zero box.
   */
  public static Rectangle2D compute_bbox(ArrayList points){
    if (points.size() == 0)
      return new Rectangle2D(0, 0, 0, 0);

    double x0 = Double.MAX_VALUE    , y0 = Double.MAX_VALUE;
    double x1 = -Double.MAX_VALUE, y1 = -Double.MAX_VALUE;

    for (int i = 0; i < points.size(); ++i)
    {
      Vertex2D point = (Vertex2D)points.get(i);
      if (x0 > point.x)  x0 = point.x;
      if (y0 > point.y)  y0 = point.y;
      if (x1 < point.x)  x1 = point.x;
      if (y1 < point.y)  y1 = point.y;
    }
    // Corners are truncated to int and one is added to each extent. Points (0.2,0.5) and (3.7,2.1)
    // give x=0, y=0, width (int)4.5=4, height (int)2.6=2.
    return new Rectangle2D((int)x0, (int)y0, (int)(x1 - x0 + 1), (int)(y1 - y0 + 1));
  }

  /**
   * Uses the same wrapping as getPoint but returns the index instead of the point. Open chains get
   * the index back unchanged.
   */
  public int adjust_index(int index){
    if (is_loop()){
      while (index < 0 && number_of_points() > 0)
	index += number_of_points();
      while (index > number_of_points() - 1 && number_of_points() > 0)
	index -= number_of_points();
      return index;
    }
    else
      return index;
  }

  public VertexOnChain find_closest_VertexOnChain(Vertex2D p)
  {
    VertexOnChain closest_vertex = null;
    double min = -1, d;
    double path_length = 0;
    // Only the size-1 consecutive segments are walked, so the closing segment of a loop is not
    // examined, and fewer than two points return null.
    for (int i = 0; i < points.size() - 1; ++i)
    {
      Vertex2D v0 = (Vertex2D)points.get(i), v1 = (Vertex2D)points.get(i + 1);
      d = new Edge2D(v0, v1).distance(p);
      if (min == -1 || min > d){
        min = d;
        Vertex2D v = new Edge2D(v0, v1).find_closest_vertex(p);
	// The path position is the length of all earlier segments plus the distance from the segment
	// start to the nearest point.
	closest_vertex = new VertexOnChain(v, this, path_length + Vertex2D.distance(v0, v), i);
        closest_vertex.distance = d;
      }
      path_length += Vertex2D.distance(v0, v1);
    }
    return closest_vertex;
  }

  public Edge2D getEdge(int index)
  {
    if (points.size() == 1) {
      if (index == 0){
        Vertex2D v0 = getPoint(0);
        return new Edge2D(v0, v0, radius);
      }
      else
        return null;
    }
    Vertex2D v0 = getPoint(index), v1 = getPoint(index + 1);
    if (v0 == null || v1 == null)
      return null;

    return new Edge2D(v0,  v1, radius);
  }

  public boolean is_loop(){ return is_loop; }

  public boolean is_clockwise()
  {
    Vertex2D q0 = (Vertex2D)points.get(points.size() - 1);
    double area = 0;
    for (int i = 0; i < points.size(); ++i)
    {
      Vertex2D q1 = (Vertex2D)points.get(i);
      // Summing cross products of consecutive vertices gives twice the signed area; a positive
      // total is reported as clockwise.
      area += Vector2D.cross_product(q0, q1);
      q0 = q1;
    }
    return area > 0;
  }

  public double length()
  {
    double length = 0;
    // Sums only consecutive segments, leaving out the closing segment of a loop.
    for (int i = 0; i < points.size() - 1; ++i)
    {
      Vertex2D p0 = (Vertex2D)points.get(i), p1 = (Vertex2D)points.get(i + 1);
      length += Vertex2D.distance(p0, p1);
    }
    return length;
  }

  public Vertex2D get_most_distant_point(Chain area1){
    int index = get_most_distant_point_index(area1);
    if (index == -1){
      System.out.println("error in get_most_distant_point in Chain");
      return null;
    }
    return getPoint(index);
  }

  public int get_most_distant_point_index(Chain area1){
    Chain area0 = this;
    double max = .00001;
    int index0 = -1;
    for (int i = 0; i < area0.points.size(); ++i){
      Vertex2D v0 = area0.getPoint(i);
      VertexOnChain v1 = area1.find_closest_VertexOnChain(v0);
      // Returns at the first point farther than .00001 from area1 rather than scanning for the
      // largest distance. -1 means every point lies within that distance.
      if (v1.distance > max) {
	max = v1.distance;
	index0 = i;
	return i;
      }
    }
    if (max < .00001)
      return -1;
    return index0;
  }

}
