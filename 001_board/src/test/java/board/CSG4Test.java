/*
 * Checks CSG4's union and subtraction on two squares that overlap in a 5 by 5 corner, comparing
 * the area that compute_area gives with the sum or difference.
 */
package board;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

class CSG4Test {

	/**
	 * Builds a hole-free Area with a null colour from the four corners of a square whose lowest
	 * corner is (x, y).
	 */
	static Area square(double x, double y, double side) {
		ArrayList points = new ArrayList();
		points.add(new Vertex2D(x, y));
		points.add(new Vertex2D(x + side, y));
		points.add(new Vertex2D(x + side, y + side));
		points.add(new Vertex2D(x, y + side));
		return new Area(points, null);
	}

	// [0,10]x[0,10] and [5,15]x[5,15] overlap in [5,10]x[5,10], 25.

	@Test
	void unionOfTwoOverlappingSquaresCoversBoth() {
		Area union = CSG4.union(square(0, 0, 10), square(5, 5, 10));

		// 100 + 100 - 25
		assertEquals(175.0, union.compute_area(), 1e-9);
	}

	@Test
	void subtractingAnOverlappingSquareLeavesOneLShape() {
		// What is left is one connected L, so the list holds a single Area.
		ArrayList rest = CSG4.subtract(square(0, 0, 10), square(5, 5, 10));

		assertEquals(1, rest.size());
		// 100 - 25
		assertEquals(75.0, ((Area)rest.get(0)).compute_area(), 1e-9);
	}
}
