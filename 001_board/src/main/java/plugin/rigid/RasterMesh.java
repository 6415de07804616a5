package plugin.rigid;

import java.util.ArrayList;

import board.Area;
import board.Chain;
import board.Edge2D;
import board.Stroke;
import board.Vertex2D;

/**
 * A triangle mesh over a group's shape from a square grid: the cells that the shape covers
 * (inside an area or a closed stroke, such as an image group's contour, but not in its holes,
 * or crossed by an outline, or within a stroke's radius) are each cut into two triangles. Cells
 * are joined into one piece, bridging gaps by rows of cells, so that the pins hold every part.
 */
public class RasterMesh {

	/** chains as Group.getChains gives them: each area followed by its inner chains (holes), and strokes */
	public static Mesh create_mesh(ArrayList chains, double unit_length) {
		// The bounds grow by each edge's radius, so a stroke's thickness falls inside the grid.
		double x0 = Double.MAX_VALUE, y0 = Double.MAX_VALUE, x1 = -Double.MAX_VALUE, y1 = -Double.MAX_VALUE;
		for (int i = 0; i < chains.size(); i++) {
			Chain chain = (Chain) chains.get(i);
			for (int k = 0; k < chain.number_of_edges(); k++) {
				Edge2D e = chain.getEdge(k);
				x0 = Math.min(x0, Math.min(e.start.x, e.end.x) - e.radius);
				y0 = Math.min(y0, Math.min(e.start.y, e.end.y) - e.radius);
				x1 = Math.max(x1, Math.max(e.start.x, e.end.x) + e.radius);
				y1 = Math.max(y1, Math.max(e.start.y, e.end.y) + e.radius);
			}
		}
		// At least one cell per axis, even for a shape of no width. For example, a width of 25
		// with unit_length 10 gives ceil(2.5) = 3 cells.
		int nx = Math.max(1, (int) Math.ceil((x1 - x0) / unit_length));
		int ny = Math.max(1, (int) Math.ceil((y1 - y0) / unit_length));

		boolean[][] in = new boolean[nx][ny];
		for (int i = 0; i < nx; i++) {
			for (int j = 0; j < ny; j++) {
				// Cell (i, j) spans x0 + i * unit_length to x0 + (i + 1) * unit_length, and
				// likewise in y.
				in[i][j] = covers(chains, x0 + i * unit_length, y0 + j * unit_length, unit_length);
			}
		}
		// The pieces are joined before any vertex is made, so the bridge cells get triangles too.
		connect(in);

		Mesh mesh = new Mesh();
		// One slot per grid corner, -1 until used. Neighbouring cells share corner vertices and so
		// share edges.
		int[][] index = new int[nx + 1][ny + 1];
		for (int i = 0; i <= nx; i++) java.util.Arrays.fill(index[i], -1);
		for (int j = 0; j < ny; j++) {
			for (int i = 0; i < nx; i++) {
				if (!in[i][j]) continue;
				int a = corner(mesh, index, i, j, x0, y0, unit_length);
				int b = corner(mesh, index, i + 1, j, x0, y0, unit_length);
				int c = corner(mesh, index, i + 1, j + 1, x0, y0, unit_length);
				int d = corner(mesh, index, i, j + 1, x0, y0, unit_length);
				// Both triangles are cut along the a-c diagonal and wound the same way, with a =
				// (i, j), b = (i + 1, j), c = (i + 1, j + 1) and d = (i, j + 1).
				mesh.add_face(a, c, b);
				mesh.add_face(a, d, c);
			}
		}
		return mesh;
	}

	/**
	 * Vertices are made lazily, only at corners of covered cells.
	 */
	static int corner(Mesh mesh, int[][] index, int i, int j, double x0, double y0, double unit_length) {
		if (index[i][j] == -1) index[i][j] = mesh.add_vertex(x0 + i * unit_length, y0 + j * unit_length).index;
		return index[i][j];
	}

	/** true if the shape covers part of the cell (x, y, size) of positive area */
	static boolean covers(ArrayList chains, double x, double y, double size) {
		// the open cell: an outline along its border does not cover it
		double eps = size * 1e-6;
		double cx0 = x + eps, cy0 = y + eps, cx1 = x + size - eps, cy1 = y + size - eps;
		Vertex2D center = new Vertex2D(x + size / 2, y + size / 2);

		// This relies on the chain order: each area or stroke is followed by its holes. A new area
		// or stroke settles the previous one before resetting.
		boolean in_area = false, in_hole = false;
		for (int i = 0; i < chains.size(); i++) {
			Chain chain = (Chain) chains.get(i);
			if (chain instanceof Area || chain instanceof Stroke) {
				if (in_area && !in_hole) return true;
				// An open stroke encloses nothing; only its edges and radius can cover a cell.
				in_area = (chain instanceof Area || chain.is_loop()) && chain.enclose(center);
				in_hole = false;
			} else {
				// Any hole of the current area that holds the centre takes the cell out.
				in_hole |= chain.enclose(center);
			}
			// An outline touching the cell covers it, even inside a hole.
			for (int k = 0; k < chain.number_of_edges(); k++) {
				if (touches(chain.getEdge(k), cx0, cy0, cx1, cy1)) return true;
			}
		}
		// The last area is settled here, since no later chain settles it.
		return in_area && !in_hole;
	}

	/** true if the segment crosses the rectangle or comes within its radius of it */
	static boolean touches(Edge2D e, double x0, double y0, double x1, double y1) {
		// clip the segment to the rectangle (Liang-Barsky)
		double dx = e.end.x - e.start.x, dy = e.end.y - e.start.y;
		// p and q are for the left, right, bottom and top sides. p = 0 means the segment runs
		// parallel to that side, and it misses when q < 0.
		double[] p = {-dx, dx, -dy, dy};
		double[] q = {e.start.x - x0, x1 - e.start.x, e.start.y - y0, y1 - e.start.y};
		double t0 = 0, t1 = 1;
		boolean crosses = true;
		for (int i = 0; i < 4 && crosses; i++) {
			if (p[i] == 0) {
				if (q[i] < 0) crosses = false;
			} else {
				double t = q[i] / p[i];
				if (p[i] < 0) {
					if (t > t1) crosses = false;
					else t0 = Math.max(t0, t);
				} else {
					if (t < t0) crosses = false;
					else t1 = Math.min(t1, t);
				}
			}
		}
		if (crosses) return true;
		// Without a radius, only crossing counts.
		if (e.radius <= 0) return false;

		// When a segment and a rectangle do not meet, their nearest points are a segment end or a
		// rectangle corner.
		double d = Math.min(distance(e.start, x0, y0, x1, y1), distance(e.end, x0, y0, x1, y1));
		d = Math.min(d, Math.min(e.distance(new Vertex2D(x0, y0)), e.distance(new Vertex2D(x1, y0))));
		d = Math.min(d, Math.min(e.distance(new Vertex2D(x1, y1)), e.distance(new Vertex2D(x0, y1))));
		return d < e.radius;
	}

	static double distance(Vertex2D v, double x0, double y0, double x1, double y1) {
		// This is 0 inside the rectangle. For example, v = (15, 5) against (0, 0)-(10, 10) gives
		// 5.
		double dx = Math.max(Math.max(x0 - v.x, 0), v.x - x1);
		double dy = Math.max(Math.max(y0 - v.y, 0), v.y - y1);
		return Math.sqrt(dx * dx + dy * dy);
	}

	/** joins the pieces of cells that meet by a side: the piece nearest the first one is bridged
	 *  to it by an L of cells, until one piece is left */
	static void connect(boolean[][] in) {
		// in[0] exists because create_mesh makes nx and ny at least 1.
		int nx = in.length, ny = in[0].length;
		while (true) {
			// Labels are rebuilt every pass: 0 means not in or not yet flooded, and pieces are
			// numbered from 1.
			int[][] label = new int[nx][ny];
			int first = 0;
			int n_labels = 0;
			for (int i = 0; i < nx; i++) {
				for (int j = 0; j < ny; j++) {
					if (!in[i][j] || label[i][j] != 0) continue;
					n_labels++;
					if (first == 0) first = n_labels;
					// flood the piece
					ArrayList stack = new ArrayList();
					stack.add(new int[] {i, j});
					label[i][j] = n_labels;
					while (stack.size() > 0) {
						int[] c = (int[]) stack.remove(stack.size() - 1);
						// Only side neighbours count; cells meeting at a corner stay separate
						// pieces and get bridged.
						int[][] next = {{c[0] - 1, c[1]}, {c[0] + 1, c[1]}, {c[0], c[1] - 1}, {c[0], c[1] + 1}};
						for (int k = 0; k < 4; k++) {
							int u = next[k][0], v = next[k][1];
							if (u < 0 || v < 0 || u >= nx || v >= ny || !in[u][v] || label[u][v] != 0) continue;
							label[u][v] = n_labels;
							stack.add(new int[] {u, v});
						}
					}
				}
			}
			// With no cells or a single piece, nothing is left to join.
			if (n_labels <= 1) return;

			// the closest pair of cells between the first piece and any other
			int[] a = null, b = null;
			// Manhattan distance. Each pass joins at least one piece, so the loop ends after at
			// most pieces - 1 passes.
			int min = Integer.MAX_VALUE;
			for (int i = 0; i < nx; i++) for (int j = 0; j < ny; j++) {
				if (label[i][j] != first) continue;
				for (int u = 0; u < nx; u++) for (int v = 0; v < ny; v++) {
					if (label[u][v] == 0 || label[u][v] == first) continue;
					int d = Math.abs(u - i) + Math.abs(v - j);
					if (d < min) {
						min = d;
						a = new int[] {i, j};
						b = new int[] {u, v};
					}
				}
			}
			// The path runs along a's row, then b's column, all side-connected; it may also run
			// through other pieces and join them.
			int i = a[0], j = a[1];
			while (i != b[0]) {
				i += (b[0] > i) ? 1 : -1;
				in[i][j] = true;
			}
			while (j != b[1]) {
				j += (b[1] > j) ? 1 : -1;
				in[i][j] = true;
			}
		}
	}
}
