/*
 * Indexes the edges of stroke chains in an n by n grid of cells over the strokes' bounding box, so
 * nearby edges can be found without testing every pair. The constructor computes the box, splits
 * it into cells of dx by dy, and adds each edge, wrapped with its chain and index, to every cell
 * its own box overlaps. get_edges_in_buckets collects the edges of the cells that a query box
 * covers, and get_touching_edge_pairs tests the pairs inside each cell and reports, once each,
 * those closer than their two radii combined.
 */
package board;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class Buckets implements Serializable
{
    /**
     * Grid origin and far corner; the constructor pads the far corner by 1.
     */
    double x0, y0;
    double x1, y1;
    /**
     * Cell width and height, (x1 - x0)/n and (y1 - y0)/n.
     */
    double dx, dy;
    int n = 100;
    /**
     * buckets[u][v] lists the edges that overlap column u and row v; a cell stays null until an
     * edge lands in it.
     */
    ArrayList[][] buckets;
    /**
     * When true, edge boxes come from the central axis alone and leave out the stroke radius.
     */
    boolean central_axis_only = false;
    
    public void add_edge_in_buckets(Rectangle2D bbox, EdgeOnChain edge)
    {
	// Coordinates map to cells by truncation: with x0 = 0 and dx = 2, x = 5 falls in column 2.
	int u0 = (int)((bbox.x - x0)/dx);
	int v0 = (int)((bbox.y - y0)/dy);
	int u1 = (int)((bbox.x + bbox.width - x0)/dx);
	int v1 = (int)((bbox.y + bbox.height - y0)/dy);
	
	// Indices are clamped, so a box reaching past the grid lands in the border cells instead of
	// indexing out of range.
	u0 = Math.max(0, u0);
	v0 = Math.max(0, v0);
	u1 = Math.min(n-1, u1);
	v1 = Math.min(n-1, v1);
	
	for (int u = u0; u <= u1; u++){
	    for (int v = v0; v <= v1; v++){
		if(buckets[u][v] == null)
		    buckets[u][v] = new ArrayList();
		buckets[u][v].add(edge);
	    }
	}
    }
    
    static Buckets create_buckets(ArrayList strokes)
    {
	return new Buckets(strokes);
    }
    public void add_stroke_in_buckets(Chain stroke)
    {
	for (int j = 0; j < stroke.number_of_edges(); j++){
	    Edge2D edge2D = stroke.getEdge(j);
	    EdgeOnChain edge = new EdgeOnChain(stroke, j, edge2D);
	    Rectangle2D edge_bbox = central_axis_only ? edge2D.get_bbox_central_axis() : edge2D.get_bbox();
	    
	    add_edge_in_buckets(edge_bbox, edge);
	}
    }

    /**
     * Checks only the ordered pair edge0 then edge1; if that pair is new it is recorded, so a
     * second call with the same pair returns true.
     */
    boolean exists(HashMap registered, EdgeOnChain[] edge_pair){
	EdgeOnChain edge0 = edge_pair[0];
	EdgeOnChain edge1 = edge_pair[1];
	HashMap h = (HashMap)registered.get(edge0);
	if(h != null){
	    if (h.get(edge1) != null)
		return true;
	}
	register(registered, edge0, edge1);
	return false;
    }
    public static Rectangle2D compute_bbox(ArrayList strokes, boolean central_axis_only)
    {
	// Starting at the extremes lets the first stroke set every side; with no strokes these values
	// remain and the width comes out negative and infinite.
	double bbox_x0 = Double.MAX_VALUE;
	double bbox_y0 = Double.MAX_VALUE;
	double bbox_x1 = - Double.MAX_VALUE;
	double bbox_y1 = - Double.MAX_VALUE;
	
	for (int i = 0; i < strokes.size(); i++){
	    Chain stroke = (Chain)strokes.get(i);
	    Rectangle2D stroke_bbox = get_bbox(stroke, central_axis_only);
	    
	    bbox_x0 = Math.min(bbox_x0, stroke_bbox.x);
	    bbox_y0 = Math.min(bbox_y0, stroke_bbox.y);
	    bbox_x1 = Math.max(bbox_x1, stroke_bbox.x + stroke_bbox.width);
	    bbox_y1 = Math.max(bbox_y1, stroke_bbox.y + stroke_bbox.height);
	}
	
	return new Rectangle2D(bbox_x0, bbox_y0, bbox_x1 - bbox_x0, bbox_y1 - bbox_y0);
    }

    private Buckets(ArrayList strokes)
    {
	buckets = new ArrayList[n][n];
	
	Rectangle2D bbox = compute_bbox(strokes, central_axis_only);

	x0 = bbox.x; x1 = bbox.x + bbox.width;
	y0 = bbox.y; y1 = bbox.y + bbox.height;
	
	// Padding keeps the cell size nonzero even when all points share an x or y, and keeps the far
	// side inside the grid: a box from 0 to 99 becomes 0 to 100, dx = 1, and x = 99 falls in cell
	// 99.
	x1 += 1; y1 += 1;

	dx = (x1 - x0)/n; dy = (y1 - y0)/n;
	
	for (int i = 0; i < strokes.size(); i++){
	    Chain stroke = (Chain)strokes.get(i);
	    add_stroke_in_buckets(stroke);
	}
    }

    static Buckets create_buckets_central_axis_only(ArrayList strokes)
    {
	boolean central_axis_only = true;
	return new Buckets(strokes);
    }

    static Buckets create_buckets_central_axis_only(Chain stroke)
    {
	ArrayList strokes = new ArrayList();
	strokes.add(stroke);
	return create_buckets_central_axis_only(strokes);
    }

    /**
     * Uses the same cell mapping and clamping as add_edge_in_buckets, so a query box outside the
     * grid still reads the border cells; the edges of several cells are merged through
     * Util.appendVectorWithoutDuplication.
     */
    public ArrayList get_edges_in_buckets(Rectangle2D bbox)
    {
	int u0 = (int)((bbox.x - x0)/dx);
	int v0 = (int)((bbox.y - y0)/dy);
	int u1 = (int)((bbox.x + bbox.width - x0)/dx);
	int v1 = (int)((bbox.y + bbox.height - y0)/dy);
	
	u0 = Math.max(0, u0);
	v0 = Math.max(0, v0);
	u1 = Math.min(n-1, u1);
	v1 = Math.min(n-1, v1);
	
	ArrayList vector = new ArrayList();
	
	for (int u = u0; u <= u1; u++){
	    for (int v = v0; v <= v1; v++){
		if (buckets[u][v] != null){
		    Util.appendVectorWithoutDuplication(vector, buckets[u][v]);
		}
	    }
	}
	return vector;
    }

    /**
     * Compares edges by reference and accepts the pair in either order.
     */
    boolean contains(ArrayList edge_pairs, EdgeOnChain[] edge_pair){
	for (int i = 0; i < edge_pairs.size(); i++){
	    EdgeOnChain[] p = (EdgeOnChain[])edge_pairs.get(i);
	    if (p[0] == edge_pair[0] && p[1] == edge_pair[1])
		return true;
	    if (p[0] == edge_pair[1] && p[1] == edge_pair[0])
		return true;
	}
	return false;
    }

    public static Rectangle2D get_bbox(Chain stroke, boolean central_axis_only)
    {
	double x0 = Double.MAX_VALUE, y0 = Double.MAX_VALUE;
	double x1 = -Double.MAX_VALUE, y1 = -Double.MAX_VALUE;
	
	for (int i = 0; i < stroke.points.size(); i++){
	    Vertex2D point = (Vertex2D)stroke.points.get(i);
	    if (x0 > point.x) x0 = point.x;
	    if (y0 > point.y) y0 = point.y;
	    if (x1 < point.x) x1 = point.x;
	    if (y1 < point.y) y1 = point.y;
	}
	
	// Only vertex positions have counted so far; the radius is added on all four sides unless only
	// the central axis is wanted.
	if (!central_axis_only){
	    x0 -= stroke.radius; y0 -= stroke.radius;
	    x1 += stroke.radius; y1 += stroke.radius;
	}
	return new Rectangle2D(x0, y0, x1 - x0, y1 - y0);
    }

    void register(HashMap hash0, EdgeOnChain edge0, EdgeOnChain edge1)
    {
	// Two-level map from a first edge to a map keyed by second edges, so one edge can be paired
	// with many.
	HashMap hash1 = (HashMap)hash0.get(edge0);
	if (hash1 == null){
	    hash1 = new HashMap();
	    hash0.put(edge0, hash1);
	}
	hash1.put(edge1, edge1);
    }
    
    ArrayList get_touching_edge_pairs()
    {
	ArrayList edge_pairs = new ArrayList();

	// Keeps the pairs already reported, because two edges that share several cells meet again in
	// each of them.
	HashMap registered = new HashMap();

	for (int u = 0; u < n; u++){
	    for (int v = 0; v < n; v++){
		ArrayList edges = buckets[u][v];
		
		if(edges == null)
		    continue;

		// Each pair in a cell is tried once, with j after i. The constructor adds edges to every
		// cell in one global order, so two edges come in the same order in each cell they share
		// and the one-way check in exists catches the repeat.
		for (int i = 0; i < edges.size() - 1; i++){
		    EdgeOnChain edge0 = (EdgeOnChain)edges.get(i);
		    
		    for (int j = i + 1; j < edges.size(); j++){
			EdgeOnChain edge1 = (EdgeOnChain)edges.get(j);
			// edges sharing a vertex are neighbours, not touches
			if(edge0.edge2D.start == edge1.edge2D.start)
			    continue;
			if(edge0.edge2D.start == edge1.edge2D.end)
			    continue;
			if(edge0.edge2D.end == edge1.edge2D.start)
			    continue;
			if(edge0.edge2D.end == edge1.edge2D.end)
			    continue;
			
			double distance = Edge2D.distance(edge0.edge2D, edge1.edge2D);
			// Pairs 0.00001 apart or closer are not reported; otherwise edges touch when closer
			// than their radii combined, for example radii 2 and 3 at distance 4.
			if(distance > 0.00001 && distance < edge0.edge2D.radius + edge1.edge2D.radius){
			    EdgeOnChain[] edge_pair = new EdgeOnChain[]{edge0, edge1};
			    
			    if(!exists(registered, edge_pair))
				edge_pairs.add(edge_pair);
			}
		    }
		}
	    }
	}	

	return edge_pairs;
    }

}
