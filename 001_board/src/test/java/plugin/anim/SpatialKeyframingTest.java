/*
 * Checks SpatialKeyframing with two keys that map input points to pin positions: at a key's input
 * it returns that key's output, between keys it blends them, and after a key's input is warped,
 * update_key makes the new spot give the key's output.
 */
package plugin.anim;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import board.Vertex2D;

class SpatialKeyframingTest {

	static void assertAt(double x, double y, Vertex2D v) {
		assertEquals(x, v.x, 1e-9);
		assertEquals(y, v.y, 1e-9);
	}

	/** Keys at (0,0) -> pin (10,20) and at (100,0) -> pin (30,60). */
	static SpatialKeyframing two_keys() {
		SpatialKeyframing sk = new SpatialKeyframing();
		sk.add_key(new Vertex2D(0, 0), new Vertex2D[]{new Vertex2D(10, 20)});
		sk.add_key(new Vertex2D(100, 0), new Vertex2D[]{new Vertex2D(30, 60)});
		return sk;
	}

	@Test
	void aKeysInputGivesItsOwnOutputsAndBetweenThemTheyBlend() {
		SpatialKeyframing sk = two_keys();
		// (100, 0) is the second key's own input, so it must return exactly (30, 60).
		assertAt(30, 60, sk.get_parameters(new Vertex2D(100, 0))[0]);
		// f = (20,40) + (0.1,0.2) * (|p-(0,0)| - |p-(100,0)|): at (25,0), 25 - 75 = -50
		assertAt(15, 30, sk.get_parameters(new Vertex2D(25, 0))[0]);
	}

	@Test
	void aDraggedKeyIsFollowedAfterUpdate() {
		// RigidAnimation drags key.input in place, then calls update_key
		SpatialKeyframing sk = two_keys();
		((Key)sk.keys.get(0)).input.warp(new Vertex2D(0, 50));
		sk.update_key();
		assertAt(10, 20, sk.get_parameters(new Vertex2D(0, 50))[0]);
	}
}
