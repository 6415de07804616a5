/*
 * Triangulates a counter-clockwise polygon given as a list of Vertex2D by ear cutting on a doubly
 * linked ring, and returns triangles as int[3] arrays of list positions. triangulate_main links
 * every vertex to its cyclic neighbors, records its angle and buckets those below 180 as cusps.
 * recursive_ear_cut then chooses an ear tip with find_convex_vertex. When a cusp lies strictly
 * inside that ear, it splits along a diagonal from find_diagonal; otherwise it emits the ear and
 * recurses on the ring without the tip. sub_polygon closes each smaller ring with copies of its
 * two end vertices, so the pieces are separate rings that share their inner nodes.
 */
package board;

import java.util.ArrayList;

public class Triangulation5 {
	class Vertex {
		Vertex2D v;
		Vertex next, prev;
		int index;
		double angle;
		
		Vertex(int _index, Vertex2D _v) {
			index = _index;
			v = _v;
		}

		/**
		 * The links are copied too, so sub_polygon can relink the copy while the original still
		 * points to its old neighbors.
		 */
		Vertex duplicate() {
			Vertex vertex = new Vertex(index, v);
			vertex.angle = angle;
			vertex.prev = prev;
			vertex.next = next;
			return vertex;
		}

		void set_angle() {
			// prev and next must be set first; this calls the enclosing instance's get_angle.
			angle = get_angle(prev, this, next);
		}
	}
	
	ArrayList		triangles;		/* [int, int, int] */
	VertexBuckets	cusp_buckets;
	
	/* Only check side, not inside or outside */
	boolean on_the_left(Vertex2D v0, Vertex2D v1, Vertex2D v)
	{
		Vector2D vec0 = new Vector2D(v0, v1);
		Vector2D vec1 = new Vector2D(v0, v);
		
		if (Vector2D.cross_product(vec0, vec1) <= 0) return true;
		else return false;
	}
	
	/* (v, v0, v1, v2) are in COUNTER-CLOCKWISE */
	boolean contains_cusp(Vertex2D v0, Vertex2D v1, Vertex2D v2)
	{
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
		if (Vertex2D.touch(v, v0) || Vertex2D.touch(v, v1) || Vertex2D.touch(v, v2)) {
			return false;
		}

		if (on_the_left(v0, v1, v)) return false;
		if (on_the_left(v1, v2, v)) return false;
		if (on_the_left(v2, v0, v)) return false;
		
		return true;
	}
	
	static ArrayList triangulate(ArrayList boundary)
	{
		return new Triangulation5().triangulate_main(boundary);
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
	void recursive_ear_cut(Vertex v)
	{
		/* Only a triangle is left */
		if (v.next.next == v.prev) {
			// The triangle is emitted as (prev, v, next), the same order used for the ear
			// triangles below.
			int[] triangle = new int[3];
			triangle[0] = v.prev.index;
			triangle[1] = v.index;
			triangle[2] = v.next.index;
			triangles.add(triangle);
			return;
		}
		
		// v becomes the chosen ear tip; null means no vertex has an angle of 180 or more, and this
		// ring adds no triangles.
		v = find_convex_vertex(v);
		if (v == null) return;
		
		if (contains_cusp(v.prev.v, v.v, v.next.v)) {
			Vertex w = find_diagonal(v);
			// With no vertex inside the ear, control falls through and the ear is cut anyway.
			if (w != null) {		
				// The first ring runs forward from v to w and the second from w to v, and both
				// keep the diagonal v–w. sub_polygon changes only the copies and the links of
				// their neighbors, so the original w and v still hold their old links for the
				// second call.
				recursive_ear_cut(sub_polygon(v, w));
				recursive_ear_cut(sub_polygon(w, v));
				return;
			}
		}
	
		/* Doesn't contain any cusps */
		int[] triangle = new int[3];
		triangle[0] = v.prev.index;
		triangle[1] = v.index;
		triangle[2] = v.next.index;
		triangles.add(triangle);
		
		// This is the ring from v.next round to v.prev, which leaves v out and joins prev to next.
		recursive_ear_cut(sub_polygon(v.next, v.prev));
	}
	
	/**
	 * Walks the ring from two steps past base up to, but not including, base.prev. It keeps the
	 * vertex strictly inside triangle (prev, base, next) that is nearest to base, and returns null
	 * if none is inside.
	 */
	Vertex find_diagonal(Vertex base)
	{
		Vertex prev = base.prev;
		Vertex next = base.next;
		double min = Double.MAX_VALUE;
		Vertex min_v = null;
		Vertex v = base.next.next;
		
		do {
			if (is_inside(prev.v, base.v, next.v, v.v)) {
				double d = Vertex2D.distance(base.v, v.v);
				if (d < min) {
					min = d;
					min_v = v;
				}
			}
			v = v.next;
		} while(v != base.prev);
		
		return min_v;
	}

	/* returns 0 .. 360 */
	double get_angle(Vertex prev, Vertex v, Vertex next)
	{
		Vector2D vec0 = new Vector2D(v.v, prev.v);
		Vector2D vec1 = new Vector2D(v.v, next.v);
		
		return Vector2D.get_angle_360(vec0, vec1);
	}
	
	/**
	 * Returns the first vertex, going from v round the ring once, whose angle is 180 or more, or
	 * null.
	 */
	Vertex _find_convex_vertex(Vertex v)
	{
		Vertex	w = v;
		
		do {
			if (v.angle >= 180) return v;
			v = v.next;
		} while(v != w);
		
		return null;
	}
		
	/* Return the vertex that forms smallest ear */
	Vertex find_convex_vertex(Vertex v)
	{
		// Starts one step back at v.prev and walks the first run of vertices with angle 180 or
		// more that it meets. It keeps the vertex whose neighbors are closest together while that
		// distance strictly falls, and stops at the first rise, tie or end of the run; e.g.
		// distances 5, 3, 4 give the second vertex. It returns null if no vertex qualifies.
		Vertex	w = v.prev;
		Vertex  min_v = null;
		double	min_length = Double.MAX_VALUE;
		
		v = w;
		
		do {
			if (v.angle >= 180) {
				double d = Vertex2D.distance(v.prev.v, v.next.v);
				if (d < min_length) {
					min_length = d;
					min_v = v;
				} else {
					return min_v;
				}
			} else {
				if (min_v != null) return min_v;
			}
			
			v = v.next;
		} while(v != w);
		
		return min_v;
	}
	
	ArrayList triangulate_main(ArrayList boundary)
	{
		int n = boundary.size();
		Vertex[] vertices = new Vertex[n];

		for (int i = 0; i < n; i++) {
			Vertex2D v = (Vertex2D)boundary.get(i);
			vertices[i] = new Vertex(i, v); 
		}
		
//		Link vertices and collect all cusp vertices
		ArrayList cusps = new ArrayList();
		for (int i = 0; i < n; i++) {
			Vertex v = vertices[i];
			v.prev = vertices[Util.mod(i - 1, n)];
			v.next = vertices[Util.mod(i + 1, n)];			
			// The links must be set before get_angle, which reads them.
			v.angle = get_angle(v.prev, v, v.next);
			if (v.angle < 180) { cusps.add(v.v); }
		}
		
//		Construct buckets for cusps
		cusp_buckets = new VertexBuckets(cusps);
		
//		Start algorithm
		triangles = new ArrayList();
		// The ring is entered at vertex 0; the next links reach every other vertex from there.
		recursive_ear_cut(vertices[0]);
		
		return triangles;
	}
	
	/**
	 * Each test rejects zero, so points on an edge or at a corner are not inside.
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
	Vertex sub_polygon(Vertex start, Vertex end)
	{
		// Builds the ring start, …, end along next links. Copies of start and end take over the
		// neighbor links on the kept side and are then joined to close the ring, and only their
		// two angles change.
		Vertex start_new = start.duplicate();
		Vertex end_new = end.duplicate();

		// These two writes point the shared neighbors at the copies, so walking the new ring never
		// reaches the originals.
		start_new.next.prev = start_new;
		end_new.prev.next = end_new;
		
		start_new.prev = end_new;
		end_new.next = start_new;
		
		start_new.set_angle();
		end_new.set_angle();
		
		return start_new;
	}
}
