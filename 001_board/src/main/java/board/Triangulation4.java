/*
 * Triangulates a polygon given as a counter-clockwise list of Vertex2D and returns its triangles
 * as int[3] arrays of positions in that list. triangulate_main wraps each point with its list
 * position and its angle, and puts every vertex whose angle is below 180 into a VertexBuckets grid
 * as a cusp. recursive_ear_cut then picks a vertex with angle 180 or more. If no bucketed cusp
 * lies strictly inside that ear, it emits the ear and recurses on the rest. Otherwise it splits
 * along a diagonal to the nearest inside vertex and recurses on both halves. Results build up in
 * the triangles field, which is per-instance state set up by triangulate_main together with
 * cusp_buckets.
 */
package board;

import java.util.ArrayList;

public class Triangulation4 {
	/**
	 * Pairs a point with its position in the input list, and that position is what ends up in the
	 * output triangles; angle is measured at this vertex between its current neighbors.
	 */
	class Vertex {
		Vertex2D v;
		int index;
		double angle;
		
		Vertex(int _index, Vertex2D _v) {
			index = _index;
			v = _v;
		}

		/**
		 * A copy lets a sub-polygon hold a different angle for the same position without changing
		 * the vertex that its parent array still uses.
		 */
		Vertex duplicate() {
			Vertex vertex = new Vertex(index, v);
			vertex.angle = angle;
			return vertex;
		}

	}
	
	ArrayList		triangles;		/* [int, int, int] */
	VertexBuckets	cusp_buckets;
	
	/* Only check side, not inside or outside */
	boolean on_the_left(Vertex2D v0, Vertex2D v1, Vertex2D v)
	{
		Vector2D vec0 = new Vector2D(v0, v1);
		Vector2D vec1 = new Vector2D(v0, v);
		
		// Zero counts as on the left, so a point on the line through v0 and v1 is never taken as
		// strictly on the other side.
		if (Vector2D.cross_product(vec0, vec1) <= 0) return true;
		else return false;
	}
	
	/* (v, v0, v1, v2) are in COUNTER-CLOCKWISE */
	boolean contains_cusp(Vertex2D v0, Vertex2D v1, Vertex2D v2)
	{
		// Only cusps in bucket cells that overlap the triangle's bounding box are tested; e.g.
		// (0,0), (4,1), (2,3) give the box at (0,0) with width 4 and height 3.
		Rectangle2D bbox = get_bbox(v0, v1, v2);
		ArrayList cusps = cusp_buckets.get_vertices_in_bucket(bbox);
				
		for (int i = 0; i < cusps.size(); i++) {
			Vertex2D cusp = (Vertex2D)cusps.get(i);
			if (contains_cusp(cusp, v0, v1, v2)) return true;
		}
		
		return false;
	}
	
	/* (v0, v1, v2) are in COUNTER-CLOCKWISE */
	/* Only check side, not inside or outside */
	boolean contains_cusp(Vertex2D v, Vertex2D v0, Vertex2D v1, Vertex2D v2)
	{
		// A cusp that coincides with a corner is one of the triangle's own vertices, so it must
		// not block the ear.
		if (Vertex2D.touch(v, v0) || Vertex2D.touch(v, v1) || Vertex2D.touch(v, v2)) {
			return false;
		}

		// The point counts as inside only when all three cross products are strictly positive, so
		// a point on any edge is excluded.
		if (on_the_left(v0, v1, v)) return false;
		if (on_the_left(v1, v2, v)) return false;
		if (on_the_left(v2, v0, v)) return false;
		
		return true;
	}
	
	/**
	 * Each call uses a fresh instance, so triangles and cusp_buckets from an earlier run are not
	 * mixed in.
	 */
	static ArrayList triangulate(ArrayList boundary)
	{
		return new Triangulation4().triangulate_main(boundary);
	}
	
	Rectangle2D get_bbox(Vertex2D v0, Vertex2D v1, Vertex2D v2)
	{
		double x0 = Math.min(v0.x, Math.min(v1.x, v2.x)); 
		double x1 = Math.max(v0.x, Math.max(v1.x, v2.x)); 
		double y0 = Math.min(v0.y, Math.min(v1.y, v2.y)); 
		double y1 = Math.max(v0.y, Math.max(v1.y, v2.y)); 
		return new Rectangle2D(x0, y0, x1 - x0, y1 - y0);
	}
	
	/* ccw, indexed by counter-clock-wise starting from vertex 0 */
	void recursive_ear_cut(Vertex[] polygon)
	{
		// With three vertices left, they form the last triangle, emitted in array order.
		if (polygon.length == 3) {
			int[] triangle = new int[3];
			triangle[0] = polygon[0].index;
			triangle[1] = polygon[1].index;
			triangle[2] = polygon[2].index;
			triangles.add(triangle);
			return;
		}
		
		int n = polygon.length;
		int index = find_convex_index(polygon);
		// No vertex has an angle of 180 or more, so this sub-polygon adds no triangles.
		if (index == -1) return;
		
		/*	prev -- v -- next */
		Vertex v = polygon[index];
		Vertex prev = polygon[Util.mod(index - 1, n)];
		Vertex next = polygon[Util.mod(index + 1, n)];
		
		
		// The bucket grid is built once from the whole input, so cusps from parts already cut away
		// are also tested here.
		if (contains_cusp(prev.v, v.v, next.v)) {
			int i = find_diagonal(polygon, index, prev.v, v.v, next.v);
			// If no vertex lies inside the ear, control falls through and the ear is cut anyway.
			if (i != -1) {				
				// i stays unreduced in index+2..n+index-2, so both ranges are ascending, and both
				// halves keep the diagonal from v to polygon[i mod n]; e.g. n=6, index=1, i=4
				// gives positions [4,1,2,3] and [1,4,5,0].
				recursive_ear_cut(sub_polygon(polygon, index, i));
				recursive_ear_cut(sub_polygon(polygon, i, n + index));
				return;
			}
		}
	
		/* Doesn't contain any cusps */
		int[] triangle = new int[3];
		triangle[0] = v.index;
		triangle[1] = next.index;
		triangle[2] = prev.index;
		triangles.add(triangle);
		
		// The range index+1..n+index-1 covers every vertex but v; e.g. n=6, index=2 gives
		// [1,3,4,5,0], so prev and next become neighbors.
		recursive_ear_cut(sub_polygon(polygon, index + 1, n + index - 1));
	}
	
	/**
	 * Scans every vertex that is not a neighbor of the tip and keeps the one strictly inside
	 * triangle (prev, v, next) that is nearest to v. Returns its unreduced index, or -1 if none is
	 * inside; on a tie the earliest wins.
	 */
	int	find_diagonal(Vertex[] polygon, int index, Vertex2D prev, Vertex2D v, Vertex2D next)
	{
		int n = polygon.length;
		double min = Double.MAX_VALUE;
		int min_index = -1;
		
		/* Skip its neighbors */
		for (int i = index + 2; i <= n + index - 2; i++) {
			Vertex2D p = polygon[Util.mod(i, n)].v;
			
			if (is_inside(prev, v, next, p)) {
				double d = Vertex2D.distance(v, p);
				if (d < min) {
					min = d;
					min_index = i;
				}
			}
		}
		
		return min_index;
	}

	/**
	 * Starts with polygon[i] as the best candidate without an inside test, then checks later
	 * positions up to index+n-2 and accepts only vertices with angle below 180 strictly inside the
	 * ear. polygon[i] is read without reduction, so i must already be within 0..n-1.
	 */
	int	find_diagonal(Vertex[] polygon, int index, int i, Vertex prev, Vertex v, Vertex next)
	{
		int n = polygon.length;
		Vertex w = polygon[i];
		
		double min = Vertex2D.distance(v.v, w.v);
		int min_index = i;	
		
		i++;
		
		for (; i < index + n - 1; i++) {
			Vertex u = polygon[Util.mod(i, n)];
			
			if (u.angle < 180 && is_inside(prev.v, v.v, next.v, u.v)) {
				double d = Vertex2D.distance(v.v, u.v);
				if (d < min) {
					min = d;
					min_index = i;
				}
			}
		}
			
		return min_index;
	}

	/* Assume ccw */
	int find_convex_index(Vertex[] polygon)
	{
		// Takes the first vertex with angle 180 or more and moves on through that run while the
		// angle strictly rises, stopping at its peak; e.g. angles [100,190,200,185,...] give 2. It
		// returns -1 when no vertex qualifies.
		double	angle = Double.MIN_VALUE;
		int index = -1;
		
		for (int i = 0; i < polygon.length; i++) {
			if (polygon[i].angle >= 180) {
				if (index == -1 || polygon[i].angle > angle) {
					index = i;
					angle = polygon[i].angle;
				} else {
					return index;
				}
			} else {
				if (index != -1)
					return index;
			}
		}

		if (index != -1)
			return index;
		else 
			return -1;	// Can't find one;
	}
	
	/* returns 0 .. 360 */
	double get_angle(Vertex prev, Vertex v, Vertex next)
	{
		// The angle at v runs from the direction toward prev to the direction toward next, as
		// get_angle_360 measures it; triangulate_main treats anything below 180 as a cusp.
		Vector2D vec0 = new Vector2D(v.v, prev.v);
		Vector2D vec1 = new Vector2D(v.v, next.v);
		
		return Vector2D.get_angle_360(vec0, vec1);
	}
	
	ArrayList triangulate_main(ArrayList boundary)
	{
		int n = boundary.size();
		Vertex[] vertices = new Vertex[n];

		// Each index is the list position, so the output triangles refer back into boundary.
		for (int i = 0; i < n; i++) {
			Vertex2D v = (Vertex2D)boundary.get(i);
			vertices[i] = new Vertex(i, v); 
		}
		
//		Collect all cusp vertices
		ArrayList cusps = new ArrayList();
		for (int i = 0; i < n; i++) {
			Vertex v = vertices[i];
			Vertex prev = vertices[Util.mod(i - 1, n)];
			Vertex next = vertices[Util.mod(i + 1, n)];
			
			// Neighbors are cyclic: vertex 0 takes n-1 as prev, and n-1 takes 0 as next.
			v.angle = get_angle(prev, v, next);
			if (v.angle < 180) { cusps.add(v.v); }
		}
		
//		Construct buckets for cusps
		cusp_buckets = new VertexBuckets(cusps);
		
//		Start algorithm
		triangles = new ArrayList();
		recursive_ear_cut(vertices);
		
		return triangles;
	}
	
	/**
	 * Uses the same strict three-edge test as contains_cusp but does not exclude corners; a point
	 * exactly on an edge or corner is outside, because each test rejects zero.
	 */
	boolean is_inside(Vertex2D v0, Vertex2D v1, Vertex2D v2, Vertex2D p)
	{
		if (Vector2D.cross_product(new Vector2D(v0, v1), new Vector2D(v0, p)) <= 0) return false;
		if (Vector2D.cross_product(new Vector2D(v1, v2), new Vector2D(v1, p)) <= 0) return false;
		if (Vector2D.cross_product(new Vector2D(v2, v0), new Vector2D(v2, p)) <= 0) return false;
		
		return true;
	}
	
	boolean is_concave(Vertex prev, Vertex v, Vertex next)
	{
		Vector2D vec0 = new Vector2D(v.v, prev.v);
		Vector2D vec1 = new Vector2D(v.v, next.v);

		// This is the same below-180 test that marks cusps in triangulate_main.
		if (Vector2D.get_angle_360(vec0, vec1) < 180) return true;
		else return false;
	}
	
	/* polygon is ccw */
	Vertex[] sub_polygon(Vertex[] polygon, int index0, int index1)
	{
		// Takes positions index0..index1 (reduced mod length; index0 must be below index1) and
		// rotates index1 to the front; e.g. length 6 with 3..7 gives [1,3,4,5,0].
		int n = index1 - index0 + 1;
		Vertex[] _polygon = new Vertex[n];

		_polygon[0] = polygon[Util.mod(index1, polygon.length)];
		for (int i = index0; i < index1; i++) {
			_polygon[1 + i - index0] = polygon[Util.mod(i, polygon.length)]; 
		}

		/* A new set of vertices, just to change angles */
		_polygon[0] = _polygon[0].duplicate();
		// Only entries 0 and 1, the two ends of the cut, get new neighbors. They are copied before
		// their angles change, because the parent array and, after a diagonal split, the other
		// half still use the originals.
		_polygon[1] = _polygon[1].duplicate();

		// Entry 0 now follows entry n-1 and entry 1 follows entry 0, so both angles are recomputed
		// from these new ring neighbors.
		_polygon[0].angle = get_angle(_polygon[n - 1], _polygon[0], _polygon[1]);
		_polygon[1].angle = get_angle(_polygon[0], _polygon[1], _polygon[2]);
		
		return _polygon;
	}
	

}
