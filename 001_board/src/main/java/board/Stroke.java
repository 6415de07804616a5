/*
 * A chain drawn as a line of width twice its radius with round caps and joins, through either
 * OpenGL or Java2D. Both painters map points to screen coordinates through a CoordMap and, for
 * loops, repeat the first point to close the path. save and load use a tagged text block, where a
 * loop is also stored with its first point repeated and load turns that back into is_loop. Picking
 * tests the radius-grown bounding box first, then the distance to the stroke.
 */
package board;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.media.opengl.GL;

public class Stroke extends Chain implements Serializable{
    public Color color = Color.black;
    ArrayList grabbed_strokes = new ArrayList();

    /**
     * Minimum distance over every pair of edges. The closing edge of a loop is not included, and a
     * stroke with fewer than two points gives MAX_VALUE.
     */
    public static double distance(Stroke stroke0, Stroke stroke1){
	double min = Double.MAX_VALUE;
	double distance;
	for(int i=0;i<(stroke0.points.size()-1);i++){
	    Edge2D edge0 = new Edge2D(stroke0.getPoint(i),stroke0.getPoint(i+1));
	    for(int j=0;j<(stroke1.points.size()-1);j++){
		Edge2D edge1 = new Edge2D(stroke1.getPoint(j),stroke1.getPoint(j+1));
		distance = Edge2D.distance(edge0,edge1);
		if(distance<min)min = distance;
	    }
	}
	return min;
    }

    /**
     * Compares against the stroke's own radius field, not the radius argument.
     */
    public boolean pick(Vertex2D v, double radius){
	if(!get_bbox().contains(v))return false;
	if(!(distance(v) < this.radius))return false;
	return true;
    }

    /**
     * Grows the point bounds by the radius on each side. Points spanning x 10..20 with radius 3
     * give x 7 and width 16.
     */
    public Rectangle2D compute_bbox(){

	Rectangle2D bbox = Chain.compute_bbox(points);
	bbox.x -= radius;
	bbox.y -= radius;
	bbox.width += radius*2;
	bbox.height += radius*2;
	return bbox;
    }


    Stroke(){}
    Stroke(Color c){
	color = c;
    }
    Stroke(int x, int y){
	addPoint( new Vertex2D(x,y));
    }
    Stroke(ArrayList points){
	this.points = points;
    }
    Stroke(ArrayList points, double radius){
	this.radius = radius;
	this.points = points;
    }
    Stroke(ArrayList points, double radius, Color color){
	this(points, radius);
	this.color = color;
    }
    Stroke(ArrayList points, Stroke stroke){
	set_style(stroke);
	this.points = points;
    }
    Stroke(Vertex2D p0){
	this();
	addPoint(p0);
    }
    Stroke(Vertex2D p0, Stroke stroke){
	this();
	addPoint(p0);
	set_style(stroke);
    }
    Stroke(Vertex2D p0, Vertex2D p1){
	addPoint(p0);
	addPoint(p1);
    }
    Stroke(Vertex2D p0, Vertex2D p1, Color c){
	this(p0, p1);
	color = c;
    }
    Stroke(Vertex2D p0, Vertex2D p1, Stroke stroke){
	this(p0, p1);
	set_style(stroke);
    }
    Stroke(Vertex2D p0, Vertex2D p1, Vertex2D p2){
	addPoint(p0);
	addPoint(p1);
	addPoint(p2);
    }

    public void paint(GL gl, CoordMap map, boolean debug){

	// GL wants colour components in 0..1, so each 0..255 value is divided by 255.
	gl.glColor3d(color.getRed()/255.,
		     color.getGreen()/255.,
		     color.getBlue()/255.);

	ArrayList screen_points = new ArrayList();
	for(int i=0;i<points.size();i++){
	    Vertex2D v = map.world_coords_to_screen_coords((Vertex2D)points.get(i));
	    screen_points.add(v);
	}
	if(is_loop)screen_points.add(screen_points.get(0));
	double screen_radius = map.world_coords_to_screen_coords(radius);
	Graphics2.drawWideStroke(gl, screen_points,screen_radius);
    }

    public void paint(Graphics g, CoordMap map){
	ArrayList screen_points = new ArrayList();
	for(int i=0;i<points.size();i++){
	    Vertex2D v = 
		map.world_coords_to_screen_coords((Vertex2D)points.get(i));
	    screen_points.add(v);
	}
	if(is_loop)screen_points.add(screen_points.get(0));

	double screen_radius = 
	    map.world_coords_to_screen_coords(radius);
	g.setColor(color);
	((Graphics2D)g).setStroke(
         new BasicStroke((float)screen_radius*2,
		BasicStroke.CAP_ROUND,
		BasicStroke.JOIN_ROUND));
	// Each consecutive pair becomes its own segment, connected into one path.
	GeneralPath path = new GeneralPath();
	for(int i=0;i<screen_points.size()-1;i++){
			Vertex2D p = (Vertex2D)screen_points.get(i);
			Vertex2D q = (Vertex2D)screen_points.get(i+1);
			path.append(new java.awt.geom.Line2D.Double(p.x,p.y,q.x,q.y), true);
	}

	((Graphics2D)g).draw(path);
    }

    /**
     * The argument must be a Stroke, since it is cast without a check.
     */
    public void set_position_and_scale(Visual _stroke){
	
	Stroke stroke = (Stroke)_stroke;
	set_point_locations(stroke);
	radius = stroke.radius;
	request_bbox_update();
    }

    public Visual get_scaled_and_rotated(Vertex2D center,
					   double scale, double angle){
	ArrayList new_points = Chain.get_scaled_and_rotated_points(points, center, scale, angle);
	return new Stroke(new_points, radius*scale , color);
    }


    /**
     * Expects three numbers in 0..1, each scaled to 0..255 and truncated, so 0.5 becomes 127.
     */
    public static Color load_color(String line){
	StringTokenizer st = new StringTokenizer(line);
	double[] color = {
	    new Double(st.nextToken()).doubleValue(),
	    new Double(st.nextToken()).doubleValue(),
	    new Double(st.nextToken()).doubleValue()
	};
	return new Color((int)(color[0]*255), 
			 (int)(color[1]*255), 
			 (int)(color[2]*255));
    }


    public Visual get_duplicated(){
	Stroke stroke = new Stroke();
	stroke.points = 
	    Chain.duplicate_points(points);
	stroke.set_style(this);
	stroke.is_loop = this.is_loop;
	return stroke;
    }

    public static String save_color(Color color){
	return ""
	    +color.getRed()/255.+" "
	    +color.getGreen()/255.+" "
	    +color.getBlue()/255.;
    }


    /**
     * Each tag line is followed by one value line, and other lines are skipped until </stroke>.
     */
    public void load(BufferedReader in) throws IOException{
	while(true){
	    String line = in.readLine();
	    if(line.startsWith("<path>")){
		line = in.readLine();
		points = Chain.load_points(line);
		continue;
	    }
	    if(line.startsWith("<color>")){
		line = in.readLine();
		color = load_color(line);
		continue;
	    }
	    if(line.startsWith("<radius>")){
		line = in.readLine();
		radius = new Double(line).doubleValue();
		continue;
	    }
	    if(line.startsWith("</stroke>")){
			// a closed path is stored with its first point repeated at the end
			if(points.size()>2 && Vertex2D.same_position(firstPoint(),lastPoint())){
				points.remove(points.size()-1);
				is_loop = true;
			}
			this.request_bbox_update();
			return;
	    }
	}
    }

    /**
     * Straight-line distance between the ends, or 0 with fewer than two points.
     */
    public double direct_length(){
	if(points.size()<2)return 0;
	Vertex2D p0 = (Vertex2D)points.get(0);
	Vertex2D p1 = (Vertex2D)points.get(points.size()-1);
	return Vertex2D.distance(p0,p1);
    }

    public void save(BufferedWriter out) throws IOException{
	out.write("<stroke>"); out.newLine();
	out.write("<color>"); out.newLine();
	out.write(save_color(color)); out.newLine();
	out.write("<radius>"); out.newLine();
	out.write(""+radius); out.newLine();
	out.write("<path>");
	out.newLine();
	
	// A loop is written from a copy with its first point appended, leaving the in-memory list
	// unchanged so load can detect the loop.
	ArrayList _points = points;
	if(is_loop){
	    _points = Util.duplicateVector(points);
	    _points.add(_points.get(0));
	}

	out.write(Chain.save_points(_points));
	out.newLine();
	out.write("</stroke>");
	out.newLine();
    }

    public void transform(CoordMap map){
    }

    public boolean straight(){
	// Straight means the path is under 1.2 times the end-to-end distance: length 11 over 10 gives
	// 1.1, which is true. A zero end distance makes the ratio infinite or NaN, so the result is
	// false.
	if(1.*length()/direct_length()<1.2) return true;
	return false;
    }

    /**
     * Copies only radius and colour, not points or loop state.
     */
    public void set_style(Stroke stroke){
	radius = stroke.radius;
	color = stroke.color;
    }
}
