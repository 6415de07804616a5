/*
 * Polygon stored as a list of Vertex2D points, with a bounding box, a reversed copy, containment
 * testing, and index lookup by wrap-around.
 */
package board;

import java.io.Serializable;
import java.util.ArrayList;

public class Polygon2D implements Serializable
{
	ArrayList points; // arraylist of Vertex2D
	Rectangle2D bbox;
	
	public Polygon2D(ArrayList points)
	{
		this.points=points;
		// The box is computed once, so later changes to the points list do not update it.
		bbox=Chain.compute_bbox(points);
	}
	
	public Polygon2D get_reversed()
	{
		ArrayList reverse_points=new ArrayList();
		for(int i=0;i<points.size();++i)
		{
			reverse_points.add(new Vertex2D((Vertex2D)points.get(points.size()-i-1)));
		}
		
		return new Polygon2D(reverse_points);
	}
	
	Rectangle2D get_bbox()
	{
		return bbox;
	}
	
	boolean enclose(Vertex2D v)
	{
		return Chain.enclose(points, v);
	}
	
	/**
	 * Reduces i by the point count with Util.mod, so indices past the end wrap around.
	 */
	Vertex2D getPoint(int i)
	{
		return (Vertex2D)points.get(Util.mod(i,points.size()));
	}
}
