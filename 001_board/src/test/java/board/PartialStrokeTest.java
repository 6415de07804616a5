/*
 * Checks that deleting one of two PartialStrokes grabbed on the same closed four-point loop
 * removes the whole loop from the panel's record.
 */
package board;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

class PartialStrokeTest {

	@Test
	void deletingAWholeLoopWithAnotherSelectionOnItRemovesTheLoop() {
		ArrayList points = new ArrayList();
		points.add(new Vertex2D(0, 0));
		points.add(new Vertex2D(100, 0));
		points.add(new Vertex2D(100, 100));
		points.add(new Vertex2D(0, 100));
		Stroke loop = new Stroke(points, 2.0);
		loop.is_loop = true;
		DrawPanel drawPanel = new DrawPanel();
		drawPanel.record = new Record();
		drawPanel.record.addVisual(loop);
		// the loop picked twice, as two clicks on a loop with no crossings leave it
		PartialStroke first = new PartialStroke(loop), second = new PartialStroke(loop);
		loop.grabbed_strokes.add(first);
		loop.grabbed_strokes.add(second);

		// Only the first selection is deleted; the second still names the loop, yet the loop must
		// be gone.
		first.delete(drawPanel);

		assertFalse(drawPanel.record.getStrokes().contains(loop));
	}
}
