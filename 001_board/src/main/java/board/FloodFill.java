/*
 * Finds the closed outline around a point in a set of polyline strokes, builds fill areas from it,
 * and offers helpers for bridging gaps between strokes. A horizontal ray is cast from the start
 * point; find_loop_main walks it and then the strokes, and at each edge find_intersection picks
 * the nearest crossing edge to switch onto until the walk meets the ray again. Preprocessing first
 * removes duplicate points, adds short segments across small gaps between strokes, and drops
 * single-point strokes. The static buckets index and visited_strokes list are shared by all
 * instances: find_loop_main rebuilds both, find_intersection reads buckets, and callers read
 * visited_strokes after each walk to subtract the strokes it used. get_inner_loops then links the
 * remaining enclosed strokes to the outline by shortest bridges to form holes.
 */
package board;

import heap.PriorityQueue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;

public class FloodFill
{
  /**
   * Set by find_loop_preprocess to the preprocessed stroke list it returns.
   */
  static ArrayList cached_strokes;

  /**
   * Reset at the start of each find_loop_main call and filled with every stroke the walk switched
   * onto; callers read it right after a walk, so a later walk replaces the earlier result.
   */
  public static ArrayList visited_strokes;
  /**
   * Replaced by add_gap_filling_strokes with the segments it created on its latest call.
   */
  public static ArrayList gaps = new ArrayList();
  /**
   * Edge index queried by find_intersection; add_gap_filling_strokes builds it and find_loop_main
   * rebuilds it, so a walk must set it before any intersection search.
   */
  public static Buckets buckets;

  
  /**
   * True only when next_index is a terminal point of stroke and that point lies within 1e-05 of
   * either end of the intersection's edge, and that end is itself terminal on the intersection
   * stroke.
   */
  boolean is_terminal_connect( Chain stroke, VertexOnChain intersection, int next_index )
  {
    if( stroke.is_terminal( next_index ) == false ) return false;

    Vertex2D v1 = stroke.getPoint( next_index );
    Vertex2D p0 = intersection.stroke.getPoint( intersection.index ); 
    if( Vertex2D.distance( v1, p0 ) < 1e-05 && intersection.stroke.is_terminal( intersection.index ) )
      return true;
    Vertex2D p1 = intersection.stroke.getPoint( intersection.index + 1 ); 
    if( Vertex2D.distance( v1, p1 ) < 1e-05 && intersection.stroke.is_terminal( intersection.index + 1 ) )
      return true;
    return false;    
  }
  
  /**
   * Hill-climbs from edge pair (index0, index1) toward a pair of edges at locally smallest
   * distance. Each pass compares stroke0 edges index0-1, index0 and index0+1 against the best
   * neighbour of index1 on stroke1; it returns once the middle edge wins and its best stroke1
   * index equals index1. A missing neighbour edge counts as Double.MAX_VALUE through find_minimum.
   */
  public static int[] local_search_pair( Chain stroke0, Chain stroke1, int index0, int index1 )
  {
	while( true ){
	  Edge2D edge0a = stroke0.getEdge(index0-1);
	  Edge2D edge0b = stroke0.getEdge(index0);
	  Edge2D edge0c = stroke0.getEdge(index0+1);
	
	  ClosestEdge closest_to_edge0a = find_minimum( edge0a, stroke1, index1 );
	  ClosestEdge closest_to_edge0b = find_minimum( edge0b, stroke1, index1 );
	  ClosestEdge closest_to_edge0c = find_minimum( edge0c, stroke1, index1 );
	
	  // Ties favour the middle edge, so a flat stretch stops the search rather than moving index0.
	  if( closest_to_edge0b.d <= closest_to_edge0a.d && closest_to_edge0b.d <= closest_to_edge0c.d ){
	    // Converged: both indices are stable under one more step.
	    if( index1 == closest_to_edge0b.index1 ){
	      int[] pair = { index0, index1 };
	      return pair;
	    }
	    index1 = closest_to_edge0b.index1;
	    continue;
	  }
	  // Otherwise shift index0 toward the closer neighbour and adopt that neighbour's best stroke1
	  // index.
	  if( closest_to_edge0a.d <= closest_to_edge0b.d && closest_to_edge0a.d <= closest_to_edge0c.d )
	  {
		index0--;
		index1 = closest_to_edge0a.index1;
	  }
	  else
	  {
		index0++;
		index1 = closest_to_edge0c.index1;
	  }
	}
  }
  
  /**
   * Skips the segment when some stroke already joins v0 and v1 in either direction, judged by
   * Vertex2D.touch on first and last points; otherwise adds a two-point Stroke built from new
   * vertices made from v0 and v1.
   */
  public static void add_if_not_exist( ArrayList filling_strokes, Vertex2D v0, Vertex2D v1 )
  {
    for( int i=0; i<filling_strokes.size(); i++ )
    {
      Chain stroke = (Chain)filling_strokes.get(i);
      if( Vertex2D.touch(stroke.firstPoint(),v0) && Vertex2D.touch(stroke.lastPoint(),v1) )
        return;
      if( Vertex2D.touch(stroke.firstPoint(),v1) && Vertex2D.touch(stroke.lastPoint(),v0) )
        return;
    }
    filling_strokes.add( new Stroke( new Vertex2D(v0), new Vertex2D(v1) ) );
  }
  
  /**
   * Shortest link between two loops, given as a vertex index in each loop and the distance between
   * those vertices.
   */
  class LoopBridge
  {
    double length;
    ArrayList loop0, loop1;
    int index0, index1;

    LoopBridge( double _length, ArrayList _loop0, ArrayList _loop1, int _index0, int _index1 )
    {
      loop0 = _loop0;
      loop1 = _loop1;
      index0 = _index0;
      index1 = _index1;
      length = _length;
    }
  }

  /**
   * Joins two loops through the bridge: loop0 is read from index0 round to index0 again, then
   * loop1 the same way from index1. The inclusive bound repeats each start vertex; for loop0 of
   * size 3 and index0 1 the indices are 1, 2, 0, 1, followed by loop1's sequence.
   */
  ArrayList connect_loops( LoopBridge bridge )
  {
    ArrayList loop = new ArrayList();
    for( int i=0; i<=bridge.loop0.size(); i++ ) loop.add( bridge.loop0.get( Util.mod(i+bridge.index0, bridge.loop0.size()) ) );
    for( int i=0; i<=bridge.loop1.size(); i++ ) loop.add( bridge.loop1.get( Util.mod(i+bridge.index1, bridge.loop1.size()) ) );
    return loop;
  }
    
  /**
   * Uses a fresh instance per call; the shared static fields still carry over between calls.
   */
  public static Area fill( Vertex2D p, ArrayList strokes )
  {
    return (new FloodFill())._fill( p, strokes );
  }

  /**
   * Returns null when no loop encloses v; otherwise the area takes the outline, its holes and
   * DrawPanel.currentColor. get_inner_loops must follow the enclosing-loop search directly, since
   * it reads visited_strokes from that walk.
   */
  public Area _fill( Vertex2D v, ArrayList strokes )
  {
    strokes = find_loop_preprocess( strokes );

    ArrayList loop = _find_enclosing_loop( v, strokes );
    if( loop == null ) return null;

    ArrayList inner_loops = get_inner_loops( loop, strokes );
    return new Area( loop, inner_loops, DrawPanel.currentColor );
  }

  /**
   * Keeps the strokes for which enclosed_by_including_touch holds against the loop turned into a
   * Stroke.
   */
  ArrayList gather_enclosed_strokes_including_touch( ArrayList loop, ArrayList strokes )
  {
    Chain loop_stroke = new Stroke( loop );
    ArrayList enclosed_strokes = new ArrayList();
    for( int i=0; i<strokes.size(); i++ )
    {
      Chain stroke = (Chain)strokes.get(i);
      if( stroke.enclosed_by_including_touch( loop_stroke )) enclosed_strokes.add( stroke );
    }
    return enclosed_strokes;
  }

  /**
   * Brute force over every pair of loops and every vertex pair, so the cost grows with the product
   * of loop sizes. Strict comparison keeps the first pair found on ties; with fewer than two loops
   * it returns the Double.MAX_VALUE placeholder with null loops.
   */
  LoopBridge find_shortest_LoopBridge( ArrayList loops )
  {
    LoopBridge bridge = new LoopBridge( Double.MAX_VALUE, null, null, 0, 0 );
    for( int i=0; i<loops.size()-1; i++ )
    {
      ArrayList loop0 = (ArrayList)loops.get(i);
      for( int j=i+1; j<loops.size(); j++ )
      {
        ArrayList loop1 = (ArrayList)loops.get(j);
        for( int index0=0; index0<loop0.size(); index0++ )
        {
          Vertex2D v0 = (Vertex2D)loop0.get(index0);
          for( int index1=0; index1<loop1.size(); index1++ )
          {
      	    Vertex2D v1 = (Vertex2D)loop1.get(index1);
            double d = Vertex2D.distance( v0, v1 );
            if( d < bridge.length )
              bridge = new LoopBridge( d, loop0, loop1, index0, index1 );
          }
        }
      }
    }
    return bridge;
  }

  /**
   * Matches by reference on the start vertices and in order, so a pair listed as (b, a) does not
   * match (a, b).
   */
  static boolean contains_pair_edge( ArrayList pairs, Edge2D[] pair0 )
  {
    for( int i=0; i<pairs.size(); i++ )
    {
      Edge2D[] pair1 = (Edge2D[])pairs.get(i);
      if( pair0[0].start==pair1[0].start && pair0[1].start==pair1[1].start )
        return true;
    }
    return false;
  }

  /**
   * Drops each Area all of whose edges have both endpoints touching edges of overlapping strokes;
   * all other chains are kept in their order.
   */
  public static ArrayList remove_areas_bounded_by_strokes( ArrayList strokes )
  {
    ArrayList new_strokes = new ArrayList();
    for( int i=0; i<strokes.size(); i++ )
    {
      Chain chain = (Chain)strokes.get(i);
      if( chain instanceof Area ){
        if( area_is_under_strokes( (Area)chain, strokes ) == false )
          new_strokes.add( chain );
      }else
        new_strokes.add( chain );
    }
    return new_strokes;
  }
  
  /**
   * Finds the holes for loop, then hands loop and holes to Area.get_single_loop.
   */
  ArrayList visit_inner_loops( ArrayList loop, ArrayList strokes )
  {
    ArrayList inner_loops = get_inner_loops( loop, strokes );
    return Area.get_single_loop( loop, inner_loops );
  }

  /**
   * For every edge of stroke0, takes the stroke1 edges at local distance minima within radius,
   * refines each with local_search_pair, and keeps refined pairs more than 1e-05 apart. Pairs are
   * kept in stroke0-first order and deduplicated by start vertex before conversion to vertex
   * pairs.
   */
  public static ArrayList get_local_minimums( Chain stroke0, Chain stroke1, double radius )
  {
    ArrayList edge_pairs = new ArrayList();
    for( int index0=0; index0<stroke0.number_of_edges(); index0++ )
    {
      Edge2D edge0 = stroke0.getEdge( index0 );
      ArrayList minimums = get_local_minimums( stroke1, edge0, radius );
      for( int j=0; j<minimums.size(); j++ )
      {
        int index1 = ((Integer)minimums.get( j )).intValue();
        
        // local search from this edge pair, record only the closest pair
        int[] pair = local_search_pair( stroke0, stroke1, index0, index1 );
        Edge2D e0 = stroke0.getEdge(pair[0]);
        Edge2D e1 = stroke1.getEdge(pair[1]);
        double d = Edge2D.distance( e0, e1 );
        if( d > 1e-05 ){
          Edge2D pair_edge[] = {e0, e1}; // the order of the items is meaningful
          if( contains_pair_edge( edge_pairs, pair_edge ) == false ) edge_pairs.add( pair_edge );
        }
      }
    }
    return get_vertex_pairs_from_edge_pairs( edge_pairs );
  }
  
  /**
   * Pads the distance array with a slot at each end so every edge has two neighbours:
   * Double.MAX_VALUE for open strokes, the wrapped edge for loops. An edge counts when it is
   * strictly below its left neighbour, no greater than its right one, under radius and above
   * 1e-05, so a plateau reports only its first edge: distances MAX, 5, 2, 2, 4, MAX report index 1
   * only.
   */
  public static ArrayList get_local_minimums( Chain stroke, Edge2D edge0, double radius )
  {
    ArrayList minimums = new ArrayList();

    double[] distance = new double[stroke.number_of_edges()+2];
    distance[0] = Double.MAX_VALUE;
    distance[stroke.number_of_edges()+1] = Double.MAX_VALUE;

    for( int i=0; i<stroke.number_of_edges(); i++ ){
      Edge2D edge1 = stroke.getEdge(i);
      distance[i+1] = Edge2D.distance(edge1,edge0);
    }
    // A loop wraps: the last edge becomes the first edge's left neighbour and the first edge the
    // last one's right neighbour.
    if( stroke.is_loop() ){
      distance[0] = distance[stroke.number_of_edges()];
      distance[stroke.number_of_edges()+1] = distance[1];
    }

    // find local minimums
    for( int i=0; i<stroke.number_of_edges(); i++ )
    {
      if( distance[i+1] < distance[i] && distance[i+1] <= distance[i+2] && distance[i+1] < radius && distance[i+1] > 1e-05 )
        minimums.add( new Integer(i) ); 
    }
    return minimums;
  }
  
  /**
   * Unlike fill and find_loop, this runs no preprocessing on strokes.
   */
  public static ArrayList find_enclosing_loop( Vertex2D v, ArrayList strokes )
  {
    return (new FloodFill())._find_enclosing_loop( v, strokes );
  }
  
  /**
   * Repeats the walk, subtracting the strokes visited by a failed walk, until a loop encloses v or
   * no loop is found.
   */
  public ArrayList _find_enclosing_loop( Vertex2D v, ArrayList strokes )
  {
    while( true )
    {
      ArrayList loop = find_loop_main( v, strokes );
      if( loop == null ) return null;
      if( Chain.enclose( loop, v ) ){
        return loop;
      }
      // The found loop does not enclose the start point v, so remove the visited strokes and try again.
      strokes = Util.subtractVector( strokes, visited_strokes );
    }

  }
  
  /**
   * Preprocesses, then returns the first loop the walk closes without checking that it encloses v.
   */
  public static ArrayList find_loop( Vertex2D v, ArrayList strokes )
  {
    return (new FloodFill())._find_loop( v, strokes );
  }

  public ArrayList _find_loop( Vertex2D v, ArrayList strokes )
  {
    strokes = find_loop_preprocess( strokes );
    return find_loop_main( v, strokes );
  }
  
  /**
   * True when the cross product of start→end and start→v is non-negative, so points on the line
   * itself also count.
   */
  boolean on_the_right( Vertex2D start, Vertex2D end, Vertex2D v )
  {
    Vector2D vec0 = new Vector2D( start, end );
    Vector2D vec = new Vector2D( start, v );
    if( Vector2D.cross_product( vec0, vec ) >= 0 ) return true;
    return false;
  } 
  
  /**
   * Strict counterpart of gather_enclosed_strokes_including_touch, using enclosed_by.
   */
  ArrayList gather_enclosed_strokes( ArrayList loop, ArrayList strokes )
  {
    Chain loop_stroke = new Stroke( loop );
    ArrayList enclosed_strokes = new ArrayList();
    for( int i=0; i<strokes.size(); i++ )
    {
      Chain stroke = (Chain)strokes.get(i);
      if( stroke.enclosed_by( loop_stroke )) enclosed_strokes.add( stroke );
    }
    return enclosed_strokes;
  }

  /**
   * Shortest vertex-to-vertex link from a loop vertex (base) to a point of a stroke (target), with
   * the indices of both ends.
   */
  class Bridge
  {
    Vertex2D base, target;
    Chain target_stroke;
    int base_index, target_index;
    double length;
  }

  /**
   * Keeps the shortest of the per-stroke bridges; with an empty list it returns null.
   */
  Bridge find_bridge( ArrayList loop, ArrayList strokes )
  {
    double min = Double.MAX_VALUE;
    Bridge shortest_bridge = null;
    for( int i=0; i<strokes.size(); i++ )
    {
      Chain stroke = (Chain)strokes.get(i);
      Bridge bridge = find_bridge( loop, stroke );
      if( bridge.length < min ){
        shortest_bridge = bridge;
        min = bridge.length;
      }
    }
    return shortest_bridge;
  }
  
  /**
   * Tests every loop vertex against every stroke point; strict comparison keeps the first closest
   * pair found, and an empty loop or stroke yields null.
   */
  Bridge find_bridge( ArrayList loop, Chain stroke ) 
  {
    double min = Double.MAX_VALUE;
    Bridge bridge = null;
    for( int i=0; i<loop.size(); i++ )
    {
      Vertex2D v1 = (Vertex2D)loop.get(i);
      for( int j=0; j<stroke.number_of_points(); j++ )
      {
        Vertex2D v2 = stroke.getPoint(j);
        double d = Vertex2D.distance( v1, v2 );
        if( d < min ){
          min = d;
          bridge = new Bridge();
          bridge.base = v1;
          bridge.target = v2; 
          bridge.target_stroke = stroke;
          bridge.base_index = i;
          bridge.target_index = j;
          bridge.length = d;
        } 
      }
    }
    return bridge;
  }

  /**
   * Only Stroke instances with overlapping bounding boxes are tested, so other Area chains never
   * count as cover; an area with no edges passes.
   */
  public static boolean area_is_under_strokes( Area area, ArrayList strokes )
  {
    ArrayList nearby_strokes = new ArrayList();
    for( int i=0; i<strokes.size(); i++ ){
      Chain chain = (Chain)strokes.get(i);
      if( (chain instanceof Stroke) && Rectangle2D.overlaps( area.get_bbox(), chain.get_bbox() ) )
        nearby_strokes.add( chain );
    }
    
    for( int i=0; i<area.number_of_edges(); i++ )
    {
      Edge2D edge = area.getEdge(i);
      if( edge_is_under_strokes( edge, nearby_strokes ) == false ) return false;
    }
    return true;
  }
  
  /**
   * Finds which of stroke1's edges index1-1, index1 and index1+1 is closest to edge0a; ties prefer
   * index1, then index1-1. A null edge0a returns Double.MAX_VALUE with index1 unchanged, so that
   * side never wins over a real distance.
   */
  public static ClosestEdge find_minimum( Edge2D edge0a, Chain stroke1, int index1 )
  {
    if( edge0a == null ) return new ClosestEdge( Double.MAX_VALUE, index1 );
    Edge2D edge1a = stroke1.getEdge( index1-1 );
    Edge2D edge1b = stroke1.getEdge( index1 );
    Edge2D edge1c = stroke1.getEdge( index1+1 );
    double a = edge1a==null? Double.MAX_VALUE: Edge2D.distance( edge0a, edge1a );
    double b = edge1b==null? Double.MAX_VALUE: Edge2D.distance( edge0a, edge1b );
    double c = edge1c==null? Double.MAX_VALUE: Edge2D.distance( edge0a, edge1c );
    if( b <= a && b <= c ) return new ClosestEdge( b, index1 );
    else if( a <= b && a <= c ) return new ClosestEdge( a, index1-1 );
    return new ClosestEdge( c, index1+1 );
  }

  FloodFill(){}
  
  /**
   * Casts the ray from x = -100000 at the height of the strokes' average point, so the first
   * stroke it hits is one of the leftmost at that height; find_loop preprocesses the strokes.
   */
  public static ArrayList find_enclosure( ArrayList strokes )
  {
    Vertex2D v = find_center(strokes);
    v.x = -100000;  // start far to the left of the strokes
    return find_loop( v, strokes );
  }

  /**
   * Uses the y of the edge midpoint with the smallest x; with no edges the start is (-100000, 0).
   */
  public ArrayList find_leftmost_loop( ArrayList strokes )
  {
    // first find the leftmost point
    Vertex2D min = new Vertex2D( Double.MAX_VALUE, 0 );
    for( int i=0; i<strokes.size(); i++ )
    {
      Chain chain = (Chain)strokes.get(i);
      for( int j=0; j<chain.number_of_edges(); j++ )
      {
        Edge2D edge = chain.getEdge( j );
        Vertex2D p = edge.mid_point();
        if( p.x < min.x ) min = p;
      }
    }
    min.x = -100000;  // start far to the left, at the height of the leftmost edge midpoint
    return _find_loop( min, strokes );
  }

  /**
   * Changes each stroke in place.
   */
  public static void remove_duplicated_points( ArrayList strokes )
  {
    for( int i=0; i<strokes.size(); i++ )
    {
      Chain stroke = (Chain)strokes.get(i);
      stroke.remove_duplicated_points();
    }
  }
  
  /**
   * One step of the local_search_pair test: true only when the middle edge of stroke0 is closest
   * and stroke1's best neighbour of index1 is index1 itself.
   */
  public static boolean is_local_minimum( EdgeOnChain edge0, EdgeOnChain edge1 )
  {
	Chain stroke0 = edge0.chain;
	Chain stroke1 = edge1.chain;
	int index0 = edge0.index;
	int index1 = edge1.index;
    
    Edge2D edge0a = stroke0.getEdge(index0-1);
    Edge2D edge0b = stroke0.getEdge(index0);
    Edge2D edge0c = stroke0.getEdge(index0+1);
    
    ClosestEdge closest_to_edge0a = find_minimum( edge0a, stroke1, index1 );
    ClosestEdge closest_to_edge0b = find_minimum( edge0b, stroke1, index1 );
    ClosestEdge closest_to_edge0c = find_minimum( edge0c, stroke1, index1 );
    
    if( closest_to_edge0b.d <= closest_to_edge0a.d && closest_to_edge0b.d <= closest_to_edge0c.d
        && index1==closest_to_edge0b.index1 )
      return true;
      
    return false;
  }

  /**
   * Averages every point except each stroke's last one; with no counted points the factor is
   * 1.0/0, which is infinity in double arithmetic.
   */
  public static Vertex2D find_center( ArrayList strokes )
  {
    Vertex2D center = new Vertex2D();
    int count=0;
    for( int i=0; i<strokes.size(); i++ )
    {
      Chain stroke = (Chain)strokes.get(i);
      for( int j=0; j<stroke.number_of_points()-1; j++ )
      {
        Vertex2D v = stroke.getPoint(j);
        center.add( v );
        count++;
      }
    }
    center.multiply( 1.0/count );
    return center;
  }
  
  public static ArrayList find_gross_enclosing_loop( ArrayList strokes )
  {
    return (new FloodFill())._find_gross_enclosing_loop( strokes );
  }
  
  /**
   * Collects the leftmost loop, then removes the strokes it visited and the strokes it encloses or
   * touches, until no strokes remain; the loops are then merged into one.
   */
  public ArrayList _find_gross_enclosing_loop( ArrayList strokes )
  {
    // find the leftmost loops one by one and add them to loops
    ArrayList loops = new ArrayList();
    while( strokes.size() > 0 ){ 
      ArrayList loop = find_leftmost_loop( strokes );
      loops.add( loop );
      strokes = Util.subtractVector( strokes, visited_strokes );
      strokes = Util.subtractVector( strokes, gather_enclosed_strokes_including_touch( loop, strokes ) );
    }
    
    // connect all the loops greedily by the shortest bridges
    while( loops.size()>1 )
    {
      LoopBridge bridge = find_shortest_LoopBridge( loops );
      loops.remove( bridge.loop0 );
      loops.remove( bridge.loop1 );
      loops.add( connect_loops( bridge ) );
    }

    // With empty input loops stays empty and get(0) throws IndexOutOfBoundsException.
    return (ArrayList)loops.get(0);
  }

  /**
   * Keeps only strokes with more than one point.
   */
  public static ArrayList remove_dots( ArrayList strokes )
  {
    ArrayList result = new ArrayList();
    for( int i=0; i<strokes.size(); i++ )
    {
      Chain stroke = (Chain)strokes.get(i);
      if( stroke.number_of_points() > 1 )
        result.add( stroke );
    }
    return result;
  }

  /**
   * The two endpoints may touch different edges or strokes; each list item is cast to Stroke, so
   * the list must hold only strokes.
   */
  public static boolean edge_is_under_strokes( Edge2D edge, ArrayList strokes )
  {
    boolean start_is_under_strokes = false;
    boolean end_is_under_strokes = false;
    for( int i=0; i<strokes.size(); i++ )
    {
      Stroke stroke = (Stroke)strokes.get(i);
      for( int j=0; j<stroke.number_of_edges(); j++ )
      {
        Edge2D stroke_edge = stroke.getEdge(j);
        if( Edge2D.touch( stroke_edge, edge.start ) )
          start_is_under_strokes = true;
        if( Edge2D.touch( stroke_edge, edge.end ) )
          end_is_under_strokes = true;
        if( start_is_under_strokes && end_is_under_strokes )
          return true;
      }
    }
    return false;
  }
  
  /**
   * Builds the edge index, keeps the touching edge pairs that pass is_local_minimum, turns each
   * into a vertex pair, and adds one segment per distinct pair. The segments are stored in gaps
   * and appended to the strokes through Util.connectVector.
   */
  public static ArrayList add_gap_filling_strokes( ArrayList strokes )
  {
    buckets = Buckets.create_buckets( strokes );

    ArrayList edge_pairs = buckets.get_touching_edge_pairs();

    ArrayList local_minimum_edge_pairs = new ArrayList();
    for( int i=0; i<edge_pairs.size(); i++ ){
      EdgeOnChain[] pair = (EdgeOnChain[])edge_pairs.get(i);
      if( is_local_minimum( pair[0], pair[1] ))
      {
        Edge2D local_minimum_edge_pair[] = { pair[0].edge2D, pair[1].edge2D };
        local_minimum_edge_pairs.add( local_minimum_edge_pair );
      }
    }
    
    // We get the vertex-pairs near to local-minimum-pairs, and add them as line-segments
    ArrayList filling_strokes = new ArrayList();
    ArrayList vertex_pairs = get_vertex_pairs_from_edge_pairs( local_minimum_edge_pairs );
    for( int i=0; i<vertex_pairs.size(); i++ )
    {
      Vertex2D[] vertex_pair = (Vertex2D[])vertex_pairs.get(i);
      add_if_not_exist( filling_strokes, vertex_pair[0], vertex_pair[1] );
    }
    gaps = filling_strokes;

    return Util.connectVector( strokes, filling_strokes );
  }

  // For each edge pair, pick the endpoint closest to the other edge and pair it with its closest vertex on that edge.
  private static ArrayList get_vertex_pairs_from_edge_pairs( ArrayList edge_pairs )
  {
    // Ties are settled by test order: edge0.start, then edge0.end, then edge1.start, then
    // edge1.end, so equal distances from edge0.end and edge1.start pair edge0.end.
    ArrayList vertex_pairs = new ArrayList();
    for( int i=0; i<edge_pairs.size(); i++ )
    {
      Edge2D[] pair = (Edge2D[])edge_pairs.get(i);
      Edge2D edge0 = pair[0];
      Edge2D edge1 = pair[1];
      double edge0s_edge1 = edge1.distance( edge0.start );
      double edge0e_edge1 = edge1.distance( edge0.end );
      double edge0_edge1s = edge0.distance( edge1.start );
      double edge0_edge1e = edge0.distance( edge1.end );
      if( edge0s_edge1 <= edge0e_edge1 && edge0s_edge1 <= edge0_edge1s && edge0s_edge1 <= edge0_edge1e ){
        Vertex2D[] vertex_pair = { edge0.start, edge1.find_closest_vertex( edge0.start ) };
        vertex_pairs.add( vertex_pair );
      } else if( edge0e_edge1 <= edge0_edge1s && edge0e_edge1 <= edge0_edge1e ){
        Vertex2D[] vertex_pair = { edge0.end, edge1.find_closest_vertex( edge0.end ) };
        vertex_pairs.add( vertex_pair );
      } else if( edge0_edge1s <= edge0_edge1e ){
        Vertex2D[] vertex_pair = { edge1.start, edge0.find_closest_vertex( edge1.start ) };
        vertex_pairs.add( vertex_pair );
      } else {
        Vertex2D[] vertex_pair = { edge1.end, edge0.find_closest_vertex( edge1.end ) };
        vertex_pairs.add( vertex_pair );
      }
    }
    return vertex_pairs;
  }
  
  /**
   * Duplicate points are removed before gap detection builds its index; dots are dropped after gap
   * segments are added, and the two-point gap segments pass that filter.
   */
  public ArrayList find_loop_preprocess( ArrayList strokes )
  {
    remove_duplicated_points( strokes );
    strokes = add_gap_filling_strokes( strokes );

    strokes = remove_dots( strokes );

    cached_strokes = strokes;
    return strokes;
  }
  
  public ArrayList find_loop_main( Vertex2D v, ArrayList strokes )
  {
    // The ray runs 1,000,000 units to the right of v.
    Stroke init_horizontal_stroke = new Stroke( v, new Vertex2D( v.x+1000000,v.y ) );
    return find_loop_main( strokes, init_horizontal_stroke );
  }
  
  /**
   * Walks from the ray's start along the ray, switching strokes at each chosen intersection, until
   * the walk meets the ray again. The state is the current stroke, the index of the last point
   * passed, the step direction (+1 or -1) and the current position.
   */
  public ArrayList find_loop_main( ArrayList strokes, Chain init_horizontal_stroke )
  {
	strokes = Util.duplicateVector( strokes );
	// The index is built from this list plus the ray, because find_intersection sees only edges in
	// buckets.
	buckets=Buckets.create_buckets_central_axis_only( strokes );
	strokes.add( init_horizontal_stroke );
    buckets.add_stroke_in_buckets( init_horizontal_stroke );
    visited_strokes = new ArrayList();
    
    Chain stroke = init_horizontal_stroke; // start on init_horizontal_stroke, then switch to another stroke
                                           // whenever we encounter one.
    int prev_index = 0;
    int step = 1;
    ArrayList loop = new ArrayList();
    Vertex2D prev_v = init_horizontal_stroke.getPoint( prev_index );
    boolean DEBUG = true;
    if( DEBUG ) System.out.println( " find loop "+init_horizontal_stroke+"-------------------" );

    while( true )
    {
      // The current position is recorded before the next edge is examined.
      loop.add( new Vertex2D( prev_v ) );
      Vertex2D next_v = stroke.getPoint( prev_index+step );
      // The point after next lets find_intersection judge turns at next_v.
      Vertex2D next_next_v = stroke.getPoint( prev_index+step+step );
      if( DEBUG ) System.out.println( ""+prev_v+"-"+next_v+" "+prev_index+" / "+stroke.number_of_points()+" "+step );
      Intersection intersection = find_intersection( stroke, prev_v, next_v, next_next_v, strokes, stroke.is_terminal(prev_index+step) );
      if( DEBUG && intersection != null )
        System.out.println( "intersection "+prev_index+" / "+stroke.number_of_points()+
                            " -> "+intersection.prev_index +" / "+intersection.stroke.number_of_points()+" "+intersection.step+" "+intersection.vertex );

      if( stroke == init_horizontal_stroke )
      {
        if( intersection == null )
          return null;
        // A ray that hits nothing means no outline to the right, hence null; otherwise warp is
        // applied to the ray's last point with the first hit vertex.
        init_horizontal_stroke.lastPoint().warp( intersection.vertex );
      }
      // Reaching the ray again closes the loop; the first two entries are the ray start v and the
      // first hit vertex, and both are removed.
      if( intersection != null && intersection.stroke == init_horizontal_stroke )
      {
        loop.remove( 0 );
        loop.remove( 0 );
        return loop;
      }
   
      if( intersection == null )
        {
          // No switch: advance one point along the current stroke.
          prev_index += step;
          prev_v = next_v;
          // On an open stroke the walk turns back at either end; with four points and step 1,
          // reaching index 3 sets step to -1 and the walk returns along 3, 2, and so on.
          if( stroke.is_loop() == false && (prev_index==stroke.number_of_points()-1 || prev_index==0) )
            step *= -1;
        }
      else
        {
          // Each stroke is listed once even when the walk enters it several times.
          if( visited_strokes.contains( intersection.stroke ) == false )
            visited_strokes.add( intersection.stroke );
          stroke = intersection.stroke;
          prev_index = intersection.prev_index;
          step = intersection.step;
          prev_v = intersection.vertex;
          next_v = stroke.getPoint( prev_index+step );
          // When the crossing coincides with the next point, advance past it so the next edge does
          // not have zero length.
          if( Vertex2D.touch( intersection.vertex, next_v ) )
            prev_index += step;
        }
         
      // Too many points: give up.
      if( loop.size() == 10000 ){
        // The walk stops after 10000 recorded points.
        System.out.println( "too many points during FloodFill.find_loop_main()" );
        return null;
      }
    }
  }

  ArrayList get_inner_loops( ArrayList loop, ArrayList strokes )
  {
    // Reads visited_strokes from the walk that produced loop, so this must run right after that
    // walk.
    strokes = Util.subtractVector( strokes, visited_strokes ); // It means remaining strokes.
    
    // gather strokes that are enclosed by loop
    strokes = gather_enclosed_strokes( loop, strokes );
    // find shortest path connecting the base loop and all the enclosed strokes,
    // and return a set of inner loops of all the remaining strokes
    
    ArrayList inner_loops = new ArrayList(); 
    // Priority is the negated bridge length, so a shorter bridge gets a larger priority value.
    PriorityQueue bridges = new PriorityQueue( strokes.size()*loop.size() );  
    
    for( int i=0; i<strokes.size(); i++ )
    {
      Chain chain = (Chain)strokes.get(i);
      Bridge bridge = find_bridge( loop, chain );
      bridges.enqueue( bridge, -bridge.length );
      System.out.println( "enqueue "+bridge.target_stroke.number_of_points() );
    }
    // Strokes already taken into a hole; their queued bridges are skipped when dequeued instead of
    // being removed from the queue.
    HashSet deleted_strokes = new HashSet( strokes.size() );
    System.out.println( "hello " );

    while( strokes.size() > 0 )
    {
      Bridge bridge = (Bridge)bridges.dequeue();
      // An empty queue leaves no bridge for the strokes still listed, so the search stops there.
      if( bridge == null ) break;
      System.out.println( "dequeue "+bridge.target_stroke.number_of_points() );
      if( deleted_strokes.contains( bridge.target_stroke ))
        continue;
        
      // Walks from the bridge base toward the target, using the bridge as the starting segment;
      // this resets visited_strokes and buckets.
      ArrayList inner_loop = find_loop_main( strokes, new Stroke( bridge.base, new Vertex2D( bridge.target ) ) );
      if( inner_loop == null ){
        System.out.println( "inner_loop==null" );
        // A failed walk leaves its strokes listed; later bridges or an empty queue end the search.
        continue;
      }
      // The target is prepended; the walk removed its own first two points.
      inner_loop.add( 0, bridge.target ); // add the bridge target point to the inner loop. 
      
      inner_loops.add( inner_loop );
      // Strokes visited by this walk leave the pool and are marked deleted.
      strokes = Util.subtractVector( strokes, visited_strokes );
      deleted_strokes.addAll( visited_strokes );
      
      ArrayList remaining_strokes = new ArrayList();
      Chain inner_stroke = new Stroke( inner_loop );
      System.out.println( ""+inner_stroke );
      // Strokes inside or touching the new hole are dropped, so they never get a hole of their
      // own.
      for( int i=0; i<strokes.size(); i++ )
      {
        Chain stroke = (Chain)strokes.get(i);
        if( stroke.enclosed_by_including_touch( inner_stroke ) ){
          deleted_strokes.add( stroke );  // bridges to these strokes still in the queue are skipped
        }
        else {
          remaining_strokes.add( stroke );
        }
      }
      strokes = remaining_strokes;
      // New bridges run from the new hole to every stroke still left, so later holes may attach to
      // holes as well as to the outline.
      for( int i=0; i<strokes.size(); i++ )
      {
        Chain chain = (Chain)strokes.get(i);
        Bridge new_bridge = find_bridge( inner_loop, chain );
        bridges.enqueue( new_bridge, -new_bridge.length );
        System.out.println( "enqueue "+new_bridge.target_stroke.number_of_points() );
      }
    }
    return inner_loops;
  }
    
  /**
   * Candidate switch point: the point, the stroke to continue on, the index and step to continue
   * with, the distance from the edge start used for ranking and the angle used to break ties.
   */
  class Intersection
  {
    Vertex2D vertex;
    Chain stroke;
    int prev_index, step;
    double distance, angle;
    int type;
    Intersection( Vertex2D _vertex, Chain _stroke, int _prev_index, int _step, double _distance, double _angle )
    {
      vertex = _vertex;
      stroke = _stroke;
      prev_index = _prev_index;
      step = _step;
      distance = _distance;
      angle = _angle;
    }
  }

  /**
   * Sorts by ascending distance; distances within 1e-05 count as equal and then the larger angle
   * comes first.
   */
  class MyComparatorPathLength implements Comparator
  {
    public int compare( Object obj0, Object obj1 )
    {
      if( Math.abs( ((Intersection)obj0).distance - ((Intersection)obj1).distance ) < 1e-05 ){
        if( ((Intersection)obj0).angle < ((Intersection)obj1).angle )
          return 1;
        else if( ((Intersection)obj0).angle > ((Intersection)obj1).angle )
          return -1;
        else
          return 0;
      }
      if( ((Intersection)obj0).distance > ((Intersection)obj1).distance )
        return 1;
      else
        return -1;
    }
  }
  
  /**
   * Collects every way the edge v0→v1 meets another indexed edge, ranks the candidates together
   * with simply continuing to v2, and returns the first one, or null when continuing wins or
   * nothing is met.
   */
  Intersection find_intersection( Chain stroke, Vertex2D v0, Vertex2D v1, Vertex2D v2, ArrayList strokes, boolean is_terminal )
  {
    Edge2D edge = new Edge2D( v0, v1 );
    Edge2D next_edge = v2!=null? new Edge2D( v1, v2 ): null;
    Vector2D vec0 = new Vector2D( v1, v0 );
    new Stroke( v0, v1 ).get_bbox();  
    ArrayList cross_points = new ArrayList(); // Vertex2D, Chain, Edge index, direction
    boolean debug = false;
    
    // Only edges in the buckets covering this edge's central-axis box are tested.
    ArrayList edges = buckets.get_edges_in_buckets( edge.get_bbox_central_axis() );
    for( int i=0; i<edges.size(); i++ )
    {
      EdgeOnChain edgeOnChain = (EdgeOnChain)edges.get(i);
      Chain _stroke = edgeOnChain.chain;
      int k = edgeOnChain.index;
      Edge2D _edge = edgeOnChain.edge2D;
      if( edge.start == _edge.start || edge.start == _edge.end )           continue; // Skip edges sharing a vertex with the current edge.
      if( edge.end == _edge.start || edge.end == _edge.end )               continue; // Skip edges sharing a vertex with the current edge.
    
      Vertex2D cross_point = null;
      boolean forward = true;
      _stroke.is_terminal( k );
      _stroke.is_terminal( k+1 );
      // An edge touching v0 is the one being left, so it is skipped unless the current edge runs
      // along it and v1 is not at either of its ends.
      if( Edge2D.touch( _edge,v0 ))
      {
        if( Edge2D.touch( _edge, v1 ) && Vertex2D.touch(_edge.start, v1)==false && Vertex2D.touch(_edge.end, v1)==false )
        {
          // The current edge lies along _edge: continue on _edge from v1.
          cross_point = new Vertex2D( v1 );
          // The walk keeps the current direction along the shared line.
          if( Vector2D.dot_product( new Vector2D(v0, v1), new Vector2D( _edge.start, _edge.end ) )<0 )
            forward = false;
        }
        else
        {
          continue;
        }
      }
      else if( Vertex2D.touch( v1, _edge.start ) ) // Touch 1 and contain only one point
      {
        // v1 sits on _edge.start; the edge is rejected when its other end touches the current or
        // next edge, since it would only double back along the path.
        if( debug ){ System.out.println( "touch v1, start "+_stroke+" "+k ); }
        if( !Edge2D.touch( edge, _edge.end ) && !Edge2D.touch( next_edge, _edge.end ) )
          cross_point = new Vertex2D(v1);
      }else if( Vertex2D.touch( v1, _edge.end ) ) // Touch 1 and contain only one point
      {
        // Mirror of the start case, entering _edge backwards from its end.
        if( debug ){ System.out.println( "touch v1, end   "+_stroke+" "+k ); }
        if( !Edge2D.touch( edge, _edge.start ) && !Edge2D.touch( next_edge, _edge.start ) )
          { cross_point = new Vertex2D(v1); forward = false; }
      }
      else if( Edge2D.touch( edge, _edge.start ) ){  // start is touched
        // The current edge touches _edge.start past v0 and v1.
        if( debug ){ System.out.println( "touch(edge, _edge.start) "+_stroke+" "+k ); }
        // If _edge.end is within 0.0001 of the current line, the two are collinear and the edge is
        // taken only when it continues beyond v1; otherwise only when it leaves to the right.
        if( edge.distance_as_infinite_line(_edge.end) < 0.0001 ){
          // _edge lies on the line of the current edge; accept only if it goes ahead
          if( Vector2D.dot_product( new Vector2D(v1, _edge.end), new Vector2D(v0,v1) ) > 0 )
            cross_point = new Vertex2D(_edge.start);
        }else{
          if( on_the_right( v0, v1, _edge.end ) )
            cross_point = new Vertex2D(_edge.start);
        }
      }else if( Edge2D.touch( edge, _edge.end ) ) {  // end is touched
        // Mirror case for _edge.end, walking _edge backwards.
        if( debug ){ System.out.println( "touch(edge, _edge.end) "+_stroke+" "+k ); }
        if( edge.distance_as_infinite_line(_edge.start) < 0.0001 ){
          // _edge lies on the line of the current edge; accept only if it goes ahead
          if( Vector2D.dot_product( new Vector2D(v1, _edge.start), new Vector2D(v0,v1) ) > 0 )
            { cross_point = new Vertex2D(_edge.end); forward = false; }
        }else{
          if( on_the_right( v0, v1, _edge.start ) )
            { cross_point = new Vertex2D(_edge.end); forward = false; }
        }
      }else if( Edge2D.touch( _edge, v1 ) ) { // v1 lies in the middle of _edge
        // v1 lies inside _edge without touching either end.
        if( debug ){ System.out.println( "touch(_edge, v1) "+_stroke+" "+k ); }
        // When v2 lies on _edge's line, the edge is skipped if the path turns right at v1;
        // otherwise it is skipped when v0 and v2 are on the same side of _edge and the path turns
        // right.
        if( v2 == null || !(Edge2D.touch_as_infinite_line( _edge, v2 )? on_the_right( v0, v1, v2 ): 
                           (on_the_right( _edge.start, _edge.end, v0 ) == on_the_right( _edge.start, _edge.end, v2 )
                           && (on_the_right( v0, v1, v2 ))))){ // skip _edge when the next edge of the current path turns right
                                                               // without passing through _edge
          cross_point = new Vertex2D(v1);
          // Continue toward whichever end of _edge lies on the right of the current direction.
          if( on_the_right( v0, v1, _edge.end ) ) forward = true;
          else                                    forward = false;
        }else{
          continue;
        }
      }else{
        // A proper crossing in the interior of both edges.
        if( Edge2D.cross( edge, _edge )){
          if( debug ){ System.out.println( "cross(edge, _edge) "+_stroke+" "+k ); }
          cross_point = Edge2D.cross_point( edge, _edge );
          // As before, the walk continues toward the end on the right side.
          if( on_the_right( v0, v1, _edge.end ) ) forward = true;
          else                                    forward = false;
        }
      }
      if( cross_point != null )
      {
        if( debug ){ System.out.println( "cross "+cross_point+" "+_edge.start+" "+_edge.end ); }
        // Forward entry continues from index k with step +1; backward entry starts from k+1 with
        // step -1, so the next point is always the far end of _edge.
        if( forward ){
          int prev_index = k;
          int step = 1;
          Vector2D vec1 = new Vector2D( _edge.start, _edge.end);
          // The angle is measured from v1→v0 to the chosen direction along _edge.
          double angle = Vector2D.get_angle_360( vec0, vec1 );
          cross_points.add( new Intersection( cross_point, _stroke, prev_index,  step, Vertex2D.distance(v0,cross_point), angle ) );
        }
        else
        {
          int prev_index = k+1;
          int step = -1;
          Vector2D vec1 = new Vector2D( _edge.end, _edge.start);
          double angle = Vector2D.get_angle_360( vec0, vec1 );
          cross_points.add( new Intersection( cross_point, _stroke, prev_index, step, Vertex2D.distance(v0,cross_point), angle ) );
        }
      }
    }

    // With no candidates the walk stays on its stroke.
    if( cross_points.size()==0 ) return null;

    // Lastly, add the continuation on the current stroke
    Intersection continue_current_path = null;
    // Continuing has the full edge length as distance, so only hits at v1 can tie with it and the
    // angle decides. At the end of an open stroke v2 is null and there is no such candidate.
    if( v2 != null ){
      double angle = Vector2D.get_angle_360( vec0, new Vector2D(v1,v2));
      continue_current_path = new Intersection( v1,null,0,0,Vertex2D.distance(v0,v1), angle );
      cross_points.add( continue_current_path );
    }
    
    // select the nearest one; ties are broken by the larger angle
    Object[] array = new Object[cross_points.size()];
    for( int i=0; i<cross_points.size(); i++ ) array[i]=cross_points.get(i);
    Arrays.sort( array, new MyComparatorPathLength() ); 
    
    // Continuing is returned as null, which tells find_loop_main to advance on the current stroke.
    if( array[0] == continue_current_path ) return null;
    return (Intersection)array[0];
  }


  
}
