/*
 * Checks that ScaleAdjust, compiled on a straight Chain of nine points 10 apart with the arguments
 * 1, 4 and 7, moves no point on update.
 */
package board;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

class ScaleAdjustTest {

	@Test
	void evenlySpacedPointsOnAStraightLineStayPut() {
		// every inner point lies exactly at the midpoint of its neighbours
		ArrayList points = new ArrayList();
		for (int i = 0; i <= 8; i++) points.add(new Vertex2D(10 * i, 0));
		Chain line = new Chain(points, false);

		ScaleAdjust scaleAdjust = new ScaleAdjust();
		scaleAdjust.compile(line, 1, 4, 7);
		scaleAdjust.update();

		for (int i = 0; i <= 8; i++) {
			assertEquals(10 * i, line.getPoint(i).x, 1e-9);
			assertEquals(0, line.getPoint(i).y, 1e-9);
		}
	}
}
