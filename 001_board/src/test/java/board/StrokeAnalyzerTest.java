/*
 * From (13, 4) the nearest stroke point is (10, 0), so the distance is the square root of 3
 * squared plus 4 squared, which is 5.
 */
package board;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Point;

import org.junit.jupiter.api.Test;

class StrokeAnalyzerTest {

	@Test
	void distanceToTheNearestPointOfAStroke() {
		Stroke stroke = new Stroke(new Vertex2D(0, 0), new Vertex2D(10, 0));

		assertEquals(5, StrokeAnalyzer.distance(stroke, new Point(13, 4)), 1e-9);
	}
}
