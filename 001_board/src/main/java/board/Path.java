/*
 * Converts a Chain of points into a sequence of straight and quadratic Bezier segments that begin
 * at start_point, each ending at its own next point. The constructor first marks the end points of
 * doubled-back bridge edges of an Area as sharp, then fills segments with lines only, curves only,
 * or a mix where add_segment picks a curve or two lines per point by how far the curve would bend.
 * paint and duplicate walk the segments in order, each starting where the previous one ended; show
 * opens a window drawing a copy.
 */
package board;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashSet;

public class Path { // A Path contains Segments in pixel coordinates.

    Vertex2D start_point = null;
    /**
     * Holds Line and Curve objects in drawing order; each segment starts at the previous segment's
     * next point, the first at start_point.
     */
    ArrayList segments = new ArrayList();

    static final int LINE = 0;
    static final int CURVE = 1;

    HashSet sharp; // A HashSet containing all the points having sharp turns.


    Path() { }

    Vertex2D get_next_point(int i) {
	Object segment = segments.get(i);
	if (segment instanceof Line)
	    return ((Line) segment).next_point;
	// else
	return ((Curve) segment).next_point;
    }

    /**
     * Lines are drawn directly; each curve is approximated by ten chords at t = 0.1 to 1.0 and its
     * control point marked with a red 2 by 2 square, all coordinates truncated to int.
     */
    void paint(Graphics g) {
	g.setColor(Color.black);
	Vertex2D v = start_point;
	for (int i = 0; i < segments.size(); i++) {
	    if (get_type(i) != LINE) { 
		Vertex2D v0 = v;
		Vertex2D v1 = get_control_point(i);
		Vertex2D v2 = get_next_point(i);

		g.setColor(Color.black);
		for (int j = 1; j <= 10; j++) {
		    double t = j / 10.0;
		    Vertex2D next_v = evaluate_curve(v0, v1, v2, t);
		    g.drawLine((int) v.x, (int) v.y, (int) next_v.x, (int) next_v.y);
		    v = next_v;
		}
		v = v2;

		g.setColor(Color.red);
		g.fillRect((int) v1.x, (int) v1.y, 2, 2);
	    } else {
		Vertex2D next_v = get_next_point(i);
		g.setColor(Color.black);
		g.drawLine((int) v.x, (int) v.y, (int) next_v.x, (int) next_v.y);
		v = next_v;
	    }
	}
    }

    // If threshold = 0, use lines only.
    // If threshold = Double.MAX_VALUE, use curves only.
    Path(Chain chain, double threshold) {
	// sharp is filled before any generator runs because add_segment consults it.
	mark_fill_bridges(chain);
	if (threshold == 0)
	    generate_all_lines(chain);
	else if (threshold == Double.MAX_VALUE)
	    generate_all_curves(chain);
	else
	    generate(chain, threshold);
    }

    /**
     * Each interior point is a candidate control point and midpoints between consecutive points
     * become segment ends, so neighbouring curves meet at those midpoints.
     */
    void generate(Chain chain, double threshold) {
	start_point = chain.getPoint(0);
	// One or two points give a single line, to start_point itself or to the second point.
	if (chain.number_of_points() == 1) {
	    add_line_segment(start_point);
	    return;
	}
	if (chain.number_of_points() == 2) {
	    add_line_segment(chain.getPoint(1));
	    return;
	}
	if (!chain.is_loop()) {
	    Vertex2D prev_p = start_point;
	    for (int i = 1; i < chain.number_of_points() - 1; i++) {
		Vertex2D p0 = chain.getPoint(i);
		Vertex2D p1 = chain.getPoint(i + 1);
		Vertex2D p01 = Vertex2D.mid_point(p0, p1);
		if (i + 1 == chain.number_of_points() - 1)
		    p01 = p1; // VERY IMPORTANT. Otherwise, the last curve segment is elongated.
		add_segment(prev_p, p0, p01, threshold);
		prev_p = p01;
	    }
	    return;
	}
	// Handle loop if chain is a loop.
	start_point = Vertex2D.mid_point(chain.getPoint(-1), chain.getPoint(0));
	Vertex2D prev_p = start_point;

	for (int i = 0; i < chain.number_of_points(); i++) {
	    Vertex2D p0 = chain.getPoint(i);
	    Vertex2D p1 = chain.getPoint(i + 1);
	    Vertex2D p01 = Vertex2D.mid_point(p0, p1);

	    add_segment(prev_p, p0, p01, threshold);
	    prev_p = p01;
	}
    }

    /**
     * Evaluates the quadratic Bezier by repeated interpolation; at t = 0.5 with p0 (0,0), p1
     * (10,10), p2 (20,0) it gives (10,5).
     */
    static Vertex2D evaluate_curve(Vertex2D p0, Vertex2D p1, Vertex2D p2, double t) {
	Vertex2D p01 = Vertex2D.interpolate(p0, p1, t);
	Vertex2D p12 = Vertex2D.interpolate(p1, p2, t);
	return Vertex2D.interpolate(p01, p12, t);
    }

    void mark_fill_bridges(Chain chain) {
	// The set is created even for chains that are not an Area, so add_segment can always query it.
	sharp = new HashSet(chain.points.size());

	// Note that the following code applies only to "Area".
	if (!(chain instanceof Area))
	    return;

	// "chain" is an instance of "Area".
	for (int i = 0; i < chain.number_of_edges()-1; i++) {
	    Edge2D edge0 = chain.getEdge(i);
	    for (int j = i+1; j < chain.number_of_edges(); j++) {
		Edge2D edge1 = chain.getEdge(j);
		if (Vertex2D.touch(edge0.start, edge1.end) &&
		    Vertex2D.touch(edge0.end, edge1.start)) { // "edge0" and "edge1" are bridges.
		    sharp.add(edge0.start);
		    sharp.add(edge0.end);
		    sharp.add(edge1.start);
		    sharp.add(edge1.end);
		}
	    }
	}
    }

    int size() {
	return segments.size();
    }

    Vertex2D get_control_point(int i) { // only for curve segments.
	Object segment = segments.get(i); 
	if (segment instanceof Line)
	    return null;
	return ((Curve) segment).control_point;
    }

    /**
     * Builds new segment objects that refer to the same point objects as this path.
     */
    Path duplicate() {
	Path path = new Path();
	path.start_point = start_point;
	for (int i = 0; i < size(); i++) {
	    if (get_type(i) == LINE) {
		path.add_line_segment(get_next_point(i));
	    } else {
		path.add_curve_segment(get_control_point(i), get_next_point(i));
	    }
	}
	return path;
    }

    void add_segment(Vertex2D prev_p, Vertex2D cp, Vertex2D next_p, double threshold) {
	// dv is the offset between the curve's midpoint, 0.25 prev + 0.5 cp + 0.25 next, and the
	// control point; with prev (0,0), cp (10,10), next (20,0) it is (0,-5), a deviation of 5, so a
	// threshold of 3 gives two lines through cp instead of a curve.
	Vector2D dv = Vector2D.add(Vector2D.multiply(prev_p, 0.25), 
				  Vector2D.multiply(cp, -0.5),
				  Vector2D.multiply(next_p, 0.25));
	double deviation = dv.length();
	if (deviation >= threshold || sharp.contains(cp)) {
	    add_line_segment(cp);
	    add_line_segment(next_p);
	} else {
	    add_curve_segment(cp, next_p);
	}
    }

    static Path generate_path(Chain chain, double threshold) {
	return new Path(chain, threshold);
    }

    /**
     * Opens a 600 by 600 window drawing a copy of this path; closing it calls Main.exit.
     */
    void show() {
	PathFrame frame = new PathFrame(this, this);
	frame.setSize(600, 600);
	frame.show();
    }

    int get_type(int i) {
	if (segments.get(i) instanceof Line)
	    return LINE;
	// else
	return CURVE;
    }

    /**
     * An open chain gets a line to each point after the first; a loop's range runs one index
     * further, to number_of_points.
     */
    void generate_all_lines(Chain chain) { // fill the path structure directly.
	start_point = chain.getPoint(0);
	if (chain.number_of_points() == 1) {
	    add_line_segment(start_point);
	} else if (chain.number_of_points() == 2) {
	    add_line_segment(chain.getPoint(1));
	} else {
	    if (!chain.is_loop()) { // "chain" is not a loop
		for (int i = 1; i < chain.number_of_points(); i++) {
		    add_line_segment(chain.getPoint(i));
		}
		return;
	    }
	    // "chain" is a loop
	    for (int i = 1; i <= chain.number_of_points(); i++) {
		add_line_segment(chain.getPoint(i));
	    }
	}
    }

    /**
     * Same point layout as generate, but every interior point becomes a curve regardless of
     * deviation or sharp points.
     */
    void generate_all_curves(Chain chain) { // fill the path structure directly.
	start_point = chain.getPoint(0);
	if (chain.number_of_points() == 1) {
	    add_line_segment(start_point);
	    return;
	}
	if (chain.number_of_points() == 2) {
	    add_line_segment(chain.getPoint(1));
	    return;
	}
	if (!chain.is_loop()) {
	    Vertex2D prev_p = start_point;
	    for (int i = 1; i < chain.number_of_points() - 1; i++) {
		Vertex2D p0 = chain.getPoint(i);
		Vertex2D p1 = chain.getPoint(i + 1);
		Vertex2D p01 = Vertex2D.mid_point(p0, p1);
		if (i + 1 == chain.number_of_points() - 1)
		    p01 = p1; // VERY IMPORTANT. Otherwise, the last curve segment is elongated.
		add_curve_segment(p0, p01);
		prev_p = p01;
	    }
	    return;
	}
	// Handle loop if chain is a loop.
	start_point = Vertex2D.mid_point(chain.getPoint(-1), chain.getPoint(0));
	Vertex2D prev_p = start_point;

	for (int i = 0; i < chain.number_of_points(); i++) {
	    Vertex2D p0 = chain.getPoint(i);
	    Vertex2D p1 = chain.getPoint(i + 1);
	    Vertex2D p01 = Vertex2D.mid_point(p0, p1);
	    add_curve_segment(p0, p01);
	    prev_p = p01;
	}
    }

    void add_line_segment(Vertex2D p) {
	segments.add(new Line(p));
    }
    
    void add_curve_segment(Vertex2D cp, Vertex2D p) {
	segments.add(new Curve(cp, p));
    }

    class Line {
	Vertex2D next_point;
	Line(Vertex2D p) {
	    next_point = p;
	}
    }
    class Curve { // A quadratic Bezier curve
	Vertex2D control_point;
	Vertex2D next_point;
	Curve(Vertex2D cp, Vertex2D p) {
	    control_point = cp;
	    next_point = p;
	}
    }

    /**
     * Paints a duplicate taken when the frame is built, so later changes to the source's segment
     * list do not show in it.
     */
    static class PathFrame extends Frame {
	Path path;
	final Path owner;
	PathFrame(Path owner, Path source) {
	    super();
	    this.owner = owner;
	    path = source.duplicate();
	    this.addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent e) {
		    Main.exit();
		}
	    });
	}
	public void paint(Graphics g) {
	    g.setColor(Color.white);
	    g.fillRect(0, 0, this.getWidth(), this.getHeight());
	    path.paint(g);
	}
    }
}
