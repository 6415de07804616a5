/*
 * Repositions a run of points on a Chain by a least-squares solve that keeps each interior point's
 * Laplacian (its offset from the midpoint of its two neighbours) at its original length. compile
 * must run first: it copies the involved vertices, marks the fixed ones, builds the weighted
 * Laplacian matrix and factors its normal equations once. Each update call then solves again for
 * the free points from the current directions and writes the result into the stored vertices.
 */
package board;

import VisualNumerics.math.DoubleLU;
import VisualNumerics.math.DoubleMatrix;

import java.io.Serializable;

public class ScaleAdjust implements Serializable
{
  /* compile data */
  int		      n_laplacians, n_involved;
  Vertex2D	  vs[];
  boolean		  fixed[];
  double[]      W;
  double		  _E[][], ET[][];
  DoubleLU      doubleLU;
  double        original_edge_length[];
  double        original_laplacian_length[];
  int			  handle_index;
  int			  weight = 2;

  /**
   * Returns null after printing the error if the inversion throws.
   */
  public double[][] inverse(double[][] A)
  {
    double [][] _A = null;
    try {
      _A = DoubleMatrix.inverse(A);
    } catch (Exception e) {
      System.out.println("Solve failed! "+ e);
    }
    return _A;
  }

  double[][] multiply(double[][] A, double B[][])
  {
    return DoubleMatrix.multiply(A,B);
  }

  public double[] multiply(double [][] A, double b[])
  {
    return DoubleMatrix.multiply(A, b);
  }

  public double[] multiply(double [] x, double m)
  {
    double r[] = new double[x.length];
    for (int i=0; i<x.length; ++i)
      r[i] = x[i]*m;
    return r;
  }

  void compile(Chain stroke, int index_low, int index_handle, int index_high)
  {
    // One neighbour beyond each end is pulled in so the range's end points get Laplacians too; on
    // an open stroke, an end at the first or last point has no such neighbour and is clamped.
    int index_low_involved = index_low-1;
    int index_high_involved = index_high+1;

    if (!stroke.is_loop())
    {
      if (index_low==0)
        index_low=index_low_involved=0;

      if (index_high==stroke.number_of_points()-1)
        index_high=index_high_involved = stroke.number_of_points()-1;
    }

    // For an open 20-point stroke with low 3, handle 5 and high 8, the columns cover points 2 to
    // 9: n_involved is 8 and n_laplacians is 6.
    n_involved = index_high_involved-index_low_involved+1;
    n_laplacians = n_involved-2;

    vs = new Vertex2D[n_involved];
    for (int i=index_low_involved; i<=index_high_involved; i++)
    {
      Vertex2D v = stroke.getPoint(i);
      vs[i-index_low_involved] = v;
    }

    // Both outer neighbours, both range ends and the handle are held in place; in the example
    // above columns 0, 1, 3, 6 and 7 are fixed, leaving 3 free.
    fixed = new boolean[n_involved];
    fixed[index_low_involved-index_low_involved] = true;
    fixed[index_low-index_low_involved] = true;
    fixed[index_handle-index_low_involved] = true;
    fixed[index_high-index_low_involved] = true;
    fixed[index_high_involved - index_low_involved] = true;

    original_laplacian_length = new double[n_laplacians];
    for (int i=0; i<n_laplacians; i++)
    {
      Vector2D laplacians = Vector2D.subtract(vs[i+1], Vertex2D.mid_point(vs[i], vs[i+2]));
      original_laplacian_length[i] = laplacians.length();
    }

    // Row i is the Laplacian of column i+1: -0.5, 1, -0.5 over columns i, i+1 and i+2.
    _E = new double[n_laplacians][n_involved];
    for (int i=0; i<n_laplacians; i++)
    {
      _E[i][i] += -0.5;
      _E[i][i+1] += 1.0;
      _E[i][i+2] += -0.5;
    }

    W = new double[n_laplacians];
    if (RigidCurve.USE_WEIGHT)
    {
      // weight each laplacian by the inverse distance between its neighbours
      for (int i=0; i<n_laplacians; i++)
      {
        Vertex2D q1 = vs[i];
        Vertex2D q2 = vs[i+2];
        Vector2D vec = new Vector2D(q1,q2);
        if (vec.length()==0)
          vec = new Vector2D(1.0E-5,0);
        // Neighbours 4 units apart give a weight of 0.25; coincident neighbours get a tiny length
        // so the weight stays finite.
        W[i] = 1/(vec.length());
      }

      for (int i=0; i<n_laplacians; i++)
      {
        for (int j=0; j<n_involved; j++)
          _E[i][j] = _E[i][j]*W[i];
      }
    }
    else
    {
      for (int i=0; i<n_laplacians; i++)
        W[i] = 1;
    }

    int n_output = 0;
    for (int i=0; i<n_involved; i++)
      if (!fixed[i])
        n_output++;

    // E keeps only the free columns in their original order; ET times E is the normal-equation
    // matrix, factored once here and reused by every update.
    double E[][] = new double[n_laplacians][n_output];
    for (int i=0; i<n_laplacians; i++)
    {
      int column = 0;
      for (int j=0; j<n_involved; j++)
      {
        if (!fixed[j])
        {
          E[i][column] = _E[i][j];
          column++;
        }
      }
    }

    ET = DoubleMatrix.transpose(E);
    double[][] ETE = DoubleMatrix.multiply(ET,E);
    // A failed factorisation throws here, before update.
    doubleLU = construct_doubleLU(ETE);
  }

  double[][] transpose(double[][] _E)
  {
    return DoubleMatrix.transpose(_E);
  }

  void update()
  {
    Vector2D[] laplacians = new Vector2D[n_laplacians];
    for (int i=0; i<n_laplacians; i++)
    {
      Vector2D v = Vector2D.subtract(vs[i+1], Vertex2D.mid_point(vs[i], vs[i+2]));
      // A laplacian of zero length is replaced by 1.0E-5 to avoid dividing by zero.
      if (v.length()==0)
        v = new Vector2D(1.0E-5,0);
      // Each current Laplacian keeps its present direction but is rescaled to the length recorded
      // by compile.
      laplacians[i] = Vector2D.multiply(v, original_laplacian_length[i]/v.length());
    }

    double Lx[] = new double[n_laplacians];
    double Ly[] = new double[n_laplacians];
    for (int i=0; i<n_laplacians; i++)
    {
      Lx[i] += laplacians[i].x * W[i];
      Ly[i] += laplacians[i].y * W[i];
      for (int j=0; j<n_involved; j++)
      {
        // Fixed points are known, so their terms move to the right-hand side, leaving a system in
        // the free points only.
        if (fixed[j])
        {
          Lx[i] -= _E[i][j]* vs[j].x;
          Ly[i] -= _E[i][j]* vs[j].y;
        }
      }
    }

    // least squares solve through the normal equations
    double x[] = doubleLU.solve(multiply(ET, Lx));
    double y[] = doubleLU.solve(multiply(ET, Ly));
    int count=0;
    // count walks the free points in the same order as E's columns, so each solution entry goes to
    // its own vertex.
    for (int j=0; j<n_involved; j++)
    {
      if (!fixed[j])
      {
        vs[j].x = x[count];
        vs[j].y = y[count];
        count++;
      }
    }
  }

  public VisualNumerics.math.DoubleLU construct_doubleLU(double[][] A)
  {
    DoubleLU doubleLU = null;
    try {
      doubleLU  = new DoubleLU(A);
    } catch (Exception e) {
      System.out.println("Solve failed! "+ e);
      throw e;
    }
    return doubleLU;
  }
}
