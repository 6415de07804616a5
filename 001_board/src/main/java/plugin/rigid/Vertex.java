package plugin.rigid;

import board.Vertex2D;

/**
 * A mesh vertex. Its index is its place in the vertices of its mesh.
 */
public class Vertex extends Vertex2D {
	/**
	 * Package-private, so vertices are made here, by the mesh that indexes them.
	 */
	Vertex(double x, double y) {
		super(x, y);
	}
}
