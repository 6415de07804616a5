/*
 * Records a point on a Chain with its segment index and its arc length from the chain's first
 * point; no constructor shown sets the distance field.
 */
package board;

import java.io.Serializable;

public class VertexOnChain implements Serializable {
	Vertex2D v;
	Chain stroke;
	double path_length;	// Path length from the starting vertex on the chain
	int index;
	double distance;

	public VertexOnChain()
	{}
	
	public VertexOnChain(Vertex2D v, Chain stroke, double path_length, int index)
	{
		this.v = v;
		this.stroke = stroke;
		this.path_length = path_length;
		this.index = index;
	}

	public VertexOnChain(Vertex2D v, Chain stroke, int index)
	{
		this.v = v;
		this.stroke = stroke;
		this.index = index;

		// Sums the segments up to point index, then adds the stretch to v; e.g. points (0,0),
		// (3,0), (3,4) with index 1 and v=(3,2) give 3+2=5.
		path_length = 0;
		for (int i = 0; i < index; i++) {
			path_length += Vertex2D.distance(stroke.getPoint(i), stroke.getPoint(i + 1));
		}
		path_length += Vertex2D.distance(stroke.getPoint(index), v);
	}
	
	public static VertexOnChain find_closest_VertexOnChain(Chain stroke, Vertex2D p)
	{
		return stroke.find_closest_VertexOnChain(p);
	}
}
