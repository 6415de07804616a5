package plugin.rigid;

import java.io.Serializable;

import board.Rectangle2D;
import board.Vector2D;
import board.Vertex2D;

/**
 * A mesh triangle. Its corners are wound so that cross(v1 - v0, v2 - v0) is negative, which is
 * the winding Rigid.draw_hard_triangle insets inward; edges[j] joins corner j to corner j + 1.
 */
public class Face implements Serializable {
	Vertex[] vertices = new Vertex[3];
	public Edge[] edges = new Edge[3];

	// 1 is soft (the default); WeightPaint.HARD weights the face's edges more in the solve
	public int stiffness = 1;

	Face(Vertex v0, Vertex v1, Vertex v2) {
		vertices[0] = v0;
		vertices[1] = v1;
		vertices[2] = v2;
	}

	/** corner i; indices wrap, so i + 1 and i + 2 can be passed for any corner i */
	public Vertex get_vertex(int i) {
		// The index wraps only for i >= 0; a negative i throws.
		return vertices[i % 3];
	}

	/** the corner that is not on the edge */
	public Vertex get_opposite_vertex(Edge edge) {
		for (int i = 0; i < 3; i++) {
			// For an edge of this face, exactly one corner is not on it. For any other edge, the
			// first corner off its ends is returned.
			if (vertices[i] != edge.start && vertices[i] != edge.end) return vertices[i];
		}
		return null;
	}

	/** true if p is inside the triangle or on its border */
	public boolean contains(Vertex2D p) {
		double c0 = Vector2D.cross_product(new Vector2D(vertices[0], vertices[1]), new Vector2D(vertices[0], p));
		double c1 = Vector2D.cross_product(new Vector2D(vertices[1], vertices[2]), new Vector2D(vertices[1], p));
		double c2 = Vector2D.cross_product(new Vector2D(vertices[2], vertices[0]), new Vector2D(vertices[2], p));
		// Either sign pattern is accepted, so both windings pass. The 1e-9 slack counts points on
		// the border, and a degenerate face contains points along its line.
		return (c0 <= 1e-9 && c1 <= 1e-9 && c2 <= 1e-9) || (c0 >= -1e-9 && c1 >= -1e-9 && c2 >= -1e-9);
	}

	public Rectangle2D get_bbox() {
		double x0 = Math.min(vertices[0].x, Math.min(vertices[1].x, vertices[2].x));
		double y0 = Math.min(vertices[0].y, Math.min(vertices[1].y, vertices[2].y));
		double x1 = Math.max(vertices[0].x, Math.max(vertices[1].x, vertices[2].x));
		double y1 = Math.max(vertices[0].y, Math.max(vertices[1].y, vertices[2].y));
		return new Rectangle2D(x0, y0, x1 - x0, y1 - y0);
	}
}
