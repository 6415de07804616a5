/*
 * Stands in for the DoubleLU of the VisualNumerics numerics library, which is not served: an LU
 * factorization made once and solved against many right-hand sides, handed on to commons-math3.
 */
package VisualNumerics.math;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.linear.DecompositionSolver;
import org.apache.commons.math3.linear.LUDecomposition;

public class DoubleLU {
	private final DecompositionSolver solver;

	/** throws commons-math3's (unchecked) NonSquareMatrixException when A is not square */
	public DoubleLU(double[][] A) {
		solver = new LUDecomposition(new Array2DRowRealMatrix(A, false)).getSolver();
	}

	/** throws commons-math3's (unchecked) SingularMatrixException when the matrix is singular */
	public double[] solve(double[] b) {
		return solver.solve(new ArrayRealVector(b, false)).toArray();
	}
}
