/*
 * Simplifies a path by merging the two segments around an inner node into one quadratic curve, as
 * long as that curve stays within a distance threshold of the sample points both segments carry.
 * construct_network turns the Path into a chain of Node and Segment objects starting at
 * start_node. reduce_network queues candidate nodes by negated deviation and merges them in that
 * order, rechecking the neighbours after each merge. construct_path_from_network then walks the
 * chain into a new Path. Each merge swaps the neighbour nodes for fresh copies and flags the old
 * objects deleted, so outdated queue entries are skipped rather than searched for and removed.
 */
package board;

import heap.PriorityQueue;

import java.util.ArrayList;

public class PathReduction
{
	/**
	 * Head of the chain; replace_node moves it to the copy when the first node is replaced.
	 */
	Node start_node;
	
	/**
	 * Stores in node.deviation the largest distance from any sample point of both adjacent
	 * segments to the single curve that would replace them; a null segment gives MAX_VALUE, which
	 * is never below a threshold.
	 */
	void compute_deviation(Node node)
	{
		Segment new_segment=get_new_segment(node);
		if(new_segment==null)
		{
			node.deviation=Double.MAX_VALUE;
			return;
		}
		
		double max=0;
		for(int i=0;i<new_segment.original_points.size();++i)
		{
			Vertex2D v=(Vertex2D)new_segment.original_points.get(i);
			
			double d=compute_distance(new_segment,v);
			if(d>max) max=d;
		}
		
		node.deviation=max;
	}
	
	/**
	 * For a curve, t is estimated from the point's distances to the two ends rather than solved
	 * for: d0=3, d2=1 gives t=0.75, and the distance to the curve point at that t is returned.
	 */
	double compute_distance(Segment segment, Vertex2D v)
	{
		
		if(segment instanceof Line)
		{
			return new Edge2D(segment.prev_node.vertex,segment.next_node.vertex).distance(v);
		}
		else
		{
			Curve curve=(Curve)segment;
			Vertex2D p0=curve.prev_node.vertex;
			Vertex2D p1=curve.control_point;
			Vertex2D p2=curve.next_node.vertex;
			
			double d0=Vertex2D.distance(p0,v);
			double d2=Vertex2D.distance(p2,v);
			double t=d0/(d0+d2);
			Vertex2D nearest_point=Path.evaluate_curve(p0,p1,p2,t);
			
			return Vertex2D.distance(nearest_point,v);
		}
	}
	
	/**
	 * A new instance per call keeps start_node from being shared between reductions.
	 */
	static Path reduce(Path path, double threshold)
	{
		return new PathReduction().reduce_main(path,threshold);
	}

	
	/**
	 * Intersection of the line through p0 and q0 with the line through p1 and q1.
	 */
	Vertex2D cross_point(Vertex2D p0, Vertex2D q0, Vertex2D p1, Vertex2D q1)
	{
		Line2D line0=new Line2D(p0,new Vector2D(p0,q0));
		Line2D line1=new Line2D(p1,new Vector2D(p1,q1));
		
		return Line2D.cross_point(line0,line1);
	}
	
	/**
	 * Least-squares fit of the control point of a quadratic Bézier with fixed ends v0 and v2. Each
	 * inner point of ps is given t equal to its length along the ps polyline divided by the total
	 * length, and it must satisfy w1*cp = p - w0*v0 - w2*v2. The first and last entries of ps only
	 * contribute length. Example: three equally spaced points give t=0.5 for the middle one, so
	 * w1=0.5 and w0=w2=0.25.
	 */
	Vertex2D compute_best_fit_cp(Vertex2D v0, Vertex2D v2, ArrayList ps)
	{
		double[] A=new double[ps.size()-2];
		double[] Bx=new double[ps.size()-2];
		double[] By=new double[ps.size()-2];
		double total_length=0;
		// If every point coincides, total_length is 0 and each t becomes NaN.
		for(int i=0;i<ps.size()-1;++i)
		{
			Vertex2D p=(Vertex2D)ps.get(i);
			Vertex2D q=(Vertex2D)ps.get(i+1);
			total_length+=Vertex2D.distance(p,q);
		}
		
		double path_length=0;
		Vertex2D prev_p=(Vertex2D)ps.get(0);
		for(int i=1;i<ps.size()-1;++i)
		{
			Vertex2D p=(Vertex2D)ps.get(i);
			
			path_length+=Vertex2D.distance(prev_p,p);
			prev_p=p;
			
			double t=path_length/total_length;
			double w0=(1-t)*(1-t);
			double w1=2*(1-t)*t;
			double w2=t*t;
			A[i-1]=w1;
			
			Bx[i-1]=p.x-w0*v0.x-w2*v2.x;
			By[i-1]=p.y-w0*v0.y-w2*v2.y;
		}
		
		// ATAx=ATB
        double ATA=0, ATBx=0, ATBy=0;
        // With a single unknown per axis, the normal equations reduce to sums, and x and y are
        // solved separately by the division below.
        for(int i=0;i<A.length;++i)
        {
        	ATA+=A[i]*A[i];
        	ATBx+=A[i]*Bx[i];
        	ATBy+=A[i]*By[i];
        }
		
        // x=(ATA^-1)ATB
		double x=ATBx/ATA;
		double y=ATBy/ATA;
		
		return new Vertex2D(x,y);
	}
	
	Path reduce_main(Path path, double threshold)
	{
		construct_network(path);
		reduce_network(threshold,path.size());
		return construct_path_from_network();
	}
	
	/**
	 * Links new_node into old_node's place. Callers then overwrite one of the two links to attach
	 * the merged segment.
	 */
	void replace_node(Node old_node,Node new_node)
	{
		// restore relation
		new_node.prev_segment=old_node.prev_segment;
		if(new_node.prev_segment!=null) new_node.prev_segment.next_node=new_node;
		
		new_node.next_segment=old_node.next_segment;
		if(new_node.next_segment!=null) new_node.next_segment.prev_node=new_node;
		
		if(start_node==old_node) start_node=new_node;
		
		new_node.index=old_node.index;
	}
	
	/**
	 * Emits one Path segment for each remaining chain segment, from start_node to the node with no
	 * next segment.
	 */
	Path construct_path_from_network()
	{
		Node node=start_node;
		Path path=new Path();
		
		path.start_point=start_node.vertex;
		
		while(node.next_segment!=null)
		{
			Segment next_segment=node.next_segment;
			if(next_segment instanceof Curve)
			{
				Curve curve=(Curve)next_segment;
				
				path.add_curve_segment(curve.control_point,curve.next_node.vertex);
			}
			else
			{
				path.add_line_segment(next_segment.next_node.vertex);
			}
			
			node=next_segment.next_node;
		}
		
		return path;
	}
	
	/**
	 * Requires an inner node, one with both segments. Sample points are joined in path order with
	 * the node's own vertex between them, so there are always at least three. The returned curve
	 * points at the current neighbours but is not linked into the chain yet.
	 */
	Segment get_new_segment(Node node)
	{
		Segment prev_segment=node.prev_segment;
		Segment next_segment=node.next_segment;

		Vertex2D v0=prev_segment.prev_node.vertex;
		Vertex2D v2=next_segment.next_node.vertex;
		Vertex2D cp=null;
		
		// new points
		ArrayList original_points=new ArrayList();
		original_points.addAll(prev_segment.original_points);
		original_points.add(node.vertex);
		original_points.addAll(next_segment.original_points);
		
		cp=compute_best_fit_cp(v0,v2,original_points);
		
		Curve new_curve=new Curve(cp,prev_segment.prev_node,next_segment.next_node);
		new_curve.original_points=original_points;
		return new_curve;
	}
	
	Segment remove_node(Node node,PriorityQueue queue)
	{
		Segment new_segment=get_new_segment(node);
		
		// duplicate affected nodes
		Node prev_node=node.prev_segment.prev_node;
		// Neighbours are replaced as well as the node, because their deviation was computed
		// against segments that no longer exist.
		Node next_node=node.next_segment.next_node;
		
		prev_node.deleted=true;
		next_node.deleted=true;
		node.deleted=true;
		
		Node new_prev_node=new Node(prev_node.vertex,prev_node.sharp);
		Node new_next_node=new Node(next_node.vertex,next_node.sharp);
		
		// Replacing first and then setting next_segment and prev_segment lets the new curve
		// overwrite the old links that replace_node copied.
		replace_node(prev_node,new_prev_node);
		replace_node(next_node,new_next_node);
		
		new_segment.prev_node=new_prev_node;
		new_prev_node.next_segment=new_segment;
		
		new_segment.next_node=new_next_node;
		new_next_node.prev_segment=new_segment;
		
		return new_segment;
	}
	
	/**
	 * Chain vertex. deviation holds the cost of removing this node, and deleted marks objects that
	 * have left the chain.
	 */
	class Node
	{
		Vertex2D vertex;
		Segment prev_segment;
		Segment next_segment;
		boolean sharp;
		double deviation;
		boolean deleted;
		int index;
		
		Node(Vertex2D v, boolean _sharp)
		{
			vertex=v;
			sharp=_sharp;
		}
	}
	
	/**
	 * Chain edge between prev_node and next_node.
	 */
	class Segment
	{
		Node next_node;
		Node prev_node;
		
		/**
		 * Merging joins these lists, so a merged curve is always checked against every sample
		 * point it covers.
		 */
		ArrayList original_points; // when constructed, it is the mid points used to construct the segment
	
		Segment()
		{
			original_points=new ArrayList();
		}
	}
	
	class Line extends Segment
	{
		Line(Node prev_node, Node next_node)
		{
			this.prev_node=prev_node;
			this.next_node=next_node;
		}
	}
	
	class Curve extends Segment
	{
		Vertex2D control_point;
		Curve(Vertex2D cp, Node prev_node, Node next_node)
		{
			this.control_point=cp;
			this.prev_node=prev_node;
			this.next_node=next_node;
		}
	}
	
	// to ensure access indexed by nodes: nodes and segments are separated
	void construct_network(Path path)
	{
		// A vertex listed in path.sharp becomes a sharp node, and sharp nodes are never queued for
		// removal.
		start_node=new Node(path.start_point, path.sharp.contains(path.start_point));
		Node node=start_node;
		node.index=0;
		
		for(int i=0;i<path.size();++i)
		{
			Node next_node;
			Segment next_segment;
			
			// type 1 is a curve segment
			if(path.get_type(i)==Path.CURVE)
			{
				next_node=new Node(path.get_next_point(i),path.sharp.contains(path.get_next_point(i)));
				next_segment=new Curve(path.get_control_point(i),node,next_node);
				// add more mid points
				next_segment.original_points.add(path.get_control_point(i));
				// A curve is sampled at its control point and at the midpoints of its two control
				// legs; a line is sampled only at its midpoint.
				next_segment.original_points.add(Vertex2D.mid_point(node.vertex, path.get_control_point(i)));
				next_segment.original_points.add(Vertex2D.mid_point(next_node.vertex, path.get_control_point(i)));
			}
			else
			{
				next_node=new Node(path.get_next_point(i),path.sharp.contains(path.get_next_point(i)));
				next_segment=new Line(node,next_node);
				next_segment.original_points.add(Vertex2D.mid_point(node.vertex, next_node.vertex));
			}
			
			node.next_segment=next_segment;
			next_node.prev_segment=next_segment;
			
			node=next_node;
			node.index=i+1;
		}
		
	}
	
	void reduce_network(double threshold, int size)
	{
		// The first loop needs at least one segment, since it steps from start_node before
		// checking for the end.
		PriorityQueue queue=new PriorityQueue(size*10);
		
		// queue all inner nodes that can be removed
		Node node=start_node;
		// The end nodes are never candidates; the loop stops at the node without a next segment.
		while(true)
		{
			node=node.next_segment.next_node;
			if(node.next_segment==null) break;
			
			compute_deviation(node);
			if(node.deviation<threshold)
			{
				if(!node.sharp) queue.enqueue(node, -node.deviation);
			}
		}
		
		// remove nodes in order of smallest deviation (queued negated: the queue gives the highest first)
		while(true)
		{
			// The loop ends when dequeue returns null.
			node=(Node)queue.dequeue();
			if(node==null) break;
			if(node.deleted) continue;
			if(node.deviation>threshold) continue;
			
			Segment new_segment=remove_node(node,queue);
			
			// After a merge both ends are scored against the new curve and queued again while
			// still under the threshold, unless the end is the start or end of the chain.
			Node prev_node=new_segment.prev_node;
			if(prev_node.prev_segment!=null)
			{
				compute_deviation(prev_node);
				if(prev_node.deviation<threshold)
				{
					if(!prev_node.sharp) queue.enqueue(prev_node, -prev_node.deviation);
				}
			}
			Node next_node=new_segment.next_node;
			if(next_node.next_segment!=null)
			{
				compute_deviation(next_node);
				if(next_node.deviation<threshold)
				{
					if(!next_node.sharp) queue.enqueue(next_node, -next_node.deviation);
				}
			}
		}
	}
	
}
