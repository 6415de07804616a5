package board;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;

import javax.media.opengl.GLCanvas;
import javax.media.opengl.GLCapabilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class PullTest {

	@AfterEach
	void unpin() {
		// locked_vertices is static, so a pin would otherwise carry into other tests.
		Pull.locked_vertices = new ArrayList();
	}

	@Test
	void aPinAtVertexOneStillLetsTheOtherSideFollow() {
		assumeFalse(GraphicsEnvironment.isHeadless(), "the view needs a canvas");
		Main.canvas = new GLCanvas(new GLCapabilities());
		Main.canvas.setSize(400, 300);
		Main.record = new Record();
		Main.view = new View(Main.record);
		// the camera at the canvas centre: world coordinates are mouse coordinates
		Main.view.position = new Vertex2D(200, 150);

		// a zigzag from (100, 101) to (300, 101), a point every 20, pinned at its second point
		ArrayList points = new ArrayList();
		// Even i at y 101, odd at 100: point 1 is (120, 100), point 5 (200, 100), point 6 (220,
		// 101).
		for (int i = 0; i <= 10; i++) points.add(new Vertex2D(100 + 20 * i, 101 - (i % 2)));
		Stroke line = new Stroke(points);
		Main.record.addVisual(line);
		Pull.add_or_remove_locked_vertex(line, 1);

		// the middle point pulled 20 down
		Pull pull = new Pull(new Vertex2D(200, 100), line);
		pull.pulling(new Vertex2D(200, 120));

		assertEquals(120, line.getPoint(5).y, 1e-9);
		// The pinned point keeps its y.
		assertEquals(100, line.getPoint(1).y, 1e-9);
		// Point 6 started at 101, so it must have followed by more than 4.
		assertTrue(line.getPoint(6).y > 105);
	}
}
