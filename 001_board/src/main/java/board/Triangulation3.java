/*
 * Triangulates a polygon, given as an ordered list of Vertex2D corners, by greedy ear clipping
 * over a linked ring of Vertex nodes and a priority queue. Corners that are not convex are
 * recorded once as cusps and indexed in VertexBuckets, so the cusp test for an ear only checks the
 * cusps the buckets return for its bounding box. In triangulate_main only convex corners whose ear
 * holds no cusp are queued, scored by minus the length of the closing edge. Each cut drops the
 * corner, swaps its neighbours for fresh nodes and requeues them if they now qualify, and old
 * nodes are marked invalid so their entries are skipped.
 */
package board;

import heap.PriorityQueue;

import java.util.ArrayList;

public class Triangulation3 {
  ArrayList cusps;
  VertexBuckets cusp_buckets;
  /**
   * When false, contains_cusp reports no cusp for any triangle.
   */
  boolean cusp_check_enabled = true;
  
  /**
   * The bucket lookup narrows the candidates; each candidate is then tested exactly against the
   * triangle.
   */
  boolean contains_cusp ( Vertex2D v0, Vertex2D v1, Vertex2D v2 ) {
    if ( !cusp_check_enabled )
      return false;
      
    Rectangle2D bbox = get_bbox( v0, v1, v2 );
    ArrayList cusps = cusp_buckets.get_vertices_in_bucket( bbox );
    
    for ( int i = 0; i < cusps.size(); i++ ) {
      Vertex2D cusp = (Vertex2D)cusps.get( i );
      if ( contains_cusp( cusp, v0, v1, v2 ) )
        return true;
    }
    return false;
  }
  
  /**
   * Here on_the_left counts a zero cross product as left, so a cusp lying on an edge line is
   * outside, as is one that touch reports as meeting a corner.
   */
  boolean contains_cusp ( Vertex2D v, Vertex2D v0, Vertex2D v1, Vertex2D v2 ) {
    if ( Vertex2D.touch( v, v0 ) || Vertex2D.touch( v, v1 ) || Vertex2D.touch( v, v2 ) )
      return false;
      
    if ( on_the_left( v0, v1, v ) )
      return false;
    if ( on_the_left( v1, v2, v ) )
      return false;
    if ( on_the_left( v2, v0, v ) )
      return false;
    return true;
  }
  
  static ArrayList triangulate ( ArrayList boundary ) {
    return new Triangulation3().triangulate_main( boundary );
  }
  
  /**
   * Axis-aligned bounds as origin plus width and height: corners (0,0), (4,1), (2,3) give 0, 0, 4,
   * 3.
   */
  Rectangle2D get_bbox ( Vertex2D v0, Vertex2D v1, Vertex2D v2 ) {
    double x0, x1, y0, y1;
    x0 = Math.min( v0.x, Math.min( v1.x, v2.x ) );
    x1 = Math.max( v0.x, Math.max( v1.x, v2.x ) );
    y0 = Math.min( v0.y, Math.min( v1.y, v2.y ) );
    y1 = Math.max( v0.y, Math.max( v1.y, v2.y ) );
    return new Rectangle2D( x0, y0, x1-x0, y1-y0 );
  }
  
  class Vertex {
    Vertex2D v;
    Vertex prev; 
    Vertex next;
    int index;
    double priority;
    /**
     * Set when the node is replaced after a neighbouring cut; its queue entry is then skipped on
     * dequeue.
     */
    boolean invalid;
    Vertex ( int _index, Vertex2D _v ) {
      invalid = false;
      index = _index;
      v = _v;
      invalid = false;
    }
    
    /**
     * A concave corner scores -Double.MAX_VALUE/2 minus its closing edge, far below any convex
     * ear; a convex corner with edge 3 scores -3. Corners queued in triangulate_main pass
     * is_convex first, so they take the second branch.
     */
    void update_priority () {
      if ( is_concave( prev.v, v, next.v ) )
        priority = -Double.MAX_VALUE/2 - Vertex2D.distance( prev.v, next.v );
      else
        priority = -Vertex2D.distance( prev.v, next.v );
    }
  }
  
  /**
   * is_convex and is_concave split on the same 180 bound, so each corner is exactly one of the
   * two.
   */
  boolean is_convex ( Vertex2D prev, Vertex2D v, Vertex2D next ) {
    Vector2D vec0 = new Vector2D( v, prev );
    Vector2D vec1 = new Vector2D( v, next );
    if ( Vector2D.get_angle_360( vec0, vec1 ) >= 180 )
      return true;
    else
      return false;
  }
  
  void _abort ( Vertex v, PriorityQueue queue ) {
    Vertex start = v;
    ArrayList concaves = new ArrayList();
    
    do {
      if ( is_convex( v.prev.v, v.v, v.next.v ) ) {
        v.update_priority();
        queue.enqueue( v, v.priority );
      }
      v = v.next;
    } while ( v != start );
  }
  
  void abort ( Vertex v, PriorityQueue queue ) {
    Vertex start = v;
    Vertex max_v;
    double max = -Double.MAX_VALUE;
    
    max_v = v;
    
    do {
      v.update_priority();
      if ( v.priority > max ) {
        max_v = v;
        max = v.priority;
      }
      v = v.next;
    } while ( v != start );
    
    queue.enqueue( max_v, max );
  }
  
  ArrayList triangulate_main ( ArrayList boundary ) {
    int n = boundary.size();
    PriorityQueue queue = new PriorityQueue( n * 100 );
    Vertex vertices[] = new Vertex[n];
    Vertex v, prev, next, last_success;
    cusps = new ArrayList();
    last_success = null;
    
    for ( int i = 0; i < n; i++ ) {
      Vertex2D _v = (Vertex2D)boundary.get( i );
      vertices[i] = new Vertex( i, _v );
    }
    
    for ( int i = 0; i < n; i++ ) {
      v = vertices[i];
      v.prev = vertices[Util.mod( i-1, n )];
      v.next = vertices[Util.mod( i+1, n )];
      
      // Reflex corners become cusps, which are fixed at this point because the buckets are built
      // once.
      if ( !is_convex( v.prev.v, v.v, v.next.v ) )
        cusps.add( v.v );
    } 
    
    // Built after the cusp list is complete.
    cusp_buckets = new VertexBuckets( cusps ); 
    
    // Only convex corners with no cusp in their ear start as ear candidates, as after each cut.
    for ( int i = 0; i < n; i++ ) {
      v = vertices[i];
      if ( is_convex( v.prev.v, v.v, v.next.v ) ) 
      if ( !contains_cusp( v.prev.v, v.v, v.next.v ) ) {
        v.update_priority();
        queue.enqueue( v, v.priority );
      }
    }
    
    ArrayList triangles = new ArrayList();
    while ( true ) {
      v = (Vertex)queue.dequeue();
      // Reached when the queue empties before three corners remain, for instance when every
      // remaining ear holds a cusp; the triangles so far are returned.
      if ( v == null ) {
        System.out.println( "null" );
        System.out.println( "v is null" );
        break;
      }
      
      if ( v.invalid )
        continue;
      
      int triangle[] = new int[3];
      triangle[0] = v.index;
      triangle[1] = v.next.index;
      triangle[2] = v.prev.index;
      triangles.add( triangle );
      
      // Three corners left: the triangle just added closes the polygon.
      if ( v.prev.prev == v.next ) {
        break;
      }
      
      // The neighbours' corners change, so their nodes are retired rather than rescored in place.
      v.prev.invalid = true; v.next.invalid = true;
      
      prev = new Vertex( v.prev.index, v.prev.v );
      next = new Vertex( v.next.index, v.next.v );
      
      prev.prev = v.prev.prev; 
      prev.prev.next = prev;
      prev.next = next;
      
      next.prev = prev;
      next.next = v.next.next;
      next.next.prev = next;
      
      // A neighbour that is not convex or holds a cusp is not queued now; it is tested again only
      // when a later cut next to it gives it a fresh node.
      if ( is_convex( prev.prev.v, prev.v, prev.next.v ) ) 
      if ( !contains_cusp( prev.prev.v, prev.v, prev.next.v ) ) {
        prev.update_priority();
        queue.enqueue( prev, prev.priority ); 
      } 
      
      if ( is_convex( next.prev.v, next.v, next.next.v ) ) 
      if ( !contains_cusp( next.prev.v, next.v, next.next.v ) ) {
        next.update_priority();
        queue.enqueue( next, next.priority ); 
      }
      
      last_success = prev;
    }
    return triangles;
  }
  
	boolean is_inside( Vertex2D v0, Vertex2D v1, Vertex2D v2, Vertex2D p ) {
		if ( Vector2D.cross_product( new Vector2D( v0, v1 ), new Vector2D( v0, p ) ) < 0 )
			return false;
	  if ( Vector2D.cross_product( new Vector2D( v1, v2 ), new Vector2D( v1, p ) ) < 0 ) 
			return false;
		if ( Vector2D.cross_product( new Vector2D( v2, v0 ), new Vector2D( v2, p ) ) < 0 )
			return false;
		return true;
	}
	
  boolean is_concave ( Vertex2D prev, Vertex2D v, Vertex2D next ) {
		Vector2D vec0 = new Vector2D( v, prev );
		Vector2D vec1 = new Vector2D( v, next );
    if ( Vector2D.get_angle_360( vec0, vec1 ) < 180 )
      return true;
    else
      return false;
	}
  
	/**
	 * A zero cross product counts as left, so collinear points fall on the left side.
	 */
	boolean on_the_left ( Vertex2D v0, Vertex2D v1, Vertex2D v ) {
		Vector2D vec0 = new Vector2D( v0, v1 );
		Vector2D vec1 = new Vector2D( v0, v );
		if ( Vector2D.cross_product( vec0, vec1 ) <= 0 )
			return true;
		else
			return false;
	}
}
