package plugin.rigid;

import java.io.Serializable;
import java.util.ArrayList;

import VisualNumerics.math.DoubleLU;
import VisualNumerics.math.DoubleMatrix;

/**
 * As-rigid-as-possible deformation of a mesh by pins, solved in two least-squares steps over the
 * edges of the rest mesh (the mesh as it is when this is made):
 * step 1 (similarity): each edge k keeps the shape of its neighbourhood (its ends and the
 * opposite corners of its faces) up to a rotation and scale fitted to the unknown positions;
 * step 2 (scale adjustment): the rotation of each neighbourhood is fitted to the step 1 result,
 * normalized, and the positions are solved so that each edge is its rest vector so rotated.
 * Pins are soft rows weighted PIN_WEIGHT. An edge's rows are weighted by the largest stiffness of
 * its faces. Unknowns are x0 y0 x1 y1 ... of the mesh vertices; rows are 2 per edge then 2 per pin.
 */
public class RigidTransform2 implements Serializable {
	/**
	 * This is squared in the normal matrix, 1e8 against an edge's stiffness squared.
	 */
	public static final double PIN_WEIGHT = 10000;

	Mesh mesh;
	/**
	 * Copied once here; later moves of the vertices do not change it.
	 */
	double[] rest; // x0 y0 x1 y1 ... at rest
	int[][] neighbors; // per edge: vertex indices of start, end, then the opposite corners
	double[][][] fit; // per edge: the (a, b) rows of the least-squares similarity fit over its neighbors at rest

	ArrayList constraints; // of Constraint
	/**
	 * Not serialized, and cleared by umfpack_release; compile again before update.
	 */
	transient DoubleLU lu1, lu2;

	RigidTransform2() {
	}

	public RigidTransform2(Mesh mesh) {
		this.mesh = mesh;
		// Vertex i is at i * 2, which relies on a vertex's index being its place in the vertices.
		rest = new double[mesh.vertices.size() * 2];
		for (int i = 0; i < mesh.vertices.size(); i++) {
			Vertex v = mesh.vertices(i);
			rest[i * 2] = v.x;
			rest[i * 2 + 1] = v.y;
		}

		int n_edges = mesh.edges.size();
		neighbors = new int[n_edges][];
		fit = new double[n_edges][][];
		for (int k = 0; k < n_edges; k++) {
			Edge edge = mesh.edges(k);
			ArrayList vs = new ArrayList();
			vs.add(edge.start);
			vs.add(edge.end);
			// A border edge has one face, so an edge has 3 or 4 neighbours.
			if (edge.left_face != null) vs.add(edge.left_face.get_opposite_vertex(edge));
			if (edge.right_face != null) vs.add(edge.right_face.get_opposite_vertex(edge));
			neighbors[k] = new int[vs.size()];
			// (a, b, tx, ty) maps rest (x, y) to (a x + b y + tx, -b x + a y + ty)
			double[][] A = new double[vs.size() * 2][];
			for (int j = 0; j < vs.size(); j++) {
				Vertex v = (Vertex) vs.get(j);
				neighbors[k][j] = v.index;
				// The y row is -b x + a y + ty, hence the coefficients (y, -x, 0, 1).
				A[j * 2] = new double[] {v.x, v.y, 1, 0};
				A[j * 2 + 1] = new double[] {v.y, -v.x, 0, 1};
			}
			double[][] AT = DoubleMatrix.transpose(A);
			double[][] G;
			try {
				G = DoubleMatrix.multiply(DoubleMatrix.inverse(DoubleMatrix.multiply(AT, A)), AT);
			} catch (Exception e) {
				// A^T A cannot be inverted when the neighbours do not fix a similarity, such as
				// when they coincide.
				throw new IllegalStateException("degenerate mesh edge " + k, e);
			}
			// Only a and b are kept, since the translation cancels in end - start.
			fit[k] = new double[][] {G[0], G[1]};
		}
	}

	/** one weighted row: sum of coefs[i] * x[cols[i]] should be b */
	static class Row {
		int[] cols;
		double[] coefs;
		double weight;

		Row(int[] cols, double[] coefs, double weight) {
			this.cols = cols;
			this.coefs = coefs;
			this.weight = weight;
		}
	}

	/** the rows of step 1 (which = 0) or step 2 (which = 1), edges then pins */
	Row[] rows(int which) {
		int n_edges = mesh.edges.size();
		Row[] rows = new Row[n_edges * 2 + constraints.size() * 2];
		for (int k = 0; k < n_edges; k++) {
			Edge edge = mesh.edges(k);
			double w = edge.left_face.stiffness;
			if (edge.right_face != null) w = Math.max(w, edge.right_face.stiffness);
			if (which == 1) {
				// Step 2: end - start, to be matched to the rotated rest edge that get_b puts in
				// b.
				rows[k * 2] = new Row(new int[] {edge.start.index * 2, edge.end.index * 2}, new double[] {-1, 1}, w);
				rows[k * 2 + 1] = new Row(new int[] {edge.start.index * 2 + 1, edge.end.index * 2 + 1}, new double[] {-1, 1}, w);
				continue;
			}
			// (end - start) - T e, with T e = (a ex + b ey, -b ex + a ey) and (a, b) = fit * x
			int[] nb = neighbors[k];
			double ex = rest[edge.end.index * 2] - rest[edge.start.index * 2];
			double ey = rest[edge.end.index * 2 + 1] - rest[edge.start.index * 2 + 1];
			int[] cols = new int[nb.length * 2];
			double[] cx = new double[nb.length * 2];
			double[] cy = new double[nb.length * 2];
			for (int j = 0; j < nb.length * 2; j++) {
				// Column j is coordinate j % 2 of neighbour j / 2: 0 start.x, 1 start.y, 2 end.x,
				// 3 end.y.
				cols[j] = nb[j / 2] * 2 + j % 2;
				cx[j] = -(ex * fit[k][0][j] + ey * fit[k][1][j]);
				cy[j] = -(ey * fit[k][0][j] - ex * fit[k][1][j]);
			}
			// start and end are neighbors 0 and 1
			cx[0] -= 1;
			cx[2] += 1;
			cy[1] -= 1;
			cy[3] += 1;
			rows[k * 2] = new Row(cols, cx, w);
			rows[k * 2 + 1] = new Row(cols, cy, w);
		}
		for (int i = 0; i < constraints.size(); i++) {
			Constraint c = (Constraint) constraints.get(i);
			double[] coefs = new double[3];
			// A pin row is the barycentric point of its face times PIN_WEIGHT, with b scaled to
			// match in get_b. The x and y rows share the coefficients.
			for (int j = 0; j < 3; j++) coefs[j] = c.weights[j] * PIN_WEIGHT;
			int[] cols = new int[3];
			for (int j = 0; j < 3; j++) cols[j] = c.indices[j] * 2;
			rows[n_edges * 2 + i * 2] = new Row(cols, coefs, 1);
			cols = new int[3];
			for (int j = 0; j < 3; j++) cols[j] = c.indices[j] * 2 + 1;
			rows[n_edges * 2 + i * 2 + 1] = new Row(cols, coefs, 1);
		}
		return rows;
	}

	/** the normal matrix sum of weight^2 * row^T row; a single pin leaves step 1 free to turn and
	 *  scale about it, so there a tiny ridge makes it invertible */
	double[][] normal_matrix(Row[] rows, int which) {
		// Dense n by n, with n = 2 * vertices.
		int n = rest.length;
		double[][] N = new double[n][n];
		for (int r = 0; r < rows.length; r++) {
			Row row = rows[r];
			double w2 = row.weight * row.weight;
			for (int i = 0; i < row.cols.length; i++) {
				for (int j = 0; j < row.cols.length; j++) {
					N[row.cols[i]][row.cols[j]] += w2 * row.coefs[i] * row.coefs[j];
				}
			}
		}
		// compile and update skip step 1 for one pin, so this ridge only serves get_A_inversed(0).
		if (which == 0 && constraints.size() == 1) {
			for (int i = 0; i < n; i++) N[i][i] += 1e-6;
		}
		return N;
	}

	/** rows^T W^2 b */
	static double[] right_hand_side(Row[] rows, double[] b, int n) {
		double[] rhs = new double[n];
		for (int r = 0; r < rows.length; r++) {
			Row row = rows[r];
			// A step 1 b has all edge entries 0, so only pin rows contribute there.
			if (b[r] == 0) continue;
			for (int i = 0; i < row.cols.length; i++) {
				rhs[row.cols[i]] += row.weight * row.weight * row.coefs[i] * b[r];
			}
		}
		return rhs;
	}

	/** factors both steps for these constraints (the faces they sit in stay fixed until the next compile) */
	public void compile(ArrayList constraints) {
		// The list is kept, not copied. Pin positions c.v are read at each update, so moving a pin
		// needs no compile, while the factorizations depend on indices and weights only.
		this.constraints = constraints;
		lu1 = lu2 = null;
		if (constraints.size() == 0) return;
		// Step 1 needs two pins; one pin is handled by translation in update.
		if (constraints.size() > 1) lu1 = new DoubleLU(normal_matrix(rows(0), 0));
		lu2 = new DoubleLU(normal_matrix(rows(1), 1));
	}

	/** b of a step: the edge entries given (null = 0), then PIN_WEIGHT times each pin's position */
	double[] get_b(double[] edge_vectors) {
		int n_edges = mesh.edges.size();
		double[] b = new double[n_edges * 2 + constraints.size() * 2];
		// Fills the first n_edges * 2 entries.
		if (edge_vectors != null) System.arraycopy(edge_vectors, 0, b, 0, n_edges * 2);
		for (int i = 0; i < constraints.size(); i++) {
			Constraint c = (Constraint) constraints.get(i);
			b[n_edges * 2 + i * 2] = c.v.x * PIN_WEIGHT;
			b[n_edges * 2 + i * 2 + 1] = c.v.y * PIN_WEIGHT;
		}
		return b;
	}

	/** moves the mesh vertices to the pose the pins' current positions give */
	public void update() {
		if (constraints == null || constraints.size() == 0) return;
		int n = rest.length;

		if (constraints.size() == 1) {
			// one pin fixes no rotation: the rest shape is moved so the pin's point is on it
			Constraint c = (Constraint) constraints.get(0);
			// The shift takes the pin's rest point to its position. For example, rest point (2, 1)
			// and pin (5, 5) give a shift of (3, 4).
			double dx = c.v.x, dy = c.v.y;
			for (int j = 0; j < 3; j++) {
				dx -= c.weights[j] * rest[c.indices[j] * 2];
				dy -= c.weights[j] * rest[c.indices[j] * 2 + 1];
			}
			for (int i = 0; i < mesh.vertices.size(); i++) {
				Vertex v = mesh.vertices(i);
				v.x = rest[i * 2] + dx;
				v.y = rest[i * 2 + 1] + dy;
			}
			return;
		}

		// Step 1's b holds only the pins. Step 2's b holds the step 1 rotations applied to the
		// rest edges.
		double[] x1 = lu1.solve(right_hand_side(rows(0), get_b(null), n));
		double[] x2 = lu2.solve(right_hand_side(rows(1), get_b(get_rotated_edge_vectors(x1)), n));
		for (int i = 0; i < mesh.vertices.size(); i++) {
			Vertex v = mesh.vertices(i);
			v.x = x2[i * 2];
			v.y = x2[i * 2 + 1];
		}
	}

	/** each rest edge turned by the rotation fitted to its neighbors in x */
	double[] get_rotated_edge_vectors(double[] x) {
		int n_edges = mesh.edges.size();
		double[] vectors = new double[n_edges * 2];
		for (int k = 0; k < n_edges; k++) {
			Edge edge = mesh.edges(k);
			double cos = 0, sin = 0;
			for (int j = 0; j < neighbors[k].length; j++) {
				int index = neighbors[k][j];
				cos += fit[k][0][j * 2] * x[index * 2] + fit[k][0][j * 2 + 1] * x[index * 2 + 1];
				sin += fit[k][1][j * 2] * x[index * 2] + fit[k][1][j * 2 + 1] * x[index * 2 + 1];
			}
			// Normalizing drops the scale step 1 allowed, leaving a rotation.
			double l = Math.sqrt(cos * cos + sin * sin);
			cos /= l;
			sin /= l;
			double ex = rest[edge.end.index * 2] - rest[edge.start.index * 2];
			double ey = rest[edge.end.index * 2 + 1] - rest[edge.start.index * 2 + 1];
			// This is T e with a = cos and b = sin, as in the step 1 rows.
			vectors[k * 2] = cos * ex + sin * ey;
			vectors[k * 2 + 1] = -sin * ex + cos * ey;
		}
		return vectors;
	}

	/**
	 * the matrix of step 1 (which = 0) or step 2 (which = 1) that takes b (edge entries, then
	 * PIN_WEIGHT times the pin positions) to the vertex positions: (M^T W^2 M)^-1 M^T W^2.
	 * null if no constraints are compiled.
	 */
	public double[][] get_A_inversed(int which) {
		if (constraints == null || constraints.size() == 0) return null;
		Row[] rows = rows(which);
		int n = rest.length;
		// Solved a column (one row of M) at a time against the factored normal matrix: forming its
		// inverse first and multiplying loses the pin columns, weighted PIN_WEIGHT^2 against 1.
		double[][] A = new double[n][rows.length];
		try {
			DoubleLU lu = new DoubleLU(normal_matrix(rows, which));
			for (int r = 0; r < rows.length; r++) {
				Row row = rows[r];
				double[] column = new double[n];
				// This is M^T W^2 e_r for the single row r.
				for (int i = 0; i < row.cols.length; i++) column[row.cols[i]] += row.weight * row.weight * row.coefs[i];
				double[] x = lu.solve(column);
				for (int i = 0; i < n; i++) A[i][r] = x[i];
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return A;
	}

	/** a transform of the same rest shape for a copy of the mesh; it is compiled again before use */
	public RigidTransform2 get_duplicated(Mesh new_mesh) {
		RigidTransform2 rt = new RigidTransform2();
		rt.mesh = new_mesh;
		// The arrays are shared, not copied, so new_mesh must keep the same vertex and edge order.
		// update does nothing until compile sets constraints.
		rt.rest = rest;
		rt.neighbors = neighbors;
		rt.fit = fit;
		return rt;
	}

	/** frees the factorizations */
	public void umfpack_release() {
		lu1 = lu2 = null;
	}
}
