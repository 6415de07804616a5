package board;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Union of two areas by walking their outlines and switching outline at each crossing.
 */
public class CSG3
{
    HashMap consumed;

    class Edge extends Edge2D{
	Edge prev, next;
	Edge(Vertex2D a, Vertex2D b){
	    super(a,b);
	}
    }

    /**
     * Holes are taken through subtract, which returns an empty list, so the union has no holes.
     */
    Area union_main(Area a0, Area a1)
    {
	ArrayList surface_points = union(a0.points, a1.points);
	
	ArrayList holes = new ArrayList();
	
	consumed = new HashMap();

	for (int i = 0; i < a0.inner_chains.size(); i++){
	    Chain hole = (Chain)a0.inner_chains.get(i);
	    holes.addAll(subtract(hole.points, a1));
	}
	
	for (int i = 0; i < a1.inner_chains.size(); i++){
	    Chain hole = (Chain)a1.inner_chains.get(i);
	    holes.addAll(subtract(hole.points, a0));
	}
	
	return new Area(surface_points, holes, a0.color);
    }
    
    /**
     * Returns the edge crossing the current one nearest ahead of where the walk entered it, and
     * the crossing point, ignoring the edge itself, its neighbours and the edge just left; with no
     * crossing ahead it continues along the same outline to the edge end.
     */
    Object[] find_next_edge_and_vertex(Edge current_edge, ArrayList edges, Edge prev_edge)
    {
	// The walk entered at the edge start, or where it crossed over from prev_edge.
	Vertex2D entry = current_edge.start;
	if(prev_edge != null && prev_edge != current_edge.prev)
	    entry = Edge2D.cross_point(current_edge, prev_edge);
	double min = Double.MAX_VALUE;
	Object[] r = {current_edge.next, current_edge.end};
	for (int i = 0; i < edges.size(); i++){
	    Edge edge = (Edge)edges.get(i);
	    
	    if(current_edge == edge)
		continue;
	    if(prev_edge == edge)
		continue;
	    if(current_edge.next == edge)
		continue;
	    if(current_edge.prev == edge)
		continue;

	    if(Edge2D.cross(current_edge, edge)){
		Vertex2D p = Edge2D.cross_point(current_edge, edge);
		double d = Vertex2D.distance(current_edge.start, p);
		if(d > Vertex2D.distance(current_edge.start, entry) && d < min){
		    min = d;
		    r = new Object[]{edge, p};
		}
	    }
	}
	return r;
    }
    
    /**
     * Builds a closed ring of edges; the last point links back to the first through Util.mod.
     */
    ArrayList get_edges(ArrayList points)
    {
	ArrayList edges = new ArrayList();
	
	for (int i = 0; i < points.size(); i++){
	    Vertex2D v0 = (Vertex2D)points.get(i);
	    Vertex2D v1 = (Vertex2D)points.get(Util.mod(i + 1, points.size()));
	    Edge node = new Edge(v0, v1);
	    edges.add(node);
	}

	for (int i = 0; i < edges.size(); i++){
	    Edge node = (Edge)edges.get(i);
	    node.prev = (Edge)edges.get(Util.mod(i - 1, edges.size()));
	    node.next = (Edge)edges.get(Util.mod(i + 1, edges.size()));
	}
	

	return edges;
    }

    public static Area union(Area a0, Area a1)
    {
	return new CSG3().union_main(a0, a1);
    }

    ArrayList union(ArrayList a, ArrayList b)
    {
	ArrayList edges = new ArrayList();
	
	edges.addAll(get_edges(a));
	edges.addAll(get_edges(b));
	
	// The point with the largest x must lie on the outer contour, so the walk starts on the edge
	// leaving it and ends when it comes back to it.
	Edge start_edge = find_out_most_edge(edges);
	
	Edge edge = start_edge;
	
	ArrayList contour = new ArrayList();
	
	Vertex2D vertex = start_edge.start;
	Edge prev_edge = null;
	
	// walk the outer contour, switching to the other polygon at each crossing
	do{
	    Object[] r = find_next_edge_and_vertex(edge, edges, prev_edge);
	    
	    prev_edge = edge;
	    edge = (Edge)r[0];
	    vertex = (Vertex2D)r[1];
	    contour.add(vertex);
	}while(vertex != start_edge.start);

	return contour;
    }

    /**
     * Returns the edge starting at the point of largest x; ties keep the earlier edge because only
     * a strictly larger x replaces it.
     */
    Edge find_out_most_edge(ArrayList edges)
    {
	double max_x = - Double.MAX_VALUE;
	Edge out_most_edge = null;
	for (int i = 0; i < edges.size(); i++){
	    Edge edge = (Edge)edges.get(i);
	    if (edge.start.x > max_x){
		out_most_edge = edge;
		max_x = edge.start.x;
	    }
	    else if (edge.end.x > max_x){
		out_most_edge = edge.next;
		max_x = edge.end.x;
	    }
	}
	return out_most_edge;
    }

    ArrayList subtract(ArrayList hole, Area a1)
    {
	return new ArrayList();
    }
}
