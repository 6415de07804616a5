/*
 * Triangulates a polygon, given as an ordered Vector of Vertex2D corners, by recursive ear cutting
 * over arrays rather than a linked ring. Each corner's get_angle_360 angle is cached. The
 * recursion picks a corner with angle at least 180 and either cuts its ear off or, when a corner
 * with angle under 180 lies strictly inside that ear, splits the polygon along a diagonal from it.
 * Sub-polygons are fresh arrays from sub_polygon, which recomputes angles only at the two cut
 * endpoints, and triangles of boundary indices gather in the shared triangles field.
 */
package board;

import java.util.Vector;

public class Triangulation2 {
  /**
   * Collects triangles from every recursion level; triangulate_main resets it before the first
   * call.
   */
  Vector triangles;
  
  static Vector triangulate ( Vector boundary ) {
    return new Triangulation2().triangulate_main( boundary );
  }
  
  class Vertex {
    Vertex2D v;
    /**
     * Angle at this corner from get_angle_360, valid for its neighbours in the array that holds
     * it.
     */
    double angle;
    int index;
    
    Vertex ( int _index, Vertex2D _v ) {
      index = _index;
      v = _v;
    }
    
    /**
     * A sub-polygon changes the angle of a cut endpoint on this copy, leaving the node that
     * another array still holds untouched.
     */
    Vertex duplicate () {
      Vertex vertex = new Vertex( index, v );
      vertex.angle = this.angle;
      return vertex;
    }
  }
  
  void recursive_ear_cut ( Vertex polygon[] ) {
    int index, n;
    
    if ( polygon.length == 3 ) {
      int triangle[] = new int[3];
      triangle[0] = polygon[0].index;
      triangle[1] = polygon[1].index;
      triangle[2] = polygon[2].index;
      triangles.addElement( triangle );
      return;
    } 
    
    n = polygon.length;
    
    index = find_convex_index( polygon );
    
    // This part of the polygon then yields no triangles.
    if ( index == -1 ) {
      System.out.println( "no convex index" );
      return;
    }
    
    Vertex v = polygon[index];
    Vertex prev = polygon[Util.mod( index-1, n )];
    Vertex next = polygon[Util.mod( index+1, n )];
    
    // Visits every corner except v, prev and next: offsets index+2 through index+n-2, wrapped.
    for ( int i = index+2; i <= n+index-2; i++ ) {
      Vertex w = polygon[Util.mod( i, n )];
      // Only corners under 180 strictly inside the ear block it; the nearest such corner is joined
      // to v, and both halves keep that diagonal. With n=6, index=1, i=4 the halves are corners
      // 4,1,2,3 and 1,4,5,0.
      if ( w.angle < 180 && is_inside( prev.v, v.v, next.v, w.v ) ) {
        i = find_diagonal( polygon, index, i, prev, v, next );
        recursive_ear_cut( sub_polygon( polygon, index, i ) );
        recursive_ear_cut( sub_polygon( polygon, i, n+index ) );
        return;
      } 
    }
    int triangle[] = new int[3];
    triangle[0] = v.index;
    triangle[1] = next.index;
    triangle[2] = prev.index;
    triangles.addElement( triangle );
    
    // The rest without v: with n=5 and index=1 this is corners 0,2,3,4.
    recursive_ear_cut( sub_polygon( polygon, index+1, n+index-1 ) );  
  }
  
  /**
   * Returns an unwrapped offset from i up to index+n-2, so both spans given to sub_polygon hold at
   * least three corners; on equal distances the earlier corner is kept.
   */
  int find_diagonal ( Vertex polygon[], int index, int i, Vertex prev, Vertex v, Vertex next ) {
    Vertex u;
    Vertex w;
    double d, min;
    int min_index;
    int n = polygon.length;
    
    w = polygon[Util.mod( i, n )];
    min = Vertex2D.distance( v.v, w.v );
    min_index = i;
    
    for ( int j = i+1; j < index+n-1; j++ ) {
      u = polygon[Util.mod( j, n )];
      if ( u.angle < 180 && is_inside( prev.v, v.v, next.v, u.v ) ) {
        if ( ( d = Vertex2D.distance( v.v, u.v ) ) < min ) {
          min = d;
          min_index = j;
        }
      } 
    }
    
    return min_index;
  }
  
  /**
   * Starts at the first corner with angle at least 180 and moves forward while angles stay at
   * least 180 and strictly rise, returning the last one; angles 90, 200, 250, 220 give index 2.
   * The run does not wrap past the array end, and -1 means no corner reaches 180.
   */
  int find_convex_index ( Vertex polygon[] ) {
    int index = -1;
    double angle = Double.MIN_VALUE;
    for ( int i = 0; i < polygon.length; i++ ) {
      if ( polygon[i].angle >= 180 ) {
        if ( index != -1 && !( polygon[i].angle > angle ) )
          return index;
        index = i;
        angle = polygon[i].angle;
      } else {
        if ( index != -1 ) 
          return index;
      }
    }
    
    if ( index != -1 )
      return index;
    
    System.out.println( "error in Triangulation2.find_concave_index() " );
    return -1;
  }
  
  double get_angle ( Vertex prev, Vertex v, Vertex next ) {
    Vector2D vec0 = new Vector2D( v.v, prev.v );
    Vector2D vec1 = new Vector2D( v.v, next.v );
    return Vector2D.get_angle_360( vec0, vec1 );
  }
  
  Vector triangulate_main ( Vector boundary ) {
    int n = boundary.size();
    Vertex vertices[] = new Vertex[n];
    
    for ( int i = 0; i < n; i++ ) {
      Vertex2D v = (Vertex2D)boundary.elementAt( i );
      vertices[i] = new Vertex( i, v );
    }
    
    for ( int i = 0; i < n; i++ ) {
      Vertex v = vertices[i];
      Vertex prev = vertices[Util.mod( i-1, n )];
      Vertex next = vertices[Util.mod( i+1, n )];
      v.angle = get_angle( prev, v, next );
    }
    
    triangles = new Vector();
    
    recursive_ear_cut( vertices );
    
    return triangles;
  }
  
	/**
	 * Strict test: a point on an edge or corner of the triangle counts as outside.
	 */
	boolean is_inside( Vertex2D v0, Vertex2D v1, Vertex2D v2, Vertex2D p ) {
		if ( Vector2D.cross_product( new Vector2D( v0, v1 ), new Vector2D( v0, p ) ) <= 0 )
			return false;
	  if ( Vector2D.cross_product( new Vector2D( v1, v2 ), new Vector2D( v1, p ) ) <= 0 ) 
			return false;
		if ( Vector2D.cross_product( new Vector2D( v2, v0 ), new Vector2D( v2, p ) ) <= 0 )
			return false;
		return true;
	}
	
	boolean is_concave ( Vertex prev, Vertex v, Vertex next ) {
		Vector2D vec0 = new Vector2D( v.v, prev.v );
		Vector2D vec1 = new Vector2D( v.v, next.v );
    if ( Vector2D.get_angle_360( vec0, vec1 ) < 180 )
      return true;
    else
      return false;
	}
	
	/**
	 * Takes offsets index0 to index1, wrapped, and puts index1 first, so the order stays cyclic
	 * and the closing edge joins index1 to index0; index1-index0 must be at least 2.
	 */
	Vertex[] sub_polygon ( Vertex polygon[], int index0, int index1 ) {
	  int n = index1-index0+1;
    Vertex new_polygon[] = new Vertex[n];
    
    new_polygon[0] = polygon[Util.mod( index1, polygon.length )];
    for ( int k = index0; k < index1; k++ )
      new_polygon[1+k-index0] = polygon[Util.mod( k, polygon.length )];
      
    // Only these two endpoints gain new neighbours, so only they are copied and re-angled; inner
    // corners keep their cached angles.
    new_polygon[0] = new_polygon[0].duplicate();
    new_polygon[1] = new_polygon[1].duplicate();

    new_polygon[0].angle = get_angle( new_polygon[n-1], new_polygon[0], new_polygon[1] );
    new_polygon[1].angle = get_angle( new_polygon[0], new_polygon[1], new_polygon[2] );
    
    return new_polygon;
	}
}
