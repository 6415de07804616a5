/*
 * Computes union, intersection and subtraction of polygonal areas with holes by turning all
 * outlines into one planar network of directed edges. Each new edge is tested against earlier ones
 * found through a grid of buckets, and both are split at crossings, with endpoints snapped where
 * they touch. Closed loops are then traced by choosing an outgoing edge at each vertex. Each loop
 * gets a winding level by casting a ray and counting signed crossings. Loops at the chosen level
 * and orientation become outer boundaries, and their recorded children become holes. Each public
 * static entry point works on a new instance, because the buckets, the exact-match list and the
 * intersection flag are per-instance state.
 */
package board;

import java.awt.Color;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class CSG4 {
  boolean DEBUG=false;
  boolean SHOW_TIME=false;
    /**
     * Timestamp of the previous time_check call; zero means no earlier call, so the first check
     * only records the time.
     */
    long time=0;
    /**
     * Set only by intersection_main; it makes get_areas keep loops at levels -1 and -2 instead of
     * 0 and -1.
     */
    boolean COMPUTE_INTERSECTION=false;

  /**
   * Edges that lie on another edge with matching ends; trace_loops starts from these first, and
   * find_non_horizontal_edge avoids them as ray bases.
   */
  ArrayList exact_match_edges=new ArrayList();
  /**
   * Built in construct_edge_network and read again by compute_levels_by_lay_casting, so level
   * computation must follow network construction on the same instance.
   */
  Buckets buckets;

  /**
   * Network vertex holding copied coordinates and every incident edge, incoming or outgoing; the
   * Edge constructor and the replace and delete methods keep this list in step.
   */
  class Vertex extends Vertex2D {
    ArrayList edges;
    Vertex(Vertex2D v){
      super();
      edges=new ArrayList();
      x=v.x;
      y=v.y;
    }

    /**
     * Returns the first incident edge other than the given one, or null when there is none; with
     * three or more edges only the first match is seen.
     */
    Edge get_the_other_edge(Edge edge){
      for (int i=0; i<edges.size(); i++){
	Edge _edge=(Edge)edges.get(i);
	if (_edge != edge) return _edge;
      }
      return null; // shuld not reach
    }
  }
  /**
   * Directed edge; loop is set during lay casting, index is the position in the network set by
   * trace_loops for tie breaks, and angle is scratch space written by get_next_edge before
   * sorting.
   */
  class Edge extends Edge2D {
    Loop loop;
    Edge prev_edge;
    int index;
    double angle;
    /**
     * Compares vertex objects by identity, not coordinates, so touching but unsnapped endpoints do
     * not count.
     */
    boolean connected(Edge edge1){
      return start==edge1.start || start==edge1.end || end == edge1.start || end== edge1.end;
    }
    /**
     * Registers the edge with both vertices, which makes it visible to get_next_edge without any
     * other step.
     */
    Edge(Vertex _start, Vertex _end){
      super(_start, _end);
      angle=0;
      _start.edges.add(this);
      _end.edges.add(this);
    }

    /**
     * Detaches from the old end vertex before attaching to the new one, so no vertex keeps a stale
     * reference.
     */
    void replace_end_vertex(Vertex v){
      ((Vertex)end).edges.remove(this);
      end=v;
      v.edges.add(this);
    }
    /**
     * Changes only one end: if v is the start, only the start is replaced; if v is neither end,
     * nothing happens.
     */
    void replace_vertex(Vertex v, Vertex new_v){
      if (start==v){
	replace_start_vertex(new_v);
      }
      else if (end==v){
	replace_end_vertex(new_v);
      }
    }
    /**
     * Only unlinks from the two vertices; the network list and buckets are untouched, so callers
     * remove those separately, while trace_loop relies on this to hide consumed edges.
     */
    void delete(){
      ((Vertex)start).edges.remove(this);
      ((Vertex)end).edges.remove(this);
    }
    void replace_start_vertex(Vertex v){
      ((Vertex)start).edges.remove(this);
      start=v;
      v.edges.add(this);
    }
  }

  /**
   * Edges in traversal order; level 1000 marks a loop not yet reached by a ray, and children
   * collects loops found directly inside, later used as holes.
   */
  static class Loop extends ArrayList {
    int level;
    ArrayList children;
    boolean is_outer_loop;
    boolean is_inner_loop;
    Rectangle2D bbox;
    /**
     * Min and max over all edge endpoints; an empty list gives Double.MAX_VALUE corners and a
     * negative size.
     */
    Rectangle2D compute_bbox(ArrayList edges){
      double x0=Double.MAX_VALUE, y0=Double.MAX_VALUE;
      double x1=-Double.MAX_VALUE, y1=-Double.MAX_VALUE;
      for (int i=0; i<edges.size(); i++){
	Edge edge=(Edge)edges.get(i);
	x0=Math.min(x0, Math.min(edge.start.x, edge.end.x));
	y0=Math.min(y0, Math.min(edge.start.y, edge.end.y));
	x1=Math.max(x1, Math.max(edge.start.x, edge.end.x));
	y1=Math.max(y1, Math.max(edge.start.y, edge.end.y));
      }
      return new Rectangle2D(x0,y0, x1-x0, y1-y0);
    }
    Loop(){
      level=0;
      children=new ArrayList();
      is_outer_loop=false;
      is_inner_loop=false;
    }
    /**
     * Computed once and cached, so edges added to the loop afterwards do not update it.
     */
    Rectangle2D get_bbox(){
      if (bbox==null) bbox=compute_bbox(this);
      return bbox;
    }
  }

  /**
   * For each input point loop, edges run from point j to point j+1 and share the vertex between
   * consecutive edges; each edge passes through add_edge_to_network, which may split it and
   * earlier edges.
   */
  ArrayList construct_edge_network(ArrayList input_loops){
    ArrayList network=new ArrayList();

    // Grid extent comes from all input points before any edge exists.
    buckets=new Buckets(input_loops);

    for (int i=0; i<input_loops.size(); i++){
      ArrayList loop=(ArrayList)input_loops.get(i);
      Edge prev_edge=null;
      Vertex prev_vertex=null;
      for (int j=0; j<loop.size(); j++){
	// Wraps to the first point: for a loop of 4 points, j=3 gives index 0, but as a new Vertex
	// rather than the first edge's start vertex.
	Vertex2D v1=(Vertex2D)loop.get(Util.mod(j+1, loop.size()));  // not deep copied
	if (prev_vertex==null){
	  Vertex2D v0=(Vertex2D)loop.get(j);
	  prev_vertex=new Vertex(v0);
	}
	Vertex next_vertex=new Vertex(v1);
	Edge edge=new Edge(prev_vertex, next_vertex);
	// Lets get_cross_points skip the predecessor that shares this edge's start.
	edge.prev_edge=prev_edge;

    
	network=add_edge_to_network(edge, network, buckets);

	prev_edge=edge;
	prev_vertex=next_vertex;
      }
    }
    return network;
  }


  /**
   * Uniform n by n grid over the input bounding box; each cell lists edges whose bounding box
   * covers it, so queries return candidates that callers still test exactly.
   */
  public class Buckets implements Serializable {
    double x0, y0, x1, y1;
    double dx, dy;  // ~ (x1-x0)/n;
    int n=100;
    ArrayList [][] buckets;


    /**
     * Maps bounding-box corners to cell indices by truncation and clamps them to 0..n-1, so
     * anything beyond the grid falls into border cells; with x0=0 and dx=1, x from 2.5 to 7.2
     * covers columns 2 to 7.
     */
    public void add_edge(Edge edge){
      Rectangle2D bbox=edge.get_bbox();
      int u0=(int)((bbox.x-x0)/dx);
      int v0=(int)((bbox.y-y0)/dy);
      int u1=(int)((bbox.x+bbox.width-x0)/dx);
      int v1=(int)((bbox.y+bbox.height-y0)/dy);

      u0=Math.max(0, u0);
      v0=Math.max(0, v0);
      u1=Math.min(n-1, u1);
      v1=Math.min(n-1, v1);

      for (int u=u0; u<=u1; u++){
	for (int v=v0; v<=v1; v++){
	  if (buckets[u][v]==null) {
	    buckets[u][v]=new ArrayList();
	  }
	  buckets[u][v].add(edge);
	}
      }
    }
    Rectangle2D compute_bbox(ArrayList strokes){
      double x0=Double.MAX_VALUE, y0=Double.MAX_VALUE;
      double x1=-Double.MAX_VALUE, y1=-Double.MAX_VALUE;

      for (int i=0; i<strokes.size(); i++){
	ArrayList stroke=(ArrayList)strokes.get(i);
	Rectangle2D bbox=Chain.compute_bbox(stroke);
	x0=Math.min(x0, bbox.x);
	y0=Math.min(y0, bbox.y);
	x1=Math.max(x1, bbox.x+bbox.width);
	y1=Math.max(y1, bbox.y+bbox.height);
      }
      return new Rectangle2D(x0,y0, x1-x0, y1-y0);
    }
    /**
     * count only feeds debug output. Adding 1 to the far corner keeps the maximum coordinate below
     * index n and keeps the cell size non-zero: if all x equal 5, x1 becomes 6 and dx is 0.01.
     */
    Buckets(ArrayList chains){
      int count=0;
      for (int i=0; i<chains.size(); i++){
	count+=((ArrayList)chains.get(i)).size();
      }
      if (DEBUG) System.out.println("count "+count);
      buckets=new ArrayList[n][n];

      Rectangle2D bbox=compute_bbox(chains);

      x0=bbox.x;
      x1=bbox.x+bbox.width;
      y0=bbox.y;
      y1=bbox.y+bbox.height;
      x1+=1;
      y1+=1;
      dx=(x1-x0)/n;
      dy=(y1-y0)/n;
    }
    /**
     * Uses a HashSet so an edge stored in several cells is returned once.
     */
    public HashSet get_edges(Rectangle2D bbox){
      int u0=(int)((bbox.x-x0)/dx);
      int v0=(int)((bbox.y-y0)/dy);
      int u1=(int)((bbox.x+bbox.width-x0)/dx);
      int v1=(int)((bbox.y+bbox.height-y0)/dy);

      u0=Math.max(0, u0);
      v0=Math.max(0, v0);
      u1=Math.min(n-1, u1);
      v1=Math.min(n-1, v1);

      HashSet edges=new HashSet();
      for (int u=u0; u<=u1; u++){
	for (int v=v0; v<=v1; v++){
	  if (buckets[u][v]!=null){
	    for (int i=0; i<buckets[u][v].size(); i++){
	      edges.add(buckets[u][v].get(i));
	    }
	  }
	}
      }
      return edges;
    }

    /**
     * Visits the same cells that add_edge would for this bounding box, creating empty lists where
     * a cell had none.
     */
    public void remove_edge(Edge edge){
      Rectangle2D bbox=edge.get_bbox();
      int u0=(int)((bbox.x-x0)/dx);
      int v0=(int)((bbox.y-y0)/dy);
      int u1=(int)((bbox.x+bbox.width-x0)/dx);
      int v1=(int)((bbox.y+bbox.height-y0)/dy);

      u0=Math.max(0, u0);
      v0=Math.max(0, v0);
      u1=Math.min(n-1, u1);
      v1=Math.min(n-1, v1);

      for (int u=u0; u<=u1; u++){
	for (int v=v0; v<=v1; v++){
	  if (buckets[u][v]==null) {
	    buckets[u][v]=new ArrayList();
	  }
	  buckets[u][v].remove(edge);
	}
      }
    }
  }

  /**
   * Needs vertical extent over 0.001 so the nearly horizontal ray from the midpoint crosses the
   * edge cleanly; exact-match edges are skipped, and the first edge is the fallback.
   */
  Edge find_non_horizontal_edge(Loop loop){
    for (int i=0; i<loop.size(); i++){
      Edge edge=(Edge)loop.get(i);
      if (Math.abs(edge.start.y-edge.end.y)>0.001 && !exact_match_edges.contains(edge)){
	return edge;
      }
    }
    System.out.println("warning, CSG4 find_non_horizontal_edge");
    return (Edge)loop.get(0);
  }
  /**
   * Puts all outlines and holes into one loop list and uses the first area's color; two or more
   * result areas give null, and an empty result returns the first input unchanged.
   */
  Area union_main(ArrayList input_areas){
    ArrayList loops=new ArrayList();
    for (int i=0; i<input_areas.size(); i++){
      Area area=(Area)input_areas.get(i);
      loops.add(area.points);
      for (int j=0; j<area.inner_chains.size(); j++){
	loops.add(((Chain)area.inner_chains.get(j)).points);
      }
    }
    ArrayList areas=get_areas(loops, ((Area)input_areas.get(0)).color);
    if (areas.size()>=2){
      return null;
    }
    else if (areas.size()==0){
      System.out.println("error in CSG4.union_main()---------");
      return (Area)input_areas.get(0);//ad hoc
    }
    return (Area)areas.get(0);
  }

  /**
   * The flag set here shifts the level selection in get_areas; area1's holes are reversed while
   * area0's are kept as given.
   */
  ArrayList intersection_main(Area area0, Area area1){
      COMPUTE_INTERSECTION=true;
    ArrayList loops=new ArrayList();
    loops.add(area0.points);
    for (int i=0; i<area0.inner_chains.size(); i++){
      loops.add(((Chain)area0.inner_chains.get(i)).points);
    }
    loops.add(area1.points);
    for (int i=0; i<area1.inner_chains.size(); i++){
      loops.add(Util.reverseVector(((Chain)area1.inner_chains.get(i)).points));
    }

    return get_areas(loops, area0.color);
  }

  /**
   * Requires overlapping boxes. It sums the angles that loop0 subtends from the midpoint of
   * loop1's first edge: a total above 180 (about 360 when inside) raises loop1's level and makes
   * it a child, and below -180 lowers it. Otherwise the reverse test is tried; at most one
   * direction is recorded per pair.
   */
  void compute_relation_and_adjust_level(Loop loop0, Loop loop1){
    if (!Rectangle2D.overlaps(loop0.get_bbox(), loop1.get_bbox())) return;

    double angle0=compute_loop_angle(((Edge)loop1.get(0)).mid_point(), loop0);
    if (angle0>180){
      loop1.level++;
      loop0.children.add(loop1);
      return;
    }
    if (angle0<-180){
      loop1.level--;
      loop0.children.add(loop1);
      return;
    }
    double angle1=compute_loop_angle(((Edge)loop0.get(0)).mid_point(), loop1);
    if (angle1>180){
      loop0.level++;
      loop1.children.add(loop0);
      return;
    }
    else if (angle1<-180){
      loop0.level--;
      loop1.children.add(loop0);
      return;
    }
  }

  /**
   * area1's outline and holes are all reversed so they run opposite to area0's, and the result
   * uses the same level 0 selection as union.
   */
  ArrayList subtract_main(Area area0, Area area1){
    ArrayList loops=new ArrayList();
    loops.add(area0.points);
    for (int i=0; i<area0.inner_chains.size(); i++){
      loops.add(((Chain)area0.inner_chains.get(i)).points);
    }
    loops.add(Util.reverseVector(area1.points));
    for (int i=0; i<area1.inner_chains.size(); i++){
      loops.add(Util.reverseVector(((Chain)area1.inner_chains.get(i)).points));
    }
    return get_areas(loops, area0.color);
  }
  
  /**
   * One hit of the ray: hit point, the edge hit, sign true when that edge's start lies right of
   * the ray, and d, the distance from the ray base.
   */
  class LayCrossing {
    Vertex2D v;
    Edge edge;
    boolean sign;
    double d;
    LayCrossing(Vertex2D _v, Edge _edge, boolean _sign, double _d){
      v=_v; edge=_edge; sign=_sign; d=_d;
    }
  }

  /**
   * Orders by decreasing distance, so the base with d=0 comes last; equal distances fall back to
   * edge index, ascending or descending by the first crossing's sign.
   */
  class CrossingComparator implements Comparator {
    public int compare(Object a, Object b ) {
      LayCrossing crossing0=(LayCrossing)a;
      LayCrossing crossing1=(LayCrossing)b;

      if (crossing0.d < crossing1.d){
	return 1;
      }
      else if (crossing0.d > crossing1.d){
	return -1;
      }
      else {   // same distance: order by edge index
	if (!crossing0.sign) return crossing1.edge.index-crossing0.edge.index;
	else return crossing0.edge.index-crossing1.edge.index;
      }
    }
  }

  /**
   * For each loop still at level 1000, a ray is cast from the midpoint of a steep edge, toward +x
   * if the edge rises and toward -x otherwise, tilted slightly in y. Walking from the farthest
   * crossing inward, a running count goes up for sign-true hits and down otherwise. Each
   * unassigned loop met takes the current count, so one ray can assign several loops.
   */
  void compute_levels_by_lay_casting(ArrayList loops){
    boolean DEBUG=false;
    for (int i=0; i<loops.size(); i++){
      Loop loop=(Loop)loops.get(i);
      loop.level=1000;
      for (int j=0; j<loop.size(); j++){
	Edge edge=(Edge)loop.get(j);
	edge.loop=loop;
      }
    }

    for (int i=0; i<loops.size(); i++){
      Loop loop=(Loop)loops.get(i);
      if (loop.level==1000){
	Edge edge=find_non_horizontal_edge(loop);
	Vertex2D base=edge.mid_point();
	Vector2D direction;
	if (edge.start.y<edge.end.y){
	  direction=new Vector2D(1, 0.0001);
	}
	else {
	  direction=new Vector2D(-1, 0.0001);
	}

	// Finite segment whose bounding box selects the candidate edges from the buckets.
	Edge2D lay=new Edge2D(base, Vertex2D.translate(base, Vector2D.multiply(direction, 10000)));
	HashSet edges=buckets.get_edges(lay.get_bbox());
	if (DEBUG) System.out.println("lay cast "+loop.size()+" "+edges.size());
	
	ArrayList crossings=new ArrayList();
	// first element is base
	crossings.add(new LayCrossing(base, edge, false, 0));

	Iterator j=edges.iterator();
	while (j.hasNext()){
	  Edge _edge=(Edge)j.next();
	  if (edge==_edge) continue;
	  Vertex2D cross_point=Edge2D.cross_point(lay, _edge);
	  // An edge with the same endpoints as the start edge counts as hit at the base itself.
	  if (_edge.start==edge.start && _edge.end==edge.end){
	    cross_point=base;
	  }
	  if (cross_point!=null){
	    // Hits behind the base are dropped.
	    if (Vector2D.dot_product(new Vector2D(base, cross_point), direction)<0) continue;
	    boolean start_is_on_the_right=Vector2D.cross_product(direction, new Vector2D(base, _edge.start))>0;
	    boolean end_is_on_the_right=Vector2D.cross_product(direction, new Vector2D(base, _edge.end))>0;
	    // An edge entirely on one side does not cross the ray; an endpoint with cross product 0
	    // counts as left.
	    if (start_is_on_the_right && end_is_on_the_right){
	      continue;
	    }
	    if (!start_is_on_the_right && !end_is_on_the_right) continue;
	    boolean sign=start_is_on_the_right;
	    crossings.add(new LayCrossing(cross_point, _edge, sign, Vertex2D.distance(base, cross_point)));
	  }
	}

	crossings=Util.sort(crossings, new CrossingComparator());
	int level=0;
	if (DEBUG) System.out.println("crossing");
	ArrayList closures=new ArrayList();
	for (int k=0; k<crossings.size(); k++){
	  LayCrossing crossing=(LayCrossing)crossings.get(k);
	  if (DEBUG) System.out.println(" "+crossing.edge.loop.size()+" "+level);
	  // When a loop gets level -1, the last level-0 loop still open in closures becomes its
	  // parent.
	  if (crossing.edge.loop.level==1000){
	    crossing.edge.loop.level=level;
	    if (level==-1){
	      Loop immediate_closure=null;
	      for (int l=0; l<closures.size(); l++){
		Loop closure=(Loop)closures.get(l);
		if (closure.level==0){
		  immediate_closure=closure;
		}
	      }
	      if (immediate_closure!=null) immediate_closure.children.add(crossing.edge.loop);
	    }
	  }

	  // At count 0, a sign-false hit opens a loop's enclosure and a sign-true hit closes it.
	  if (level==0){
	    if (crossing.sign){
	      closures.remove(crossing.edge.loop);
	    }
	    else {
	      closures.add(crossing.edge.loop);
	    }
	  }

	  if (crossing.sign) level++;
	  else level--;
	}
	if (DEBUG) System.out.println();
      }
    }
  }

  /**
   * Index numbers are set first for the comparators; the consumed map makes each edge end up in
   * exactly one traced loop.
   */
  ArrayList trace_loops(ArrayList network){
    for (int i=0; i<network.size(); i++){
      Edge edge=(Edge)network.get(i);
      edge.index=i;  // used for EdgeComparator
    }

    ArrayList loops=new ArrayList();
    HashMap consumed=new HashMap();

    for (int i=0; i<exact_match_edges.size(); i++){
      Edge edge=(Edge)exact_match_edges.get(i);
      if (consumed.get(edge)==null){
	loops.add(trace_loop(edge, consumed));
      }
    }

    for (int i=0; i<network.size(); i++){
      Edge edge=(Edge)network.get(i);
      if (consumed.get(edge)==null){
	loops.add(trace_loop(edge, consumed));
      }
    }
    return loops;
  }

  /**
   * Sums the signed angle each edge subtends at v: about ±360 when v is inside the loop, about 0
   * outside.
   */
  double compute_loop_angle(Vertex2D v, Loop loop){
    double area=0;
    for (int i=0; i<loop.size(); i++){
      Edge edge=(Edge)loop.get(i);
      Vector2D vec0=new Vector2D(v, edge.start);
      Vector2D vec1=new Vector2D(v, edge.end);
      area+=vec0.get_angle180(vec1);
    }
    return area;
  }

  /**
   * Takes each edge's start, so n edges give n points without repeating the first.
   */
  static ArrayList convert_edge_loop_to_vertex_loop(Loop edge_loop){
    ArrayList loop=new ArrayList();
    for (int j=0; j<edge_loop.size(); j++){
      Edge edge=(Edge)edge_loop.get(j);
      loop.add(edge.start);
    }
    return loop;
  }

  /**
   * Follows get_next_edge until an edge ends at the start edge's start vertex, unlinking each edge
   * so it cannot be chosen again; a null next edge ends the loop early, leaving it incomplete.
   */
  Loop trace_loop(Edge start_edge, HashMap consumed){
    boolean DEBUG=false;
    Loop loop=new Loop();
    Edge edge=start_edge;
    if (DEBUG) System.out.println("trace");
    while (true){
      if (DEBUG) System.out.print(" "+edge.start);
      loop.add(edge);
      consumed.put(edge, edge);
      edge.delete();
      if (edge.end==start_edge.start){
	break;
      }

      edge=get_next_edge(edge);
      if (edge==null){
	System.out.println("error in trace_loop, abort");
	break;
      }
    }
    if (DEBUG) System.out.println();
    return loop;
  }
  
  /**
   * Pairwise test of every loop against every later one, quadratic in the number of loops.
   */
  void compute_levels_with_exhaustive_enclosure_test(ArrayList loops){
    for (int i=0; i<loops.size()-1; i++){
      Loop loop0=(Loop)loops.get(i);
      for (int j=i+1; j<loops.size(); j++){
	Loop loop1=(Loop)loops.get(j);

	compute_relation_and_adjust_level(loop0, loop1);
      }
    }  
  }
  /**
   * Shoelace sum over the edges; get_areas treats a positive result as an outer outline and a
   * negative one as a hole.
   */
  static double compute_area(ArrayList loop){
    double area=0;
    for (int i=0; i<loop.size(); i++){
      Edge edge=(Edge)loop.get(i);
      area+=Vector2D.cross_product(edge.start, edge.end);
    }
    return area;
  }

  /**
   * Marks every descendant once in deleted; the loop passed in is not marked.
   */
  static void recursive_delete(Loop loop, HashMap deleted){
    for (int i=0; i<loop.children.size(); i++){
      Loop child=(Loop)loop.children.get(i);
      if (deleted.get(child)==null){
	deleted.put(child, child);
	recursive_delete(child, deleted);
      }
    }
  }



  /**
   * Tests new edge edge0 against bucket candidates, snapping its endpoints onto existing vertices,
   * splitting candidate edges where edge0's ends or crossings fall, and collecting the points
   * where edge0 itself must be split. A null return means edge0 is dropped, and the caller adds
   * nothing.
   */
  ArrayList get_cross_points(Edge edge0, ArrayList network, Buckets buckets){
    ArrayList cross_points=new ArrayList();

    HashSet edges_in_buckets=buckets.get_edges(edge0.get_bbox());
    Iterator i=edges_in_buckets.iterator();

    while (i.hasNext()){
      Edge edge1=(Edge)i.next();    
      // The predecessor legitimately shares edge0's start vertex.
      if (edge1==edge0.prev_edge && edge0.start==edge1.end) continue;

      if (!Rectangle2D.overlaps(edge0.get_bbox(), edge1.get_bbox())) continue;

      if (Edge2D.touch(edge0.start, edge1)){
	// Start coincides with edge1's end, so edge0 is snapped to that vertex.
	if (Vertex2D.touch(edge0.start, edge1.end)){
	  edge0.replace_start_vertex((Vertex)edge1.end);
	  // edge0 runs exactly back along edge1, so the two edges cancel and both are removed.
	  if (Vertex2D.touch(edge0.end, edge1.start)){
	    if (DEBUG) System.out.println("exact match, remove, get_cross_points in CSG4");
	    network.remove(edge1);
	    edge1.delete();
	    edge0.delete();
	    buckets.remove_edge(edge1);
	    return null;
	  }
	  else if (Edge2D.touch(edge0.end, edge1)){
	    Edge edge1a=new Edge((Vertex)edge1.start, (Vertex)edge0.end);
	    Edge edge1b=new Edge((Vertex)edge0.end, (Vertex)edge1.end);
	    network.add(edge1a);
	    network.add(edge1b);
	    edge1.delete();

	    network.remove(edge1);
	    buckets.remove_edge(edge1);
	    buckets.add_edge(edge1a);
	    buckets.add_edge(edge1b);
	    
	  }
	  else if (Edge2D.touch(edge1.start, edge0)){
	    cross_points.add(edge1.start);
	  }
	}
	else if (Vertex2D.touch(edge0.start, edge1.start)){
	  edge0.replace_start_vertex((Vertex)edge1.start);
	  // Same direction and same ends: the duplicate is kept but recorded as an exact match.
	  if (Vertex2D.touch(edge0.end, edge1.end)){
	    edge0.replace_end_vertex((Vertex)edge1.end);
	    System.out.println("exact match, ovelapping edge, get_cross_points in CSG4 "+edge0.start+" "+edge0.end);
	    
	    // keep the edge, marked as exact match edge
	    exact_match_edges.add(edge0);
	  }
	  else if (Edge2D.touch(edge1, edge0.end)){
	    Edge edge1a=new Edge((Vertex)edge1.start, (Vertex)edge0.end);
	    Edge edge1b=new Edge((Vertex)edge0.end, (Vertex)edge1.end);
	    network.add(edge1a);
	    network.add(edge1b);
	    edge1.delete();

	    network.remove(edge1);
	    buckets.remove_edge(edge1);
	    buckets.add_edge(edge1a);
	    buckets.add_edge(edge1b);
	  }
	  else if (Edge2D.touch(edge0, edge1.end)){
	    cross_points.add(edge1.end);
	  }
	}
	else if (Vertex2D.touch(edge0.end, edge1.start)){
	  edge1.replace_start_vertex((Vertex)edge0.start);
	  edge0.delete();
	  return null;
	}
	else if (Vertex2D.touch(edge0.end, edge1.end)){

	  exact_match_edges.add(edge0);
	  edge0.replace_end_vertex((Vertex)edge1.end);
	  
	  Edge edge1a=new Edge((Vertex)edge1.start, (Vertex)edge0.start);
	  Edge edge1b=new Edge((Vertex)edge0.start, (Vertex)edge1.end);
	  network.add(edge1a);
	  network.add(edge1b);
	  edge1.delete();
	  network.remove(edge1);
	  buckets.remove_edge(edge1);
	  buckets.add_edge(edge1a);
	  buckets.add_edge(edge1b);
	}
	else if (Edge2D.touch(edge0.end, edge1)){
	  System.out.println("edge0 is completely included in edge1. Divide into 3");

	  Vertex v0=(Vertex)edge0.start;
	  Vertex v1=(Vertex)edge0.end;
	  if (Vertex2D.distance(edge1.start, v1)<Vertex2D.distance(edge1.start, v0)){
	    v0=(Vertex)edge0.end;
	    v1=(Vertex)edge0.start;
	  }
	  Edge edge1a=new Edge((Vertex)edge1.start, v0);
	  Edge edge1b=new Edge(v0, v1);
	  Edge edge1c=new Edge(v1, (Vertex)edge1.end);
	  network.add(edge1a);
	  network.add(edge1b);
	  network.add(edge1c);
	  edge1.delete();
	  network.remove(edge1);
	  buckets.remove_edge(edge1);
	  buckets.add_edge(edge1a);
	  buckets.add_edge(edge1b);
	  buckets.add_edge(edge1c);
	}
	else {
	  Edge edge1a=new Edge((Vertex)edge1.start, (Vertex)edge0.start);
	  Edge edge1b=new Edge((Vertex)edge0.start, (Vertex)edge1.end);
	  network.add(edge1a);
	  network.add(edge1b);
	  edge1.delete();
	  network.remove(edge1);
	  buckets.remove_edge(edge1);
	  buckets.add_edge(edge1a);
	  buckets.add_edge(edge1b);

	  if (Edge2D.touch(edge0, edge1.start)){
	    cross_points.add(edge1.start);
	  }
	  else if (Edge2D.touch(edge0, edge1.end)){
	    cross_points.add(edge1.end);
	  }
	}
      }
      else if (Edge2D.touch(edge0.end, edge1)){
	if (Vertex2D.touch(edge0.end, edge1.start)){
	  edge0.replace_end_vertex((Vertex)edge1.start);
	  if (Edge2D.touch(edge1.end, edge0)){
	    cross_points.add(edge1.end);
	  }
	}
	else if (Vertex2D.touch(edge0.end, edge1.end)){
	  edge0.replace_end_vertex((Vertex)edge1.end);
	  if (Edge2D.touch(edge1.start, edge0)){
	    cross_points.add(edge1.start);
	    exact_match_edges.add(edge1);
	  }
	}
	else {
	  Edge edge1a=new Edge((Vertex)edge1.start, (Vertex)edge0.end);
	  Edge edge1b=new Edge((Vertex)edge0.end, (Vertex)edge1.end);
	  network.add(edge1a);
	  network.add(edge1b);
	  edge1.delete();
	  network.remove(edge1);
	  buckets.remove_edge(edge1);
	  buckets.add_edge(edge1a);
	  buckets.add_edge(edge1b);


	  if (Edge2D.touch(edge0, edge1.start)){
	    cross_points.add(edge1.start);
	  }
	  else if (Edge2D.touch(edge0, edge1.end)){
	    cross_points.add(edge1.end);
	  }
	}
      }
      
      else if (Edge2D.touch(edge1.start, edge0)){
	cross_points.add(edge1.start);
	if (Edge2D.touch(edge0, edge1.end)){
	  System.out.println("edge1 is completely included in edge0.");
	  cross_points.add(edge1.end);
	}
      }
      else if (Edge2D.touch(edge0, edge1.end)){
	cross_points.add(edge1.end);
      }
      else {
	Vertex cross_point=null;
	// A proper crossing gets a new vertex shared by the two halves of edge1 and, through
	// cross_points, by edge0's pieces.
	if (Edge2D.cross(edge0, edge1)){
	  cross_point=new Vertex(Edge2D.cross_point(edge0, edge1));
	  if (DEBUG) System.out.println("  cross "+cross_point);
	  Edge edge1a=new Edge((Vertex)edge1.start, cross_point);
	  Edge edge1b=new Edge(cross_point, (Vertex)edge1.end);

	  network.add(edge1a);
	  network.add(edge1b);

	  edge1.delete();
	  network.remove(edge1);
	  buckets.remove_edge(edge1);
	  buckets.add_edge(edge1a);
	  buckets.add_edge(edge1b);

	  cross_points.add(cross_point);
	}
      }
    }
    return cross_points;
  }

  public static Area union(Area area0, Area area1){
    ArrayList areas=new ArrayList();
    areas.add(area0);
    areas.add(area1);
    return (new CSG4()).union_main(areas);
  }
  public static Area union(ArrayList areas){
    return (new CSG4()).union_main(areas);
  }

  public static ArrayList intersection(Area area0, Area area1){
    return (new CSG4()).intersection_main(area0,area1);
  } 
  public static ArrayList subtract(Area area0, Area area1){
    return (new CSG4()).subtract_main(area0,area1);
  }
  /**
   * Sorts by decreasing angle; on ties, outgoing edges use +index and incoming ones -index, in
   * ascending order, so incoming edges come first.
   */
  class EdgeComparator implements Comparator {
    Vertex v;
    public EdgeComparator(Vertex _v){
      v=_v;
    }
    public int compare(Object a, Object b ) {
      Edge edge0=(Edge)a;
      Edge edge1=(Edge)b;
      
      if (edge0.angle < edge1.angle){
	return 1;
      }
      else if (edge0.angle > edge1.angle){
	return -1;
      }
      else {   // same angle: order by signed edge index
	int index0, index1;
	if (edge0.start==v) index0=edge0.index;
	else index0=-edge0.index;

	if (edge1.start==v) index1=edge1.index;
	else index1=-edge1.index;

	if (index0>index1) return 1;
	else return -1;
      }
    }
  }

  /**
   * At e's end vertex, each remaining incident edge is measured from e.start around v and sorted
   * by descending angle. Incoming edges raise a counter and outgoing edges lower it, and the first
   * outgoing edge met at zero is taken; a single incident edge is returned whatever its direction.
   */
  Edge get_next_edge(Edge e){
    Vertex v=(Vertex)e.end;
    if (v.edges.size()==1){
      return (Edge)v.edges.get(0);
    }
    Edge[] edges=new Edge[v.edges.size()];

    for (int i=0; i<v.edges.size(); i++){
      edges[i]=(Edge)v.edges.get(i);
      edges[i].angle=Vector2D.get_angle_360(e.start, v, edges[i].get_the_other_vertex(v)); // consider overwrapping lines.
      // A zero angle means an edge running back along e; those with a lower index than e are moved
      // to 360 so they sort first.
      if (edges[i].angle==0 && edges[i].index<e.index){
	edges[i].angle=360;
      }
    }
    Arrays.sort(edges, new EdgeComparator(v));
    int level=0;
    for (int i=0; i<edges.length; i++){
      Edge edge=edges[i];
      if (edge.start==v){  // going out
	if (level==0) return edge;
	else level--;
      }
      else if (edge.start!=v){
	level++;
      }
    }
    return null;  // should not reach
  }


  /**
   * Prints the milliseconds since the previous call, then resets the timestamp.
   */
  void time_check(String comment){
    if (time!=0){
      System.out.println(comment+" "+(System.currentTimeMillis()-time));
    }
    time=System.currentTimeMillis();
  }

  /**
   * The order is fixed: lay casting needs the buckets from construction and the edge.loop links
   * set on traced loops.
   */
  ArrayList get_areas(ArrayList input_loops, Color color){
    if (SHOW_TIME) time_check("start");
    ArrayList network=construct_edge_network(input_loops);
    if (DEBUG) System.out.println("network "+network.size());
    if (SHOW_TIME) time_check("constuct_network");
    ArrayList edge_loops=trace_loops(network); 
    if (SHOW_TIME) time_check("trace_loop");
    compute_levels_by_lay_casting(edge_loops);
    if (SHOW_TIME) time_check("compute_levels");

    if (DEBUG){
      System.out.println("loops ");
      for (int i=0; i<edge_loops.size(); i++){
	Loop loop=(Loop)edge_loops.get(i);
	System.out.println(" "+loop.size()+" : "+loop.level+" "+(compute_area(loop)>0));
      }
      System.out.println();
    }

    ArrayList outer_loops=new ArrayList();
    ArrayList inner_loops=new ArrayList();


    // should be 0 for union, and -1 for intersection
    for (int i=0; i<edge_loops.size(); i++){
      Loop loop=(Loop)edge_loops.get(i);
	// Union and subtract keep positive-area level-0 loops as outlines and negative-area level-(-1)
	// loops as holes; intersection shifts both levels down by one.
	if (!COMPUTE_INTERSECTION){
	    if (loop.level==0){
		if (compute_area(loop)>0){
		    outer_loops.add(loop);
		    loop.is_outer_loop=true;
		    if (DEBUG) System.out.println("outer_loop "+loop.size()+" : "+loop.level+" "+loop.children.size());
		}
	    }
	    else if (loop.level==-1){
		if (compute_area(loop)<0){
		    inner_loops.add(loop);   // not in use
		    loop.is_inner_loop=true;
		    if (DEBUG) System.out.println("inner_loop "+loop.size()+" : "+loop.level+" ");
		}
	    }
	}
	else {
	    if (loop.level==-1){
		if (compute_area(loop)>0){
		    outer_loops.add(loop);
		    loop.is_outer_loop=true;
		    if (DEBUG) System.out.println("outer_loop "+loop.size()+" : "+loop.level+" "+loop.children.size());
		}
	    }
	    else if (loop.level==-2){
		if (compute_area(loop)<0){
		    inner_loops.add(loop);   // not in use
		    loop.is_inner_loop=true;
		    if (DEBUG) System.out.println("inner_loop "+loop.size()+" : "+loop.level+" ");
		}
	    }
	}
    }

    ArrayList areas=new ArrayList();

    for (int i=0; i<outer_loops.size(); i++){
      Loop outer_loop=(Loop)outer_loops.get(i);
      if (DEBUG) System.out.println("  find loops "+outer_loop.size()+" "+outer_loop.children.size());

      ArrayList inner_vertex_loops=new ArrayList();
      // Only children that passed the hole test become holes; children are recorded during lay
      // casting.
      for (int j=0; j<outer_loop.children.size(); j++){
	Loop inner_loop=(Loop)outer_loop.children.get(j);

	if (inner_loop.is_inner_loop){
	  inner_vertex_loops.add(Chain.duplicate_points(convert_edge_loop_to_vertex_loop(inner_loop)));
	}
      }
      if (DEBUG) System.out.println("  create area "+inner_vertex_loops.size());
      Area area=new Area(Chain.duplicate_points(convert_edge_loop_to_vertex_loop(outer_loop)), inner_vertex_loops, color);
      // An Area whose points come back null is dropped.
      if (area.points==null) continue;
      areas.add(area);
    }
    if (SHOW_TIME) time_check("create_areas");
    return areas;
  }


  /**
   * Builds a closed edge list from points; the edges are not added to any network or buckets.
   */
  ArrayList get_edges(ArrayList points){
    ArrayList vertices=new ArrayList();
    ArrayList edges=new ArrayList();
    for (int i=0; i<points.size(); i++){
      Vertex2D v=(Vertex2D)points.get(i);
      Vertex vertex=new Vertex(v);
      vertices.add(vertex);
    }
    for (int i=0; i<points.size(); i++){
      Vertex v0=(Vertex)vertices.get(i);
      Vertex v1=(Vertex)vertices.get(Util.mod(i+1, vertices.size()));
      Edge edge=new Edge(v0, v1);
      edges.add(edge);
    }
    return edges;
  }

  static ArrayList convert_edge_loops_to_vertex_loops(ArrayList edge_loops){
    ArrayList vertex_loops=new ArrayList();
    for (int i=0; i<edge_loops.size(); i++){
      Loop edge_loop=(Loop)edge_loops.get(i);
      vertex_loops.add(convert_edge_loop_to_vertex_loop(edge_loop));
    }
    return vertex_loops;
  }


  /**
   * An edge with no cross points enters the network whole. Otherwise the points are sorted by
   * distance from the start and framed by start and end, and consecutive pairs become pieces:
   * (0,0)->(10,0) with points (7,0) and (3,0) gives 0-3, 3-7 and 7-10.
   */
  ArrayList add_edge_to_network(Edge edge0, ArrayList network,
				Buckets buckets){
    edge0.radius=Vertex2D.TOUCH_TOLERANCE;
    ArrayList cross_points=get_cross_points(edge0, network, buckets);
    if (cross_points==null) return network;
    
    if (cross_points.size()==0){
      network.add(edge0);
      buckets.add_edge(edge0);
      return network;
    }

    cross_points=Util.sort(cross_points, new MyComparator(edge0.start));

    cross_points.add(0, edge0.start);
    cross_points.add(edge0.end);

    Vertex v0=(Vertex)cross_points.get(0);
    for (int i=0; i<cross_points.size()-1; i++){
      Vertex v1=(Vertex)cross_points.get(i+1);
      // Points within tolerance are merged by moving v1's edges onto v0, and v0 stays as the start
      // of the next piece; the same object twice is simply skipped.
      if (Vertex2D.touch(v0, v1)){
	System.out.println("?? warning! duplicated point in cross_points, add_edge_to_network, CSG4 "+i+" / "+cross_points.size());
	System.out.println(""+edge0.start+" "+v0+" "+edge0.end+"  "+(v0==v1));
	if (v0==v1) continue;
	// merge v1 into v0
	for (int j=0; j<v1.edges.size(); j++){
	  Edge edge=(Edge)v1.edges.get(j);
	  if (edge.start==v1) edge.start=v0;
	  else edge.end=v0;
	  v0.edges.add(edge);
	}
	continue;
      }
      Edge new_edge0=new Edge(v0, v1);
      network.add(new_edge0);
      buckets.add_edge(new_edge0);
      v0=v1;
    }
    // The split original never enters the network; only its pieces do.
    edge0.delete();

    return network;
  }
  
  /**
   * Ascending distance from base, used to order split points along an edge.
   */
  class MyComparator implements Comparator{
    Vertex2D base;
    MyComparator(Vertex2D _base){
      base=_base;
    }
    public int compare(Object obj0, Object obj1){
      Vertex2D v0=(Vertex2D)obj0;
      Vertex2D v1=(Vertex2D)obj1;
      double d0=Vertex2D.distance(base, v0);
      double d1=Vertex2D.distance(base, v1);
      if (d0<d1) return -1;
      else if (d0==d1) return 0;
      return 1;
    }
  }

}
