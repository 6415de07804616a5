/*
 * Uniform grid over the bounding box of a point set that finds the points in the cells overlapping
 * a rectangle or holding a point. The constructor sizes the grid, computes the box and the cell
 * sizes, then files each point under its cell. Queries clamp cell indices to the grid.
 */
package board;

import java.io.Serializable;
import java.util.ArrayList;

public class VertexBuckets implements Serializable {
	double x0, y0, x1, y1;
	double dx, dy;
	
	int n = 100;
	ArrayList[][]	buckets;	// vectors of Vertex2D
	
	void add_vertex_in_bucket(Vertex2D p)
	{
		// There is no clamping here, because the points come from the same list the box was
		// computed from.
		int u = (int)((p.x - x0) / dx);
		int v = (int)((p.y - y0) / dy);
		
		if (buckets[u][v] == null) buckets[u][v] = new ArrayList();
		buckets[u][v].add(p);
	}
	
	void compute_bbox(ArrayList vertices) 
	{
		x0 = Double.MAX_VALUE;
		y0 = Double.MAX_VALUE;
		x1 = Double.MIN_VALUE;
		y1 = Double.MIN_VALUE;
		
		for (int i = 0; i < vertices.size(); i++) {
			Vertex2D v = (Vertex2D)vertices.get(i);
			
			x0 = Math.min(x0, v.x);
			y0 = Math.min(y0, v.y);
			x1 = Math.max(x1, v.x);
			y1 = Math.max(y1, v.y);
		}
		
		// Raising the upper bound by 1 keeps the largest coordinate inside the grid; e.g. x from 0
		// to 5 with n=3 gives dx=2, and x=5 lands in cell 2.
		x1++;
		y1++;
		
		dx = (x1 - x0) / n;
		dy = (y1 - y0) / n;	
	}
	
	VertexBuckets(ArrayList vertices)
	{
		// n is 1 + floor(sqrt(count)), so 4 points give a 3 by 3 grid; this replaces the field's
		// initial 100 before compute_bbox reads it.
		n = (int)(1+Math.sqrt(vertices.size()));
		buckets = new ArrayList[n][n];
		compute_bbox(vertices);
		
		for (int i = 0; i < vertices.size(); i++) {
			Vertex2D	v = (Vertex2D) vertices.get(i);
			add_vertex_in_bucket(v);
		}
	}
	
	public ArrayList get_vertices_in_bucket(Rectangle2D bbox)
	{
		int u0 = (int)((bbox.x - x0) / dx);
		int v0 = (int)((bbox.y - y0) / dy);
		int u1 = (int)((bbox.x + bbox.width - x0) / dx);
		int v1 = (int)((bbox.y + bbox.height - y0) / dy);
		
		// Clamping lets a rectangle that reaches past the grid still return the cells it overlaps.
		u0 = Math.max(0, u0);
		v0 = Math.max(0, v0);
		u1 = Math.min(n - 1, u1);
		v1 = Math.min(n - 1, v1);
		
		ArrayList vector = new ArrayList();
		
		for (int u = u0; u <= u1; u++) {
			for (int v = v0; v <= v1; v++) {
				if (buckets[u][v] != null) Util.appendVector(vector, buckets[u][v]);
			}
		}
		
		return vector;
	}
	
	public ArrayList get_vertices_in_bucket(Vertex2D v)
	{
		int u0 = (int)((v.x - x0) / dx);
		int v0 = (int)((v.y - y0) / dy);
		
		u0 = Math.max(0, u0);
		v0 = Math.max(0, v0);
		u0 = Math.min(n - 1, u0);
		v0 = Math.min(n - 1, v0);
		
		ArrayList vector = new ArrayList();
	
		// Returns the bucket's own list, not a copy, so a caller that changes it changes the grid.
		if (buckets[u0][v0] != null) return buckets[u0][v0]; 
			
		return new ArrayList();
	}	
}
