package board;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

class PathReductionTest {

	@Test
	void reductionKeepsTheCornersOfASquare() {
		// a 2 x 2 square loop with a point at the middle of each side
		double[][] xy = {{0, 0}, {1, 0}, {2, 0}, {2, 1}, {2, 2}, {1, 2}, {0, 2}, {0, 1}};
		ArrayList points = new ArrayList();
		for (double[] p : xy) points.add(new Vertex2D(p[0], p[1]));
		Stroke square = new Stroke(points);
		square.is_loop = true;
		Path path = Path.generate_path(square, 0);

		// A corner first deviates 0.264 from its best-fit curve (at (1.5,0): t = 0.309 gives
		// (1.736,-0.118)), under 0.3; once the side middles, which deviate 0, are gone first, a
		// corner deviates more than 0.3 and stays.
		Path reduced = PathReduction.reduce(path, 0.3);

		// (0, 0) is both start_point and the last next point, as the loop closes on it.
		double[][] corners = {{2, 0}, {2, 2}, {0, 2}, {0, 0}};
		assertEquals(0.0, reduced.start_point.x);
		assertEquals(0.0, reduced.start_point.y);
		// size() counts the points after start_point: 4 here.
		assertEquals(corners.length, reduced.size());
		for (int i = 0; i < corners.length; i++) {
			assertEquals(corners[i][0], reduced.get_next_point(i).x);
			assertEquals(corners[i][1], reduced.get_next_point(i).y);
		}
	}
}
