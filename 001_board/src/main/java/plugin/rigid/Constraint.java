package plugin.rigid;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Serializable;
import java.util.StringTokenizer;

import board.Vector2D;
import board.Vertex2D;

/**
 * A pin: the point of the mesh at fixed barycentric weights in one face (held as the indices of
 * the face's vertices, so it stays valid for a mesh rebuilt in the same order) is pulled to v.
 */
public class Constraint implements Serializable {
	public Vertex2D v;
	int[] indices = new int[3];
	double[] weights = new double[3];

	public Constraint() {
	}

	/** v is taken where it lies now in f (outside it, the weights extrapolate) */
	public Constraint(Vertex2D v, Face f) {
		this.v = v;
		Vertex v0 = f.get_vertex(0), v1 = f.get_vertex(1), v2 = f.get_vertex(2);
		Vector2D v01 = new Vector2D(v0, v1);
		Vector2D v02 = new Vector2D(v0, v2);
		Vector2D v0p = new Vector2D(v0, v);
		// det is 0 for a degenerate face, which makes the weights infinite or NaN.
		double det = Vector2D.cross_product(v01, v02);
		weights[1] = Vector2D.cross_product(v0p, v02) / det;
		// Cramer's rule. For example, v0 (0,0), v1 (1,0), v2 (0,1) and v (0.25,0.5) give det 1, w1
		// 0.25, w2 0.5 and w0 0.25.
		weights[2] = Vector2D.cross_product(v01, v0p) / det;
		// The weights always sum to 1, so the point moves with the face under translation.
		weights[0] = 1 - weights[1] - weights[2];
		indices[0] = v0.index;
		indices[1] = v1.index;
		indices[2] = v2.index;
	}

	/** reads the line save wrote; v is the pin position read before it */
	public void load(Vertex2D v, BufferedReader in) throws IOException {
		this.v = v;
		StringTokenizer st = new StringTokenizer(in.readLine());
		// Read order must match save: three indices, then three weights.
		for (int i = 0; i < 3; i++) indices[i] = Integer.parseInt(st.nextToken());
		for (int i = 0; i < 3; i++) weights[i] = Double.parseDouble(st.nextToken());
	}

	/** one line "i0 i1 i2 w0 w1 w2" */
	public void save(BufferedWriter out) throws IOException {
		// String concatenation writes doubles with Double.toString, which parseDouble reads back
		// to the same value.
		out.write("" + indices[0] + " " + indices[1] + " " + indices[2] + " " + weights[0] + " " + weights[1] + " " + weights[2]);
		out.newLine();
	}

	/** a copy sharing v (Pin.get_duplicated gives it its own) */
	public Constraint get_duplicated() {
		Constraint c = new Constraint();
		c.v = v;
		c.indices = indices.clone();
		c.weights = weights.clone();
		return c;
	}
}
