package board;

import java.awt.Point;
import java.io.Serializable;

/**
 * A 2D vector. Angles are in degrees and measured counter-clockwise in a y-up frame, the same
 * sense as cross_product and rotate, so rotate(a, get_angle_360(a, b)) points along b.
 */
public class Vector2D implements Serializable {
	public double x, y;

	public Vector2D() {
	}

	public Vector2D(double x, double y) {
		this.x = x;
		this.y = y;
	}

	/** The vector from "from" to "to". */
	public Vector2D(Vector2D from, Vector2D to) {
		// A Vertex2D is a Vector2D, so this also gives the vector between two points.
		x = to.x - from.x;
		y = to.y - from.y;
	}

	public double length() {
		return Math.sqrt(x * x + y * y);
	}

	public void normalize() {
		double length = length();
		// A zero vector gives 0 / 0, so both components become NaN.
		x /= length;
		y /= length;
	}

	public void multiply(double d) {
		x *= d;
		y *= d;
	}

	public void add(Vector2D v) {
		x += v.x;
		y += v.y;
	}

	/** Signed angle from this to v, in (-180, 180]. */
	public double get_angle180(Vector2D v) {
		// atan2 takes the sine part from the cross product and the cosine part from the dot
		// product. For example, (1,0) to (0,1) gives 90 and (0,1) to (1,0) gives -90.
		return Math.toDegrees(Math.atan2(cross_product(this, v), dot_product(this, v)));
	}

	public static double cross_product(Vector2D a, Vector2D b) {
		return a.x * b.y - a.y * b.x;
	}

	public static double dot_product(Vector2D a, Vector2D b) {
		return a.x * b.x + a.y * b.y;
	}

	/** Angle from a to b, in [0, 360). */
	public static double get_angle_360(Vector2D a, Vector2D b) {
		double angle = a.get_angle180(b);
		// For example, -90 becomes 270, so a clockwise quarter turn reads as 270 degrees
		// counter-clockwise.
		if (angle < 0) angle += 360;
		return angle;
	}

	/** Angle at center from a to b, in [0, 360). */
	public static double get_angle_360(Vertex2D a, Vertex2D center, Vertex2D b) {
		return get_angle_360(new Vector2D(center, a), new Vector2D(center, b));
	}

	public static Vector2D rotate(Vector2D v, double degrees) {
		double r = Math.toRadians(degrees);
		double c = Math.cos(r), s = Math.sin(r);
		// For example, (1,0) turned by 90 gives (0,1), up to rounding of cos(90°).
		return new Vector2D(v.x * c - v.y * s, v.x * s + v.y * c);
	}

	/**
	 * v turned by -90 degrees, the same as rotate(v, -90): a point moved along rotate90(q - p)
	 * from the middle of pq makes p, it, q turn with a positive sin, as Smoother's bisection needs.
	 */
	public static Vector2D rotate90(Vector2D v) {
		// For example, (1,0) gives (0,-1).
		return new Vector2D(v.y, -v.x);
	}

	public static Vector2D normalize(Vector2D v) {
		double length = v.length();
		return new Vector2D(v.x / length, v.y / length);
	}

	public static Vector2D multiply(Vector2D v, double d) {
		return new Vector2D(v.x * d, v.y * d);
	}

	public static Vector2D add(Vector2D a, Vector2D b) {
		return new Vector2D(a.x + b.x, a.y + b.y);
	}

	public static Vector2D add(Vector2D a, Vector2D b, Vector2D c) {
		return new Vector2D(a.x + b.x + c.x, a.y + b.y + c.y);
	}

	public static Vector2D subtract(Vector2D a, Vector2D b) {
		return new Vector2D(a.x - b.x, a.y - b.y);
	}

	public static Vector2D negate(Vector2D v) {
		return new Vector2D(-v.x, -v.y);
	}

	/** v mirrored across the line along axis: the part along axis stays, the rest is negated. */
	public static Vector2D flip(Vector2D v, Vector2D axis) {
		Vector2D a = normalize(axis);
		double d = 2 * dot_product(v, a);
		// This is 2(v·a)a - v. For example, v (0,1) with axis (1,0) gives d = 0 and (0,-1).
		return new Vector2D(a.x * d - v.x, a.y * d - v.y);
	}

	public static double cos(Vector2D a, Vector2D b) {
		// A zero-length vector makes cos and sin NaN.
		return dot_product(a, b) / (a.length() * b.length());
	}

	/** Signed: positive when b is counter-clockwise from a. */
	public static double sin(Vector2D a, Vector2D b) {
		return cross_product(a, b) / (a.length() * b.length());
	}

	public static double distance(double x0, double y0, double x1, double y1) {
		double dx = x1 - x0, dy = y1 - y0;
		return Math.sqrt(dx * dx + dy * dy);
	}

	public static double distance(Point p, Point q) {
		return distance(p.x, p.y, q.x, q.y);
	}
}
