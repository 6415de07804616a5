/*
 * Tests Group with an L-shaped stroke: an empty group yields a zero-width box and picks nothing, a
 * rotated group and both its copies are picked at the corner it maps outward, and a group carrying
 * a message paints in a live OpenGL canvas without failing.
 */
package board;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;

import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLCanvas;
import javax.media.opengl.GLCapabilities;
import javax.media.opengl.GLEventListener;

import org.junit.jupiter.api.Test;

class GroupTest {

	// an L of two lines: (0, 0) - (100, 0) - (100, 100)
	static Group l_shape() {
		ArrayList points = new ArrayList();
		points.add(new Vertex2D(0, 0));
		points.add(new Vertex2D(100, 0));
		points.add(new Vertex2D(100, 100));
		ArrayList visuals = new ArrayList();
		visuals.add(new Stroke(points, 2.0));
		return new Group(visuals);
	}

	@Test
	void anEmptyGroupHasABoxAndPicksNothing() {
		Group group = new Group(new ArrayList());
		// The move comes before the checks, so an empty group must take a move and still report
		// width 0.
		group.move_relative(5, 5);

		assertEquals(0.0, group.get_bbox().width, 1e-9);
		assertFalse(group.pick(new Vertex2D(5, 5), 1));
	}

	@Test
	void aRotatedGroupIsPickedAtItsCornerAndItsCopiesTurnAlike() {
		Group group = l_shape();
		group.rotation = 45;
		// The group itself maps the corner outward, so the check holds whatever point the
		// 45-degree turn gives.
		Vertex2D corner = group.internal_coords_to_external_coords(new Vertex2D(100, 0));

		assertTrue(group.pick(corner, 1));
		// the drag snapshot and the duplicate are drawn and picked where the group is
		assertTrue(((Group) group.get_duplicated_snapshot()).pick(corner, 1));
		assertTrue(((Group) group.get_duplicated()).pick(corner, 1));
	}

	@Test
	void aMessageIsPaintedBeforeAnyBoundsCall() {
		// Without a display the test is skipped rather than failed, as a Frame cannot be made
		// there.
		assumeFalse(GraphicsEnvironment.isHeadless(), "the canvas needs a display");
		Group group = l_shape();
		group.message = new Message("hello");
		group.message.textureID = new int[1]; // no texture to make
		group.request_bbox_update();
		CoordMap identity = new CoordMap() {
			public Vertex2D world_coords_to_screen_coords(Vertex2D v) { return v; }
			public double world_coords_to_screen_coords(double r) { return r; }
		};
		Frame frame = new Frame();
		GLCanvas canvas = new GLCanvas(new GLCapabilities());
		canvas.setSize(200, 200);
		frame.add(canvas);
		frame.pack();
		frame.setVisible(true);
		canvas.addGLEventListener(new GLEventListener() {
			public void init(GLAutoDrawable drawable) {}
			// paint runs in the listener's display, where the canvas's GL context is current.
			public void display(GLAutoDrawable drawable) { group.paint(drawable.getGL(), identity, false); }
			public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height) {}
			public void displayChanged(GLAutoDrawable drawable, boolean modeChanged, boolean deviceChanged) {}
		});
		try {
			// No assertion follows: the test passes when this call returns without an exception.
			canvas.display();
		} finally {
			// Disposed even if painting throws, so no window outlives the test.
			frame.dispose();
		}
	}
}
