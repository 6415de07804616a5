/*
 * Stands in for the DoubleMatrix of the VisualNumerics numerics library, which is not served:
 * the static matrix operations the board calls, handed on to commons-math3.
 */
package VisualNumerics.math;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.LUDecomposition;

public class DoubleMatrix {
	/** throws commons-math3's (unchecked) SingularMatrixException when A is singular */
	public static double[][] inverse(double[][] A) {
		return new LUDecomposition(new Array2DRowRealMatrix(A, false)).getSolver().getInverse().getData();
	}

	public static double[][] multiply(double[][] A, double[][] B) {
		return new Array2DRowRealMatrix(A, false).multiply(new Array2DRowRealMatrix(B, false)).getData();
	}

	public static double[] multiply(double[][] A, double[] x) {
		return new Array2DRowRealMatrix(A, false).operate(x);
	}

	public static double[][] transpose(double[][] A) {
		return new Array2DRowRealMatrix(A, false).transpose().getData();
	}
}
