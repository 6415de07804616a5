package board;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

class CSG2Test {

	static Area polygon(double... xy) {
		ArrayList points = new ArrayList();
		for (int i = 0; i < xy.length; i += 2) points.add(new Vertex2D(xy[i], xy[i + 1]));
		return new Area(points, null);
	}

	@Test
	void subtractingATriangleOnTheOutlineLeavesTheRest() {
		// a square [0,10]x[0,10] with a roof to (5,15); the triangle's corners are three of its
		// vertices, so the two outlines share edges and never cross
		Area house = polygon(0, 0, 10, 0, 10, 10, 5, 15, 0, 10);

		ArrayList rest = CSG2.subtract(house, polygon(0, 0, 10, 0, 10, 10));

		assertEquals(1, rest.size());
		// 125 - 50
		assertEquals(75.0, ((Area)rest.get(0)).compute_area(), 1e-9);
	}

	@Test
	void intersectionAndSubtractionAlongASharedSideSplitTheArea() {
		// the triangle's side x = 6, with extra points at y = 2 and 4, runs along the
		// quadrilateral's side from (6,1) to (6,5); the line x + y = 6 cuts the quadrilateral
		ArrayList[] parts = new CSG2().intersection_and_subtraction_main(
			polygon(1, 0, 6, 1, 6, 5, 5, 4), polygon(0, 6, 6, 0, 6, 2, 6, 4, 6, 5));

		assertEquals(1, parts[0].size());
		assertEquals(1, parts[1].size());
		// the quadrilateral's area 10, split 35/6 inside and 25/6 outside
		assertEquals(35.0 / 6, ((Area)parts[0].get(0)).compute_area(), 1e-9);
		assertEquals(25.0 / 6, ((Area)parts[1].get(0)).compute_area(), 1e-9);
	}
}
