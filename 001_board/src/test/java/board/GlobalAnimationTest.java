package board;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

class GlobalAnimationTest {

	static ArrayList track(int t0, double x0, double y0, int t1, double x1, double y1) {
		ArrayList keyPoints = new ArrayList();
		keyPoints.add(new KeyPoint(t0, new Vertex2D(x0, y0)));
		keyPoints.add(new KeyPoint(t1, new Vertex2D(x1, y1)));
		return keyPoints;
	}

	static Group group_in_new_record() {
		Main.record = new Record();
		Group group = new Group(new ArrayList());
		group.addVisual(new Stroke(new Vertex2D(0, 0), new Vertex2D(10, 0)));
		Main.record.addVisual(group);
		return group;
	}

	@Test
	void groupReplaysItsTrackFromWhereItStands() {
		Group group = group_in_new_record();
		// recorded from (10, 10) to (30, 10); the group now stands at (5, 5)
		group.keyPoints = track(0, 10, 10, 1000, 30, 10);
		group.translation = new Vertex2D(5, 5);
		GlobalAnimation animation = new GlobalAnimation();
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
		group.rigid.animation = new RigidAnimation(group);

		assertEquals(1200, new GlobalAnimation().get_longest_end_time());
	}

	@Test
	void cursorMovedBeforeAnyKeyLeavesPinsInPlace() {
		Group group = group_in_new_record();
		group.rigid = new Rigid();
		Pin pin = new Pin();
		pin.vertex = new Vertex2D(3, 4);
		group.rigid.pins.add(pin);
		RigidAnimation puppet = new RigidAnimation(group);
		puppet.cursor = new Vertex2D(50, 50);

		puppet.update_pose();

		assertEquals(3.0, pin.vertex.x, 1e-9);
		assertEquals(4.0, pin.vertex.y, 1e-9);
	}
}
