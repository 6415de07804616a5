/*
 * Cuts a stroke polyline against a polygonal area and returns the pieces of the stroke that lie
 * outside it. The stroke is split at its point farthest from the area into two halves that both
 * start from that point, with the backward half reversed. Each half is walked edge by edge,
 * testing only nearby area edges found through the buckets, and each real entry or exit switches
 * between an inside and an outside fragment. Contacts at vertices and along boundary edges are
 * sorted out case by case so that mere touching switches nothing. The outside fragments of both
 * halves are merged.
 */
package board;

import java.util.ArrayList;

public class StrokeCSG extends CSG2{
    /**
    strokeを area から最も遠い点で二つに分け，それぞれを area で区分して
    その結果を統合して返す．
      */
  private ArrayList get_fragments_stroke_main(Stroke curve, Area area, Buckets buckets){
    // An index of -1 gives an empty list, unlike the null returned below when neither half crosses
    // the area.
    int most_distant_i = curve.get_most_distant_point_index(area);
    if(most_distant_i == -1) return new ArrayList();

    Stroke curve_for = null;  // index: most_distant_i ～ 終わりまで．
    Stroke curve_back = null; // most_distant_i ～ 始点（逆順）．
    ArrayList frags_for = null;
    ArrayList frags_back = null;
    // Both halves include the farthest point, so each starts there: with 5 points and
    // most_distant_i = 2 the back half is points 2,1,0 and the forward half 2,3,4. A half of a
    // single point is skipped and its list stays null.
    if(most_distant_i != 0){
      curve_back = get_sub_stroke(curve,0,most_distant_i);
      curve_back.points = Util.reverseVector(curve_back.points);
      frags_back =  _get_fragments_stroke_main(curve_back, area, buckets);
    }
    if(most_distant_i != curve.number_of_points()-1){
      curve_for = get_sub_stroke(curve,most_distant_i,curve.points.size()-1);
      frags_for =_get_fragments_stroke_main(curve_for, area, buckets);
    }

    // frags_back,frags_forを統合して返す．

    if(frags_back == null && frags_for == null) return null;
    // With only one side crossing, the other side crosses nothing, so it is kept whole when the
    // shared farthest point is outside.
    if(frags_back != null && frags_for == null){
      // 最遠点が area の外なら，交差のない側の部分をそのまま加える．
      if(curve_for != null &&
	 !area.enclose(curve.getPoint(most_distant_i))) frags_back.add(curve_for);
      return frags_back;
    }
    if(frags_for != null && frags_back == null){
      // 最遠点が area の外なら，交差のない側の部分をそのまま加える．
      if(curve_back != null &&
	 !area.enclose(curve.getPoint(most_distant_i))) frags_for.add(curve_back);
      return frags_for;
    }

    // Both halves crossed: their outside fragments are concatenated, back half first.
    frags_back.addAll(frags_for);
    return frags_back;
  }
    /**
    strokeの各辺と areaの辺との交点で strokeを区分し，areaの外側の区分を返す．
    交差がなければ null を返す．
    */

  private ArrayList _get_fragments_stroke_main(Stroke stroke, Area area, Buckets buckets){
    int initial_index = 0;
    if(initial_index == -1) return null;

    // length_along_area[i] is the perimeter distance from the area's first vertex to the start of
    // edge i; e.g. edge lengths 3, 4, 5 give {0, 3, 7}.
    double[] length_along_area = new double[area.points.size()];
    double total_length = 0;
    ArrayList area_edges = new ArrayList();
    for(int i=0;i<area.points.size();i++){
      area_edges.add(area.getEdge(i));
      length_along_area[i] = total_length;
      total_length += area.getEdge(i).length();
    }

    ArrayList fragments_inside = new ArrayList();
    ArrayList fragments_outside = new ArrayList();
    // fr is the open fragment; it is filed in the inside or outside list at once, and later points
    // are appended to it in place.
    Fragment fr = new Fragment();
    fr.addPoint(stroke.getPoint(initial_index));
    boolean is_initial_inside;

    boolean fragment_inside;
    boolean all_outside = true;
    if(area.enclose(stroke.getPoint(initial_index))){
      is_initial_inside = true;
      fragment_inside = true;
      fragments_inside.add(fr);
    }else{
      is_initial_inside = false;
      fragment_inside = false;
      fragments_outside.add(fr);
    }
    ArrayList intersections_on_area = new ArrayList();

    final boolean DEBUG=false;
    if(DEBUG) System.out.println("----------------- "+
				 stroke.points.size()+" "+area.points.size());
    if(DEBUG) System.out.println(""+stroke);

    // stroke[initial_index] ~ stroke[initial_index + edge_length)を処理．

    if(DEBUG) System.out.println(""+stroke);  // strokeの表示．

    // getEdge(i-1) and getEdge(i+1) give the neighbouring stroke edges, used to tell a point
    // contact from a crossing at the stroke's own vertices.
    for(int i=initial_index;i<initial_index + stroke.number_of_edges();i++){
      Edge2D stroke_edge = stroke.getEdge(i);
      Edge2D stroke_edge_prev = stroke.getEdge(i-1);
      Edge2D stroke_edge_next = stroke.getEdge(i+1);
      Vertex2D v0 = stroke_edge.start;
      Vertex2D v1 = stroke_edge.end;

      ArrayList intersections_in = new ArrayList();
      ArrayList intersections_out = new ArrayList();

      if(DEBUG) System.out.println(""+i+" "+fragment_inside+" "+stroke.getPoint(i));

      // この辺の近傍にある areaの辺との交点を求める．
      ArrayList area_index_table = buckets.get_edges_in_buckets(stroke_edge.get_bbox_central_axis());
      for(int k=0;k<area_index_table.size();k++){
	EdgeOnChain eoc = (EdgeOnChain)area_index_table.get(k);
	int j = eoc.index;

	Edge2D area_edge = (Edge2D)area_edges.get(j);
	Vertex2D cross = null;
	boolean enter = false;
	Vertex2D u0 = area_edge.start;
	Vertex2D u1 = area_edge.end;

	Edge2D.touch(area_edge, v0);
	Edge2D.touch(area_edge, v1);
	Edge2D.touch(stroke_edge, u0);
	Edge2D.touch(stroke_edge, u1);

	// An area vertex is handled as the end u1 of the edge reaching it, together with the following
	// edge, so one lying on the stroke edge as u0 is skipped here to avoid counting it twice.
	if(Edge2D.touch(stroke_edge, u0)){//u0がstroke_edge上のとき．
	  cross = null;
	}else if(Edge2D.touch(stroke_edge, u1)){
	  // u1 lies on the stroke edge: the area edge after u1 (index wrapped by Util.mod) helps
	  // decide whether the stroke really passes the boundary there.
	  Edge2D next_area_edge = (Edge2D)area_edges.get(Util.mod(j+1,area_edges.size()));
	  // The stroke edge starts at the area vertex: running along either boundary edge changes
	  // nothing; if it also covers the next edge's end, the edge after that decides the side.
	  if(Vertex2D.touch(v0, u1)){
	    if(Edge2D.touch(area_edge,v1)){
	      cross = null;
	      if(DEBUG) System.out.println("stay "+j);
	    }else if(Edge2D.touch(next_area_edge, v1)){
	      cross = null;
	      if(DEBUG) System.out.println("stay "+j);
	    }else if(Edge2D.touch(stroke_edge, next_area_edge.end)){
	      Edge2D third_area_edge = (Edge2D)area_edges.get(Util.mod(j+2,area_edges.size()));
	      boolean v1_is_inside = CSG2.check_v1_is_inside(stroke_edge,
						    next_area_edge, third_area_edge);
	      // A crossing is recorded only when the side reached differs from the current fragment's
	      // side.
	      if(fragment_inside != v1_is_inside){
		cross = new Vertex2D(next_area_edge.end);
		enter = v1_is_inside;
	      }
	      if(DEBUG) System.out.println("leave *"+j);
	    }else if(point_contact(stroke_edge_prev, stroke_edge, area_edge, next_area_edge)){
	      //point_contact
	      cross = null;
	      if(DEBUG) System.out.println("point_contact, pass "+j);
	    }else{
	      // Otherwise the stroke leaves the vertex to one side, and only a move inside records an
	      // entry at v0.
	      boolean v1_is_inside = CSG2.check_v1_is_inside(stroke_edge, area_edge, next_area_edge);
	      if(v1_is_inside){
		cross = new Vertex2D(v0);
		enter = true;
	      }
	      if(DEBUG) System.out.println("leave "+j);
	    }
	  }else if(Vertex2D.touch(v1, u1)){
	    if(Edge2D.touch(area_edge, v0)){
	      cross = null;
	      if(DEBUG) System.out.println("stay "+j);
	    }else if(Edge2D.touch(next_area_edge, v0)){
	      cross = null;
	      if(DEBUG) System.out.println("stay "+j);
	    }else if(point_contact(stroke_edge, stroke_edge_next, area_edge, next_area_edge)){
	      cross = null;
	      if(DEBUG) System.out.println("point_contact, pass "+j);
	    }else{
	      CSG2.check_v1_is_inside(Edge2D.reverse(stroke_edge), area_edge, next_area_edge);
	      if(fragment_inside){
		cross = new Vertex2D(v1);
		enter = false;
	      }
	      if(DEBUG) System.out.println("enter * "+j);
	    }
	  }else if(Edge2D.touch(area_edge, v0) && Edge2D.touch(next_area_edge, v1)){
	    cross = null;
	    if(DEBUG) System.out.println("stay "+j);
	  }else if(Edge2D.touch(area_edge, v1) && Edge2D.touch(next_area_edge, v0)){
	    cross = null;
	    if(DEBUG) System.out.println("stay "+j);
	  }else if(!Edge2D.touch(area_edge, v0) && !Edge2D.touch(next_area_edge, v0)){
	    if(!Edge2D.touch(area_edge, v1) && !Edge2D.touch(next_area_edge, v1)){
	      // u1 sits inside the stroke edge: if the area's neighbouring vertices lie on the same
	      // side of the stroke edge the boundary only touches it, otherwise it crosses at u1.
	      if(CSG2.on_the_same_side(stroke_edge, area_edge.start, next_area_edge.end)){
		cross = null;
		if(DEBUG) System.out.println("stroke0_edge.touch(u1), point_contact, pass "+j);
	      }else{
		cross = new Vertex2D(u1);
		enter = CSG2.check_v1_is_inside(stroke_edge, area_edge, next_area_edge);
		if(DEBUG) System.out.println("stroke0_edge.touch(v1) point_cross "+j);
	      }
	    }else{
	      // v1 is on one of the two boundary edges, so the stroke arrives on the boundary and an
	      // inside fragment exits at u1.
	      if(fragment_inside){
		cross = new Vertex2D(u1);
		enter = false;
	      }
	      if(DEBUG) System.out.println("enter "+j);
	    }
	  }else{
	    // v0 is on one of the two boundary edges: the stroke leaves the boundary at u1 and enters
	    // only if v1 is inside.
	    boolean v1_is_inside = CSG2.check_v1_is_inside(stroke_edge, area_edge, next_area_edge);
	    if(v1_is_inside){
	      cross = new Vertex2D(u1);
	      enter = true;
	    }
	    if(DEBUG) System.out.println("leave "+j);
	  }
	}else if(Edge2D.touch(area_edge, v1) &&
		 Edge2D.touch(area_edge, v0)){
	  cross = null;
	  if(DEBUG) System.out.println("stay "+j);
	}else if(Edge2D.touch(area_edge, v1)){
	  // Only v1 is on the area edge: ending on the boundary counts as an exit for an inside
	  // fragment.
	  if(fragment_inside){
	    cross = new Vertex2D(v1);
	    enter = false;
	  }
	  if(DEBUG) System.out.println("enter "+j);
	}else if(Edge2D.touch(area_edge, v0)){
	  // Only v0 is on the area edge: a negative cross product of the two edge directions means v1
	  // goes inside.
	  boolean v1_is_inside = Vector2D.cross_product(stroke_edge.Vector2D(),area_edge.Vector2D())<0;
	  if(v1_is_inside){
	    cross = new Vertex2D(v0);
	    enter = true;
	  }
	  if(DEBUG) System.out.println("leave "+j);
	}else if(Edge2D.cross(stroke_edge,area_edge)){
	  //交差するとき．
	  cross = Edge2D.cross_point(stroke_edge,area_edge);
	  enter = CSG2.check_v1_is_inside(stroke_edge,area_edge);
	  if(DEBUG) System.out.println("cross "+j);
	}
	if(cross != null){
	  if(enter) intersections_in.add(cross);
	  else intersections_out.add(cross);
	  // Each crossing is also kept with its area edge index and perimeter position; 1.5 along edge
	  // 1 with offsets {0, 3, 7} is at 4.5.
	  intersections_on_area.add(new VertexOnPolygon(cross,j,
					      Vertex2D.distance(area_edge.start, cross) + length_along_area[j]));
	}
      }

      // 交点を辺の始点を基準に並べる．
      intersections_in = Util.sort(intersections_in, new MyComparator(stroke_edge.start));
      intersections_out = Util.sort(intersections_out, new MyComparator(stroke_edge.start));

      ArrayList intersections = null;
      // The kind that leaves the current side is passed to Util.stitchVector first.
      if(fragment_inside)
	intersections =Util.stitchVector(intersections_out, intersections_in);
      else
	intersections = Util.stitchVector(intersections_in, intersections_out);
      // 交点ごとに区分を切り替える．
      for(int j=0;j<intersections.size();j++){
	all_outside = false;
	Vertex2D v = (Vertex2D)intersections.get(j);
	// Each crossing closes the open fragment at v and opens one at the same point on the other
	// side, so neighbouring fragments share end points.
	if(fragment_inside){
	  fr.addPoint(v);
	  fr = new Fragment();
	  fr.addPoint(v);
	  fragments_outside.add(fr);
	  fragment_inside = false;
	}else{
	  fr.addPoint(v);
	  fr = new Fragment();
	  fr.addPoint(v);
	  fragments_inside.add(fr);
	  fragment_inside = true;
	}
      }

      fr.addPoint(stroke_edge.end);
    }

    // No crossing gives null, which the caller reads as an uncrossed half.
    if(all_outside || intersections_on_area.size()==0) return null;
    // A closed stroke ends where it began, so the last fragment and the first, both on the
    // starting side, are one piece: the first's points are appended to the last and the first is
    // dropped.
    if(stroke.is_loop()){
      if(is_initial_inside){
	// ループなら最後の区分と最初の区分をつなぐ．
	Fragment inside_start = (Fragment)fragments_inside.get(0);
	Fragment inside_end = (Fragment)fragments_inside.get(fragments_inside.size()-1);

	Util.appendVector(inside_end.points,inside_start.points);
	fragments_inside.remove(0);
      }
      else{
	Fragment outside_start = (Fragment)fragments_outside.get(0);
	Fragment outside_end = (Fragment)fragments_outside.get(fragments_outside.size()-1);

	Util.appendVector(outside_end.points,outside_start.points);
	fragments_outside.remove(0);
      }
    }
    // Only outside fragments are returned; the inside list serves the loop join.
    return fragments_outside;
  }

  public static ArrayList get_fragments_stroke(Stroke stroke, Area area, Buckets buckets){
    return new StrokeCSG().get_fragments_stroke_main(stroke,area,buckets);
  }

  /**
   * Copies points begin through end inclusive, so end must be a valid index.
   */
  Stroke get_sub_stroke(Stroke origin, int begin, int end){
    ArrayList new_points = new ArrayList();
    for(int i=begin;i<=end;i++){
      new_points.add( origin.getPoint(i));
    }
    return new Stroke(new_points, origin);
  }
}
