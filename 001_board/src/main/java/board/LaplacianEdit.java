package board;

import VisualNumerics.math.DoubleLU;
import VisualNumerics.math.DoubleMatrix;

import java.io.Serializable;

import lombok.SneakyThrows;

/**
	Laplacian editing tool for chains in 2D space.

	The arrays with the name started with underscore "_" indicates
	that those arrays contains all (involved nodes) of the elements,
	including fixed elements.
	Others indicates that they
	contain only free elements that are not fixed.

	For example,
	_E: laplacians * 2 rows, all the involved nodes * 2 columns
	E: laplacians * 2 rows, only free elements * 2 columns
*/

public class LaplacianEdit implements Serializable {
	int n_laplacians, n_involved;
	Vertex2D[] vs;
	boolean[] fixed;

	double[] Lx,Ly,_E[];

	// cache for speedup
	double[][] ET;
	DoubleLU doubleLU;
	double[] L;

////////////////////////////////////////////////////
//
// supplemental functions
//
////////////////////////////////////////////////////

	public double[][] inverse(double[][] A) {
		double[][] _A = null;
		try {
		_A = DoubleMatrix.inverse(A);
		} catch (Exception e) {System.out.println("Solve failed! "+e); throw e;}
		return _A;
	}

	double[][] multiply(double[][] A, double[][] B) {
		return DoubleMatrix.multiply(A, B);
	}

	public double[] multiply(double[][] A, double[] x) {
		return DoubleMatrix.multiply(A, x);
	}

	/**
		Compile: construction of E and ET matrix.
		All nodes from index_low, ..., index_high will be
		compiled in a Laplacian surface editing structure.
		The nodes in that range that are not fixed will be
		updated.
	*/

	void compile(Chain stroke, int index_low, int index_handle, int index_high) {
		// The involved range extends one node past the selection on each side, so those outer
		// neighbours stay fixed and anchor the Laplacians.
		int index_low_involved = index_low-1, index_high_involved = index_high+1;
		if (!stroke.is_loop()) {
			// special process of the cases:
			//   V0 s   e   e Vn
			//   V0    s   e   e Vn
			// s and e mean the start and the end of the selection range
			// handle h = (s+e)/2
			// in these cases, nothing happens. Editing will cause nothing.
			// I do forcibly s-1 = s and e+1 = e.
			if (index_low == 0) index_low_involved = index_low = 0;
			if (index_high== stroke.number_of_points()- 1)
				index_high_involved = index_high = stroke.number_of_points()- 1;
		}
		n_involved = index_high_involved-index_low_involved+1;
		// One Laplacian per interior node: each needs both neighbours, so the first and last
		// involved nodes get none.
		n_laplacians = n_involved-2;

		vs = new Vertex2D[n_involved];
		for (int i=index_low_involved; i<=index_high_involved; i++) {
			Vertex2D v=stroke.getPoint(i);
			vs[i-index_low_involved] = v;
		}
		fixed = new boolean[n_involved];
		// fix the start and end nodes
		fixed[index_low_involved-index_low_involved] = true;
		fixed[index_low           -index_low_involved] = true;
		fixed[index_handle        -index_low_involved] = true;
		fixed[index_high          -index_low_involved] = true;
		fixed[index_high_involved-index_low_involved] = true;

		double[][][] T = new double[n_laplacians][2][2];
		for (int i=0; i<n_laplacians; i++) {
			T[i] = compute_T(vs[i], vs[i+1], vs[i+2]);
		}
		// E
		_E = new double[n_laplacians*2][n_involved*2];
		// Row pair i holds v(i+1) - (v(i) + v(i+2))/2 plus the rotation/scale correction T, over
		// the six coordinates of nodes i, i+1, i+2.
		for (int i=0; i<n_laplacians; i++) {
			_E[i*2  ][i*2  ] += -0.5+T[i][0][0];
			_E[i*2  ][i*2+1] += 0.0+T[i][0][1];
			_E[i*2  ][i*2+2] += 1.0+T[i][0][2];
			_E[i*2  ][i*2+3] += 0.0+T[i][0][3];
			_E[i*2  ][i*2+4] += -0.5+T[i][0][4];
			_E[i*2  ][i*2+5] += 0.0+T[i][0][5];
			_E[i*2+1][i*2  ] += 0.0+T[i][1][0];
			_E[i*2+1][i*2+1] += -0.5+T[i][1][1];
			_E[i*2+1][i*2+2] += 0.0+T[i][1][2];
			_E[i*2+1][i*2+3] += 1.0+T[i][1][3];
			_E[i*2+1][i*2+4] += 0.0+T[i][1][4];
			_E[i*2+1][i*2+5] += -0.5+T[i][1][5];
		}

		// cache some matrices to speed up solving
		int n_output=0;
		for (int i=0; i<n_involved; i++)
			if (!fixed[i]) n_output++;
		double[][] E = new double[n_laplacians*2][n_output*2];
		L = new double[n_laplacians*2];
		// L is the right-hand side: each Laplacian evaluated on the current positions, so a solve
		// with unchanged fixed nodes reproduces the shape.
		for (int i=0; i<n_laplacians; i++) {
			int column =0;
			for (int j=0; j<n_involved; j++) {
				if (!fixed[j]) {
					E[i*2  ][column*2  ] = _E[i*2  ][j*2  ];
					E[i*2  ][column*2+1] = _E[i*2  ][j*2+1];
					E[i*2+1][column*2  ] = _E[i*2+1][j*2  ];
					E[i*2+1][column*2+1] = _E[i*2+1][j*2+1];
					column++;
				}
				// compute diff
				// diff means xEx+yEy terms.
				L[i*2  ] += _E[i*2  ][j*2] *vs[j].x + _E[i*2  ][j*2+1] *vs[j].y;
				L[i*2+1] += _E[i*2+1][j*2] *vs[j].x + _E[i*2+1][j*2+1] *vs[j].y;
			}
		}
		// The normal equations ET*E are factored once here so each update only does a
		// back-substitution.
		ET = transpose(E);
		double[][] ETE = multiply(ET,E);
		doubleLU = construct_doubleLU(ETE);
	}

	double[][] transpose(double[][] A) {
		return DoubleMatrix.transpose(A);
	}

	/**
	 * Moves fixed-node terms to the right-hand side using their current positions, then solves the
	 * least squares system and writes free node positions back in order.
	 */
	@SneakyThrows
	void update() {
		double[] _L = L.clone();
		for (int i=0; i<n_laplacians; i++) {
			for (int j=0; j<n_involved; j++) {
				if (fixed[j]) {
					_L[i*2  ] -= _E[i*2  ][j*2] *vs[j].x + _E[i*2  ][j*2+1] *vs[j].y;
					_L[i*2+1] -= _E[i*2+1][j*2] *vs[j].x + _E[i*2+1][j*2+1] *vs[j].y;
				}
			}
		}
		double[] xy = doubleLU.solve(multiply(ET,_L));
		int count =0;
		for (int j=0; j<n_involved; j++) {
			if (!fixed[j]) {
				vs[j].x = xy[count*2  ];
				vs[j].y = xy[count*2+1];
				count++;
			}
		}
	}

	/**
		Laplacian correction terms for the middle node v1
		of the three consecutive nodes v0, v1, v2.
	*/
	double[][] compute_T(Vertex2D v0, Vertex2D v1, Vertex2D v2) {
		Vertex2D vvs[] = 
			{v0, v1, v2};
		// Each node gives two rows of the similarity map x' = a*x + b*y + tx, y' = -b*x + a*y +
		// ty, unknowns (a, b, tx, ty).
		double[][] A = new double[6][4];
		for (int i=0; i<vvs.length; i++) {
			Vertex2D u = (vvs[i]);
			// x
			A[i*2  ][0] = u.x;
			A[i*2  ][1] = u.y;
			A[i*2  ][2] = 1.0;
			A[i*2  ][3] = 0.0;
			// y
			A[i*2+1][0] = u.y;
			A[i*2+1][1] = -u.x;
			A[i*2+1][2] = 0.0;
			A[i*2+1][3] = 1.0;
		}
		double[][] AT = transpose(A);
		// Pseudo-inverse of A; rows 0 and 1 give a and b as linear functions of the six
		// coordinates, so T stays linear in the nodes.
		double[][] ATA_AT = multiply(inverse(multiply(AT, A)), AT);
		// Affine matrix (Rotation + Scaling + Translation)
		double[] a = ATA_AT[0];
		double[] w = ATA_AT[1];

		double[][] T = new double[2][6];

		// Tv1 - v1

		Vector2D LV=new Vector2D(Vertex2D.mid_point(v0, v2), v1);

		for (int i=0; i<6; i++) {
			//x'= alpha*x+beta*y+tx
			//y'=-beta *x+alpha *y+ty = alpha*y-beta*x+ty
			T[0][i] -= a[i]*LV.x + w[i]*LV.y;
			T[1][i] -= -w[i]*LV.x + a[i]*LV.y;
		}
		return T;
	}

	public DoubleLU construct_doubleLU(double[][] A) {
		DoubleLU doubleLU = null;
		try {
		doubleLU = new DoubleLU(A);
		} catch (Exception e) {System.out.println("Solve failed! "+e); throw e;}
		return doubleLU;
	}
}
