package board;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

class AreaTest {

	static ArrayList square(double x, double y, double side) {
		ArrayList points = new ArrayList();
		points.add(new Vertex2D(x, y));
		points.add(new Vertex2D(x + side, y));
		points.add(new Vertex2D(x + side, y + side));
		points.add(new Vertex2D(x, y + side));
		return points;
	}

	@Test
	void rotatingAnAreaTurnsItsHoleWithIt() {
		ArrayList holes = new ArrayList();
		holes.add(square(10, 10, 20));
		Area area = new Area(square(0, 0, 100), holes, null);

		// half a turn about the square's centre, as ungrouping a turned group does
		area.rotate(180, new Vertex2D(50, 50));

		// the hole [10,30]x[10,30] is now at [70,90]x[70,90]
		assertTrue(area.pick(new Vertex2D(20, 20), 0));
		assertFalse(area.pick(new Vertex2D(80, 80), 0));
	}
}
