/*
 * Erases strokes and filled areas from Main.record along a brush path. start_erasing converts the
 * press point to world coordinates and erases with a circle of the brush radius; each later
 * erasing call sweeps a capsule polygon from the previous point to the new one, then advances
 * prev_v. Both paths call erase_strokes and then erase_areas, which replace each hit item in the
 * record with its remaining pieces and set erase_happend. The static record, view, radius and
 * prev_v are set by start_erasing, so it must run before erasing.
 */
package board;

import java.util.ArrayList;

public class Eraser {
    static Record       record;
    static View         view;
    static double       radius;
    static public Vertex2D prev_v;
    static public boolean  erase_happend;

    /**
     * Approximates a circle with get_steps(radius) evenly spaced vertices starting at angle 0; for
     * example, radius 40 gives 25 vertices. The resulting Area has a null color.
     */
    static Area get_circle_polygon(Vertex2D v, double radius) {
        ArrayList points = new ArrayList();
        int steps = get_steps(radius);
        for (int i = 0; i < steps; i++) {
            double angle = 2. * Math.PI * i / steps;
            points.add(new Vertex2D(v.x + radius * Math.cos(angle),
                                  v.y + radius * Math.sin(angle)));
        }
        return new Area(points, null);
    }

    /**
     * When get_fragments_stroke returns null, the stroke is kept unless the polygon encloses its
     * points, in which case it is deleted with no replacements. Otherwise the stroke is replaced
     * by one new Stroke per fragment, built from the fragment's points and the original stroke.
     */
    static public void erase_stroke(Stroke stroke, Area polygon,
                                    ArrayList deleted_strokes,
                                    ArrayList created_strokes, Buckets buckets) {
        ArrayList fragments = StrokeCSG.
            get_fragments_stroke(stroke, polygon, buckets);
        if (fragments == null) {
            if (!polygon.enclose(stroke.points)) {
                return;
            } else {
                fragments = new ArrayList();
            }
        }
        deleted_strokes.add(stroke);
        for (int i = 0; i < fragments.size(); i++) {
            Chain fragment = (Chain)fragments.get(i);
            Stroke new_stroke = new Stroke(fragment.points, stroke);
            created_strokes.add(new_stroke);
        }
    }

    static public boolean erasing(Vertex2D p) {
        Vertex2D v = view.mouse_coords_to_world_coords(p);
        Area polygon = get_wide_segment_polygon(prev_v, v, radius);
        // The flag is reset before this step, so the return value reports only what this drag
        // segment removed.
        erase_happend = false;
        erase_strokes(polygon);
        erase_areas(polygon);
        // The new point becomes the start of the next segment, so consecutive calls cover the drag
        // path end to end.
        prev_v = v;
        return erase_happend;
    }

    /**
     * Gives one vertex per roughly 10 units of circumference, with a floor of 16: radius 100 gives
     * (int)62.8 = 62, while radius 20 gives 12, which is raised to 16.
     */
    static int get_steps(double radius) {
        int steps = (int) (2 * Math.PI * radius / 10.);
        if (steps < 16) {
            steps = 16;
        }
        return steps;
    }

    /**
     * Works on a single-loop copy of the area that keeps its color, builds its central-axis
     * buckets once, and cuts only strokes whose bounding box overlaps it. Deletions and additions
     * are collected first and applied to the record after the scan.
     */
    static public void erase_strokes(Area area) {
        Area single_loop_area = new Area(area.get_single_loop(), area.color);
        ArrayList strokes = Main.record.getStrokes();
        ArrayList deleted_strokes = new ArrayList();
        ArrayList created_strokes = new ArrayList();
        Buckets buckets = Buckets.
            create_buckets_central_axis_only(single_loop_area);
        for (int i = 0; i < strokes.size(); i++) {
            Stroke stroke = (Stroke)strokes.get(i);
            if (stroke.get_bbox().overlaps(single_loop_area.get_bbox())) {
                erase_stroke(stroke, single_loop_area, deleted_strokes,
                             created_strokes, buckets);
            }
        }
        Main.record.removeVisuals(deleted_strokes);
        Main.record.addVisuals(created_strokes);
        if (deleted_strokes.size() > 0) {
            erase_happend = true;
        }
    }

    /**
     * A null result from CSG4.subtract leaves the area untouched; otherwise the area is queued for
     * deletion and its pieces are queued for creation.
     */
    static public void erase_area(Area area, Area eraser,
                                  ArrayList deleted_areas,
                                  ArrayList created_areas) {
        ArrayList new_areas = CSG4.subtract(area, eraser);
        if (new_areas == null) {
            return;
        }
        deleted_areas.add(area);
        Util.appendVector(created_areas, new_areas);
    }

    /**
     * Uses the same collect-then-apply pattern as erase_strokes, but the eraser is used as given
     * rather than reduced to a single loop. It also refreshes the static record and view
     * references from Main.
     */
    static public void erase_areas(Area eraser) {
        record = Main.record;
        view = Main.view;
        ArrayList areas = Main.record.getAreas();
        ArrayList deleted_areas = new ArrayList();
        ArrayList created_areas = new ArrayList();
        for (int i = 0; i < areas.size(); i++) {
            Area area = (Area)areas.get(i);
            if (area.get_bbox().overlaps(eraser.get_bbox())) {
                erase_area(area, eraser, deleted_areas, created_areas);
            }
        }
        Main.record.removeVisuals(deleted_areas);
        Main.record.addVisuals(created_areas);
        if (deleted_areas.size() > 0) {
            erase_happend = true;
        }
    }

    /**
     * Starts an eraser drag: it stores the brush radius and the world-space start point that
     * erasing sweeps from, then erases a full circle at that point.
     */
    static public boolean start_erasing(Vertex2D p,double brush_size) {

        record = Main.record;
        view = Main.view;
        radius = brush_size;
        prev_v = view.mouse_coords_to_world_coords(p);
        Area polygon = get_circle_polygon(prev_v, radius);
        erase_happend = false;
        erase_strokes(polygon);
        erase_areas(polygon);
        return erase_happend;
    }

    /**
     * Joins the eraser outline into the area outline as a hole, using a bridge between the closest
     * pair of vertices (i in area, j in eraser) found by checking every pair. The result walks
     * area points 0..i-1, a copy of area point i, eraser points j..end and then 0..j-1, a copy of
     * eraser point j, and finally area points i..end. For example, with 4 area points, 3 eraser
     * points, i=2 and j=1, the order is A0 A1 A2' E1 E2 E0 E1' A2 A3.
     */
    static Area create_hole(Area area, Area eraser) {
        int[] bridge = new int[2];
        double min = Double.MAX_VALUE;
        for (int i = 0; i < area.points.size(); i++) {
            Vertex2D p = (Vertex2D)area.points.get(i);
            for (int j = 0; j < eraser.points.size(); j++) {
                Vertex2D q = (Vertex2D)eraser.points.get(j);
                double d = Vertex2D.distance(p, q);
                if (d < min) {
                    min = d;
                    bridge[0] = i;
                    bridge[1] = j;
                }
            }
        }
        ArrayList points = new ArrayList();
        for (int i = 0; i < bridge[0]; i++) {
            points.add(area.points.get(i));
        }
        points.add(new Vertex2D( (Vertex2D)area.points.get(bridge[0])));
        for (int i = bridge[1]; i < eraser.points.size(); i++) {
            points.add(eraser.points.get(i));
        }
        for (int i = 0; i < bridge[1]; i++) {
            points.add(eraser.points.get(i));
        }
        points.add(new Vertex2D( (Vertex2D)eraser.points.get(bridge[1])));
        for (int i = bridge[0]; i < area.points.size(); i++) {
            points.add(area.points.get(i));
        }
        return new Area(points, area.color);
    }

    /**
     * Builds a capsule around segment p-q: the direction vector, scaled to the radius, is rotated
     * from 90 to 270 degrees around p for one half circle and from 270 to 450 around q for the
     * other. The two straight sides come from joining the caps' end points. For radius 40, steps
     * is 25/2 = 12, so each cap has 13 points.
     */
    static Area get_wide_segment_polygon(Vertex2D p, Vertex2D q, double radius) {
        // Each call adds a random amount under 0.01 to the radius, so consecutive sweep polygons
        // differ slightly in vertex positions; the circle fallback below uses the same adjusted
        // radius.
        radius = radius + .01 * Math.random();
        ArrayList points = new ArrayList();
        int steps = get_steps(radius) / 2; // we fit two half circles
        double x=q.x - p.x;
        double y=q.y - p.y;
        // If p and q coincide there is no direction for the normal, so the segment is a circle.
        double length = Math.sqrt(x*x+y*y);
        if (length == 0) return get_circle_polygon(p, radius);
        // (nx, ny) is the unit direction from p to q scaled to the brush radius.
        double nx = x / length * radius;
        double ny = y / length * radius;
        Vector2D vector = new Vector2D(nx,ny);
        points.add(Vertex2D.translate(p, Vector2D.rotate(vector, 90)));
        for (int i = 1; i < steps; i++) {
            points.add(Vertex2D.translate(p, Vector2D.rotate(vector, 90 + 180. * i / steps)));
        }
        points.add(Vertex2D.translate(p, Vector2D.rotate(vector, 270)));
        points.add(Vertex2D.translate(q, Vector2D.rotate(vector, 270)));
        for (int i = 1; i < steps; i++) {
            points.add(Vertex2D.translate(q, Vector2D.rotate(vector, 270 + 180. * i / steps)));
        }
        points.add(Vertex2D.translate(q, Vector2D.rotate(vector, 90)));
        return new Area(points, null);
    }
}
