/*
 * Builds a selection from a closed lasso drawn in mouse coordinates. The constructor makes the
 * lasso clockwise and a loop, resamples it, and tests a world-coordinate copy against the record.
 * It grabs enclosed strokes, areas and groups, plus the inside pieces of strokes and areas that
 * cross the lasso. Afterwards the lasso follows drags and gives a resize cursor from the pointer's
 * direction. start_resizing stores copies of the grabbed items and the lasso, and each resizing
 * call rebuilds them from those copies, so start_resizing must run first.
 */
package board;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import javax.media.opengl.GL;

/** Selection from region */
public class Lasso extends Selection {
	// lasso stroke
	public static Color LASSO_BASE_COLOR = new Color(1.0f, 1.0f, 200.0f / 255.0f, 0.7f);
	/**
	 * Kept in mouse coordinates for drawing and cursor choice; the selection tests use the
	 * world-coordinate copy made in the constructor.
	 */
	Stroke lasso_stroke;
	// prepared for resizing
	Vertex2D center, start_p;
	Stroke original_stroke;
	/**
	 * Filled by start_resizing in the same order as grabbed_strokes, grabbed_areas and
	 * grabbed_groups; resizing pairs them by index.
	 */
	ArrayList original_strokes, original_areas, original_groups;
	/**
	 * Becomes true once a resize drag has turned past 15 degrees and stays true until
	 * start_resizing clears it.
	 */
	boolean rotating = false;
	/**
	 * Eight resize cursors, going clockwise from north, one for each 45-degree sector around the
	 * lasso center; get_cursor picks from them.
	 */
	public final static int[] cursors = {
		Cursor.N_RESIZE_CURSOR,
		Cursor.NE_RESIZE_CURSOR,
		Cursor.E_RESIZE_CURSOR,
		Cursor.SE_RESIZE_CURSOR,
		Cursor.S_RESIZE_CURSOR,
		Cursor.SW_RESIZE_CURSOR,
		Cursor.W_RESIZE_CURSOR,
		Cursor.NW_RESIZE_CURSOR};

	/**
	 * Skips any area whose bounding box misses the lasso's box. An area fully inside the lasso is
	 * selected whole; otherwise only its pieces inside the lasso are selected.
	 */
	public void select_enclosed_partial_areas(ArrayList areas, Stroke lasso_stroke) {
		Area lasso_area = new Area(lasso_stroke.points, null);
		for (int i=0; i<areas.size(); i++) {
			Area area = (Area) areas.get(i);
			if (Rectangle2D.overlaps(area.get_bbox(), lasso_area.get_bbox())) {
				if (area.enclosed_by(lasso_area))
					select_entire_area(area);
				else {
					select_partial_areas(area, lasso_area);
				}
			}
		}
	}

	Lasso() {
	}

	/**
		_lasso_stroke is in Mouse Coords.
	*/
	Lasso(DrawPanel drawPanel, Stroke _lasso_stroke) {
		super();
		this.drawPanel = drawPanel;
		lasso_stroke = _lasso_stroke;
		// Reverses a counterclockwise lasso so the rest of the code always works with a clockwise
		// loop.
		if (!lasso_stroke.is_clockwise()) {
			lasso_stroke.points = (Util.reverseVector(lasso_stroke.points));
		}
		// lasso stroke is a loop.
		lasso_stroke.is_loop = true;
		// resample to store memory
		lasso_stroke = StrokeAnalyzer.resample_by_length(lasso_stroke, 5.0);
		grabbed_strokes = new ArrayList();
		// The selection tests below use this world-coordinate copy, while lasso_stroke stays in
		// mouse coordinates.
		Stroke lasso_stroke_world_coords = drawPanel.view.mouse_coords_to_world_coords(lasso_stroke);
		ArrayList strokes = drawPanel.record.getStrokes();
		select_enclosed_partial_strokes(strokes, lasso_stroke_world_coords);
		ArrayList areas = drawPanel.record.getAreas();
		select_enclosed_partial_areas(areas, lasso_stroke_world_coords);
		// Select enclosed groups
		ArrayList groups = drawPanel.record.getGroups();
		select_enclosed_groups(groups, lasso_stroke_world_coords);
	}

	public Cursor get_cursor(Point p) {
		Vertex2D center = lasso_stroke.get_center();
		Vector2D dv = new Vector2D(center, new Vertex2D(p));
		// The angle runs 0 to 360 from straight up, (0,-1), to the pointer.
		double angle = Vector2D.get_angle_360(new Vector2D(0.0, -1.0), dv);
		// Shifting by 22.5 centers each 45-degree sector on its cursor direction. For example, 80
		// becomes 102.5, which gives index 2, the east cursor.
		angle += 22.5;
		// Wraps values of 360 and above; for example, 350 + 22.5 = 372.5 becomes 12.5, which gives
		// index 0, north.
		angle -= 360 * (int) (angle / 360);
		double R = 45;
		int n = (int) (angle / R);
		return new Cursor(cursors[n]);
	}

	public void draw_lasso(GL gl) {
		// Values above 1.0 are clamped, so this draws in full red; black is set again before the
		// selection is drawn.
		gl.glColor3f(255, 0, 0);
		drawPanel.view.draw_mouse_stroke(lasso_stroke, gl);
		gl.glColor3f(0, 0, 0);
		draw_selection(gl);
	}

	/**
		Partial stroke: grabs the pieces of the stroke that lie inside the lasso.
	*/
	public void select_partial_strokes(Stroke stroke, Stroke lasso_stroke) {
		ArrayList cross_points = new ArrayList();
		double length = 0;
		for (int j = 0; j < stroke.number_of_points() - 1; j++) {
			Edge2D edge = new Edge2D(stroke.getPoint(j), stroke.getPoint(j + 1));
			for (int k = 0; k < lasso_stroke.number_of_points() - 1; k++) {
				Edge2D _edge = new Edge2D(lasso_stroke.getPoint(k), lasso_stroke.getPoint(k + 1));
				Vertex2D cross_point = null;
				if (Edge2D.cross(edge, _edge)) {
					cross_point = Edge2D.cross_point(edge, _edge);
				} else if (Edge2D.touch(edge, _edge.start) && k == 0) {
					cross_point = Edge2D.touch_point(edge, _edge.start);
				} else if (Edge2D.touch(edge, _edge.end) && k == lasso_stroke.number_of_points() - 2) {
					cross_point = Edge2D.touch_point(edge, _edge.end);
				}
				if (cross_point != null) {
					// Arc length of the crossing = length of the edges before edge j + distance
					// along edge j; j records the edge it lies on.
					cross_points.add(new VertexOnChain(cross_point, stroke, length + Vertex2D.distance(edge.start, cross_point), j));
				}
			}
			// Added after the inner loop, so crossings on edge j use the length up to that edge's
			// start.
			length += edge.length();
		}
		VertexOnChain first_point = new VertexOnChain(stroke.firstPoint(), stroke, 0.0, 0);
		VertexOnChain last_point = new VertexOnChain(stroke.lastPoint(), stroke, stroke.length(), stroke.number_of_points() - 1);
		cross_points.add(first_point);
		cross_points.add(last_point);
		Object[] a = new Object[cross_points.size()];
		for (int i = 0; i < cross_points.size(); i++)
			a[i] = cross_points.get(i);
		Arrays.sort(a, new MyComparator());
		boolean is_inside = lasso_stroke.enclose(stroke.firstPoint());
		for (int i = 0; i < a.length - 1; i++) {
			VertexOnChain v0 = (VertexOnChain) a[i];
			VertexOnChain v1 = (VertexOnChain) a[i + 1];
			if (is_inside) {
				ArrayList points = PartialStroke.get_partial_points(stroke, v0, v1);
				points = Chain.duplicate_points(points);
				grab_partial_stroke(new PartialStroke(stroke, points, v0, v1), stroke);
			}
			is_inside = !is_inside;
		}
	}

	// if dragged, lasso goes together.
	public void drag(int dx, int dy) {
		// Moves the lasso, in mouse coordinates, by the same offset as the selection.
		this.lasso_stroke.move_relative(dx, dy);
		super.drag(dx, dy);
	}

	public void resizing(Vertex2D p) {
		split();
		// Ratio of the pointer's current distance from the center to its distance at
		// start_resizing; for example, 30 / 20 gives a scale of 1.5.
		double scale = Vertex2D.distance(center, p) / Vertex2D.distance(center, start_p);
		double angle = Vector2D.get_angle_360(new Vector2D(center, start_p), new Vector2D(center, p));
		// rotate only if angle > 15 degree
		if (!rotating) {
			// Uses the smaller turn in either direction, so 350 counts as 10. Until the turn
			// passes 15 degrees the angle is forced to 0; after that, small angles pass through.
			if (Math.min(angle, 360.0 - angle) > 15.0) {
				rotating = true;
			} else
				angle = 0;
		}
		// Items are scaled about the world-coordinate center, while the lasso below uses the
		// mouse-coordinate center.
		Vertex2D world_center = drawPanel.view.mouse_coords_to_world_coords(center);
		for (int i = 0; i < original_strokes.size(); i++) {
			Stroke original = (Stroke) original_strokes.get(i);
			PartialStroke grabbed_stroke = (PartialStroke) grabbed_strokes.get(i);
			// Each item is rebuilt from its stored copy, not its current state, so repeated calls
			// do not add up their scaling.
			grabbed_stroke.set_position_and_scale(original.get_scaled_and_rotated(world_center, scale, angle), drawPanel);
		}
		for (int i = 0; i < original_areas.size(); i++) {
			Area original = (Area) original_areas.get(i);
			Area grabbed_area = (Area) grabbed_areas.get(i);
			grabbed_area.set_position_and_scale(original.get_scaled_and_rotated(world_center, scale, angle));
		}
		for (int i = 0; i < original_groups.size(); i++) {
			Group original = (Group) original_groups.get(i);
			Group grabbed_group = (Group) grabbed_groups.get(i);
			grabbed_group.set_position_and_scale(original.get_scaled_and_rotated(world_center, scale, angle));
		}
		// scale lasso
		lasso_stroke = (Stroke) original_stroke.get_scaled_and_rotated(center, scale, angle);
		lasso_stroke.color = Color.red;
	}

	public void select_partial_areas(Area area, Area lasso_area) {
		// Each intersection piece is selected with the original area's color, and the subtraction
		// pieces are passed along with it.
		ArrayList intersections = CSG4.intersection(area, lasso_area);
		ArrayList subtractions = CSG4.subtract(area, lasso_area);
		for (int i = 0; i < intersections.size(); i++) {
			Area intersection = (Area) intersections.get(i);
			// set color of intersection to that of the original
			intersection.color = area.color;
			select_partial_area(area, intersection, subtractions);
		}
	}

	/**
		Selects strokes enclosed by the lasso, and the inside parts
		of strokes crossing it.
	*/
	public void select_enclosed_partial_strokes(ArrayList strokes, Stroke lasso_stroke) {
		for (int i = 0; i < strokes.size(); i++) {
			Stroke stroke = (Stroke) strokes.get(i);
			// A cheap bounding-box test comes first. A stroke that overlaps but neither lies
			// inside nor crosses the lasso is left out.
			if (Rectangle2D.overlaps(stroke.get_bbox(), lasso_stroke.get_bbox())) {
				if (stroke.enclosed_by(lasso_stroke)) { // Enclosed
					select_stroke(stroke);
				} else if (Chain.intersects(lasso_stroke, stroke)) {
					select_partial_strokes(stroke, lasso_stroke);
				}
			}
		}
	}

	/**
	 * Must run before resizing. It records the center and the start point and stores duplicates of
	 * all grabbed items and of the lasso.
	 */
	public void start_resizing(Vertex2D p) {
		rotating = false;
		this.center = lasso_stroke.get_center();
		this.start_p = p;
		this.original_strokes = new ArrayList();
		for (int i = 0; i < grabbed_strokes.size(); i++) {
			Stroke s = (Stroke) grabbed_strokes.get(i);
			original_strokes.add(s.get_duplicated());
		}
		original_areas = new ArrayList();
		for (int i = 0; i < grabbed_areas.size(); i++) {
			Area area = (Area) grabbed_areas.get(i);
			original_areas.add(area.get_duplicated());
		}
		original_groups = new ArrayList();
		for (int i = 0; i < grabbed_groups.size(); i++) {
			Group group = (Group) grabbed_groups.get(i);
			original_groups.add(group.get_duplicated());
		}
		original_stroke = (Stroke) lasso_stroke.get_duplicated();
	}

	public void select_enclosed_groups(ArrayList groups, Stroke lasso_stroke) {
		for (int i = 0; i < groups.size(); i++) {
			Group group = (Group) groups.get(i);
			// Groups are only taken whole; a group that merely crosses the lasso is not selected.
			if (group.enclosed_by(lasso_stroke))
				select_group(group);
		}
	}

	/**
	 * Orders VertexOnChain objects by path_length, from smallest to largest.
	 */
	class MyComparator implements Comparator {
		public int compare(Object obj0, Object obj1) {
			return Double.compare(((VertexOnChain) obj0).path_length, ((VertexOnChain) obj1).path_length);
		}
	}
}
