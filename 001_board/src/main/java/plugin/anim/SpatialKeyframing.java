package plugin.anim;

import java.io.Serializable;
import java.util.ArrayList;

import board.Vertex2D;

/**
 * Maps a cursor position to pin positions by radial basis interpolation of the keys:
 * f(p) = c + sum_i w_i |p - input_i| with sum_i w_i = 0, solved so that f(input_i) = outputs_i.
 * At a key's input this gives that key's outputs; between keys it blends them, and it stays
 * bounded far from the keys.
 */
public class SpatialKeyframing implements Serializable {
	public ArrayList keys = new ArrayList();

	/** weights[i][2j] and weights[i][2j+1]: x and y weights of key i for output j; row keys.size() holds c. Null when there is no solution. */
	private double[][] weights;

	public Key add_key(Vertex2D input, Vertex2D[] outputs) {
		Key key = new Key(input, outputs);
		keys.add(key);
		update_key();
		return key;
	}

	public void remove_key(Key key) {
		keys.remove(key);
		update_key();
	}

	public void clear_keys() {
		keys.clear();
		update_key();
	}

	/** Solves the weights again, after keys were added or removed or a key's input or outputs changed. */
	public void update_key() {
		int m = keys.size();
		int n = number_of_outputs();
		// The system is (m+1) x (m+1+2n): the first m+1 columns are the matrix, then one x and one
		// y column per output. For example, 2 keys and 1 output give 3 x 5.
		double[][] a = new double[m + 1][m + 1 + 2 * n];
		for (int i = 0; i < m; i++) {
			Key key = (Key)keys.get(i);
			for (int k = 0; k < m; k++) {
				// The diagonal is 0, because a key's input is at distance 0 from itself.
				a[i][k] = Vertex2D.distance(key.input, ((Key)keys.get(k)).input);
			}
			a[i][m] = 1;
			// Row m is the constraint that the weights sum to 0; a[m][m] stays 0.
			a[m][i] = 1;
			for (int j = 0; j < n; j++) {
				a[i][m + 1 + 2 * j] = key.outputs[j].x;
				a[i][m + 2 + 2 * j] = key.outputs[j].y;
			}
		}
		// With keys at distance d, this gives c = (o0+o1)/2 and w0 = -w1 = (o1-o0)/(2d). Keys with
		// the same input make equal rows, and no keys give a single 0; both are singular and give
		// null.
		weights = solve(a, m + 1);
	}

	/**
	 * One interpolated position per output, or null when there are no keys. When two keys share
	 * an input, the outputs of the key nearest the cursor are given.
	 */
	public Vertex2D[] get_parameters(Vertex2D cursor) {
		int m = keys.size();
		if (m == 0) return null;
		int n = number_of_outputs();
		Vertex2D[] result = new Vertex2D[n];
		// Without weights, the fallback is the nearest key's outputs. On a tie the earlier key
		// wins, because the test is strict.
		if (weights == null) {
			Key nearest = (Key)keys.get(0);
			for (int i = 1; i < m; i++) {
				Key key = (Key)keys.get(i);
				if (Vertex2D.distance(cursor, key.input) < Vertex2D.distance(cursor, nearest.input)) nearest = key;
			}
			for (int j = 0; j < n; j++) result[j] = new Vertex2D(nearest.outputs[j]);
			return result;
		}
		double[] phi = new double[m + 1];
		for (int i = 0; i < m; i++) phi[i] = Vertex2D.distance(cursor, ((Key)keys.get(i)).input);
		// This 1 multiplies row m of the weights, the constant c.
		phi[m] = 1;
		for (int j = 0; j < n; j++) {
			double x = 0, y = 0;
			for (int i = 0; i <= m; i++) {
				x += phi[i] * weights[i][2 * j];
				y += phi[i] * weights[i][2 * j + 1];
			}
			result[j] = new Vertex2D(x, y);
		}
		return result;
	}

	public SpatialKeyframing get_duplicated() {
		SpatialKeyframing sk = new SpatialKeyframing();
		for (int i = 0; i < keys.size(); i++) {
			Key key = (Key)keys.get(i);
			Vertex2D[] outputs = new Vertex2D[key.outputs.length];
			for (int j = 0; j < outputs.length; j++) outputs[j] = new Vertex2D(key.outputs[j]);
			sk.keys.add(new Key(new Vertex2D(key.input), outputs));
		}
		// The copy has its own points, so moving them leaves this object's keys alone.
		sk.update_key();
		return sk;
	}

	/** Keys set before a pin was added have fewer outputs; only the outputs all keys have are interpolated. */
	private int number_of_outputs() {
		if (keys.isEmpty()) return 0;
		// Any key present means n ends up as a real array length.
		int n = Integer.MAX_VALUE;
		for (int i = 0; i < keys.size(); i++) n = Math.min(n, ((Key)keys.get(i)).outputs.length);
		return n;
	}

	/** Gauss-Jordan elimination of the size x size system a with the right-hand sides in the further columns; null when singular. */
	private static double[][] solve(double[][] a, int size) {
		int columns = a[0].length;
		for (int c = 0; c < size; c++) {
			int pivot = c;
			for (int r = c + 1; r < size; r++) {
				// Partial pivoting takes the row with the largest entry in column c, to limit
				// rounding.
				if (Math.abs(a[r][c]) > Math.abs(a[pivot][c])) pivot = r;
			}
			// A pivot below 1e-9 is treated as zero, so nearly coincident inputs also give null.
			if (Math.abs(a[pivot][c]) < 1e-9) return null;
			double[] row = a[pivot];
			a[pivot] = a[c];
			a[c] = row;
			for (int r = 0; r < size; r++) {
				if (r == c) continue;
				double f = a[r][c] / a[c][c];
				// Columns before c are already 0 in the pivot row, so the subtraction starts at c.
				for (int k = c; k < columns; k++) a[r][k] -= f * a[c][k];
			}
		}
		double[][] x = new double[size][columns - size];
		for (int r = 0; r < size; r++) {
			// Rows are not scaled during elimination, so each result is divided by its diagonal
			// here.
			for (int k = size; k < columns; k++) x[r][k - size] = a[r][k] / a[r][r];
		}
		return x;
	}
}
