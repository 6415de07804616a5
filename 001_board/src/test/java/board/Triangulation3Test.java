package board;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class Triangulation3Test {

	@Test
	void earWithAReflexVertexInsideIsNotCut() {
		// a wedge from (0,0) to x = 100 with a notch from the right to (50,0); the corner at (0,0)
		// has the shortest cut, (100,10)-(100,-10), but its triangle holds the notch's end
		double[] xy = {0, 0, 100, -10, 100, -2, 50, 0, 100, 2, 100, 10};
		ArrayList boundary = new ArrayList();
		for (int i = 0; i < xy.length; i += 2) boundary.add(new Vertex2D(xy[i], xy[i + 1]));

		// Triangulation starts its ears the same way
		for (ArrayList triangles : new ArrayList[] {Triangulation3.triangulate(boundary), Triangulation.triangulate(boundary)}) {
			assertEquals(4, triangles.size());
			// the triangles cover the polygon once: twice its area is 1800
			assertEquals(1800.0, twice_area(boundary, triangles), 1e-9);
		}
	}

	/**
	 * Sums |cross| per triangle: twice the covered area. Here the triangle (0,0) (100,±10), 1000,
	 * less the notch (50,0) (100,±2), 100, is 900, twice 1800; any overlap raises the sum.
	 */
	static double twice_area(List boundary, List triangles) {
		double twice_area = 0;
		for (int i = 0; i < triangles.size(); i++) {
			int[] t = (int[])triangles.get(i);
			Vertex2D a = (Vertex2D)boundary.get(t[0]), b = (Vertex2D)boundary.get(t[1]), c = (Vertex2D)boundary.get(t[2]);
			twice_area += Math.abs(Vector2D.cross_product(new Vector2D(a, b), new Vector2D(a, c)));
		}
		return twice_area;
	}
}
