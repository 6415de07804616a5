/*
 * Draws strokes and dots as filled OpenGL geometry, plus a Java2D wide line. drawWideStroke thins
 * the input points and builds a triangle strip from side vectors perpendicular to each segment. It
 * fills turns with rotated offsets and closes both ends with half-disc caps from draw_cap. Strokes
 * of radius 1 or less fall back to plain GL lines.
 */
package board;

import java.awt.Graphics;
import java.awt.Polygon;
import java.util.ArrayList;

import javax.media.opengl.GL;

public class Graphics2{
    public static void draw_cap (GL gl, Vertex2D v0, Vertex2D v1, double radius, double step_angle) {
	// The side vector is taken from v1 toward v0, so the half circle sweeps around v0's outward
	// end.
	Vector2D side0 = get_side_vector (v1, v0, radius); // inverted
	// Example: step_angle 22.5 gives n = 8 vertices at 0 to 157.5 degrees; the opposite side point
	// then closes the 180-degree cap.
	int n = (int)(180.0 / step_angle);
	gl.glBegin(GL.GL_POLYGON);
	for(int i = 0; i < n; i++){
	    Vector2D side = Vector2D.rotate(side0, i*180/n);
	    addPointAdd(gl, v0, side, v0.depth);
	}
	addPointSubtract(gl, v0, side0, v0.depth);
	gl.glEnd();
    }

    /**
     * GL_LINES consumes vertex pairs, so each interior point is emitted twice to start the next
     * segment; a single point yields a zero-length line.
     */
    public static void drawLine (GL gl, ArrayList points) {
	gl.glBegin(GL.GL_LINES);
	Vertex2D v;
	v = (Vertex2D)points.get(0);
	gl.glVertex2d(v.x, v.y);
	for (int i=1; i<points.size()-1; i++) {
	    v = (Vertex2D)points.get(i);
	    gl.glVertex2d(v.x, v.y);
	    gl.glVertex2d(v.x, v.y);
	}
	v = (Vertex2D)points.get(points.size()-1);
	gl.glVertex2d(v.x, v.y);
	gl.glEnd();
    }

    /**
     * Draws every segment at the given depth rather than at each vertex's own depth.
     */
    public static void drawLine (GL gl, ArrayList points, double depth) {
	for (int i=0; i<points.size()-1; i++) {
	    gl.glBegin(GL.GL_LINES);
	    Vertex2D u = (Vertex2D)points.get(i);
	    Vertex2D v = (Vertex2D)points.get(i+1);
	    gl.glVertex3d(u.x, u.y, depth);
	    gl.glVertex3d(v.x, v.y, depth);
	    gl.glEnd();
	}
    }

    static void addPointAdd(GL gl, Vertex2D p, Vector2D v){
	gl.glVertex3d(p.x + v.x, p.y + v.y, p.depth);
    }

    static void addPointAdd(GL gl, Vertex2D p, Vector2D v, double depth) {
	gl.glVertex3d(p.x + v.x, p.y + v.y, depth);
    }

    static void addPointSubtract(GL gl, Vertex2D p, Vector2D v){
	gl.glVertex3d(p.x - v.x, p.y - v.y, p.depth);
    }
    static void addPointSubtract(GL gl, Vertex2D p, Vector2D v, double depth){
	gl.glVertex3d(p.x - v.x, p.y - v.y, depth);
    }


    static void drawDot(GL gl, Vertex2D v, double radius, double step_angle){
	Vector2D side0 = new Vector2D(radius, 0);
	// Full circle: n = 360 / step_angle vertices around v.
	int n = (int)(360.0 / step_angle);
	gl.glBegin(GL.GL_POLYGON);
	for(int i = 0; i < n; i++){
	    Vector2D side = Vector2D.rotate(side0, i*360/n);
	    addPointAdd(gl, v, side);
	}
	gl.glEnd();
    }

    public static void drawWideStroke(GL gl, ArrayList points, double radius){
	if(radius <= 1){
	    drawLine(gl, points);
	    return;
	}
	{
	    // to remove input noise and to reduce the workload to render strokes
	    ArrayList resampled = new ArrayList();
	    Vertex2D prev_v = (Vertex2D)points.get(0);
	    resampled.add(prev_v);
	    // Keeps only points at least 1 unit from the last kept point, which also keeps
	    // get_side_vector away from zero-length segments.
	    for(int i = 1; i < points.size(); i++){
		Vertex2D v = (Vertex2D)points.get(i);
		if(Vertex2D.distance(prev_v, v) >= 1.0){
		    resampled.add(v);
		    prev_v = v;
		}
	    }
	    points = resampled;
	}

	// Degrees for a chord of about 10 units. Example: radius 40 gives about 14.5 degrees; radius
	// 20 gives 30, capped to 22.5; radius below 10 gives NaN, also capped.
	double step_angle = (Math.asin(10 / radius)/Math.PI * 180);
	if(step_angle > 22.5 || Double.isNaN(step_angle)){
	    step_angle = 22.5;
	}

	// Resampling can leave one point, which is drawn as a dot.
	if(points.size() == 1){
	    drawDot(gl, (Vertex2D)points.get(0), radius, step_angle);
	    return;
	}else{
	    gl.glBegin(GL.GL_TRIANGLE_STRIP);
	}

	for(int i = 0; i < points.size() - 1; i++){
	    Vertex2D v0 = (Vertex2D)points.get(i);
	    Vertex2D v1 = (Vertex2D)points.get(i + 1);

	    Vector2D side0 = get_side_vector(v0, v1, radius);
	    Vector2D side1;

	    addPointSubtract(gl, v0, side0, v0.depth);
	    addPointAdd(gl, v0, side0, v0.depth);
	    addPointSubtract(gl, v1, side0, v1.depth);
	    addPointAdd(gl, v1, side0, v1.depth);

	    if(i == points.size() - 2){
	    }else{
		Vector2D v2 = (Vector2D)points.get(i + 2);
		side1 = get_side_vector(v1, v2, radius);
		double angle = Vector2D.get_angle_360(side0, side1);
		// Normalises the turn to the range from -180 to 180 so the fan goes the short way.
		// Example: 50 degrees at step 14.5 gives n = 3, adding two pairs at about 16.7 and 33.3
		// degrees.
		if(angle > 180)
		    angle -= 360;
		int n = (int)(Math.abs(angle) / step_angle);
		
		for(int j = 1; j < n; j++){
		    Vector2D side = Vector2D.rotate(side0, angle/n*j);
		    addPointSubtract(gl, v1, side, v1.depth);
		    addPointAdd(gl, v1, side, v1.depth);
		}
	    }
	}
	gl.glEnd();

	draw_cap (gl, 
		  (Vertex2D)points.get(0), 
		  (Vertex2D)points.get(1), 
		  radius,
		  step_angle);
	draw_cap (gl, 
		  (Vertex2D)points.get(points.size()-1), 
		  (Vertex2D)points.get(points.size()-2),
		  radius,
		  step_angle);
    }

    public static void drawWideLine(Graphics g, Vertex2D v0, Vertex2D v1, double radius){
	if(radius <= 1.0){
	    // Thin lines use a single pixel line shifted by half a pixel.
	    g.drawLine((int)(v0.x - 0.5), (int)(v0.y - 0.5), (int)(v1.x - 0.5), (int)(v1.y - 0.5));
	    return;
	}
	Vector2D vec = new Vector2D(v0, v1);
	vec = Vector2D.normalize(vec);
	vec = Vector2D.rotate90 (vec);
	vec = Vector2D.multiply (vec, radius);
	Polygon polygon = new Polygon();
	polygon.addPoint((int)(v0.x + vec.x), (int)(v0.y + vec.y));
	polygon.addPoint((int)(v0.x - vec.x), (int)(v0.y - vec.y));
	polygon.addPoint((int)(v1.x - vec.x), (int)(v1.y - vec.y));
	polygon.addPoint((int)(v1.x + vec.x), (int)(v1.y + vec.y));
	g.fillPolygon(polygon);
	g.fillOval((int)(v0.x - radius), (int)(v0.y - radius), 
		   (int)(radius * 2), (int)(radius * 2));
	g.fillOval((int)(v1.x - radius), (int)(v1.y - radius), 
		   (int)(radius * 2), (int)(radius * 2));
    }

    /**
     * Returns the segment direction scaled to radius and rotated a quarter turn. Example: v0
     * (0,0), v1 (3,4) and radius 10 give direction (6,8) and result (8,-6). Coincident points
     * divide by zero.
     */
    public static Vector2D get_side_vector(Vector2D v0, Vector2D v1, double radius){
	double x = v1.x - v0.x; 
	double y = v1.y - v0.y;

	double length = Math.sqrt(x * x + y * y);
	x = x / length * radius;
	y = y / length * radius;

	return new Vector2D(y, -x);
    }



}
