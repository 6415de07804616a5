package plugin.rigid;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import board.Edge2D;
import board.Vector2D;
import board.Vertex2D;

/**
 * A triangle mesh. vertices(i).index == i; edges are made in the order the faces are added, so a
 * mesh rebuilt from the same faces (load, get_duplicated) has the same edge order, which the
 * matrices of RigidTransform2.get_A_inversed rely on.
 */
public class Mesh implements Serializable {
	public ArrayList vertices = new ArrayList(); // of Vertex
	public ArrayList edges = new ArrayList(); // of Edge
	public ArrayList faces = new ArrayList(); // of Face

	// double[2] per vertex: where it was made (the rest pose, to which Rigid.reset returns)
	ArrayList rest = new ArrayList();

	// edge lookup by its two vertex indices, used while faces are added
	transient HashMap edge_map = new HashMap();

	Mesh() {
	}

	/**
	 * single_loop: the points of the outer boundary then those of the holes; triangles: int[3]
	 * indices into it. The mesh gets its own vertices (copies of the points), and edges longer
	 * than max_edge_length are split at their middle, longest first, so the inside is filled
	 * densely.
	 */
	public Mesh(ArrayList single_loop, ArrayList triangles, double max_edge_length) {
		ArrayList points = new ArrayList(); // of double[2]
		for (int i = 0; i < single_loop.size(); i++) {
			Vertex2D v = (Vertex2D) single_loop.get(i);
			points.add(new double[] {v.x, v.y});
		}
		ArrayList tris = new ArrayList(); // of int[3]
		for (int i = 0; i < triangles.size(); i++) {
			tris.add(((int[]) triangles.get(i)).clone());
		}

		while (true) {
			// the longest edge
			int a = -1, b = -1;
			// Starting at max_edge_length means only longer edges are found; the loop ends when
			// none is left.
			double max = max_edge_length;
			for (int i = 0; i < tris.size(); i++) {
				int[] t = (int[]) tris.get(i);
				for (int j = 0; j < 3; j++) {
					double[] p = (double[]) points.get(t[j]);
					double[] q = (double[]) points.get(t[(j + 1) % 3]);
					double l = Vector2D.distance(p[0], p[1], q[0], q[1]);
					// The comparison is strict, so among equal lengths the first edge found is
					// split.
					if (l > max) {
						max = l;
						a = t[j];
						b = t[(j + 1) % 3];
					}
				}
			}
			if (a == -1) break;

			// split it in every triangle that has it, keeping the winding
			double[] p = (double[]) points.get(a);
			double[] q = (double[]) points.get(b);
			int m = points.size();
			// The midpoint goes after all existing points, so indices into single_loop stay valid.
			points.add(new double[] {(p[0] + q[0]) / 2, (p[1] + q[1]) / 2});
			// Triangles added in this pass are not scanned, since neither of them has the edge a-b
			// any more.
			int n = tris.size();
			for (int i = 0; i < n; i++) {
				int[] t = (int[]) tris.get(i);
				for (int j = 0; j < 3; j++) {
					int s = t[j], e = t[(j + 1) % 3];
					// Both directions are checked because the two triangles sharing an edge run
					// through it opposite ways.
					if ((s == a && e == b) || (s == b && e == a)) {
						int[] t2 = t.clone();
						t[(j + 1) % 3] = m;
						// For example, t (a,b,c) with j = 0 becomes (a,m,c) and t2 becomes
						// (m,b,c); both keep t's winding.
						t2[j] = m;
						tris.add(t2);
						// A triangle holds a given edge at most once.
						break;
					}
				}
			}
		}

		for (int i = 0; i < points.size(); i++) {
			double[] p = (double[]) points.get(i);
			// Vertex i is point i, so the triangle indices carry over unchanged.
			add_vertex(p[0], p[1]);
		}
		for (int i = 0; i < tris.size(); i++) {
			int[] t = (int[]) tris.get(i);
			add_face(t[0], t[1], t[2]);
		}
	}

	public Vertex vertices(int i) {
		return (Vertex) vertices.get(i);
	}

	public Edge edges(int i) {
		return (Edge) edges.get(i);
	}

	Vertex add_vertex(double x, double y) {
		Vertex v = new Vertex(x, y);
		v.index = vertices.size();
		vertices.add(v);
		rest.add(new double[] {x, y});
		return v;
	}

	/** adds the face over the vertices of these indices, wound as Face requires, and its edges */
	Face add_face(int i0, int i1, int i2) {
		Vertex v0 = vertices(i0), v1 = vertices(i1), v2 = vertices(i2);
		// Swapping two corners gives the negative winding Face requires.
		if (Vector2D.cross_product(new Vector2D(v0, v1), new Vector2D(v0, v2)) > 0) {
			Vertex v = v1;
			v1 = v2;
			v2 = v;
		}
		Face face = new Face(v0, v1, v2);
		// edge_map is transient, so after deserialization it is null and is made again here.
		if (edge_map == null) edge_map = new HashMap();
		for (int j = 0; j < 3; j++) {
			Vertex s = face.get_vertex(j), e = face.get_vertex(j + 1);
			// The smaller index goes in the high 32 bits, so both directions give one key. For
			// example, 3 and 7 give (3 << 32) | 7 = 12884901895.
			Long key = Long.valueOf((long) Math.min(s.index, e.index) << 32 | Math.max(s.index, e.index));
			Edge edge = (Edge) edge_map.get(key);
			if (edge == null) {
				edge = new Edge(s, e);
				edge.left_face = face;
				edges.add(edge);
				edge_map.put(key, edge);
			} else {
				// The second face through an edge runs it the other way, so it is the right face.
				edge.right_face = face;
			}
			face.edges[j] = edge;
		}
		faces.add(face);
		return face;
	}

	/** the face that contains p, or null */
	public Face pick_face(Vertex2D p) {
		for (int i = 0; i < faces.size(); i++) {
			Face face = (Face) faces.get(i);
			// This returns the first face in list order; a point on a shared edge matches the
			// earlier face.
			if (face.contains(p)) return face;
		}
		return null;
	}

	/** the face on the boundary edge closest to p */
	public Face find_nearest_face_along_boundary(Vertex2D p) {
		Face nearest = null;
		double min = Double.MAX_VALUE;
		for (int i = 0; i < edges.size(); i++) {
			Edge edge = (Edge) edges.get(i);
			// Only boundary edges, which have no right face, are considered.
			if (edge.right_face != null) continue;
			double d = new Edge2D(edge.start, edge.end).distance(p);
			if (d < min) {
				min = d;
				nearest = edge.left_face;
			}
		}
		// The result is null when the mesh has no edges.
		return nearest;
	}

	/** a copy with its own vertices, edges and faces, in the same order and the same poses */
	public Mesh get_duplicated() {
		Mesh mesh = new Mesh();
		for (int i = 0; i < vertices.size(); i++) {
			double[] p = (double[]) rest.get(i);
			// The copy takes the rest pose as its rest, then moves to the current pose, keeping
			// the same depth.
			Vertex v = mesh.add_vertex(p[0], p[1]);
			v.warp(vertices(i));
			v.depth = vertices(i).depth;
		}
		for (int i = 0; i < faces.size(); i++) {
			Face face = (Face) faces.get(i);
			// The corners are already wound, so add_face keeps their order; this rebuilds the
			// edges in the same order.
			mesh.add_face(face.get_vertex(0).index, face.get_vertex(1).index, face.get_vertex(2).index).stiffness = face.stiffness;
		}
		return mesh;
	}

	/**
	 * saves the mesh in its rest pose, which the saved visuals of a group and the pins' faces refer
	 * to: "vertices faces", a line "x y" per vertex, then a line "i0 i1 i2 stiffness" per face
	 */
	public void save(BufferedWriter out) throws IOException {
		out.write("" + vertices.size() + " " + faces.size());
		out.newLine();
		for (int i = 0; i < vertices.size(); i++) {
			double[] p = (double[]) rest.get(i);
			// The rest positions are written, not the current pose.
			out.write("" + p[0] + " " + p[1]);
			out.newLine();
		}
		for (int i = 0; i < faces.size(); i++) {
			Face face = (Face) faces.get(i);
			out.write("" + face.get_vertex(0).index + " " + face.get_vertex(1).index + " " + face.get_vertex(2).index + " " + face.stiffness);
			out.newLine();
		}
	}

	/** reads exactly the lines save wrote */
	public static Mesh load(BufferedReader in) throws IOException {
		Mesh mesh = new Mesh();
		StringTokenizer st = new StringTokenizer(in.readLine());
		int n_vertices = Integer.parseInt(st.nextToken());
		int n_faces = Integer.parseInt(st.nextToken());
		for (int i = 0; i < n_vertices; i++) {
			st = new StringTokenizer(in.readLine());
			// A loaded vertex starts at its rest position.
			mesh.add_vertex(Double.parseDouble(st.nextToken()), Double.parseDouble(st.nextToken()));
		}
		for (int i = 0; i < n_faces; i++) {
			st = new StringTokenizer(in.readLine());
			// Faces are added in the saved order, which rebuilds the same edge order as the saved
			// mesh.
			Face face = mesh.add_face(Integer.parseInt(st.nextToken()), Integer.parseInt(st.nextToken()), Integer.parseInt(st.nextToken()));
			face.stiffness = Integer.parseInt(st.nextToken());
		}
		return mesh;
	}
}
