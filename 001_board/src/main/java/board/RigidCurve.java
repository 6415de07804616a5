/*
 * Reshapes a section of a stroke so that each inner point keeps its position relative to its two
 * neighbors while a few points are held fixed. compile expresses each inner point as coordinates
 * dx along prev→next and dy across that span, then builds two linear rows per point. It keeps the
 * columns of the free points as E and factors the normal matrix EᵀE once. update moves the fixed
 * points' terms to the right-hand side, solves the least-squares system and writes the free
 * positions back into the vertices taken from the stroke. compile must run before update, and
 * again whenever the range changes.
 */
package board;

import VisualNumerics.math.DoubleLU;
import VisualNumerics.math.DoubleMatrix;

import lombok.SneakyThrows;

public class RigidCurve {

	
	public static boolean USE_WEIGHT = false;
	static boolean USE_UMFPACK = false;
	int n_laplacians, n_involved;
	Vertex2D[] vs;
	boolean[] fixed;
	double[] Lx, Ly;
	double[][] _E, ET;
	DoubleLU doubleLU;
	double[] L;
	
	public double[][] inverse(double[][] A) {
		double[][] _A = null;
		try {
			_A = DoubleMatrix.inverse(A);
		}
		catch (Exception e) {
			System.out.println("Solve failed! " + e);
		}

		return _A;
	}
	
	double[][] multiply(double[][] A, double[][] B) {
		return DoubleMatrix.multiply(A, B);
	}

	public double[] multiply(double[][] A, double[] x) {
		return DoubleMatrix.multiply(A, x);
	}
	
	void compile(Chain stroke, int index_low, int index_handle, int index_high) {
		
		// The involved range reaches one point past each end so that those boundary points are
		// fixed too; on an open stroke it is clamped at the first and last point. For example, low
		// 3, handle 5 and high 8 give the range 2..9: eight involved points and six laplacians,
		// with local indices 0, 1, 3, 6 and 7 fixed and 2, 4 and 5 free.
		int index_low_involved = index_low-1, 
			index_high_involved = index_high+1;
		if (!stroke.is_loop()) {
			if (index_low == 0) index_low = index_low_involved = 0;
			if (index_high == stroke.number_of_points()-1) 
				index_high = index_high_involved = stroke.number_of_points()-1;
		}
		n_involved = index_high_involved - index_low_involved + 1;
		n_laplacians = n_involved-2;

		vs = new Vertex2D[n_involved];
		for (int i=index_low_involved; i<=index_high_involved; i++) 
		{
			Vertex2D v = stroke.getPoint(i);
			vs[i-index_low_involved] = v;
		}
		
		fixed = new boolean[n_involved];
		fixed[index_low_involved-index_low_involved] = true;
		fixed[index_low-index_low_involved] = true;
		fixed[index_handle-index_low_involved] = true;
		fixed[index_high-index_low_involved] = true;
		fixed[index_high_involved-index_low_involved] = true;
		
		_E = new double[n_laplacians*2][n_involved*2];
		for (int i=0; i<n_laplacians; i++) {
			Vertex2D prev = vs[i];
			Vertex2D v = vs[i+1];
			Vertex2D next = vs[i+2];
			Vector2D vec = new Vector2D(prev, v);
			Vector2D x_vec = new Vector2D(prev, next);
			// A zero prev→next span gets a tiny x axis so that the divisions below stay finite.
			if (x_vec.length()==0) x_vec = new Vector2D(.00001, 0);
			Vector2D y_vec = new Vector2D(-x_vec.y, x_vec.x);
			double dx = Vector2D.dot_product(vec, x_vec) / Vector2D.dot_product(x_vec, x_vec);
			double dy = Vector2D.dot_product(vec, y_vec) / Vector2D.dot_product(y_vec, y_vec);
			
			// Each row pair states v - prev - dx·(next-prev) - dy·perp(next-prev) = 0 in x and y,
			// with the unknowns interleaved as x, y for each involved point.
			_E[i*2][i*2] += -(1-dx);
			_E[i*2][i*2+1] += -dy;
			_E[i*2][i*2+2] += 1;
			_E[i*2][i*2+3] += 0;
			_E[i*2][i*2+4] += (-dx);
			_E[i*2][i*2+5] += (dy);

			_E[i*2+1][i*2] += (dy);
			_E[i*2+1][i*2+1] += (-(1-dx));
			_E[i*2+1][i*2+2] += (0);
			_E[i*2+1][i*2+3] += (1);
			_E[i*2+1][i*2+4] += (-dy);
			_E[i*2+1][i*2+5] += (-dx);

		}
		
		int n_output = 0;
		for (int i=0; i<n_involved; i++)
			if (!fixed[i]) n_output++;
		
		// Weighting divides each row pair by the prev→next length, so tightly spaced points count
		// more.
		if (USE_WEIGHT) {
			double[] W = new double[n_laplacians];
			for (int i=0; i<n_laplacians; i++) {
				Vertex2D prev = vs[i];
				Vertex2D next = vs[i+2];
				Vector2D vec = new Vector2D(prev, next);
				W[i] = 1.0/vec.length();
			}
	
			for (int i=0; i<n_laplacians; i++) {
				for (int j=0; j<n_involved*2; j++) {
					_E[i*2][j] *= W[i];
					_E[i*2+1][j] *= W[i];
				}
			}
		}

		double[][] E = new double[n_laplacians*2][n_output*2];
		L = new double[n_laplacians*2];	
		for (int i=0; i<n_laplacians; i++) {
			int column = 0;
			for (int j=0; j<n_involved; j++) {
				if (!fixed[j]) {
					E[i*2][column*2] = _E[i*2][j*2];
					E[i*2][column*2+1] = _E[i*2][j*2+1];					
					E[i*2+1][column*2] = _E[i*2+1][j*2];
					E[i*2+1][column*2+1] = _E[i*2+1][j*2+1];
					column++;
				} 
				// L gathers the rows applied to the current positions of all points; it is the
				// right-hand side before the fixed points are moved out.
				L[i*2] += _E[i*2][j*2]*vs[j].x + _E[i*2][j*2+1]*vs[j].y;
				L[i*2+1] += _E[i*2+1][j*2]*vs[j].x + _E[i*2+1][j*2+1]*vs[j].y;
			}
		}
		
		ET = DoubleMatrix.transpose(E);
		// There are two unknowns per free point, so EᵀE is square with size 2·n_output.
		double[][] ETE = DoubleMatrix.multiply(ET, E);

		// The LU factorization of ETE is built once here so that update only needs
		// back-substitution; a failed factorization throws here.
		if (!USE_UMFPACK) doubleLU = construct_doubleLU(ETE);
	}

	double[][] transpose(double[][] A) {
		return DoubleMatrix.transpose(A);
	}

	// solve the vertex locations
	@SneakyThrows
	void update() {
		// Cloned so that each call starts from the compile-time L and can be repeated as the fixed
		// points move.
		double[] _L = L.clone();

		// move the contributions of the fixed vertices to the right-hand side
		for (int i=0; i<n_laplacians; i++) {
			for (int j=0; j<n_involved; j++)
				if (fixed[j]) {
					_L[i*2] -= (_E[i*2][j*2] * vs[j].x + _E[i*2][j*2+1] * vs[j].y);
					_L[i*2+1] -= (_E[i*2+1][j*2] * vs[j].x + _E[i*2+1][j*2+1] * vs[j].y);
				}
		}
		
		double[] xy = null;
		if (!USE_UMFPACK) {
			// Solves EᵀE·xy = Eᵀ·_L, the least-squares fit of the free points.
			xy = doubleLU.solve(multiply(ET, _L));
		}
		
		int count = 0;
		// Free points are read back in the same order in which their columns were packed in
		// compile.
		for (int j=0; j<n_involved; j++) {
			if (!fixed[j]) {
				vs[j].x = xy[count*2];
				vs[j].y = xy[count*2+1];				
				count++;
			}
		}
	}
	
	public DoubleLU construct_doubleLU(double[][] A) {
		DoubleLU doubleLU = null;
		try {
			 doubleLU = new DoubleLU(A);
		}
		catch (Exception e) {
			System.out.println("Solve failed! " + e);
			throw e;
		}

		return doubleLU;
	}
	
}
