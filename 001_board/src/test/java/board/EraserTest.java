/*
 * Erases across the middle of a straight 11-point stroke with Eraser's 16-sided circle polygon,
 * then checks that erase_stroke lists the stroke as deleted and creates two strokes cut where the
 * polygon's sides meet the line.
 */
package board;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

class EraserTest {

	@Test
	void eraserCircleAcrossAStrokeSplitsItInTwo() {
		ArrayList points = new ArrayList();
		// There is a point every 10 from (0, 0) to (100, 0); the cut span [35.6, 64.4] drops (40,
		// 0), (50, 0) and (60, 0), leaving four points plus a cut point on each side.
		for (int i = 0; i <= 10; i++) points.add(new Vertex2D(i * 10, 0));
		Stroke stroke = new Stroke(points, 2.0);
		// the 16-gon of radius 15 round (50, 3), taken as Eraser.erase_strokes takes it
		Area circle = Eraser.get_circle_polygon(new Vertex2D(50, 3), 15);
		Area eraser = new Area(circle.get_single_loop(), circle.color);
		ArrayList deleted = new ArrayList(), created = new ArrayList();

		Eraser.erase_stroke(stroke, eraser, deleted, created, Buckets.create_buckets_central_axis_only(eraser));

		assertEquals(1, deleted.size());
		assertEquals(2, created.size());
		Stroke left = (Stroke)created.get(0), right = (Stroke)created.get(1);
		// y = 0 meets the 16-gon's sides (35, 3)-(50 - 15 cos 22.5, 3 - 15 sin 22.5) and its mirror:
		// x = 35 + (15 - 15 cos 22.5) * 3 / (15 sin 22.5) = 35.59674, and 100 - 35.59674
		assertEquals(5, left.points.size());
		assertEquals(0.0, left.firstPoint().x);
		assertEquals(35.59674, left.lastPoint().x, 1e-5);
		assertEquals(5, right.points.size());
		assertEquals(64.40326, right.firstPoint().x, 1e-5);
		assertEquals(100.0, right.lastPoint().x);
	}
}
