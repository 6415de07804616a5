package board;

import java.awt.Point;

/**
 * A point, with the depth it is drawn at. Identity matters: shapes share vertex objects and test
 * them with ==, so equals is not overridden.
 */
public class Vertex2D extends Vector2D {
	/** Points closer than this are the same point for touch. */
	static final double TOUCH_TOLERANCE = 0.001;

	public double depth;
	/**
	 * Mesh.add_vertex sets it to the point's position in the mesh's vertex list.
	 */
	public int index;
	public boolean corner;

	public Vertex2D() {
	}

	public Vertex2D(double x, double y) {
		super(x, y);
	}

	public Vertex2D(double x, double y, double depth) {
		super(x, y);
		this.depth = depth;
	}

	/** A copy of v's position, and of its depth when v is a Vertex2D. */
	public Vertex2D(Vector2D v) {
		super(v.x, v.y);
		// A plain Vector2D gives depth 0.
		if (v instanceof Vertex2D) depth = ((Vertex2D)v).depth;
	}

	public Vertex2D(Point p) {
		super(p.x, p.y);
	}

	public void warp(Vertex2D v) {
		x = v.x;
		// Only x and y are copied; depth, index and corner stay as they were.
		y = v.y;
	}

	public void move_relative(Vector2D v) {
		x += v.x;
		y += v.y;
	}

	public boolean same_position(Vertex2D v) {
		// This is exact equality; use touch for the TOUCH_TOLERANCE test.
		return x == v.x && y == v.y;
	}

	public static boolean same_position(Vertex2D a, Vertex2D b) {
		return a.same_position(b);
	}

	public static double distance(Vertex2D a, Vertex2D b) {
		return distance(a.x, a.y, b.x, b.y);
	}

	public static boolean touch(Vertex2D a, Vertex2D b) {
		return distance(a, b) < TOUCH_TOLERANCE;
	}

	public static Vertex2D mid_point(Vector2D a, Vector2D b) {
		return interpolate(a, b, 0.5);
	}

	/** a + (b - a) t; depth is interpolated the same way. */
	public static Vertex2D interpolate(Vector2D a, Vector2D b, double t) {
		Vertex2D v = new Vertex2D(a.x + (b.x - a.x) * t, a.y + (b.y - a.y) * t);
		// Depth stays 0 unless both ends are Vertex2D.
		if (a instanceof Vertex2D && b instanceof Vertex2D)
			v.depth = ((Vertex2D)a).depth + (((Vertex2D)b).depth - ((Vertex2D)a).depth) * t;
		return v;
	}

	/** A new point at v moved by vec, with v's depth. */
	public static Vertex2D translate(Vertex2D v, Vector2D vec) {
		// index and corner are not carried over.
		return new Vertex2D(v.x + vec.x, v.y + vec.y, v.depth);
	}
}
