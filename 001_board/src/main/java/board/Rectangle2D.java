/*
 * Holds an axis-aligned rectangle as a corner (x, y) plus width and height. It answers
 * point-containment and overlap tests, returns its centre and corners, and builds the union of two
 * rectangles.
 */
package board;

import java.io.Serializable;
import java.util.ArrayList;

/** An axis-aligned rectangle; its edges belong to it (contains and overlaps include them). */
public class Rectangle2D implements Serializable {
	/**
	 * The tests below treat (x, y) as the minimum corner, so width and height must not be
	 * negative; Edge2D.get_bbox and union build them that way.
	 */
	public double x, y, width, height;

	public Rectangle2D(double x, double y, double width, double height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public Rectangle2D(Rectangle2D r) {
		this(r.x, r.y, r.width, r.height);
	}

	public boolean contains(Vertex2D p) {
		return x <= p.x && p.x <= x + width && y <= p.y && p.y <= y + height;
	}

	public Vertex2D center() {
		return new Vertex2D(x + width / 2, y + height / 2);
	}

	/** The four corners in order: (x, y), (x+w, y), (x+w, y+h), (x, y+h). */
	public ArrayList get_points() {
		ArrayList points = new ArrayList();
		points.add(new Vertex2D(x, y));
		points.add(new Vertex2D(x + width, y));
		points.add(new Vertex2D(x + width, y + height));
		points.add(new Vertex2D(x, y + height));
		return points;
	}

	public boolean overlaps(Rectangle2D r) {
		return overlaps(this, r);
	}

	public static boolean overlaps(Rectangle2D a, Rectangle2D b) {
		// Each span must start no later than the other ends: a over x 0..2 and b over x 2..5 share
		// x = 2, so they overlap there.
		return a.x <= b.x + b.width && b.x <= a.x + a.width && a.y <= b.y + b.height && b.y <= a.y + a.height;
	}

	/**
	 * The smallest rectangle covering both: (0, 0, 1, 1) and (2, 3, 1, 1) give corners 0,0 to 3,4,
	 * so (0, 0, 3, 4).
	 */
	public static Rectangle2D union(Rectangle2D a, Rectangle2D b) {
		double x0 = Math.min(a.x, b.x), y0 = Math.min(a.y, b.y);
		double x1 = Math.max(a.x + a.width, b.x + b.width), y1 = Math.max(a.y + a.height, b.y + b.height);
		return new Rectangle2D(x0, y0, x1 - x0, y1 - y0);
	}
}
