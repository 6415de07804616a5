package board;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

class ChainTest {

	static ArrayList points(double... xy) {
		ArrayList points = new ArrayList();
		for (int i = 0; i < xy.length; i += 2) points.add(new Vertex2D(xy[i], xy[i + 1]));
		return points;
	}

	@Test
	void aRotationMovesTheBoundingBoxAndCentre() {
		Chain chain = new Chain(points(0, 0, 10, 0), false);
		chain.get_bbox();

		// a quarter turn about the origin stands the line up: (0, 0) - (0, 10), in a box 1 by 11
		chain.rotate(90, new Vertex2D(0, 0));

		assertEquals(11, chain.get_bbox().height, 1e-9);
		assertEquals(0.5, chain.get_center().x, 1e-9);
		assertEquals(5.5, chain.get_center().y, 1e-9);
	}

	@Test
	void newPointsGiveANewBoundingBox() {
		Chain chain = new Chain(points(0, 0, 10, 10), false);
		chain.get_bbox();

		chain.set_points(points(100, 100, 120, 130));

		Rectangle2D box = chain.get_bbox();
		// one is added to each size
		assertEquals(100, box.x, 1e-9);
		assertEquals(31, box.height, 1e-9);
	}
}
