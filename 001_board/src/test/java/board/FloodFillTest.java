package board;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

class FloodFillTest {

	/** A stroke drawn round the 100 x 100 square, a point every 10, ending back on its start. */
	static ArrayList square() {
		ArrayList points = new ArrayList();
		for (int i = 0; i < 10; i++) points.add(new Vertex2D(i * 10, 0));
		for (int i = 0; i < 10; i++) points.add(new Vertex2D(100, i * 10));
		for (int i = 0; i < 10; i++) points.add(new Vertex2D(100 - i * 10, 100));
		for (int i = 0; i < 10; i++) points.add(new Vertex2D(0, 100 - i * 10));
		points.add(new Vertex2D(0, 0));
		return points;
	}

	@Test
	void fillInsideAClosedSquareStrokeGivesTheSquaresArea() {
		ArrayList strokes = new ArrayList();
		strokes.add(new Stroke(square(), 2.0));

		Area area = FloodFill.fill(new Vertex2D(50, 50), strokes);

		// 100 * 100
		assertEquals(10000.0, area.compute_area(), 1e-9);
	}

	@Test
	void fillRoundAHoleTooLongToWalkStillEnds() {
		// a circle of radius 30 inside the square, drawn with more points than a walk may take
		ArrayList circle = new ArrayList();
		for (int i = 0; i <= 10100; i++)
			circle.add(new Vertex2D(60 + 30 * Math.cos(2 * Math.PI * i / 10100), 50 + 30 * Math.sin(2 * Math.PI * i / 10100)));
		ArrayList strokes = new ArrayList();
		strokes.add(new Stroke(square(), 2.0));
		strokes.add(new Stroke(circle, 2.0));

		Area area = assertTimeoutPreemptively(Duration.ofSeconds(30), () -> FloodFill.fill(new Vertex2D(10, 90), strokes));

		// the outline is the square's
		assertEquals(10000.0, area.compute_area(), 1e-9);
	}
}
