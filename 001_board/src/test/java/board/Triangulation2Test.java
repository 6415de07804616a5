package board;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Vector;

import org.junit.jupiter.api.Test;

class Triangulation2Test {

	@Test
	void earBlockedByTheFirstVertexIsSplitAlongADiagonal() {
		// a wedge from (0,0) to x = 100 with a notch from the right to (50,0), listed from the
		// notch so the ear at (0,0), index 3, is blocked by index 0
		double[] xy = {50, 0, 100, 2, 100, 10, 0, 0, 100, -10, 100, -2};
		Vector boundary = new Vector();
		for (int i = 0; i < xy.length; i += 2) boundary.add(new Vertex2D(xy[i], xy[i + 1]));

		Vector triangles = Triangulation2.triangulate(boundary);

		// Six corners give 6 - 2 = 4 triangles.
		assertEquals(4, triangles.size());
		// the triangles cover the polygon once: twice its area is 1800
		assertEquals(1800.0, Triangulation3Test.twice_area(boundary, triangles), 1e-9);
	}
}
