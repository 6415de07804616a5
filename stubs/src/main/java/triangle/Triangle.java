/*
 * Stands in for triangle.Triangle, the outside triangulator that Area's comment names, which
 * cannot be had: the polygon-with-holes triangulation handed on to earcut4j.
 */
package triangle;

import java.util.ArrayList;
import java.util.List;

import earcut4j.Earcut;

public class Triangle {
	/**
	 * boundary: ArrayList of double[2]; holes: ArrayList of such lists. Returns an ArrayList of
	 * int[3], each an index into the boundary points followed by each hole's points in order.
	 */
	public static ArrayList triangulate_polygon_with_holes(ArrayList boundary, ArrayList holes) {
		int n = boundary.size();
		int[] hole_starts = new int[holes.size()];
		for (int i = 0; i < holes.size(); i++) {
			hole_starts[i] = n;
			n += ((ArrayList) holes.get(i)).size();
		}
		double[] data = new double[2 * n];
		int k = 0;
		k = put(data, k, boundary);
		for (int i = 0; i < holes.size(); i++)
			k = put(data, k, (ArrayList) holes.get(i));

		List indices = Earcut.earcut(data, hole_starts, 2);
		ArrayList triangles = new ArrayList();
		for (int i = 0; i + 2 < indices.size(); i += 3)
			triangles.add(new int[] { (Integer) indices.get(i), (Integer) indices.get(i + 1), (Integer) indices.get(i + 2) });
		return triangles;
	}

	private static int put(double[] data, int k, ArrayList points) {
		for (int i = 0; i < points.size(); i++) {
			double[] p = (double[]) points.get(i);
			data[k++] = p[0];
			data[k++] = p[1];
		}
		return k;
	}
}
