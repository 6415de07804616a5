/*
 * Represents a selected piece of a stroke, bounded by two positions on the stroke it came from,
 * and keeps that parent stroke in the drawing record consistent as the piece is moved, scaled or
 * deleted. The mouse-point constructor finds where other strokes cross the parent, sorts those
 * crossings by distance along it, and takes the interval around the clicked point; select_stroke
 * instead takes the whole parent. Before the piece is moved or rescaled, split replaces the parent
 * with the piece alone, and delete puts the leftover parts back into the record and reattaches the
 * other selections listed in the parent's grabbed_strokes.
 */
package board;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class PartialStroke extends Stroke implements Serializable {

    // Warning! start_vertex and end_vertex are not necessarily at the ends of original_stroke.
    // They are on both sides of original_stroke if original_stroke is a loop.
    Stroke original_stroke;
    /**
     * Positions on original_stroke, measured from its first point; for a whole-stroke selection
     * their v fields are the stroke's own first and last point objects, which
     * set_position_and_scale, delete and move_relative compare by reference to tell a whole
     * selection from a partial one.
     */
    VertexOnChain start_vertex, end_vertex; 

    /**
     * Collects v0's own point, the stroke points after v0.index up to v1.index, then v1's point;
     * an end point within 1e-5 of its neighbouring stroke point is skipped, so cutting exactly at
     * a vertex adds no duplicate. For example, v0.index 2 and v1.index 5 give v0.v, points 3, 4
     * and 5, then v1.v.
     */
    public static ArrayList get_partial_points(Stroke stroke, VertexOnChain v0, VertexOnChain v1) {
	// This method works for both loop and non-loop.
	ArrayList points = new ArrayList();
	if (Vertex2D.distance(v0.v, stroke.getPoint(v0.index+1)) > 1e-5)
	    points.add(v0.v);
	// When v1 lies before v0 the range wraps past the end of a loop: with 10 points, v0.index 7
	// and v1.index 2 give end_index 12, so indices 8 through 12 are passed to getPoint.
	int end_index = (v1.index >= v0.index ? v1.index : 
			 v1.index + stroke.number_of_points());
	for (int i = v0.index+1; i <= end_index; i++) {
	    points.add(stroke.getPoint(i));
	}
	if (Vertex2D.distance(stroke.getPoint(v1.index), v1.v) > 1e-5)
	    points.add(v1.v);
	return points;
    }

    /**
     * Joins two adjacent pieces into one spanning from stroke0's start to stroke1's end, with
     * stroke0's radius and style.
     */
    public static PartialStroke merge(PartialStroke stroke0, PartialStroke stroke1) {
	// Assume both strokes having the same original stroke.
	// and stroke1 is after stroke0.
	PartialStroke stroke = new PartialStroke();
	stroke.radius = stroke0.radius;
	stroke.original_stroke = stroke0.original_stroke;

	ArrayList points = new ArrayList();
	for (int i = 0; i < stroke0.number_of_points(); i++)
	    points.add(stroke0.getPoint(i));
	// Starts at 1 because stroke1's first point is the point where stroke0 ends.
	for (int i = 1; i < stroke1.number_of_points(); i++)
	    points.add(stroke1.getPoint(i));
	stroke.set_points(Chain.duplicate_points(points));
	stroke.start_vertex = stroke0.start_vertex;
	stroke.end_vertex = stroke1.end_vertex;

	stroke.set_style(stroke0);

	return stroke;
    }

    /**
     * Returns a plain Stroke, not a PartialStroke, holding the points between v0 and v1 with the
     * parent's radius and colour; delete uses it for the leftover parts.
     */
    public static Stroke get_partial_stroke(Stroke stroke, VertexOnChain v0, VertexOnChain v1) {
	return new Stroke(PartialStroke.get_partial_points(stroke, v0, v1),
			  stroke.radius, stroke.color);
    }

    PartialStroke() { } // Do NOT use this. It's for Serializable.

    PartialStroke(Stroke original_stroke, ArrayList points, VertexOnChain start_vertex, VertexOnChain end_vertex) {
	this.start_vertex = start_vertex;
	this.end_vertex = end_vertex;
	this.original_stroke = original_stroke;
	radius = original_stroke.radius;
	set_points(points);
    }

    PartialStroke(Stroke stroke) {
	// Selected stroke.
	select_stroke(stroke);
    }

    /**
     * Selects the piece of stroke between the two crossings that bracket the clicked point p, or
     * the whole stroke when it has at most two points or too few crossings.
     */
    PartialStroke(Stroke stroke, Vertex2D p, DrawPanel drawPanel) { 
	// "p" in mouse coordinates.
	original_stroke = stroke;
	radius = stroke.radius;
	if (stroke.number_of_points() <= 2) {
	    select_stroke(stroke);
	    return;
	}
	// Maybe should select "stroke" from "drawPanel.record".
	ArrayList strokes = drawPanel.record.getStrokes();

	// Gap-filling strokes are added so that their crossings also cut the stroke; the bounding-box
	// filter then limits the edge-pair tests below to strokes that can reach it.
	strokes = FloodFill.add_gap_filling_strokes(strokes);

	strokes = gather_strokes_with_overlapping_bbox(stroke, strokes);

	ArrayList cross_points = new ArrayList();
	double length = 0;
	for (int j = 0; j < stroke.number_of_points()-1; j++) {
	    Edge2D edge = new Edge2D(stroke.getPoint(j), stroke.getPoint(j+1));
	    for (int i = 0; i < strokes.size(); i++) {
		Stroke other_stroke = (Stroke) strokes.get(i);
		for (int k = 0; k < other_stroke.number_of_points()-1; k++) {
		    // Skip neighbouring edges of the stroke itself.
		    if (other_stroke == stroke && Math.abs(j-k) <= 2)
			continue;
		    Edge2D other_edge = new Edge2D(other_stroke.getPoint(k), other_stroke.getPoint(k+1));
		    Vertex2D cross_point = null;
		    // A proper crossing counts on any edge, but a touch counts only at the other stroke's
		    // start on its first edge or its end on its last edge, so a stroke ending on this one
		    // cuts it.
		    if (Edge2D.cross(edge, other_edge)) {
			cross_point = Edge2D.cross_point(edge, other_edge);
		    } else if (Edge2D.touch(edge, other_edge.start) && k == 0) {
			cross_point = Edge2D.touch_point(edge, other_edge.start);
		    } else if (Edge2D.touch(edge, other_edge.end) && k == other_stroke.number_of_points()-2) {
			cross_point = Edge2D.touch_point(edge, other_edge.end);
		    }
		    if (cross_point == null) continue;
		    // The crossing's position along stroke is the length of the edges before j plus its
		    // distance from edge j's start, and it is recorded with index j.
		    cross_points.add(new VertexOnChain(cross_point, stroke, 
						       length + Vertex2D.distance(edge.start, cross_point), j));
		}
	    }
	    length += edge.length();
	}
	// A loop needs at least two crossings to be cut, since a single cut leaves it in one piece.
	if (cross_points.size() == 0 || (stroke.is_loop() && cross_points.size() == 1)) {
	    select_stroke(stroke);
	    return;
	}

	// Append the start and end vertex of "stroke".
	VertexOnChain first_point = new VertexOnChain(stroke.firstPoint(), stroke, 0, 0);
	VertexOnChain last_point = new VertexOnChain(stroke.lastPoint(), stroke, stroke.length(), stroke.number_of_points() -1);
	cross_points.add(first_point);
	cross_points.add(last_point);

	Object[] array = new Object[cross_points.size()];
	for (int i = 0; i < cross_points.size(); i++)
	    array[i] = cross_points.get(i);
	Arrays.sort(array, new MyComparator());

	VertexOnChain nearest_vertex = stroke.find_closest_VertexOnChain(drawPanel.view.mouse_coords_to_world_coords(p));
	for (int i = 0; i < array.length-1; i++) {
	    VertexOnChain v0 = (VertexOnChain) array[i];
	    VertexOnChain v1 = (VertexOnChain) array[i+1];
	    // The first interval whose path lengths enclose the closest point to the click is taken; a
	    // click exactly on a crossing picks the interval before it.
	    if (nearest_vertex.path_length >= v0.path_length && 
		nearest_vertex.path_length <= v1.path_length) {
		// handle the case where "stroke" is a loop.
		if (stroke.is_loop()) {
		    // Both end cases yield the same piece, from the last crossing round through the
		    // stroke's start to the first crossing; v0's index is then above v1's, so
		    // get_partial_points wraps.
		    if (i == 0) {
			// v0 = the last vertex before array[0], because array[0] has duplicate vertices.
			v0 = (VertexOnChain) array[array.length-2];
		    } else if (i == array.length-2) {
			// v1 = second vertex in array[1]. Because array[-1] has duplicate vertices.
			v1 = (VertexOnChain) array[1]; 
		    } // else, array[i] and array[i+1] must not be corner cases.
		}
		start_vertex = v0;
		end_vertex = v1;
		points = get_partial_points(stroke, v0, v1);
		points = Chain.duplicate_points(points);
		break;
	    }
	}
    }

    // Replace this stroke with a new "visual".
    public void set_position_and_scale(Visual visual, DrawPanel drawPanel) {
	Stroke stroke = (Stroke) visual;
	// A partial piece is split off first so the transform reaches only it; afterwards the
	// selection is reset to the whole, now transformed, stroke.
	if (start_vertex.v != original_stroke.firstPoint() ||
	    end_vertex.v != original_stroke.lastPoint()) {
	    split(drawPanel);
	}
	original_stroke.set_position_and_scale(stroke);
	select_stroke(original_stroke);
    }
    /**
     * Keeps only strokes whose bounding box overlaps stroke's, which includes stroke itself
     * whenever it is in the list.
     */
    ArrayList gather_strokes_with_overlapping_bbox(Stroke stroke, ArrayList strokes) {
	Rectangle2D bbox = stroke.get_bbox();
	ArrayList overlapping_strokes = new ArrayList();
	for (int i = 0; i < strokes.size(); i++) {
	    Stroke s = (Stroke) strokes.get(i);
	    if (Rectangle2D.overlaps(bbox, s.get_bbox()))
		overlapping_strokes.add(s);
	}
	return overlapping_strokes;
    }
    /**
     * Makes the selection the whole of stroke, from path length 0 at index 0 to its full length at
     * its last index.
     */
    public void select_stroke(Stroke stroke) {
	original_stroke = stroke;
	radius = stroke.radius;
	points = Chain.duplicate_points(stroke.points);
	start_vertex = new VertexOnChain(stroke.firstPoint(), stroke, 0, 0);
	end_vertex = new VertexOnChain(stroke.lastPoint(), stroke, stroke.length(), stroke.points.size()-1);
    }
    /**
     * The new stroke is built before delete removes the parent and returns the leftovers to the
     * record, and the end vertices are reset only after delete, which still reads the old
     * positions; registering this selection on the new stroke lets later changes to it reattach
     * this one.
     */
    public void split(DrawPanel drawPanel) {
	Stroke new_original_stroke = 
	    new Stroke(Chain.duplicate_points(get_partial_points(original_stroke, start_vertex, end_vertex)), 
		       original_stroke.radius, original_stroke.color);
	delete(drawPanel);
	original_stroke = new_original_stroke;
	drawPanel.record.addVisual(original_stroke);
	original_stroke.grabbed_strokes.add(this);

	start_vertex = new VertexOnChain(original_stroke.firstPoint(), original_stroke, 0, 0);
	end_vertex = new VertexOnChain(original_stroke.lastPoint(), original_stroke, original_stroke.length(), original_stroke.points.size()-1);
    }

    /**
     * True when the parent's point closest to the click lies between the selection's start and end
     * path lengths.
     */
    public boolean grab_this(Vertex2D p, DrawPanel drawPanel) { // "p" in mouse coords.
	VertexOnChain nearest_vertex = original_stroke.find_closest_VertexOnChain(drawPanel.view.mouse_coords_to_world_coords(p));
	return (start_vertex.path_length <= nearest_vertex.path_length &&
		end_vertex.path_length >= nearest_vertex.path_length); 
    }
    public void delete(DrawPanel drawPanel) {
	VertexOnChain first_point = new VertexOnChain(original_stroke.firstPoint(), original_stroke, 0, 0);
	VertexOnChain last_point = new VertexOnChain(original_stroke.lastPoint(), original_stroke, original_stroke.length(), original_stroke.points.size()-1);
	
	Stroke first_stroke = null;
	Stroke last_stroke = null;
	if (original_stroke.is_loop()) {
	    if (start_vertex.v != original_stroke.firstPoint() ||
		end_vertex.v != original_stroke.lastPoint()) {
		// A loop's leftover runs from end_vertex round through the stroke's start to start_vertex,
		// so it is fetched with the vertices swapped.
		first_stroke = get_partial_stroke(original_stroke, end_vertex, start_vertex);
		drawPanel.record.addVisual(first_stroke);
	    }
	} else {
	    // On an open stroke a leftover before or after the selection is kept only if it is longer
	    // than one unit of path length.
	    if (Math.abs(first_point.path_length - start_vertex.path_length) > 1) {
		first_stroke = get_partial_stroke(original_stroke, first_point, start_vertex);
		drawPanel.record.addVisual(first_stroke);
	    }
	    if (Math.abs(last_point.path_length - end_vertex.path_length) > 1) {
		last_stroke = get_partial_stroke(original_stroke, end_vertex, last_point);
		drawPanel.record.addVisual(last_stroke);
	    }
	}
	drawPanel.record.removeVisual(original_stroke);
	
	// Modify "grabbed_strokes" to maintain their information.
	for (int i = 0; i < original_stroke.grabbed_strokes.size(); i++) {
	    PartialStroke grabbed_stroke = (PartialStroke) original_stroke.grabbed_strokes.get(i);
	    if (grabbed_stroke == this) continue;
	    if (original_stroke.is_loop()) {
		// Other selections on a loop move onto first_stroke, which starts at end_vertex, so their
		// positions shift back by end_vertex; negative results wrap by one full loop. With the
		// whole loop deleted there is no first_stroke, and they are left as they are.
		if (first_stroke == null) continue;
		grabbed_stroke.original_stroke = first_stroke;
		first_stroke.grabbed_strokes.add(grabbed_stroke);
		grabbed_stroke.start_vertex.stroke = first_stroke;
		grabbed_stroke.start_vertex.path_length -= end_vertex.path_length;
		grabbed_stroke.start_vertex.index -= end_vertex.index;
		if (grabbed_stroke.start_vertex.path_length < 0) {
		    grabbed_stroke.start_vertex.path_length += original_stroke.length();
		    grabbed_stroke.start_vertex.index += original_stroke.number_of_points();
		}
		grabbed_stroke.end_vertex.stroke = first_stroke;
		grabbed_stroke.end_vertex.path_length -= end_vertex.path_length;
		grabbed_stroke.end_vertex.index -= end_vertex.index;
		if (grabbed_stroke.end_vertex.path_length < 0) {
		    grabbed_stroke.end_vertex.path_length += original_stroke.length();
		    grabbed_stroke.end_vertex.index += original_stroke.number_of_points();
		}
	    } else if (grabbed_stroke.end_vertex.path_length <= start_vertex.path_length) {
		grabbed_stroke.original_stroke = first_stroke;
		first_stroke.grabbed_strokes.add(grabbed_stroke);
		grabbed_stroke.start_vertex.stroke = first_stroke;
		grabbed_stroke.end_vertex.stroke = first_stroke;
	    } else if (grabbed_stroke.start_vertex.path_length >= end_vertex.path_length) {
		grabbed_stroke.original_stroke = last_stroke;
		last_stroke.grabbed_strokes.add(grabbed_stroke);
		grabbed_stroke.start_vertex.stroke = last_stroke;
		grabbed_stroke.start_vertex.path_length -= end_vertex.path_length;
		grabbed_stroke.start_vertex.index -= end_vertex.index;
		grabbed_stroke.end_vertex.stroke = last_stroke;
		grabbed_stroke.end_vertex.path_length -= end_vertex.path_length;
		grabbed_stroke.end_vertex.index -= end_vertex.index;
	    }
	}
    }
    /**
     * Replaces the parent's points and resets the selection to the whole parent.
     */
    public void move_absolute(ArrayList new_points) {
	original_stroke.move_absolute(new_points);
	select_stroke(original_stroke);
    }
    /**
     * A partial selection is first split into its own stroke; then this piece and that stroke move
     * by the same offset so they stay together.
     */
    public void move_relative(double dx, double dy, DrawPanel drawPanel) {
	if (start_vertex.v != original_stroke.firstPoint() ||
	    end_vertex.v != original_stroke.lastPoint()) {
	    split(drawPanel);
	}
	super.move_relative(dx, dy);
	original_stroke.move_relative(dx, dy);
    }

    /**
     * Orders crossings by ascending path length along the stroke.
     */
    class MyComparator implements Comparator {
	public int compare(Object o1, Object o2) {
	    return Double.compare(((VertexOnChain) o1).path_length, ((VertexOnChain) o2).path_length);
	}
    }
}
