package board;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

class AreaTest {

	@Test
	void rotatingAnAreaTurnsItsHoleWithIt() {
		ArrayList holes = new ArrayList();
		holes.add(CSG4Test.square(10, 10, 20).points);
		Area area = new Area(CSG4Test.square(0, 0, 100).points, holes, null);

		// half a turn about the square's centre, as ungrouping a turned group does
		area.rotate(180, new Vertex2D(50, 50));

		// the hole [10,30]x[10,30] is now at [70,90]x[70,90]
		assertTrue(area.pick(new Vertex2D(20, 20), 0));
		assertFalse(area.pick(new Vertex2D(80, 80), 0));
	}
}
