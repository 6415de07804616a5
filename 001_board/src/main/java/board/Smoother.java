/*
 * Lets the user reshape a chain by dragging across it. The constructor picks the chain under the
 * mouse and its closest vertex. Each smooth call then walks from the previously closest vertex to
 * the new one. Every vertex passed is pulled toward a spot whose turn angle matches its
 * neighbours' average, and a midpoint is inserted where an edge has grown long. Dragging an open
 * stroke's end near another stroke's end joins the two. Coupling is set up once the chain is
 * picked and updated after each smooth, and the static helpers share the vertex_is_inserted flag.
 */
package board;

import java.util.ArrayList;

import javax.media.opengl.GL;

public class Smoother{
    Chain stroke;
    DrawPanel drawPanel;
    /**
     * Closest vertex index from the previous smooth call, used as the start of the local search.
     */
    int prev_index;
    /**
     * Direction of the last drag step: 1 toward higher indices, -1 toward lower ones.
     */
    int prev_direction = 1;
    /**
     * min_index and max_index hold the span of indices the drag has visited since the chain was
     * picked.
     */
    int min_index;
    int max_index;
    int range;
    Coupling coupling = new Coupling();
    /**
     * Set by insert_vertex and cleared at the start of each smooth, so smooth knows whether any
     * vertex was added during the call.
     */
    static boolean vertex_is_inserted;


    /**
     * Finds where vertex index should go on the perpendicular bisector of its neighbours p and q.
     * It bisects the offset x over [-w, w], w being half the p-q distance, for ten rounds. A
     * candidate whose turn angle exceeds the neighbours' average lowers the upper bound, and
     * otherwise raises the lower one. The first candidate tested is the value derived from v's
     * current position, not the midpoint.
     */
    public static Vertex2D find_target_position(int index, Chain stroke, int range){


	int prev_index = index - 1;
	int next_index = index + 1;


	Vertex2D v = stroke.getPoint(index);
	Vertex2D p = stroke.getPoint(prev_index);
	Vertex2D q = stroke.getPoint(next_index);

	Vector2D p_to_q = new Vector2D(p,q);

	double w = 0.5 * p_to_q.length();

	Vertex2D mid_point = Vertex2D.mid_point(p,q);
	Vector2D normal = Vector2D.rotate90(p_to_q);
	normal = Vector2D.normalize(normal);

	double x;
	double min_x = -w;
	double max_x = w;
	x = Vector2D.cross_product(new Vector2D(mid_point,v),normal);
	
	// bisection along the normal until the angle matches the neighbours' average
	for(int i=0;i<10;i++){
	    Vertex2D new_v = Vertex2D.translate(mid_point,
					      Vector2D.multiply(normal,x));
	    boolean too_large = x_is_too_large(new_v,index,stroke,range);
	    if(too_large)max_x = x;
	    else min_x =x;

	    x = 0.5 * (min_x + max_x);
	}
	return new Vertex2D(Vertex2D.translate(mid_point,
					  Vector2D.multiply(normal,x)));
    }

    /**
     * Averages the outward directions at p and at q, with q's mirrored across the normal. It
     * builds a circle centred where p's perpendicular to that average meets the bisector of p and
     * q, then bisects the offset toward that circle's edge.
     */
    public Vertex2D find_target_position(Vertex2D pp, Vertex2D p, Vertex2D q, Vertex2D qq){

	Vector2D p_to_pp = Vector2D.normalize(new Vector2D(p,pp));
	Vector2D q_to_qq = Vector2D.normalize(new Vector2D(q,qq));
	Vector2D p_to_q = new Vector2D(p,q);

	double w = 0.5 * p_to_q.length();

	Vertex2D mid_point = Vertex2D.mid_point(p,q);

	Vector2D normal = Vector2D.rotate90(p_to_q);
	normal = Vector2D.normalize(normal);

	Vector2D q_to_qq_flip = Vector2D.flip(q_to_qq, normal);
	Vector2D p_to_pp_average = Vector2D.normalize(Vector2D.add(p_to_pp, q_to_qq_flip));
	// Turn the normal so it points away from the averaged outward direction.
	if(Vector2D.dot_product(p_to_pp_average,normal)>0)normal = Vector2D.multiply(normal,-1);
	
	Vector2D p_to_center = Vector2D.rotate90(p_to_pp_average);
	Vertex2D center = Line2D.cross_point(new Line2D(p,p_to_center),
					     new Line2D(mid_point, normal));
	double radius = Vertex2D.distance(center,p);

	double x;
	double min_x = 0;
	double max_x = radius-Vertex2D.distance(center,mid_point);
	for(int i=0;i<10;i++){
	    x = 0.5*(min_x+max_x);
	    boolean too_large = 
		x_is_outside_of_circle(p_to_pp_average, p, q, p_to_q, normal, w, x);
	    if(too_large)max_x = x;
	    else min_x = x;
	}
	// min_x is the last offset that passed the test (or 0), so the returned point never comes from
	// a rejected candidate.
	x = min_x;
	return new Vertex2D(Vertex2D.translate(mid_point,
					   Vector2D.multiply(normal,x)));
    }


    /**
     * v is the dragged end vertex. Every stroke whose first or last point is a different object
     * from v but lies within the sum of both radii is tried, and the first successful connect
     * wins. This includes this stroke's own other end. The caller must have checked that stroke is
     * a Stroke.
     */
    public boolean connect_with_another_stroke(int next_index, Vertex2D p){

	Vertex2D v = (Vertex2D)stroke.points.get(next_index);
	ArrayList strokes = drawPanel.record.getStrokes();

	for(int i=0;i<strokes.size();i++){
	    Stroke stroke2 = (Stroke)strokes.get(i);
	    if(stroke2.firstPoint() != v &&
	       Vertex2D.distance(stroke2.firstPoint(), v) < stroke.radius + stroke2.radius){
		if(this.connect((Stroke)stroke, next_index, stroke2, 0, p))return true;
	    }

	    if(stroke2.lastPoint() != v &&
	       Vertex2D.distance(stroke2.lastPoint(), v) < stroke.radius + stroke2.radius){
		if(this.connect((Stroke)stroke, next_index, stroke2, stroke2.points.size()-1, p))return true;
	    }
	}
	return false;
    }

    Smoother(){}
    /**
     * If no chain is under the mouse, stroke stays null and the other fields keep their defaults.
     */
    public Smoother(Vertex2D p, DrawPanel drawPanel){
	this.drawPanel = drawPanel;
	Vertex2D v = drawPanel.view.mouse_coords_to_world_coords(p);
	stroke = drawPanel.view.pick_chain(v);
	if(stroke == null)return;

	coupling.establish_coupling(stroke, drawPanel.record.getChains());
	prev_index = find_closest_vertex(v,stroke);
	min_index = max_index = prev_index;
    }

    /**
     * Full linear scan. Ties keep the lower index because the test is strict, and an empty chain
     * gives -1.
     */
    public static int find_closest_vertex(Vertex2D v, Chain stroke){
	int closest = -1;
	double min = Double.MAX_VALUE;

	for(int i=0;i<stroke.points.size();i++){
	    Vertex2D u = (Vertex2D)stroke.points.get(i);
	    double d = Vertex2D.distance(u,v);
	    if(d<min){
		min = d;
		closest = i;
	    }
	}
	return closest;
    }

    /**
     * Local descent: it compares index with its two neighbours and recurses toward the closer one
     * until neither is closer. For example, distances 3, 2, 1 at indices 4, 5, 6, starting from 5,
     * move to 6. Missing neighbours on open chains stay at MAX_VALUE, and ties prefer the current
     * index, then the previous one. The result is a local, not global, minimum.
     */
    public int find_closest_vertex(Vertex2D p, Chain stroke, int index){

	double d_current = Double.MAX_VALUE;
	double d_prev = Double.MAX_VALUE;
	double d_next = Double.MAX_VALUE;


	int prev_index = index - 1;
	int next_index = index + 1;

	d_current = Vertex2D.distance(p,stroke.getPoint(index));
	if(stroke.is_loop() || index>0)
	    d_prev = Vertex2D.distance(p,stroke.getPoint(prev_index));
	if(stroke.is_loop() || index<stroke.points.size()-1)
	    d_next = Vertex2D.distance(p,stroke.getPoint(next_index));

	
	if(d_current <= d_prev && d_current <= d_next) return index;
	if(d_prev <= d_current && d_prev <= d_next)
	    return find_closest_vertex(p, stroke, prev_index);
	else
	    return find_closest_vertex(p, stroke, next_index);
    }


    /**
     * Places a candidate at offset x on the normal. It returns true when the -cos of the angle
     * p-v-q is below the -cos of the angle between the averaged direction and p->v.
     */
    public boolean x_is_outside_of_circle(Vector2D p_to_pp_average, 
					  Vertex2D p, Vertex2D q, Vector2D p_to_q, Vector2D normal, double w, double x){  
	Vertex2D v = Vertex2D.translate(Vertex2D.mid_point(p,q),
					Vector2D.multiply(normal,x));

	Vector2D p_to_v = new Vector2D(p,v);
	double angle_at_pp = -Vector2D.cos(p_to_pp_average,p_to_v);

	Vector2D v_to_p = new Vector2D(v,p);
	Vector2D v_to_q = new Vector2D(v,q);

	double angle_at_v = -Vector2D.cos(v_to_p, v_to_q);
	if(angle_at_v < angle_at_pp) return true;
	else return false;
    }

    /**
     * Averages the turn at every index within range of i except i, skipping the endpoints of open
     * chains. With range 2 and i=5 that is indices 3, 4, 6 and 7. If nothing is counted the
     * average is NaN, the comparison fails, and the candidate counts as not too large.
     */
    public static boolean x_is_too_large(Vertex2D v, int i, Chain stroke, int range){

	double angle_at_v = get_angle_at(stroke, i, v);
	double average_angle = 0;
	int count = 0;


	for(int j=i-range;j<=i+range;j++){
	    if(j==i)continue;
	    if(!stroke.is_loop() && (j<1 || j>(stroke.points.size()-2)))continue;
	    average_angle += get_angle_at(stroke, j);
	    count ++;
	}
	average_angle /= count;

	if(angle_at_v > average_angle) return true;
	else return false;
    }

    public static double get_angle_at(Chain stroke, int index){
	return get_angle_at(stroke, index, stroke.getPoint(index));
    }
    /**
     * Returns the sine of the turn from prev->current to current->next, so its sign gives the turn
     * direction. current is passed in so candidate positions can be measured without moving the
     * stored point. Index 0 and the last index wrap to number_of_points()-2 and to 1.
     */
    public static double get_angle_at(Chain stroke, int index, Vertex2D current){
	index = Util.mod(index, stroke.points.size());
	int prev_index = index - 1;
	int next_index = index + 1;
	if(index==0)prev_index = stroke.number_of_points()-2;
	if(index==stroke.number_of_points()-1) next_index = 1;
	Vertex2D prev = (Vertex2D)stroke.points.get(prev_index);
	Vertex2D next = (Vertex2D)(stroke.points.get(next_index));
	return Vector2D.sin(new Vector2D(prev,current),new Vector2D(current,next));
    }

	
    public void smooth(Vertex2D p){

	vertex_is_inserted = false;
	p = drawPanel.view.mouse_coords_to_world_coords(p);
	// Search starts from the last closest vertex, so the drag follows the chain locally.
	int next_index = find_closest_vertex(p, stroke, prev_index);

	// if you pull a vertex at the edge of a stroke, it might connect with another stroke.
	if(stroke instanceof Stroke &&
	   !stroke.is_loop() && 
	   (next_index==0 || next_index==stroke.number_of_points()-1)
	    && this.connect_with_another_stroke(next_index, p))return;

	// nothing to do if the closest vertex has not changed
	if(prev_index == next_index)return;

	min_index = Math.min(min_index, next_index);
	max_index = Math.max(max_index, next_index);
	// The smoothing window is half the visited span, at least 2. For example, a span of 3..13
	// gives 5.
	range = Math.max(2, (max_index - min_index) / 2);

	// The previous vertex is smoothed again only when the drag keeps its direction. Every vertex
	// strictly between the old and new index is smoothed.
	if(next_index > prev_index){
	    if(prev_direction == 1)
		smooth_vertex(prev_index, stroke, range);
	    for(int i=prev_index+1;i<next_index;i++){
		smooth_vertex(i, stroke, range);
	    }
	    prev_direction = 1;

	    // Subdivides edges longer than twice UNIT_LENGTH on screen. After inserting at i+1,
	    // next_index is shifted so it still names the same vertex, and i skips past the new vertex
	    // once it is smoothed.
	    for(int i=prev_index;i<next_index;i++){
		Vertex2D v0 = stroke.getPoint(i);
		Vertex2D v1 = stroke.getPoint(i+1);
		if((Vertex2D.distance(v0,v1))*drawPanel.view.scale>DrawPanel.UNIT_LENGTH*2){
		    insert_vertex(Vertex2D.mid_point(v0,v1),stroke,i+1);
			next_index++;
		    i++;
		    smooth_vertex(i, stroke, range);
		}

	    }

	}else{
	    if(prev_direction == -1)
		smooth_vertex(prev_index, stroke, range);
	    for(int i=prev_index-1;i>next_index;i--){
		smooth_vertex(i, stroke, range);
	    }
	    prev_direction = -1;

	    for(int i=prev_index;i>next_index;i--){
		Vertex2D v0 = stroke.getPoint(i);
		Vertex2D v1 = stroke.getPoint(i-1);
		if((Vertex2D.distance(v0,v1))*drawPanel.view.scale>DrawPanel.UNIT_LENGTH*2){
		    // Inserting at i shifts the old vertex i up by one, leaving lower indices, including
		    // next_index, unchanged.
		    insert_vertex(Vertex2D.mid_point(v0,v1),stroke,i);
		    smooth_vertex(i, stroke, range);
		}
	    }
	}

	prev_index = next_index;
	// Inserted vertices make an Area's stored triangles stale, so they are discarded.
	if(vertex_is_inserted && stroke instanceof Area) 
	    ((Area)stroke).triangles = null;
	stroke.request_bbox_update();
	coupling.update_coupling();

    }

    /**
     * An index equal to the size appends. Any other index goes through the chain's adjust_index
     * before insertion.
     */
    public static void insert_vertex(Vertex2D v, Chain stroke, int index){
	vertex_is_inserted = true;

	if(index == stroke.points.size()){
	    stroke.points.add(v);
	}else{
	    index = stroke.adjust_index(index);
	    stroke.points.add(index, v);
	}
    }

    /**
     * Draws nothing, and returns at once when no chain was picked.
     */
    public void display(GL gl){
	if(stroke == null)return;
    }


    /**
     * Endpoints of open chains never move, and loop indices are wrapped first.
     */
    public static void smooth_vertex(int i, Chain stroke, int range){

	if(!stroke.is_loop() && (i<1 || i>(stroke.points.size()-2)))return;
	i = Util.mod(i, stroke.points.size());

	Vertex2D target = find_target_position(i, stroke, range);
	Vertex2D v = (Vertex2D)stroke.points.get(i);
	// limit the movement of a single step
	if(Vertex2D.distance(target, v)>2.0){
	    Vector2D vec = Vector2D.normalize(new Vector2D(v,target));
	    target = Vertex2D.translate(v, Vector2D.multiply(vec,2.0));
	}
	// warp moves the existing vertex object, so holders of that vertex see the new position.
	v.warp(target);
    }

    /**
     * Joins only once the cursor p is closer to stroke1's nearest vertex than to the dragged end.
     */
    public boolean connect(Stroke stroke0, int index0, Stroke stroke1, int index1, Vertex2D p){
	int closest_index = find_closest_vertex(p, stroke1, index1);
	if(Vertex2D.distance(p,(Vertex2D)stroke0.points.get(index0)) <=
	   Vertex2D.distance(p,(Vertex2D)stroke1.points.get(closest_index)))return false;
	System.out.println("connect ! ");
	// Same stroke means its ends met: it becomes a loop, and the end at index1 is dropped if it
	// coincides with the dragged end.
	if(stroke0 == stroke1){
	    stroke1.is_loop = true;

	    Vertex2D v0 = (Vertex2D)stroke0.points.get(index0);
	    Vertex2D v1 = (Vertex2D)stroke0.points.get(index1);
	    if(Vertex2D.distance(v0,v1)<0.00001)stroke0.removePointAt(index1);
	    return true;
	}

	// Orders stroke0 so the dragged end comes last and stroke1 so the touched end comes first,
	// then concatenates them into stroke0.
	ArrayList new_points0;
	if(index0 == 0)
	    new_points0 = Util.reverseVector(stroke0.points);
	else
	    new_points0 = Util.duplicateVector(stroke0.points);

	ArrayList new_points1;
	if(index1 == 0)
	    new_points1 = Util.duplicateVector(stroke1.points);
	else
	    new_points1 = Util.reverseVector(stroke1.points);


	ArrayList new_points = Util.connectVector(new_points0, new_points1);

	stroke0.points = new_points;
	drawPanel.record.removeVisual(stroke1);
	// Coupling is rebuilt for the joined stroke, and the drag state restarts from the vertex now
	// closest to p.
	coupling.establish_coupling(stroke, drawPanel.record.getAreas());

	prev_index = find_closest_vertex(p,stroke);
	min_index = max_index = prev_index;

	return true;
    }
}
