package board;

import java.io.Serializable;

/**
 * A line segment from start to end. radius is the half-width of the stroke it belongs to; it
 * widens only get_bbox. Touch tests use the fixed Vertex2D.TOUCH_TOLERANCE.
 */
public class Edge2D implements Serializable {
	public Vertex2D start, end;
	public double radius;

	public Edge2D(Vertex2D start, Vertex2D end) {
		this.start = start;
		this.end = end;
	}

	public Edge2D(Vertex2D start, Vertex2D end, double radius) {
		this(start, end);
		this.radius = radius;
	}

	/** The vector from start to end. */
	public Vector2D Vector2D() {
		return new Vector2D(start, end);
	}

	public double length() {
		return Vertex2D.distance(start, end);
	}

	/** The bounding box grown by radius on every side. */
	public Rectangle2D get_bbox() {
		Rectangle2D bbox = get_bbox_central_axis();
		return new Rectangle2D(bbox.x - radius, bbox.y - radius, bbox.width + radius * 2, bbox.height + radius * 2);
	}

	public Rectangle2D get_bbox_central_axis() {
		double x0 = Math.min(start.x, end.x), y0 = Math.min(start.y, end.y);
		return new Rectangle2D(x0, y0, Math.max(start.x, end.x) - x0, Math.max(start.y, end.y) - y0);
	}

	public Vertex2D mid_point() {
		return Vertex2D.mid_point(start, end);
	}

	public Vertex2D get_the_other_vertex(Vertex2D v) {
		// This compares by identity, so any v other than the start object gets start, even one at
		// the end's position.
		return v == start ? end : start;
	}

	/** Distance from p to the segment. */
	public double distance(Vertex2D p) {
		return Vertex2D.distance(p, find_closest_vertex(p));
	}

	public double distance_as_infinite_line(Vertex2D p) {
		// A zero-length edge gives 0 / 0, which is NaN, so touch_as_infinite_line is false for it.
		return Math.abs(Vector2D.cross_product(Vector2D(), new Vector2D(start, p))) / length();
	}

	/** The point of the segment nearest to p, as a new point. */
	public Vertex2D find_closest_vertex(Vertex2D p) {
		Vector2D vec = Vector2D();
		double l2 = Vector2D.dot_product(vec, vec);
		// t is the projection of p on the segment as a fraction of its length, clamped to [0, 1].
		// For example, start (0,0), end (4,0) and p (1,3) give t = 4 / 16 = 0.25 and the point
		// (1,0). A zero-length edge gives start.
		double t = l2 == 0 ? 0 : Vector2D.dot_product(vec, new Vector2D(start, p)) / l2;
		if (t < 0) t = 0;
		if (t > 1) t = 1;
		return Vertex2D.interpolate(start, end, t);
	}

	/** A null edge touches nothing: FloodFill passes the missing next edge at a stroke's end. */
	public static boolean touch(Edge2D e, Vertex2D p) {
		return e != null && e.distance(p) < Vertex2D.TOUCH_TOLERANCE;
	}

	public static boolean touch(Vertex2D p, Edge2D e) {
		return touch(e, p);
	}

	public static boolean touch_as_infinite_line(Edge2D e, Vertex2D p) {
		return e.distance_as_infinite_line(p) < Vertex2D.TOUCH_TOLERANCE;
	}

	/** True when the two segments cross at a point inside both; touching does not count. */
	public static boolean cross(Edge2D e0, Edge2D e1) {
		Vector2D v0 = e0.Vector2D(), v1 = e1.Vector2D();
		double s0 = Vector2D.cross_product(v0, new Vector2D(e0.start, e1.start));
		double s1 = Vector2D.cross_product(v0, new Vector2D(e0.start, e1.end));
		double t0 = Vector2D.cross_product(v1, new Vector2D(e1.start, e0.start));
		double t1 = Vector2D.cross_product(v1, new Vector2D(e1.start, e0.end));
		// The strict tests also reject collinear segments, whose cross products are all 0, even
		// when they overlap.
		return s0 * s1 < 0 && t0 * t1 < 0;
	}

	/** The crossing point of the lines through e0 and e1 (null when parallel). */
	public static Vertex2D cross_point(Edge2D e0, Edge2D e1) {
		Vector2D v0 = e0.Vector2D(), v1 = e1.Vector2D();
		double det = Vector2D.cross_product(v0, v1);
		if (det == 0) return null;
		// t runs along e0 and is not clamped, so the point may lie outside both segments. For
		// example, (0,0)-(1,0) and (2,-1)-(2,1) give t = 2 and the point (2,0).
		double t = Vector2D.cross_product(new Vector2D(e0.start, e1.start), v1) / det;
		return Vertex2D.interpolate(e0.start, e0.end, t);
	}

	/** The point of e where p touches it. */
	public static Vertex2D touch_point(Edge2D e, Vertex2D p) {
		return e.find_closest_vertex(p);
	}

	/** Distance between two segments; 0 when they cross. */
	public static double distance(Edge2D e0, Edge2D e1) {
		// Segments that do not cross are nearest at one of the four endpoints, so these four
		// distances are enough.
		if (cross(e0, e1)) return 0;
		return Math.min(Math.min(e0.distance(e1.start), e0.distance(e1.end)),
				Math.min(e1.distance(e0.start), e1.distance(e0.end)));
	}

	public static Edge2D reverse(Edge2D e) {
		// The new edge shares the same vertex objects; it copies no points.
		return new Edge2D(e.end, e.start, e.radius);
	}
}
