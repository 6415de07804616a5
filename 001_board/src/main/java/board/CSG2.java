/*
 * Computes the union, intersection and subtraction of two polygons, each held as an Area point
 * list. get_fragments walks area0's edges from a chosen start vertex and finds where they cross or
 * touch area1's edges. It cuts both boundaries at those points into fragments lying inside or
 * outside the other polygon. The crossing points are shared Vertex2D objects, so fragments can
 * later be joined by reference. get_loops chains fragments end to start into closed loops: outside
 * fragments for union, inside for intersection, and area0's outside with area1's reversed inside
 * for subtraction. Holes are joined to an outer loop by a bridge, and self-touching results are
 * split apart.
 */
package board;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * The only instance state is the pair of touch indices below. get_fragments sets them and
 * union_main reads them, so each static entry point makes a new instance per operation.
 */
public class CSG2{

  /**
   * Index on area0 of a vertex found lying on an area1 vertex during get_fragments, or -1 when
   * none was found. get_fragments resets it at the start of each call, and union_main passes it
   * with touch_index1 to touch_union.
   */
  int touch_index0=-1;
  /**
   * Matching area1 index, set together with touch_index0 to the area1 edge's end index j+1. It is
   * never reset, so it is meaningful only while touch_index0 is not -1.
   */
  int touch_index1=-1;

  /**
   * Decides whether area0 only touches area1's corner at the shared vertex, where area0_edge meets
   * next_area0_edge and area1_edge meets next_area1_edge, instead of passing through it.
   * get_fragments treats true as a pass and records no crossing.
   */
  public boolean point_contact(Edge2D area0_edge,
                               Edge2D next_area0_edge, 
                               Edge2D area1_edge, 
                               Edge2D next_area1_edge)
  {
    if (next_area0_edge == null || area0_edge == null) return true;

    Vertex2D v = area0_edge.end;
    Vertex2D prev_v = area0_edge.start;
    Vertex2D next_v = next_area0_edge.end;

    Vertex2D prev_u = area1_edge.start;
    Vertex2D next_u = next_area1_edge.end;

    // If a neighbouring area0 vertex lies on one of area1's two corner edges, the boundaries
    // overlap along an edge, which is not a point contact.
    if (Edge2D.touch(area1_edge,prev_v)||
        Edge2D.touch(area1_edge,next_v)||
        Edge2D.touch(next_area1_edge,prev_v)||
        Edge2D.touch(next_area1_edge,next_v))
      return false;

    // Both area0 edges leaving the shared vertex go through the same corner test: the next edge
    // going forward and the current edge reversed. Equal answers mean both lie on one side of
    // area1, so area0 touches the corner and turns back without crossing.
    boolean b0=check_v1_is_inside(next_area0_edge,area1_edge,next_area1_edge);
    boolean b1=check_v1_is_inside(Edge2D.reverse(area0_edge),area1_edge,next_area1_edge);

    if (b0==b1) 
      return true;
    return false;
  }

  /**
   * Finds the recorded crossing whose vertex is this very object, comparing by reference and not
   * by position. This works because each crossing's Vertex2D is shared by the area0 fragments and
   * its VertexOnPolygon. Prints an error and returns null when nothing matches.
   */
  static VertexOnPolygon get_intersection(Vertex2D v,ArrayList intersections_on_area1){
    for (int j=0;j<intersections_on_area1.size();j++){
      VertexOnPolygon intersection=(VertexOnPolygon)intersections_on_area1.get(j);
      if (v == intersection.v) 
        return intersection;
    }
    System.out.println("error in CSG");
    return null;
  }

  /**
   * Side test for an area0 edge against area1 edge j from the edge list. When the area0 edge
   * starts on edge j's start or end vertex, the corner test is used instead, built from edge j and
   * its neighbour; Util.mod wraps j-1 and j+1 around the list. Otherwise the sign of the cross
   * product of the two edge vectors decides.
   */
  static boolean check_v1_is_inside(Edge2D area0_edge,ArrayList area1_edges,int j) {
    Edge2D area1_edge=(Edge2D)area1_edges.get(j);
    if (Vertex2D.touch(area0_edge.start,area1_edge.start)){
      Edge2D area1_edge_prev=(Edge2D)area1_edges.get(Util.mod(j-1,area1_edges.size()));
      return check_v1_is_inside(area0_edge,area1_edge_prev,area1_edge);
    }else if (Vertex2D.touch(area0_edge.start,area1_edge.end)){
      Edge2D area1_edge_next=(Edge2D)area1_edges.get(Util.mod(j+1,area1_edges.size()));
      return check_v1_is_inside(area0_edge,area1_edge,area1_edge_next);
    }
    if (Vector2D.cross_product(area0_edge.Vector2D(),area1_edge.Vector2D())>0)
      return true;
    return false;
  }
    

  /**
   * Returns a list of Areas, possibly empty, or null; the cases are laid out in subtract_main.
   */
  public static ArrayList subtract(Area area0,Area area1) {
    return (new CSG2()).subtract_main(area0,area1);
  }

  /**
   * Collects points from index0 up to but not including index1. split_sub passes an index1 that
   * can exceed the point count and leaves those indices to getPoint.
   */
  ArrayList get_partial_points(Area area,int index0,int index1){
    ArrayList points=new ArrayList();
    for (int i=index0;i<index1;i++) 
      points.add(area.getPoint(i));
    return points;
  }

  /**
   * Returns one Area covering both inputs, or null when no single boundary is found.
   */
  public Area union_main(Area area0,Area area1){
    ArrayList[] fragments=get_fragments(area0,area1);
    // No crossing was found, so the result depends on containment. It is area1 if area1 holds
    // area0's chosen point, area0 if the reverse holds, and touch_union if get_fragments recorded
    // a shared vertex; otherwise it is null.
    if (fragments==null){
      int index0=area0.get_most_distant_point_index(area1);
      // When neither area yields a distant-point index, area1 is returned as it stands. When only
      // area1 yields one, merge_into splices area0's boundary into area1.
      if (index0 == -1){
        int index1=area1.get_most_distant_point_index(area0);
        if (index1 == -1){
          // area0.equal(area1)
          return area1;         // just return, whatever is fine
        }else{
          return merge_into(area0,area1);
        }
      }
      if (area1.enclose(area0.getPoint(index0))) return area1;
      int index1=area1.get_most_distant_point_index(area0);
      if (index1 == -1) {
        return null;
      }
      if (area0.enclose(area1.getPoint(index1))) return area0;
      if (touch_index0!=-1) return touch_union(area0,area1,touch_index0,touch_index1);
      return null;
    }
    ArrayList fragments0_inside=fragments[0];
    ArrayList fragments0_outside=fragments[1];
    ArrayList fragments1_inside=fragments[2];
    ArrayList fragments1_outside=fragments[3];

    // Joining area0's outside fragments with area1's outside fragments leaves the boundary of the
    // combined shape. This can be several loops when the union encloses holes.
    ArrayList loops=get_loops(fragments0_outside,fragments1_outside);
    loops=convert_vectors_to_areas(loops);
    
    // The loop with the most points is taken as the outer boundary and all others as holes; a loop
    // whose points are null is never picked by the count. For loops of 12, 4 and 4 points, index 0
    // becomes the outer loop and the other two are bridged into it.
    int max_index=0;
    int max=Integer.MIN_VALUE;
    for (int i=0;i<loops.size();i++){
      Area loop=(Area)loops.get(i);
      if (loop.points!=null){
        int count=loop.points.size();
        if (count>max) {
          max=count;
          max_index=i;
        }
      }
    }
    Area outer_loop=(Area)loops.get(max_index);
    loops.remove(max_index);
    ArrayList inner_loops=loops;
    // The holes are stitched into the outer loop by bridges, so the union comes back as one Area
    // coloured like area0.
    Area area=new Area(add_inner_loops(outer_loop,inner_loops).points,area0.color);
    area.duplicate_points();
    return area;
  }

  /**
   * Returns a list of Areas common to both inputs. It returns null when neither input contains the
   * other and their boundaries do not cross.
   */
  public ArrayList intersection_main(Area area0,Area area1){
    ArrayList[] fragments=get_fragments(area0,area1);
    ArrayList areas=new ArrayList();
    if (fragments==null){
      if (area1.enclose(area0.get_most_distant_point(area1)))
        {
          areas.add(area0);
          return areas;
        }
      if (area0.enclose(area1.get_most_distant_point(area0)))
        {
          areas.add(area1);
          return areas;
        }
      return null;
    }
    ArrayList fragments0_inside=fragments[0];
    ArrayList fragments0_outside=fragments[1];
    ArrayList fragments1_inside=fragments[2];
    ArrayList fragments1_outside=fragments[3];

    // Chaining the inside fragments of both boundaries traces each region that lies in both
    // polygons, and each loop becomes its own Area.
    ArrayList loops=get_loops(fragments0_inside,fragments1_inside);

    for (int i=0;i<loops.size();i++){
      ArrayList loop=(ArrayList)loops.get(i);
      Area area=new Area(loop,area0.color);
      area.duplicate_points();
      areas.add(area);
    }
    return areas;
  }

  /**
   * Computes both the intersection and area0 minus area1 from a single get_fragments call and
   * returns them as a two-element array, intersections first. It returns null when the inputs
   * neither cross nor contain each other.
   */
  public ArrayList[] intersection_and_subtraction_main(Area area0,Area area1)
  {
    ArrayList[] fragments=get_fragments(area0,area1);
    ArrayList intersections=new ArrayList();
    ArrayList subtractions=new ArrayList();
    ArrayList[] intersections_and_subtractions={intersections,subtractions};

    if (fragments==null){
      if (area1.enclose(area0.get_most_distant_point(area1))) {
        intersections.add(area0.duplicate());
        subtractions.clear();
        return intersections_and_subtractions;
      }
      // area1 lies wholly inside area0. The intersection is a copy of area1. The subtraction is
      // area0 with a reversed area1 joined in as a hole through a bridge, then split at any
      // self-touching vertices.
      if (area0.enclose(area1.get_most_distant_point(area0))) {
                        // create a hole in area0
        intersections.add(area1.duplicate());
        Area inner_loop=new Area(Util.reverseVector(area1.points),null);
        Area new_area=new Area(add_inner_loops(
                                               area0.duplicate(),
                                               inner_loop).points,
                               area0.color);
        new_area.duplicate_points();
        subtractions.addAll(split(new_area));
        return intersections_and_subtractions;
      }
      return null;
    }

    ArrayList fragments0_inside=fragments[0];
    ArrayList fragments0_outside=fragments[1];
    ArrayList fragments1_inside=fragments[2];
    ArrayList fragments1_outside=fragments[3];

    // get_loops removes fragments from the lists it receives, so here it gets a copy of the area1
    // list, and the original stays available for the subtraction pass below.
    ArrayList intersection_loops=get_loops(fragments0_inside,
                                           Util.duplicateVector(fragments1_inside));
    
    for (int i=0;i<intersection_loops.size();i++){
      ArrayList loop=(ArrayList)intersection_loops.get(i);
      Area area=new Area(loop,area0.color);
      area.duplicate_points();
      intersections.add(area);
    }

    // The reversal must come after the intersection loops are built, because those need area1's
    // inside fragments in their own direction. For subtraction, the reversed fragments must begin
    // at the point object that ends an area0 outside fragment, since get_next_fragment matches on
    // that shared endpoint.
    inverse_fragments(fragments1_inside);

    ArrayList subtraction_loops=get_loops(fragments0_outside,fragments1_inside);
    
    for (int i=0;i<subtraction_loops.size();i++){
      ArrayList loop=(ArrayList)subtraction_loops.get(i);
      Area area=new Area(loop,area0.color);
      if (area.points==null)  { // degenerate area
        System.out.println("degenerate area (CSG2.intersection_and_subtract_main())");
      }else{
        area.duplicate_points();
        subtractions.add(area);
      }
    }

    return intersections_and_subtractions;
  }

  /**
   * Removes and returns the first fragment, so the list must not be empty.
   */
  Fragment get_a_fragment(ArrayList fragments){
    Fragment fragment=(Fragment)fragments.get(0);
    fragments.remove(0);
    return fragment;
  }
  
  /**
   * True when v0 and v1 lie strictly on the same side of the line through area_edge, that is, when
   * both cross products with the edge vector share a sign. If either point lies on the line, a
   * product is zero and the result is false.
   */
  static boolean on_the_same_side(Edge2D area_edge, Vertex2D v0,Vertex2D v1)
  {
    Vector2D base=new Vector2D(area_edge.start,area_edge.end);
    Vector2D vec0=new Vector2D(area_edge.start,v0);
    Vector2D vec1=new Vector2D(area_edge.start,v1);
    if (Vector2D.cross_product(base,vec0)*Vector2D.cross_product(base,vec1)>0) return true;
    return false;
  }

  /**
   * Picks the bridge with the smallest distance over all inner loops, keeping the earlier loop on
   * a tie. Returns null for an empty list; add_inner_loops calls it only while loops remain.
   */
  public Bridge find_shortest_bridge(Area area0,ArrayList inner_loops){
    Bridge shortest_bridge=null;
    for (int i=0;i<inner_loops.size();i++){
      Area area1=(Area)inner_loops.get(i);
      Bridge bridge=find_shortest_bridge(area0,area1);
      if (shortest_bridge==null){
        shortest_bridge=bridge;
      }else{
        if (bridge.distance<shortest_bridge.distance) {
          shortest_bridge=bridge;
        }
      }
    }
    return shortest_bridge;
  }

  /**
   * Tries every pair of points, one from each area, which takes n times m steps. The starting
   * bridge has indices 0 and 0 with distance Double.MAX_VALUE, so it is returned unchanged when
   * every pair is rejected. A later pair at an equal distance wins: if pairs (1,2) and (3,0) are
   * both at distance 5, the bridge ends as (3,0).
   */
  public Bridge find_shortest_bridge(Area area0,Area area1) {
    Bridge bridge=new Bridge(area0,area1,0,0,Double.MAX_VALUE);
    for (int i=0;i<area0.points.size();i++){
      for (int j=0;j<area1.points.size();j++){
        double d=Vertex2D.distance(area0.getPoint(i),
                                   area1.getPoint(j));
        // Only a pair at the same or shorter distance can replace the current bridge. An unusable
        // pair is skipped and the scan goes on to the next point of area1.
        if (d>bridge.distance) continue;
        if (Vertex2D.touch(area0.getPoint(i+1),area1.getPoint(j+1))) continue;
        if (Vertex2D.touch(area0.getPoint(i-1),area1.getPoint(j-1))) continue;
        // Rejects the pair when area1's point before j falls within the angle that is_outside
        // measures at area0's point i, between the directions to i's previous and next points.
        if (is_outside(area0.getPoint(i-1),
                       area0.getPoint(i),
                       area0.getPoint(i+1),
                       area1.getPoint(j-1))) continue;

        bridge=new Bridge(area0,area1,i,j,d);
      }
    }
    return bridge;
  }

  /**
   * Finds and removes the fragment whose first point is the same object as prev_fragment's last
   * point. Identity is compared, not position, so fragments join only at the vertex objects the
   * fragment builders share between them. If nothing matches, it prints the connector and every
   * candidate's first point and returns null.
   */
  Fragment get_next_fragment(Fragment prev_fragment,ArrayList fragments){
    Vertex2D connector=prev_fragment.lastPoint();
    for (int i=0;i<fragments.size();i++){
      Fragment fragment=(Fragment)fragments.get(i);
      if (connector==fragment.firstPoint()) {
        fragments.remove(i);
        return fragment;
      }
    }
    System.out.println("error in get_next_fragment (CSG2)");
    System.out.println("connector "+connector);
    for (int i=0;i<fragments.size();i++){
      Fragment fragment=(Fragment)fragments.get(i);
      System.out.print(fragment.firstPoint());
    }
    System.out.println();
    return null;
  }

  /**
   * Splits a self-touching area and drops any piece whose compute_area is 1 or less, such as a
   * sliver of area 0.5. The returned list can be empty.
   */
  ArrayList split(Area area){
    ArrayList areas = split_main(area);
    ArrayList meaningful_areas=new ArrayList();
    for (int i=0;i<areas.size();i++){
      area=(Area)areas.get(i);
      if (area.compute_area()>1){
        meaningful_areas.add(area);
      }else{
        System.out.println("remove degenerated area in CSG2.split()");
      }
    }
    return meaningful_areas;
  }

  /**
   * Corner test at the vertex where prev ends and next starts. Angles are measured with
   * get_angle_360 from base, the direction pointing back along prev. The result is true when
   * area_edge's angle is larger than next's angle in that sweep.
   */
  static boolean check_v1_is_inside(Edge2D area_edge,Edge2D prev,Edge2D next)
  {
    Vector2D base=new Vector2D(prev.end,prev.start);

    double angle0=Vector2D.get_angle_360(base,area_edge.Vector2D());
    double angle1=Vector2D.get_angle_360(base,next.Vector2D());

    if (angle0>angle1)
      return true;
    else
      return false;
  }
    
  /**
   * Side test for a proper crossing: true when the cross product of the area0 edge with the area1
   * edge is negative. get_fragments reads true as area0 entering area1 at that crossing.
   */
  static boolean check_v1_is_inside(Edge2D area_edge,Edge2D area1_edge)
  {
    if (Vector2D.cross_product(area_edge.Vector2D(),area1_edge.Vector2D())<0) return true;
    return false;
  }

  /**
   * Wraps each point list as an Area with no colour; union_main later gives area0's colour only to
   * the final merged Area.
   */
  public ArrayList convert_vectors_to_areas(ArrayList loops)
  {
    ArrayList areas=new ArrayList();
    for (int i=0;i<loops.size();i++){
      ArrayList loop=(ArrayList)loops.get(i);
      areas.add(new Area(loop,null));
    }
    return areas;
  }

  /**
   * Builds closed loops by alternating between the lists: a fragment from fragments0, then the
   * fragments1 fragment that starts where it ends, and so on, until a fragments1 fragment ends at
   * the loop's start vertex. fragments0 is fully consumed, while fragments1 may keep fragments no
   * loop reached. A loop closes only after a fragments1 fragment, so each loop uses at least one
   * fragment from each list.
   */
  private ArrayList get_loops(ArrayList fragments0,
                              ArrayList fragments1)
  {
    ArrayList loops=new ArrayList();

    while(fragments0.size()>0){
      Fragment fragment0=get_a_fragment(fragments0);
      Vertex2D start_vertex=fragment0.firstPoint();
      ArrayList loop=new ArrayList();
      // extend_loop leaves off each fragment's last point, because that point starts the next
      // fragment. For fragments A,B and then B,C,A, the loop holds A,B,C.
      extend_loop(loop,fragment0);
      while(true){
        Fragment fragment1=get_next_fragment(fragment0,fragments1);
        extend_loop(loop,fragment1);
        if (start_vertex==fragment1.lastPoint()) {
          loops.add(loop);
          break;
        }

        fragment0=get_next_fragment(fragment1,fragments0);
        extend_loop(loop,fragment0);
      } 
    }
    return loops;
  }

  /**
   * Sorts the crossings with VertexOnPolygon's comparator, then counts entries from the front
   * until one has an edge index of index1 or more.
   */
  static int count_number_of_intersections(ArrayList intersections_on_area1,int index1)
  {
    int count=0;
    intersections_on_area1=Util.sort(intersections_on_area1,new VertexOnPolygon());  //sort
    for (int i=0;i<intersections_on_area1.size();i++) {
      VertexOnPolygon v=(VertexOnPolygon)intersections_on_area1.get(i);
      if (v.index>=index1){
          return count;
      }
      count++;
    }
    return count;
  }
  
  /**
   * When prev lies on the segment from next to center, or next lies on the segment from prev to
   * center, the corner at center is degenerate. The test then moves the corner to prev or to next,
   * using prevprev or nextnext as the far neighbour.
   */
  boolean on_the_right(Vertex2D prevprev,Vertex2D prev, Vertex2D center, Vertex2D next, Vertex2D nextnext,Vertex2D v){
    if (Edge2D.touch(new Edge2D(next,center),prev)) return on_the_right(prevprev,prev,next,v);
    if (Edge2D.touch(new Edge2D(prev,center),next))  return on_the_right(prev,next,nextnext,v);
    return on_the_right(prev,center,next,v);
  }
  

  /**
   * True when v's direction from center comes before next's direction in the get_angle_360 sweep
   * that starts at the direction to prev.
   */
  boolean on_the_right(Vertex2D prev, Vertex2D center, Vertex2D next, Vertex2D v){
    Vector2D prev_vec=new Vector2D(center,prev);
    Vector2D next_vec=new Vector2D(center,next);
    Vector2D vec=new Vector2D(center,v);
    double prev_to_next=Vector2D.get_angle_360(prev_vec,next_vec);
    double prev_to_vec=Vector2D.get_angle_360(prev_vec,vec);

    if (prev_to_next>prev_to_vec) return true;
    return false;
  }
  

  /**
   * Tries to cut the area at vertices i and j, which touch. The loop first widens the pair outward
   * while the points just outside them coincide, so a shared run of vertices is cut at its ends.
   * The cut is made only if u1, the point after i, lies within the corner formed by prev_u0, u0
   * and next_v2. Otherwise null is returned and split_main keeps searching.
   */
  ArrayList split_sub(Area area,int i, int j){
    while(area.getPoint(i-1).same_position(area.getPoint(j+1))){
      i--;
      j++;
    }
    Vertex2D u0=area.getPoint(i);
    Vertex2D u1=area.getPoint(i+1);
    Vertex2D prev_u0=area.getPoint(i-1);
    Vertex2D next_v2=area.getPoint(j+1);
    Vertex2D prev_prev_u0=area.getPoint(i-2);
    Vertex2D next_next_v2=area.getPoint(j+2);

    if (on_the_right(prev_prev_u0,
                     prev_u0,
                     u0,
                     next_v2,
                     next_next_v2,
                     u1)){
      // The two pieces hold points i to j-1 and points j up to i plus the point count. With 20
      // points, i=2 and j=10 give indices 2..9 and 10..21. Each piece is split again recursively,
      // and a piece whose Area has null points is dropped.
      Area area0=new Area(get_partial_points(area,i,j),area.color);
      Area area1=new Area(get_partial_points(area,j,i+area.number_of_points()),area.color);

      if (area0.points==null && area1.points==null){
        return new ArrayList();
      }else if (area0.points==null){
        return split(area1);
      }else if (area1.points==null) {
        return split(area0);
      }else  return Util.connectVector(split(area0),split(area1));
    }

    return null;
  }

  public ArrayList subtract_main(Area area0,Area area1){
    ArrayList[] fragments=get_fragments(area0,area1);
    // Without crossings: if neither area yields a distant-point index, nothing remains. If area0
    // contains area1, area1 is reversed and bridged in as a hole. If area1 contains area0's chosen
    // point, nothing remains.
    if (fragments==null){
      int index0=area0.get_most_distant_point_index(area1);
      if (index0 == -1){
        int index1=area1.get_most_distant_point_index(area0);
        if (index1==-1){
          return new ArrayList(); // area0.equal(area1)
        }else{  // area1>area0
          if (area0.enclose(area1.getPoint(index1))) {
                        // create a hole in area0
            Area inner_loop=new Area(Util.reverseVector(area1.points),null);
            Area new_area=new Area(add_inner_loops(
                                                   area0.duplicate(),
                                                   inner_loop).points,
                                   area0.color);
            new_area.duplicate_points();
            return split(new_area);
          }
          return null;
        }
      }
      if (area1.enclose(area0.getPoint(index0))) return new ArrayList();

      int index1=area1.get_most_distant_point_index(area0);   
      if (index1!=-1){
        if (area0.enclose(area1.getPoint(index1))) {
          Area inner_loop=new Area(Util.reverseVector(area1.points),null);
          Area new_area=new Area(add_inner_loops(area0.duplicate(),inner_loop).points,
                                 area0.color);
          new_area.duplicate_points();
          return split(new_area);
        }
        return null;
      }

      // Remaining case: area0 yields an index and area1 does not. It is handled only when the
      // area0 vertices closest to area1's first two points are consecutive in area0's order. With
      // 8 points, indices 7 and 0 give Util.mod(-7,8)=1 and pass, while 3 and 2 give 7 and return
      // null. The fragments then come from matching shared vertices instead of crossings.
      int area0_index_for_v0=area0.find_closest_point_index(area1.getPoint(0));
      int area0_index_for_v1=area0.find_closest_point_index(area1.getPoint(1));
      if (Util.mod(area0_index_for_v1-area0_index_for_v0,area0.number_of_points())!=1) 
        return null;
      fragments=get_fragments_area1_is_part_of_area0(area0,area1,index0);
    }
    ArrayList fragments0_inside=fragments[0];
    ArrayList fragments0_outside=fragments[1];
    ArrayList fragments1_inside=fragments[2];
    ArrayList fragments1_outside=fragments[3];
    ArrayList loops;

    // Reversing area1's inside fragments lets get_loops chain them after area0's outside
    // fragments, tracing the boundary of what remains of area0.
    inverse_fragments(fragments1_inside);
    loops=get_loops(fragments0_outside,fragments1_inside);

    ArrayList areas=new ArrayList();
    for (int i=0;i<loops.size();i++){
      ArrayList loop=(ArrayList)loops.get(i);
      Area area=(new Area(loop,area0.color));
      // Each loop is split at self-touching vertices, so one loop can yield several Areas.
      if (area.points==null || area.points.size()==0) // degenerate area
        System.out.println("degenerate area (CSG2.subtract_main())");
      else {
        areas.addAll(split(area));
      }
    }
    return areas;
  }

  /**
   * Builds the four fragment lists by matching vertices instead of crossing edges. Every vertex of
   * both areas has its position written into its index field, which changes the Vertex2D objects
   * themselves. area0 is then walked vertex by vertex, and each vertex is looked up among area1's
   * vertices through VertexBuckets. This divides area0's boundary into runs shared with area1,
   * which count as inside, and runs away from it, which count as outside.
   */
  public ArrayList[] get_fragments_area1_is_part_of_area0(Area area0,Area area1,int index0)
  {
    for (int i=0;i<area1.number_of_points();i++) 
      area1.getPoint(i).index=i;
    for (int i=0;i<area0.number_of_points();i++) 
      area0.getPoint(i).index=i;

    Vertex2D[] v0_to_u0=new Vertex2D[area0.number_of_points()];
    VertexBuckets vertexBuckets=new VertexBuckets(area1.points);
    ArrayList fragments0_inside=new ArrayList();
    ArrayList fragments0_outside=new ArrayList();
    Fragment new_fragment=new Fragment();
    new_fragment.addPoint(area0.getPoint(-1));

    // The walk starts from the vertex before index 0 (getPoint(-1)) so that the first step
    // compares it with point 0, and the fragment opens there too.
    Vertex2D v0=area0.getPoint(-1);
    Vertex2D u0=find_corresponding_vertex(vertexBuckets,v0);
    boolean first_point_is_enclosed;
    
    if (u0==null) {
      fragments0_outside.add(new_fragment);
      first_point_is_enclosed=false;
    }else{
      fragments0_inside.add(new_fragment);
      first_point_is_enclosed=true;
    }
    v0_to_u0[v0.index]=u0;

    boolean DEBUG=false;
    for (int i=0;i<area0.number_of_points();i++){
      Vertex2D v1=area0.getPoint(i);
      Vertex2D u1=find_corresponding_vertex(vertexBuckets,v1);
      v0_to_u0[v1.index]=u1;

      // Going from unmatched to matched closes the outside fragment at v1 and opens an inside
      // fragment there. Going from matched to unmatched opens an outside fragment from v0 to v1,
      // and the inside fragment stays ending at v0.
      if (u0==null && u1==null){ // away
        new_fragment.addPoint(v1);
        if (DEBUG) System.out.println("away   "+v1);
      }else if (u0!=null & u1!=null) { //intact
        new_fragment.addPoint(v1);
        if (DEBUG) System.out.println("intact "+v1);
      }else if (u0==null && u1!=null ) {// merge
        new_fragment.addPoint(v1);
        if (DEBUG) System.out.println("merge "+v1);
        new_fragment=new Fragment();
        new_fragment.addPoint(v1);
        fragments0_inside.add(new_fragment); 
      }else{ //leave
        if (DEBUG) System.out.println("leave "+v1);
        new_fragment=new Fragment();
        new_fragment.addPoint(v0);
        new_fragment.addPoint(v1);
        fragments0_outside.add(new_fragment);
      }
      v0=v1;
      u0=u1;
    }

    // The fragment opened at the start vertex and the last fragment of the same list are one run,
    // cut in two where the walk began. So the first fragment's points are appended to the last
    // fragment and the first is removed.
    if (first_point_is_enclosed){
      Fragment first_fragment=(Fragment)fragments0_inside.get(0);
      Fragment last_fragment=(Fragment)fragments0_inside.get(fragments0_inside.size()-1);
      Util.appendVector(last_fragment.points,first_fragment.points);
      fragments0_inside.remove(0);
    }else {
      Fragment first_fragment=(Fragment)fragments0_outside.get(0);
      Fragment last_fragment=(Fragment)fragments0_outside.get(fragments0_outside.size()-1);
      Util.appendVector(last_fragment.points,first_fragment.points);
      fragments0_outside.remove(0);
    }

    // area1's outside fragments are copies of area0's inside runs and hold the same vertex
    // objects.
    ArrayList fragments1_inside=new ArrayList();
    ArrayList fragments1_outside=new ArrayList();
    for (int i=0;i<fragments0_inside.size();i++){
      Fragment fragment0=(Fragment)fragments0_inside.get(i);

      Fragment fragment1=new Fragment();
      for (int j=0;j<fragment0.points.size();j++){
        v0=fragment0.getPoint(j);
        fragment1.addPoint(v0);
      } 
      fragments1_outside.add(fragment1);
    }

    // Each area1 inside fragment is a two-point segment from the first point of the next outside
    // fragment back to the last point of this one, wrapping to the first fragment at the end. Once
    // subtract_main reverses it, it runs from this fragment's end to the next one's start, so
    // get_loops joins outside fragments i and i+1 with a straight edge.
    for (int i=0;i<fragments0_outside.size();i++){
      Fragment fragment0_outside_prev=(Fragment)fragments0_outside.get(i);
      Fragment fragment0_outside_next=
        (Fragment)fragments0_outside.get(
                                         Util.mod(i+1,fragments0_outside.size()));
           
      Fragment fragment1_inside=new Fragment();
      fragment1_inside.addPoint(fragment0_outside_next.firstPoint());
      fragment1_inside.addPoint(fragment0_outside_prev.lastPoint());
      fragments1_inside.add(fragment1_inside);
    }
    ArrayList fragments[]={fragments0_inside,fragments0_outside,fragments1_inside,fragments1_outside};
    return fragments;
  }

  /**
   * True when p's direction from v1 comes before v2's direction in the get_angle_360 sweep that
   * starts at v1's direction to v0.
   */
  static boolean is_outside(Vertex2D v0,Vertex2D v1,Vertex2D v2,Vertex2D p){
    Vector2D vec10=new Vector2D(v1,v0);
    Vector2D vec12=new Vector2D(v1,v2);
    Vector2D vec1p=new Vector2D(v1,p);

    double angle02=Vector2D.get_angle_360(vec10,vec12);
    double angle0p=Vector2D.get_angle_360(vec10,vec1p);
    if (angle0p < angle02)
      return true;
    else
      return false;
  }

  /**
   * Searches for two touching vertices that are at least 5 positions apart in both directions
   * around the ring; j runs from i+5 to below the smaller of n and n+i-5. With 12 points, i=0
   * tries j=5 and 6, and i=3 tries 8 and 9. The first pair split_sub accepts returns its recursive
   * result; if none is accepted, the area comes back alone in a one-element list.
   */
  ArrayList split_main(Area area){
    for (int i=0;i<area.number_of_points();i++){
      Vertex2D u1=area.getPoint(i);
    for (int j=i+5;j<Math.min(area.number_of_points(),area.number_of_points()+i-5);j++){
        Vertex2D v1=area.getPoint(j);
        if (Vertex2D.touch(u1,v1))  {
          ArrayList result=split_sub(area,i,j);
          if (result!=null) {
            System.out.println("split");
            return result;
          }
        }
      }
    }
    ArrayList areas=new ArrayList();
    areas.add(area);
    return areas;
  }

  /**
   * Replaces each fragment's point list with its reversal, so the change shows in every list that
   * holds these fragment objects.
   */
  public void inverse_fragments(ArrayList fragments){
    for (int i=0;i<fragments.size();i++){
      Fragment fragment=(Fragment)fragments.get(i);
      fragment.points=Util.reverseVector(fragment.points);
    }
  }

  public Area add_inner_loops(Area outer_loop,Area inner_loop) {
    ArrayList inner_loops=new ArrayList();
    inner_loops.add(inner_loop);
    return add_inner_loops(outer_loop,inner_loops);
  }

  /**
   * Repeatedly takes the inner loop closest to the growing outer loop, splices it in at its bridge
   * and removes it from inner_loops, which ends up empty. The outer loop's point list is replaced,
   * which is why callers pass area0.duplicate(). For outer O0..O3, inner I0..I2 and a bridge from
   * 1 to 2, the result is O0,O1,I2,I0,I1,I2',O1',O2,O3, where the primed points are new Vertex2D
   * objects at the same positions.
   */
  public Area add_inner_loops(Area outer_loop,ArrayList inner_loops){
    while (inner_loops.size()>0){
      Bridge bridge=find_shortest_bridge(outer_loop,inner_loops);
      Area inner_loop=bridge.area1;
      inner_loops.remove(inner_loop);
      // An empty inner loop is dropped once removed, and no points are added for it.
      if (inner_loop.points.size()==0) continue;
      ArrayList points=new ArrayList();
      for (int i=0;i<outer_loop.points.size();i++){
        points.add(outer_loop.points.get(i));
        if (i==bridge.index0) {
          int j=bridge.index1;
          do{
            points.add(inner_loop.points.get(j));
            j++;
            if (j==inner_loop.points.size()) j=0;
          }while (j !=bridge.index1);
          points.add(new Vertex2D((Vertex2D)inner_loop.points.get(bridge.index1)));
          points.add(new Vertex2D((Vertex2D)outer_loop.points.get(bridge.index0)));
          
        }
      }
      outer_loop.points=points;
      
    }
    return outer_loop;
  }

  void extend_loop(ArrayList new_points,Fragment fragment){
    for (int i=0;i<fragment.number_of_points()-1;i++)
      new_points.add(fragment.getPoint(i));
  }

  /**
   * Cuts both boundaries where they cross and returns fragments in the order area0 inside, area0
   * outside, area1 inside, area1 outside, each relative to the other area. Returns null when no
   * crossing is found. The walk over area0 starts at index0, and area1's enclosure of that point
   * sets the starting side; an index0 of -1 gives null at once.
   */
  public ArrayList[] get_fragments(Area area0,Area area1){

    touch_index0=-1;
    int index0=area0.get_most_distant_point_index(area1);
    if (index0 == -1) return null;
    int index1=area1.get_most_distant_point_index(area0);
    
    // total_length_along_area1[i] is area1's boundary length before edge i, so a crossing's path
    // length is this value plus its distance from the edge start. With edge lengths 3, 4 and 5 the
    // array is 0, 3, 7, and a crossing 1 unit into edge 2 has path length 8.
    double total_length_along_area1[]=new double[area1.points.size()];
    double sum=0;
    ArrayList area1_edges=new ArrayList();
    for (int i=0;i<area1.points.size();i++){
      area1_edges.add(area1.getEdge(i)); 
      total_length_along_area1[i]=sum;
      sum+=area1.getEdge(i).length();
    }
    
    // Only the area1 edges whose buckets meet the central-axis box of the current area0 edge are
    // tested against it.
    Buckets buckets=Buckets.create_buckets_central_axis_only(area1);
    ArrayList fragments0_inside=new ArrayList();
    ArrayList fragments0_outside=new ArrayList();
    Fragment new_fragment=new Fragment();
    
    new_fragment.addPoint(area0.getPoint(index0));
    boolean is_inside;
    boolean first_point_is_enclosed;
    boolean no_intersection=true;
    if (area1.enclose(area0.getPoint(index0))) {
      is_inside=true;first_point_is_enclosed=true;
      fragments0_inside.add(new_fragment);
    }else {
      is_inside=false;first_point_is_enclosed=false;
      fragments0_outside.add(new_fragment);
    }
    
    ArrayList intersections_on_area1=new ArrayList();
    boolean DEBUG=false;
    if (DEBUG) System.out.println("----------------- "+area0.points.size()+" "+area1.points.size());
    if (DEBUG) System.out.println(""+area0);
    if (DEBUG) System.out.println(""+area1);
    // i covers n edges starting at index0, so the walk ends back at its start vertex; getEdge
    // receives indices up to index0+n.
    for (int i=index0;i<index0+area0.points.size();i++){
      Edge2D area0_edge=area0.getEdge(i);
      Edge2D prev_area0_edge=area0.getEdge(i-1);
      Edge2D next_area0_edge=area0.getEdge(i+1);

      Vertex2D v0=area0_edge.start;
      Vertex2D v1=area0_edge.end;
      ArrayList intersections_enter=new ArrayList();
      ArrayList intersections_exit=new ArrayList();
      
      if (DEBUG) System.out.println(""+i+" "+is_inside+" "+area0.getPoint(i));
      // stayed marks an area0 edge that runs along area1. leaved marks a crossing recorded at a
      // vertex where the side changed.
      boolean leaved=false;
      boolean stayed=false;
      Vertex2D leaved_cross_point=null;
      VertexOnPolygon leaved_cross_point_on_area1=null;
      ArrayList edges=buckets.get_edges_in_buckets(area0_edge.get_bbox_central_axis());

      for (int k=0;k<edges.size();k++){
        EdgeOnChain edgeOnChain=(EdgeOnChain)edges.get(k);
        int j=edgeOnChain.index;
        Edge2D area1_edge=(Edge2D)area1_edges.get(j);

        Vertex2D cross_point=null;
        boolean enter=false;
        
        Vertex2D u0=area1_edge.start;
        Vertex2D u1=area1_edge.end;
        
        Edge2D.touch(area1_edge,v0);
        Edge2D.touch(area1_edge,v1); 
        Edge2D.touch(area0_edge,u0);
        Edge2D.touch(area0_edge,u1); 

        // A touch at u0 is left to the area1 edge that ends at that vertex, where the vertex is
        // u1.
        if (Edge2D.touch(area0_edge,u0)){  
          continue;
        }else if (Edge2D.touch(area0_edge,u1)){
          Edge2D next_area1_edge=(Edge2D)area1_edges.get(Util.mod(j+1,area1_edges.size()));
          // area0_edge starts on area1's corner u1. The indices are recorded for touch_union, and
          // then the code decides whether the boundaries overlap (stay), only touch (pass) or
          // change side at this vertex.
          if (Vertex2D.touch(v0,u1)) {  
            touch_index0=i; touch_index1=j+1;
            if (Edge2D.touch(area1_edge,v1)) {
              stayed=true;
              if (DEBUG) System.out.println("stay "+j);
            }else if (Edge2D.touch(next_area1_edge,v1)){
              stayed=true;
              if (DEBUG) System.out.println("stay "+j);
            }else if (Edge2D.touch(area0_edge,next_area1_edge.end)){
              // area0_edge also passes through the next area1 vertex, so the side test moves to
              // the corner at next_area1_edge's end, and any crossing is placed there.
              Edge2D next_next_area1_edge=(Edge2D)area1_edges.get(Util.mod(j+2,area1_edges.size()));
              
              if (Edge2D.touch(next_next_area1_edge,v1)) {
                stayed=true;
                if (DEBUG) System.out.println("stay "+j);
              }else{
                boolean v1_is_inside=check_v1_is_inside(area0_edge,next_area1_edge,next_next_area1_edge);
                if (is_inside!=v1_is_inside){
                  leaved=true;
                  cross_point=new Vertex2D(next_area1_edge.end); enter=v1_is_inside;
                }else{
                                        if (DEBUG) System.out.println("leave without crosspoint 0");
                }
                if (DEBUG) System.out.println("leave *"+j);
              }
            }else  if (point_contact(prev_area0_edge,area0_edge,
                                     area1_edge,next_area1_edge))
              {
                if (DEBUG) System.out.println("point_contact, pass "+j);
              }else{
              // The corner test tells which side of area1 v1 lies on; if that differs from the
              // current side, a crossing is recorded at v0, the vertex where the change happens.
              boolean v1_is_inside=check_v1_is_inside(area0_edge,area1_edge,next_area1_edge);
              if (is_inside!=v1_is_inside){
                leaved=true;
                cross_point=new Vertex2D(v0); enter=v1_is_inside;
              }else{
                if (DEBUG) System.out.println("leave without crosspoint 1");
              }
              if (DEBUG) System.out.println("leave "+j);
            }
          }else if (Vertex2D.touch(v1,u1)) {
            // area0_edge ends on u1, and only overlap is recorded here. Any side change is found
            // when the following area0 edge, which starts on this vertex, takes the branch above.
            touch_index0=i+1; touch_index1=j+1;
            if (Edge2D.touch(area1_edge,v0))  {
              stayed=true;
              if (DEBUG) System.out.println("stay "+j);
            }else if (Edge2D.touch(next_area1_edge,v0)) {
              stayed=true;
              if (DEBUG) System.out.println("stay "+j);
            }else if (point_contact(area0_edge,next_area0_edge,
                                    area1_edge,next_area1_edge))
              {
                if (DEBUG) System.out.println("point_contact, pass "+j);
              }else if (DEBUG) System.out.println("enter * "+j);
          }else if (Edge2D.touch(area1_edge,v0) && 
                    Edge2D.touch(next_area1_edge,v1)) {
            stayed=true;
            if (DEBUG) System.out.println("stay "+j);
          }else if (Edge2D.touch(area1_edge,v1) && 
                    Edge2D.touch(next_area1_edge,v0)) {
            stayed=true;
            if (DEBUG) System.out.println("stay "+j);
          }else if (!Edge2D.touch(area1_edge,v0) &&
                    !Edge2D.touch(next_area1_edge,v0)&&
                    !Edge2D.touch(area1_edge,v1) &&
                    !Edge2D.touch(next_area1_edge,v1)) {
            // area1's corner touches the inside of area0_edge. If u0 and next_area1_edge's end lie
            // on the same side of the edge, area1 only touches it; otherwise area1 passes through
            // it at u1.
            if (on_the_same_side(area0_edge,area1_edge.start, next_area1_edge.end)) {
              if (DEBUG) System.out.println("area0_edge.touch(u1), point_contact, pass "+j);
            }else {
              cross_point=new Vertex2D(u1);  
              enter=check_v1_is_inside(area0_edge,area1_edge,next_area1_edge);
              if (DEBUG)  System.out.println("area0_edge.touch(v1) point_cross "+j);
            }
          }else if (!Edge2D.touch(area1_edge,v0) && 
                    !Edge2D.touch(next_area1_edge,v0)){ // touches at v1 only
            // Nothing is recorded here; the next area0 edge starts on area1 at this vertex and
            // handles it.
            if (DEBUG) System.out.println("enter "+j);
          }else {
            // v0 lies on one of the corner edges, so the corner test decides whether the edge
            // changes side, and any crossing is placed at u1.
            boolean v1_is_inside=check_v1_is_inside(area0_edge,area1_edge,next_area1_edge);
            if (is_inside!=v1_is_inside){
              leaved=true;
              cross_point=new Vertex2D(u1);  enter=v1_is_inside;
            }else{
                                if (DEBUG) System.out.println("leave without crosspoint 2");
            }
            if (DEBUG) System.out.println("leave "+j);
          }
        }else if (Edge2D.touch(area1_edge,v1) && Edge2D.touch(area1_edge,v0)){
          // Neither area1 vertex is touched and both ends of area0_edge lie on the area1 edge, so
          // the edges overlap.
          stayed=true;
          if (DEBUG) System.out.println("stay "+j);
        }else if (Edge2D.touch(area1_edge,v1)){ //enter
          // Only v1 lies on the area1 edge; the next area0 edge starts there and decides.
          if (DEBUG) System.out.println("enter "+j);
        }else if (Edge2D.touch(area1_edge,v0)){
          // Only v0 lies on the area1 edge. The sign of the cross product gives v1's side, and a
          // change records a crossing at v0.
          boolean v1_is_inside=Vector2D.cross_product(area0_edge.Vector2D(),area1_edge.Vector2D())<0;
          if (is_inside!=v1_is_inside){
            leaved=true;
            cross_point=new Vertex2D(v0); enter=v1_is_inside;
          }else{
                        if (DEBUG) System.out.println("leave without crosspoint 3");
          }
          if (DEBUG) System.out.println("leave "+j);
        } else if (Edge2D.cross(area0_edge,area1_edge)) {
          // A proper crossing is computed exactly and classified by the two-edge side test.
          cross_point=Edge2D.cross_point(area0_edge,area1_edge);
          enter=check_v1_is_inside(area0_edge,area1_edge);
          if (DEBUG) System.out.println("cross "+j);
        } 
        // Each crossing is a new Vertex2D. It goes into this edge's enter or exit list and,
        // wrapped with its area1 edge index j and its path length, into intersections_on_area1.
        // The same object later ends fragments of both areas, which lets get_loops join them by
        // reference.
        if (cross_point!=null) {
          if (enter){
            intersections_enter.add(cross_point);
          }else {
            intersections_exit.add(cross_point); //exit
          }

          VertexOnPolygon cross_point_on_area1=new VertexOnPolygon(cross_point,
                                                                   j,
                                                                   Vertex2D.distance(area1_edge.start,cross_point)+
                                                                   total_length_along_area1[j]);
          intersections_on_area1.add(cross_point_on_area1);
                
          if (leaved) {
            leaved_cross_point=cross_point;
            leaved_cross_point_on_area1=cross_point_on_area1;
          }
        }
      }

      // An edge that both runs along area1 and recorded a side change keeps its side, so that
      // crossing is taken out of all three lists.
      if (leaved && stayed) {
        if (DEBUG) System.out.println("cancel leave");
        intersections_enter.remove(leaved_cross_point);
        intersections_exit.remove(leaved_cross_point);
        intersections_on_area1.remove(leaved_cross_point_on_area1);
      }

      // The enter and exit crossings are each sorted by distance from the edge start.
      // Util.stitchVector then combines them, exits first while the walk is inside and enters
      // first while it is outside.
      intersections_enter=Util.sort(intersections_enter,
                                    new MyComparator(area0_edge.start)); //sort
      intersections_exit=Util.sort(intersections_exit,
                                   new MyComparator(area0_edge.start)); //sort
      ArrayList intersections;
      if (is_inside) 
        intersections=Util.stitchVector(intersections_exit,intersections_enter);
      else 
        intersections=Util.stitchVector(intersections_enter,intersections_exit);
      for (int j=0;j<intersections.size();j++){
        no_intersection=false;
        Vertex2D v=(Vertex2D)intersections.get(j);
        // Going out, the inside fragment is closed at v. If the fragment is nearly zero length and
        // both its ends sit at the same path length on area1, fragment_is_degenerate discards it
        // with its crossings, and the walk goes on with the last outside fragment instead of
        // opening a new one.
        if (is_inside) {
          new_fragment.addPoint(v);
          if (fragment_is_degenerate(new_fragment,
                                     intersections_on_area1)) {
            fragments0_inside.remove(new_fragment);System.out.println("remove inside");
            new_fragment=(Fragment)fragments0_outside.get(fragments0_outside.size()-1);
          }else{
            new_fragment=new Fragment(); // leave;
            new_fragment.addPoint(v);
            fragments0_outside.add(new_fragment);
          }
          is_inside=false;
        }
        else {
          // Going in, the outside fragment is closed at v and an inside fragment opens there.
          new_fragment.addPoint(v);
          new_fragment=new Fragment(); // enter
          new_fragment.addPoint(v);
          fragments0_inside.add(new_fragment);
          is_inside=true;
        }
      }
      // Each edge end joins whichever fragment is open, after any crossings on that edge.
      new_fragment.addPoint(area0_edge.end);
    }
    if (no_intersection || intersections_on_area1.size()==0) 
      return null;

    // Because the walk ends at its start vertex, the first and last fragments of the same list are
    // one piece and are merged the same way as in get_fragments_area1_is_part_of_area0.
    if (first_point_is_enclosed){
      Fragment first_fragment=(Fragment)fragments0_inside.get(0);
      Fragment last_fragment=(Fragment)fragments0_inside.get(fragments0_inside.size()-1);
      Util.appendVector(last_fragment.points,first_fragment.points);
      fragments0_inside.remove(0);
    }else {
      Fragment first_fragment=(Fragment)fragments0_outside.get(0);
      Fragment last_fragment=(Fragment)fragments0_outside.get(fragments0_outside.size()-1);
      Util.appendVector(last_fragment.points,first_fragment.points);
      fragments0_outside.remove(0);
    }

    // Finds whether area1's vertex 0 lies inside area0; this sets the inside or outside state for
    // the area1 fragments cut below.
    is_inside=true;
    // Without an area1 index, the direction of area1's first edge against area0 decides. If the
    // area0 vertices closest to area1's points 0 and 1 are consecutive going forward, such as 5
    // and 6, or 9 and 0 with 10 points, the state is false; consecutive going backward gives true;
    // otherwise points 1 and 2 are tried. The result is inverted when area0's start vertex is
    // inside area1. With index1 set to 0, the parity count below is 0.
    if (index1==-1) {
      is_inside=true;
      index1=0;
      int k0=area0.find_closest_point_index(area1.getPoint(0));
      int k1=area0.find_closest_point_index(area1.getPoint(1)); 
      System.out.println(": "+k0+" "+k1);
      if (k1==k0+1 || (k1==k0+1-area0.points.size())) is_inside=false;
      else if (k1==k0-1 || (k1==k0-1+area0.points.size())) is_inside=true;
      else{
        k0=area0.find_closest_point_index(area1.getPoint(1));
        k1=area0.find_closest_point_index(area1.getPoint(2)); 
        if (k1==k0+1 || (k1==k0+1-area0.points.size())) is_inside=false;
        else if (k1==k0-1 || (k1==k0-1+area0.points.size())) is_inside=true;
        else{
          System.out.println("exception in CSG2.get_fragments()");
        }
      }
      if (first_point_is_enclosed)is_inside=!is_inside;
    }else{
      is_inside=area0.enclose(area1.getPoint(index1));
    }
    // Crossings on edges before index1 lie between area1's vertex 0 and vertex index1, so an odd
    // count flips the state to describe vertex 0. If vertex 4 is inside area0 and edges 1, 2 and 3
    // each hold a crossing, three flips leave vertex 0 outside.
    int n=count_number_of_intersections(intersections_on_area1,index1);
    if (Util.mod(n,2)==1) is_inside=!is_inside;

    ArrayList entry_points_on_area1=new ArrayList();
    ArrayList exit_points_on_area1=new ArrayList();

    // Each area0 outside fragment starts where area0 leaves area1 and ends where it re-enters, so
    // its end points give the exit and entry crossings on area1. get_intersection finds them by
    // reference.
    for (int i=0;i<fragments0_outside.size();i++){
      Fragment fragment=(Fragment)fragments0_outside.get(i);
      VertexOnPolygon v0=get_intersection(fragment.firstPoint(),intersections_on_area1);
      if (v0 != null) exit_points_on_area1.add(v0);
      VertexOnPolygon v1=get_intersection(fragment.lastPoint(),intersections_on_area1);
      if (v1 != null) entry_points_on_area1.add(v1);
    }
    // Both lists are sorted with VertexOnPolygon's comparator and interleaved pair by pair: entry
    // first when area1's vertex 0 is inside area0, exit first otherwise. Pair i takes index i from
    // both lists.
    entry_points_on_area1=Util.sort(entry_points_on_area1,new VertexOnPolygon());  
    exit_points_on_area1=Util.sort(exit_points_on_area1,new VertexOnPolygon());  
    intersections_on_area1=new ArrayList();
    for (int i=0;i<entry_points_on_area1.size();i++){
      if (is_inside){ //enter*
        intersections_on_area1.add(entry_points_on_area1.get(i));
        intersections_on_area1.add(exit_points_on_area1.get(i));
      }else{       // leave*
        intersections_on_area1.add(exit_points_on_area1.get(i));
        intersections_on_area1.add(entry_points_on_area1.get(i));
      }
    }

    if (intersections_on_area1.size()==0) {
      System.out.println("failed while stitching intersections_on_area1, CSG2");
      return null;
    }

    ArrayList fragments1_inside=new ArrayList();
    ArrayList fragments1_outside=new ArrayList();
    boolean entry_is_first=is_inside;

    // Consecutive crossings bound an area1 fragment: the crossing point, area1's vertices from
    // prev.index+1 through next.index, then the next crossing point. A crossing on edge 2 followed
    // by one on edge 5 gives cross, 3, 4, 5, cross. The state flips before each fragment is filed,
    // so the first fragment goes to the side opposite vertex 0.
    for (int i=0;i< intersections_on_area1.size()-1;i++){
      VertexOnPolygon prev=(VertexOnPolygon)intersections_on_area1.get(i);
      VertexOnPolygon next=(VertexOnPolygon)intersections_on_area1.get(i+1);
      Fragment fragment=new Fragment();
      fragment.addPoint(prev.v);
					
      for (int index=prev.index+1;index<=next.index;)
        fragment.addPoint(area1.getPoint(index++));
					
      fragment.addPoint(next.v);

      is_inside=!is_inside;

      if (is_inside) 
        fragments1_inside.add(fragment);
      else
        fragments1_outside.add(fragment);
    }
    // The closing fragment runs from the last crossing through the rest of area1 and round to the
    // first crossing, passing vertex 0, so it is filed on vertex 0's side. With 8 points, a last
    // crossing on edge 6 and a first on edge 1 give cross, 7, 0, 1, cross.
    VertexOnPolygon first=
      (VertexOnPolygon)intersections_on_area1.get(0);
    VertexOnPolygon last=
      (VertexOnPolygon)intersections_on_area1.get(intersections_on_area1.size()-1);

    Fragment fragment=new Fragment();
    fragment.addPoint(last.v);
    int index=last.index+1;
    while (index<area1.points.size()){
      fragment.addPoint(area1.getPoint(index++));
    }
    index=0;
    while (index<=first.index){
      fragment.addPoint(area1.getPoint(index++));
    }
    fragment.addPoint(first.v);
      
    if (entry_is_first) 
      fragments1_inside.add(fragment);
    else 
      fragments1_outside.add(fragment);

    if (DEBUG){
      System.out.println("fragments");
      show_fragments("fragments0_inside  ",fragments0_inside);
      show_fragments("fragments0_outside ",fragments0_outside);
      show_fragments("fragments1_inside ",fragments1_inside);
      show_fragments("fragments1_outside ",fragments1_outside);
      System.out.println();
    }
    ArrayList fragments[]={fragments0_inside,fragments0_outside,fragments1_inside,fragments1_outside};
    return fragments;
  }

  public static Area union(Area area0,Area area1) {
    return (new CSG2()).union_main(area0,area1);
  }

  public static ArrayList intersection(Area area0,Area area1)
  {
    return (new CSG2()).intersection_main(area0,area1);
  }
  
  public static ArrayList[] intersection_and_subtraction(Area area0,Area area1)
  {
    return (new CSG2()).intersection_and_subtraction_main(area0,area1);
  }

  /**
   * Orders vertices by distance from base, nearest first; equal distances compare as equal.
   */
  class MyComparator implements Comparator{
    Vertex2D base; 
    MyComparator(Vertex2D _base){base=_base; }
    public int compare(Object obj0,Object obj1){
      double d0=Vertex2D.distance(base,(Vertex2D)obj0);
      double d1=Vertex2D.distance(base,(Vertex2D)obj1);
      if (d0<d1) return -1;
      else if (d0==d1) return 0;
      else return 1;
    }          
  }

  /**
   * A run of boundary points whose first and last points are the joints that get_loops matches by
   * reference.
   */
  class Fragment extends Chain {
    boolean visited=false;
		    
  }

  /**
   * Prints only the number of fragments and the point count of each one.
   */
  public void _show_fragments(String string,ArrayList fragments)
  {
    System.out.print(string+" "+fragments.size()+ " : ");
    for (int i=0;i<fragments.size();i++){
      Fragment fragment=(Fragment)fragments.get(i);
      System.out.print(" "+fragment.number_of_points());
    }
    System.out.println();
  }

  /**
   * Prints each fragment's points on one line, with coordinates cast to int; get_fragments calls
   * it when its DEBUG flag is set.
   */
  public void show_fragments(String string,ArrayList fragments)
  {
    System.out.println(string);
    for (int i=0;i<fragments.size();i++){
      Fragment fragment=(Fragment)fragments.get(i);
      for (int j=0;j<fragment.points.size();j++){
        Vertex2D v=fragment.getPoint(j);
        System.out.print(" ("+(int)v.x+","+(int)v.y+")");
      }
      System.out.println();
    }
  }

  /**
   * Links point index0 of area0 to point index1 of area1 and holds their distance; add_inner_loops
   * splices area1 into area0 at these two points.
   */
  class Bridge {
    double distance;
    Area area0,area1;
    int index0,index1;
  
    Bridge(Area _area0,Area _area1,int _index0,int _index1,double _distance)    
    {
      area0=_area0;
      area1=_area1;
      index0=_index0;
      index1=_index1;
      distance=_distance;
    }
  }


  /**
   * Splices area0 into area1. The result is area1's points 0 through the one closest to area0's
   * first point, then area0's points except its first and last, then area1's points from the one
   * closest to area0's last point to the end. With area1 of 10 points, first=3, last=6 and area0
   * of 5 points, the result is area1 0..3, area0 1..3, area1 6..9.
   */
  Area merge_into(Area area0,Area area1){
    int first=area1.find_closest_point_index(area0.firstPoint());
    int last=area1.find_closest_point_index(area0.lastPoint());
    ArrayList points=new ArrayList();
    for (int i=0;i<=first;i++) points.add(area1.getPoint(i));
    for (int i=1;i<area0.points.size()-1;i++) points.add(area0.getPoint(i));
    for (int i=last;i<area1.points.size();i++) points.add(area1.getPoint(i));
    return new Area(points,area1.color);
  }

  /**
   * A fragment is degenerate when it is at most 0.00001 long and its two end crossings are within
   * 0.00001 of each other along area1. In that case both crossings are also removed from
   * intersections_on_area1, so the later area1 pass never cuts there.
   */
  public boolean fragment_is_degenerate(Fragment new_fragment,
                                        ArrayList intersections_on_area1){
    if (new_fragment.length()>0.00001) return false;
    Vertex2D p0=new_fragment.firstPoint();
    Vertex2D p1=new_fragment.lastPoint();
    VertexOnPolygon q0=get_intersection(p0,intersections_on_area1);
    VertexOnPolygon q1=get_intersection(p1,intersections_on_area1);
    if (Math.abs(q0.path_length-q1.path_length)<0.00001){
      intersections_on_area1.remove(q0);
      intersections_on_area1.remove(q1);
      return true;
    }
    return false;
  }

  /**
   * Returns the area1 vertex in v's bucket that touches v, or null when none does.
   */
  Vertex2D find_corresponding_vertex(VertexBuckets bucket,Vertex2D v){
    ArrayList vs=bucket.get_vertices_in_bucket(v);
    for (int i=0;i<vs.size();i++){
      Vertex2D u=(Vertex2D)vs.get(i);
      if (Vertex2D.touch(v,u)) return u;
    }
    return null;
  }

  /**
   * Joins two areas that meet at shared vertices without crossing. The indices first move
   * backwards on area0 and forwards on area1 while the neighbouring points keep touching. Then
   * area0's next point must touch area1's previous point, or null is returned. The result takes
   * n-1 of area0's points from index0+1 and then m-1 of area1's points from index1+1, so with 6
   * points and index0=2, area0 contributes indices 3 to 7.
   */
  public Area touch_union(Area area0,Area area1,int index0,int index1){
    System.out.println("touch union");
    while(Vertex2D.touch(area0.getPoint(index0-1),area1.getPoint(index1+1))){
      index0--; index1++;
    }
    if (!Vertex2D.touch(area0.getPoint(index0+1),area1.getPoint(index1-1)))
      return null;
    ArrayList points=new ArrayList();
    for (int i=index0+1;i<area0.number_of_points()+index0;i++){
      points.add(area0.getPoint(i));
    }
    for (int i=index1+1;i<area1.number_of_points()+index1;i++){
      points.add(area1.getPoint(i));
    }
    return new Area(points,area0.color);
  }
}
