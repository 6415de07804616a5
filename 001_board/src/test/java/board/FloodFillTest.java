package board;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

class FloodFillTest {

	@Test
	void fillInsideAClosedSquareStrokeGivesTheSquaresArea() {
		// a stroke drawn round the 100 x 100 square, a point every 10, ending back on its start
		ArrayList points = new ArrayList();
		for (int i = 0; i < 10; i++) points.add(new Vertex2D(i * 10, 0));
		for (int i = 0; i < 10; i++) points.add(new Vertex2D(100, i * 10));
		for (int i = 0; i < 10; i++) points.add(new Vertex2D(100 - i * 10, 100));
		for (int i = 0; i < 10; i++) points.add(new Vertex2D(0, 100 - i * 10));
		points.add(new Vertex2D(0, 0));
		ArrayList strokes = new ArrayList();
		strokes.add(new Stroke(points, 2.0));

		Area area = FloodFill.fill(new Vertex2D(50, 50), strokes);

		// 100 * 100
		assertEquals(10000.0, area.compute_area(), 1e-9);
	}
}
