/*
 * Stores box bounds x0, y0, x1, y1, starting inverted at opposite extremes.
 */
package board;

class BBox
{
	double x0 = Double.MAX_VALUE; double y0 = Double.MAX_VALUE; double x1 = -Double.MAX_VALUE; double y1 = -Double.MAX_VALUE;
}
