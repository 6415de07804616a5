/*
 * Splits a closed polygon, given as an ordered list of Vertex2D corners, into triangles of
 * boundary indices by greedy ear clipping. Corners are linked into a ring of Vertex nodes, and
 * corners whose get_angle_360 angle is under 180 are recorded once as cusps. Each node's ear is
 * scored and queued. Each cut drops the chosen corner, replaces its two neighbours with fresh
 * nodes, rescores and requeues them, and marks the old nodes invalid so their queue entries are
 * skipped.
 */
package board;

import heap.PriorityQueue;

import java.util.ArrayList;

public class Triangulation {
  /**
   * Points of the corners found as cusps in triangulate_main; the list is filled once and does not
   * shrink as corners are cut.
   */
  ArrayList cusps;
  
  /**
   * True when any recorded cusp lies in triangle v0, v1, v2; the whole list is scanned on each
   * call.
   */
  boolean contains_cusp ( Vertex2D v0, Vertex2D v1, Vertex2D v2 ) {
    for ( int i = 0; i < cusps.size(); i++ ) {
      Vertex2D cusp = (Vertex2D)cusps.get( i );
      if ( contains_cusp( cusp, v0, v1, v2 ) )
        return true;
    }
    return false;
  }
  
  /**
   * A point on an edge gives a cross product of zero, which on_the_left does not count as left, so
   * it still counts as contained; a point that touch reports as meeting a corner does not.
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
    return new Triangulation().triangulate_main( boundary );
  }
  
  public void get_cusps ( ArrayList boundary ) {
  }
  
  class Vertex {
    /**
     * Set when a neighbouring corner is cut and this node is replaced by a fresh copy; its queue
     * entry is then skipped.
     */
    boolean invalid = false;
    Vertex2D v;
    Vertex prev; 
    Vertex next;
    /**
     * Position in the boundary list; output triangles hold these indices.
     */
    int index;
    double priority;
    
    Vertex ( int _index, Vertex2D _v ) {
      index = _index;
      v = _v;
      invalid = false;
    }
    
    void update_priority () {
      // Scores from highest down: a clean ear scores minus the length of its closing edge
      // prev–next, an ear holding a cusp scores -1000, and a corner with positive cross product
      // scores -Double.MAX_VALUE. Edge 5 scores -5, but edge 2000 scores -2000, below a cusp ear.
      if ( contains_cusp( prev.v, v, next.v ) ) {
        priority = -1000;
        return;
      }
      
      Vector2D vec0 = new Vector2D( v, prev.v );
      Vector2D vec1 = new Vector2D( v, next.v );
      if ( Vector2D.cross_product( vec0, vec1 ) > 0 )
        priority = -Double.MAX_VALUE;
      else
        priority = -Vertex2D.distance( prev.v, next.v );
    }
  }
  
  ArrayList triangulate_main ( ArrayList boundary ) {
    int n = boundary.size();
    // Each node object is enqueued once when created: n at start, then two per cut.
    PriorityQueue queue = new PriorityQueue( n * 100 );
    Vertex vertices[] = new Vertex[n];
    cusps = new ArrayList();
    
    for ( int i = 0; i < n; i++ ) {
      Vertex2D v = (Vertex2D)boundary.get( i );
      vertices[i] = new Vertex( i, v );
    }
    
    for ( int i = 0; i < n; i++ ) {
      Vertex v = vertices[i];
      
      // Util.mod wraps the ends, so corner 0 links back to corner n-1.
      v.prev = vertices[Util.mod( i-1, n )];
      v.next = vertices[Util.mod( i+1, n )];
      
      Vector2D vec0 = new Vector2D( v.v, v.prev.v );
      Vector2D vec1 = new Vector2D( v.v, v.next.v );
      if ( Vector2D.get_angle_360( vec0, vec1 ) < 180 )
        cusps.add( v.v );
    }
    
    // Priorities are taken once every cusp is known, as after each cut.
    for ( int i = 0; i < n; i++ ) {
      vertices[i].update_priority();
      queue.enqueue( vertices[i], vertices[i].priority );
    }
    
    ArrayList triangles = new ArrayList();
    ArrayList lines = new ArrayList();
    
    while ( true ) {
      Vertex v = (Vertex)queue.dequeue();
      // An empty queue ends the loop with the triangles found so far.
      if ( v == null ) {
        System.out.println( "null" );
        break;
      }
      
      if ( v.invalid )
        continue;
      
      int triangle[] = new int[3];
      triangle[0] = v.index;
      triangle[1] = v.next.index;
      triangle[2] = v.prev.index;
      triangles.add( triangle );
      
      // When the two neighbours are each other's neighbours, only three corners remain, so the
      // triangle just added is the last; lines is still empty when stored.
      if ( v.prev.prev == v.next ) {
        Util.store( lines, "edges" );
        break;
      }
      
      // The old neighbour nodes sit in the queue with scores for ears that included v, so they are
      // retired rather than updated in place.
      v.prev.invalid = true; v.next.invalid = true;
      
      Vertex prev = new Vertex( v.prev.index, v.prev.v );
      Vertex next = new Vertex( v.next.index, v.next.v );
      
      // Splice the copies in where v.prev, v and v.next were, which drops v from the ring.
      prev.prev = v.prev.prev;
      prev.prev.next = prev;
      prev.next = next;
      
      next.prev = prev;
      next.next = v.next.next;
      next.next.prev = next;
      
      prev.update_priority();
      queue.enqueue( prev, prev.priority );
     
      next.update_priority();
      queue.enqueue( next, next.priority );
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
	
	boolean on_the_left ( Vertex2D v0, Vertex2D v1, Vertex2D v ) {
		Vector2D vec0 = new Vector2D( v0, v1 );
		Vector2D vec1 = new Vector2D( v0, v );
		if ( Vector2D.cross_product( vec0, vec1 ) < 0 )
			return true;
		else
			return false;
	}
}
