/*
 * Tests GlobalAnimation's playback, movie export and group recording, and RigidAnimation's pose
 * update and key buttons. Each test starts from a fresh Record holding one group with a single
 * 10-long stroke. Main.record, Main.canvas, Main.view and Main.current_plugin are static, so each
 * test sets the ones it needs. Tests that open a GLCanvas are skipped when there is no display.
 */
package board;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;

import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLCanvas;
import javax.media.opengl.GLCapabilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GlobalAnimationTest {

	/**
	 * Builds a two-entry key-point list: position (x0, y0) at time t0 and (x1, y1) at t1.
	 */
	static ArrayList track(int t0, double x0, double y0, int t1, double x1, double y1) {
		ArrayList keyPoints = new ArrayList();
		keyPoints.add(new KeyPoint(t0, new Vertex2D(x0, y0)));
		keyPoints.add(new KeyPoint(t1, new Vertex2D(x1, y1)));
		return keyPoints;
	}

	/**
	 * Replaces Main.record so that each test sees only this one group.
	 */
	static Group group_in_new_record() {
		Main.record = new Record();
		Group group = new Group(new ArrayList());
		group.addVisual(new Stroke(new Vertex2D(0, 0), new Vertex2D(10, 0)));
		Main.record.addVisual(group);
		return group;
	}

	/**
	 * The cursor is at (50, 50), far from the pin at (3, 4), so a pin that had been moved after
	 * the cursor would no longer read (3, 4).
	 */
	static RigidAnimation puppet_with_a_pin_at_3_4() {
		Group group = group_in_new_record();
		group.rigid = new Rigid();
		Pin pin = new Pin();
		pin.vertex = new Vertex2D(3, 4);
		group.rigid.pins.add(pin);
		RigidAnimation puppet = new RigidAnimation(group);
		puppet.cursor = new Vertex2D(50, 50);
		return puppet;
	}

	@Test
	void groupReplaysItsTrackFromWhereItStands() {
		Group group = group_in_new_record();
		// recorded from (10, 10) to (30, 10); the group now stands at (5, 5)
		group.keyPoints = track(0, 10, 10, 1000, 30, 10);
		group.translation = new Vertex2D(5, 5);
		GlobalAnimation animation = new GlobalAnimation();
		// This is called before ticking, so the group's present translation (5, 5) is the base
		// that the track's moves are added to.
		animation.reset_initial_translations();

		animation.tick_playing(500);

		// (5, 5) plus half of the recorded move (20, 0)
		assertEquals(15.0, group.translation.x, 1e-9);
		assertEquals(5.0, group.translation.y, 1e-9);
	}

	@Test
	void puppetOpenedButNotRecordedDoesNotStopPlay() {
		Group group = group_in_new_record();
		group.keyPoints = track(0, 0, 0, 1200, 10, 0);
		group.rigid = new Rigid();
		group.rigid.group = group;
		// The rigid has an animation but no recorded keys, so the longest end time comes from the
		// group's own track, ending at 1200.
		group.rigid.animation = new RigidAnimation(group);

		assertEquals(1200, new GlobalAnimation().get_longest_end_time());
	}

	@Test
	void cursorMovedBeforeAnyKeyLeavesPinsInPlace() {
		RigidAnimation puppet = puppet_with_a_pin_at_3_4();

		// With no key set yet, the pose update has no key to move the pins to.
		puppet.update_pose();

		Pin pin = (Pin) puppet.group.rigid.pins.get(0);
		assertEquals(3.0, pin.vertex.x, 1e-9);
		assertEquals(4.0, pin.vertex.y, 1e-9);
	}

	@Test
	void setAfterClearAddsANewPuppetKey() {
		assumeFalse(GraphicsEnvironment.isHeadless(), "the canvas needs a display");
		Main.canvas = new GLCanvas(new GLCapabilities());
		RigidAnimation puppet = puppet_with_a_pin_at_3_4();

		puppet.process_button("set"); // the new key is the selected one
		// Clear takes away the selected key, so the count of one asserted below comes from the
		// second set alone.
		puppet.process_button("clear");
		puppet.process_button("set");

		assertEquals(1, puppet.sk.keys.size());
	}

	@Test
	void exportingAMovieLeavesTheGroupWhereItStands(@TempDir File dir) {
		Group group = group_in_new_record();
		group.keyPoints = track(0, 10, 10, 1000, 30, 10);
		group.translation = new Vertex2D(5, 5);

		// The export plays the track from (10, 10) to (30, 10); afterwards the group must stand at
		// (5, 5) again, not at a played position.
		new GlobalAnimation()._store_swf_movie(new File(dir, "movie.swf").getPath(), new Rectangle(0, 0, 100, 100));

		assertEquals(5.0, group.translation.x, 1e-9);
		assertEquals(5.0, group.translation.y, 1e-9);
	}

	@Test
	void aClickOnAGroupWhileRecordingWaitsEndsTheRecording() {
		assumeFalse(GraphicsEnvironment.isHeadless(), "the canvas needs a display");
		Group group = group_in_new_record();
		((Stroke) group.getVisuals().get(0)).radius = 2;
		Main.canvas = new GLCanvas(new GLCapabilities());
		Main.canvas.setSize(400, 300);
		Main.view = new View(Main.record);
		Main.view.position = new Vertex2D(200, 150); // world coordinates are mouse coordinates
		Main.current_plugin = new Plugin() {
			public void display(GLAutoDrawable drawable) {}
		};
		// Puts GlobalAnimation.globalAnimation into recording, waiting for a group to be picked;
		// the mouse events below go straight to its handlers.
		GlobalAnimation.start_recording_group();

		// pressed on the group and released before any repaint records a key point
		GlobalAnimation.globalAnimation.mousePressed(new MouseEvent(Main.canvas, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 0, 1, false));
		// The press at (5, 0) lands on the group's stroke of radius 2 from (0, 0) to (10, 0).
		GlobalAnimation.globalAnimation.mouseReleased(new MouseEvent(Main.canvas, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 0, 1, false));

		assertEquals(0.0, group.translation.x, 1e-9);
		// No key point was recorded, so no track exists and the longest end time is 0.
		assertEquals(0, new GlobalAnimation().get_longest_end_time());
	}
}
