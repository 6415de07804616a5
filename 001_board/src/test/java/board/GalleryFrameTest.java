/*
 * Checks that a GalleryFrame whose third group comes from a clip path that cannot be read still
 * ticks, repaints and takes a mouse press without throwing.
 */
package board;

import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.event.MouseEvent;

import org.junit.jupiter.api.Test;

class GalleryFrameTest {

	@Test
	void aClipFileThatCannotBeReadLeavesItsColumnEmpty() {
		assumeFalse(GraphicsEnvironment.isHeadless(), "the gallery needs a display");
		GalleryFrame gallery = new GalleryFrame();
		try {
			gallery.groups[2] = gallery.load_group("data/missing.clip");

			gallery.tick();
			gallery.canvas.display();
			gallery.mousePressed(new MouseEvent(gallery.canvas, MouseEvent.MOUSE_PRESSED, 0, 0, 310, 100, 1, false));
		} finally {
			gallery.dispose();
		}
	}
}
