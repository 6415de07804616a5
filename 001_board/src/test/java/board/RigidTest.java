/*
 * Tests the rigid mesh: RasterMesh covers a 90 x 90 square exactly with cell triangles, and
 * RigidTransform2, compiled once from Pin constraints, then follows the pins' Vertex2D objects on
 * update, holding a still pin while another drags and moving a fully pinned triangle by a pure
 * translation. The last case saves a compiled Rigid with RigidPlayback, loads it through
 * Group.load and checks the replay of a translation.
 */
package board;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import plugin.rigid.Face;
import plugin.rigid.Mesh;
import plugin.rigid.RasterMesh;
import plugin.rigid.RigidTransform2;
import plugin.rigid.Vertex;

class RigidTest {

	/**
	 * The square goes in as an Area inside a Group so getChains hands its outline to RasterMesh.
	 */
	static Mesh square_mesh() {
		ArrayList square = new ArrayList();
		square.add(new Vertex2D(0, 0));
		square.add(new Vertex2D(90, 0));
		square.add(new Vertex2D(90, 90));
		square.add(new Vertex2D(0, 90));
		ArrayList visuals = new ArrayList();
		visuals.add(new Area(square, Color.black));
		return RasterMesh.create_mesh(new Group(visuals).getChains(), Rigid.UNIT_LENGTH);
	}

	/**
	 * Mean of a face's three corners, used to follow a pinned face: a translation by (30, 0) adds
	 * 30 to its x.
	 */
	static Vertex2D centroid(Face f) {
		Vertex a = f.get_vertex(0), b = f.get_vertex(1), c = f.get_vertex(2);
		return new Vertex2D((a.x + b.x + c.x) / 3, (a.y + b.y + c.y) / 3);
	}

	@Test
	void meshOfASquareCoversTheSquare() {
		Mesh mesh = square_mesh();
		double area = 0;
		for (int i = 0; i < mesh.faces.size(); i++) {
			Face f = (Face) mesh.faces.get(i);
			// Half the absolute cross product of two edges from corner 0 is the triangle's area,
			// whatever its winding.
			area += Math.abs(Vector2D.cross_product(new Vector2D(f.get_vertex(0), f.get_vertex(1)), new Vector2D(f.get_vertex(0), f.get_vertex(2)))) / 2;
		}
		// 3 x 3 cells of 30: 90 * 90, none outside
		assertEquals(8100.0, area, 1e-9);
		for (int i = 0; i < mesh.vertices.size(); i++) {
			Vertex v = mesh.vertices(i);
			assertTrue(v.x >= 0 && v.x <= 90 && v.y >= 0 && v.y <= 90);
		}
	}

	@Test
	void draggingOnePinLeavesTheOtherInPlace() {
		Mesh mesh = square_mesh();
		// (10, 20) is the centroid of the cell (0..30)^2's face (0,0) (0,30) (30,30); (80, 70) that
		// of the cell (60..90)^2's face (60,60) (90,90) (90,60)
		Vertex2D still = new Vertex2D(10, 20), dragged = new Vertex2D(80, 70);
		Face still_face = mesh.pick_face(still), dragged_face = mesh.pick_face(dragged);
		ArrayList pins = new ArrayList();
		pins.add(new Pin(still, still_face));
		pins.add(new Pin(dragged, dragged_face));
		RigidTransform2 rt = new RigidTransform2(mesh);
		rt.compile(Pin.get_constraints(pins));

		// Only the Vertex2D passed to the second Pin moves; update picks the change up with no new
		// compile.
		dragged.move_relative(new Vector2D(30, 0));
		rt.update();

		assertEquals(10.0, centroid(still_face).x, 1e-3);
		assertEquals(20.0, centroid(still_face).y, 1e-3);
		assertEquals(110.0, centroid(dragged_face).x, 1e-3);
		assertEquals(70.0, centroid(dragged_face).y, 1e-3);
	}

	@Test
	void triangleWithAllCornersPinnedAndTranslatedMovesRigidly() {
		ArrayList corners = new ArrayList();
		corners.add(new Vertex2D(0, 0));
		corners.add(new Vertex2D(40, 0));
		corners.add(new Vertex2D(0, 30));
		ArrayList triangles = new ArrayList();
		triangles.add(new int[] {0, 1, 2});
		Mesh mesh = new Mesh(corners, triangles, 100.0);
		Face face = (Face) mesh.faces.get(0);
		ArrayList pins = new ArrayList();
		for (int i = 0; i < 3; i++) pins.add(new Pin(new Vertex2D((Vertex2D) corners.get(i)), face));
		RigidTransform2 rt = new RigidTransform2(mesh);
		rt.compile(Pin.get_constraints(pins));

		// All three pins shift by (5, 7), so only that translation fits: (40, 0) goes to (45, 7)
		// and (0, 30) to (5, 37).
		for (int i = 0; i < 3; i++) ((Pin) pins.get(i)).vertex.move_relative(new Vector2D(5, 7));
		rt.update();

		assertEquals(5.0, mesh.vertices(0).x, 1e-6);
		assertEquals(7.0, mesh.vertices(0).y, 1e-6);
		assertEquals(45.0, mesh.vertices(1).x, 1e-6);
		assertEquals(7.0, mesh.vertices(1).y, 1e-6);
		assertEquals(5.0, mesh.vertices(2).x, 1e-6);
		assertEquals(37.0, mesh.vertices(2).y, 1e-6);
	}

	@Test
	void compiledGroupPlaysTheTranslationOfItsPins() throws Exception {
		// a strip of 30 cells: thin, so its normal matrices are badly conditioned
		ArrayList strip = new ArrayList();
		strip.add(new Vertex2D(0, 0));
		strip.add(new Vertex2D(900, 0));
		strip.add(new Vertex2D(900, 30));
		strip.add(new Vertex2D(0, 30));
		ArrayList visuals = new ArrayList();
		visuals.add(new Area(strip, Color.black));
		Rigid rigid = new Rigid();
		rigid.mesh = RasterMesh.create_mesh(new Group(visuals).getChains(), Rigid.UNIT_LENGTH);
		rigid.pins.add(new Pin(new Vertex2D(10, 20), rigid.mesh.pick_face(new Vertex2D(10, 20))));
		rigid.pins.add(new Pin(new Vertex2D(890, 10), rigid.mesh.pick_face(new Vertex2D(890, 10))));
		rigid.rt = new RigidTransform2(rigid.mesh);
		rigid.rt.compile(Pin.get_constraints(rigid.pins));
		// what "save compiled group" writes after a group's visuals, read back as load_group does
		StringWriter text = new StringWriter();
		BufferedWriter out = new BufferedWriter(text);
		RigidPlayback.save(out, rigid);
		// The group tag is closed by hand after the rigid data, so the reader gets a complete
		// group.
		out.write("</group>");
		out.flush();
		Group group = new Group();
		group.load(new BufferedReader(new StringReader(text.toString())));
		// Loading gives group.rigid a RigidPlayback; the cast throws if it is anything else.
		RigidPlayback playback = (RigidPlayback) group.rigid;

		// Both pins shift by (30, 0), so each played vertex must sit 30 to the right of its place
		// in the source mesh, despite the badly conditioned strip.
		for (int i = 0; i < 2; i++) ((Pin) playback.pins.get(i)).vertex.move_relative(new Vector2D(30, 0));
		playback.update_pose();

		for (int i = 0; i < rigid.mesh.vertices.size(); i++) {
			assertEquals(rigid.mesh.vertices(i).x + 30, playback.mesh.vertices(i).x, 1e-3);
			assertEquals(rigid.mesh.vertices(i).y, playback.mesh.vertices(i).y, 1e-3);
		}
	}
}
