/*
 * Keeps the current selection on the board, made of pieces of strokes, areas and groups, and
 * moves, copies, deletes, draws and grows it. Each grabbed PartialStroke sits both in
 * grabbed_strokes and in its original stroke's own grabbed_strokes list, and the methods that add
 * or remove pieces update both lists. A drag first calls split, which cuts partial strokes out of
 * their originals and takes newly grabbed areas out of the record once, noting them in moved.
 * release later writes moved areas back and clears the lists. Repeated calls to expand_selection
 * widen a stroke selection from one stroke to ever larger enclosing regions.
 */
package board;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;

import javax.media.opengl.GL;

public class Selection 
    {
    /**
     * Depth given to grabbed strokes and dragged areas, lifting them above the rest of the
     * drawing; release sets moved areas back to depth 0.
     */
    static final double DEPTH_OF_SELECTED_OBJECTS= .1;
    /**
     * Panel whose view converts between mouse, screen and world coordinates; it is set only by the
     * one-argument constructor.
     */
    DrawPanel drawPanel;
    /**
     * PartialStroke pieces; each one also sits in its original stroke's grabbed_strokes list.
     */
    ArrayList grabbed_strokes= new ArrayList ();
    /**
     * Holds PartialArea objects, although most methods read them as Area.
     */
    ArrayList grabbed_areas= new ArrayList ();
    ArrayList grabbed_groups= new ArrayList ();
    
    /**
     * Used as a set, with each key mapping to itself, of grabbed areas that are already out of the
     * record, either cut out by split or made by duplicate; an area missing from it counts as
     * newly grabbed.
     */
    HashMap moved= new HashMap ();
    
    /**
     * When true, draw_grabbed_groups also paints each group's bounding box.
     */
    public static boolean SHOW_GROUP_FRAME= true;
    
    
    /**
     * Leaves drawPanel null, so methods that read drawPanel.view need the other constructor.
     */
    Selection ()
        {
        }//Selection()
    
    
    Selection (DrawPanel drawPanel)
        {
        this.drawPanel= drawPanel;
        }//Selection()
    
    
    public PartialStroke merge (PartialStroke stroke0, PartialStroke stroke1)
        {
        // Replaces two pieces of one original with a single merged piece in both lists; only
        // stroke0's original list is updated, so both pieces must share that original.
        PartialStroke merged_stroke= PartialStroke.merge (stroke0, stroke1);
        
        stroke0.original_stroke.grabbed_strokes.remove (stroke0);
        stroke0.original_stroke.grabbed_strokes.remove (stroke1);
        stroke0.original_stroke.grabbed_strokes.add (merged_stroke);
        
        grabbed_strokes.remove (stroke0);
        grabbed_strokes.remove (stroke1);
        grabbed_strokes.add (merged_stroke);
        
        return merged_stroke;
        }//merge()
    
    
    public boolean all_selected (Stroke original_stroke)
        {
        // A stroke with no grabbed pieces is not selected at all.
        if (original_stroke.grabbed_strokes.size() == 0)
            return false;
        // Only the first piece is checked: the stroke counts as wholly selected when that piece
        // runs from vertex 0 to the last vertex, e.g. indexes 0 and 9 on a 10-point stroke.
        PartialStroke grabbed_stroke= 
            (PartialStroke)original_stroke.grabbed_strokes.get(0);
        return (grabbed_stroke.start_vertex.index==0 && 
            grabbed_stroke.end_vertex.index==original_stroke.number_of_points()-1);
        }//all_selected()
    
    
    public boolean all_selected (ArrayList original_strokes)
        {
        // An empty list gives true; the first stroke that is not wholly selected gives false.
        for (int i=0; i<original_strokes.size(); i++)
            {
            Stroke original_stroke= (Stroke)original_strokes.get(i);
            if (!all_selected(original_stroke))
                return false;
            }
        return true;
        }//all_selected()
        
    
    public void release ()
        {
        // Each original stroke is taken out of the record before areas are written back, and added
        // again after the areas are updated.
        for (int i=0; i<grabbed_strokes.size(); i++)
            {
            PartialStroke grabbed_stroke= (PartialStroke)grabbed_strokes.get(i);
            Main.record.removeVisual (grabbed_stroke.original_stroke);
            }
        for (int i=0; i<grabbed_areas.size(); i++)
            {
            Area area= (Area)grabbed_areas.get(i);
            // Only areas that split or duplicate took out of the record are written back: strokes
            // under them are erased, touching areas are updated and the depth is reset.
            if (moved.get(area)!=null)
                {
                Eraser.erase_strokes (area);
                Painter.update_areas (area);
                area.set_depth (0);
                }
            }
        grabbed_areas= new ArrayList ();
        
        for (int i=0; i<grabbed_strokes.size(); i++)
            {
            PartialStroke grabbed_stroke= (PartialStroke)grabbed_strokes.get(i);
            Main.record.addVisual (grabbed_stroke.original_stroke);
            }
        
        // de_select removes entries from grabbed_strokes, so the loop walks the list from
        // Util.duplicateVector instead.
        ArrayList strokes= Util.duplicateVector (grabbed_strokes);
        for (int i=0; i<strokes.size(); i++)
            {
            Stroke grabbed_stroke= (Stroke)strokes.get(i);
            de_select (grabbed_stroke);
            }
        
        for (int i=0; i<grabbed_groups.size(); i++)
            {
            Group group= (Group)grabbed_groups.get(i);
            }
        // Groups keep their current positions; only the list is reset.
        grabbed_groups= new ArrayList ();
        }//release()
        
    
    public void select_area (Area original_area, Vertex2D p)
        {
        // With alt held, the whole area is grabbed wherever the click lands.
        if (DrawPanel.alt)
            {
            select_entire_area (original_area);
            return;
            }//if
        Vertex2D v= 
            drawPanel.view.mouse_coords_to_world_coords (p);
        Area grabbed_area= null;
        // Flood-fills from the clicked world point over the record's chains to find the region the
        // click lies in.
        Area area= 
            FloodFill.fill (v, drawPanel.record.getChains());
        // When the fill returns the same shape, the whole area is grabbed; otherwise the filled
        // region is grabbed and subtracting it from the original gives the leftover pieces.
        if (Area.equivalent (area, original_area))
            {
            select_entire_area (original_area);
            }
        else
            {
            // The filled region takes the original's colour so it looks the same while it is
            // dragged.
            area.color= original_area.color;
            ArrayList subtractions= CSG4.subtract (original_area, area);
            
            select_partial_area (original_area, area, subtractions);
            }//else
        }//select_area()
    
    
    public Area pick_grabbed_area (Vertex2D p)
        {
        p= Main.view.mouse_coords_to_world_coords (p);
        // Returns the first grabbed area that contains the world point, or null.
        for (int i=0; i<grabbed_areas.size(); i++)
            {
            Area area= (Area)grabbed_areas.get(i);
            if (area.enclose(p)) return area;
            }
        return null;
        }//pick_grabbed_area()
        
    
    public void delete_area (PartialArea area)
        {
        // Both branches remove the original; a partial grab then puts the leftover pieces back, so
        // only the grabbed region vanishes from the record.
        if (area.is_entire_area)
            {
            Main.drawPanel.record.removeVisual (area.original_area);
            }
        else
            {
            Main.drawPanel.record.removeVisual (area.original_area);
            if (area.subtractions!=null)
                Main.drawPanel.record.addVisuals (area.subtractions);
            }//else
        }//delete_area()
    
    
    public void draw_grabbed_areas (GL gl)
        {
        for (int i=0; i<grabbed_areas.size(); i++)
            {
            Area area= (Area)grabbed_areas.get(i);
            // The outline is built in screen coordinates and drawn over the painted area;
            // glColor3f clamps the 255 component to 1, giving red.
            Stroke screen_stroke= drawPanel.view.world_coords_to_screen_coords (
                new Stroke (area.get_points ()));
            area.paint (gl, drawPanel.view, false);
            gl.glColor3f (255, 0, 0);
            Graphics2.drawLine (gl, screen_stroke.points, 1);
            }//each area
        }//draw_grabbed_areas()
    
    
    public void select_entire_area (Area area)
        {
        // A fresh PartialArea has no moved entry and counts as newly grabbed, so the next split
        // removes its original from the record.
        PartialArea partial_area= PartialArea.create_as_entire_area (area);
        grabbed_areas.add (partial_area);
        moved.remove (partial_area);
        }//select_entire_area()
        
    
    public void select_partial_area (Area original_area, Area area, 
        ArrayList subtractions)
        {
        // Keeps the original, the grabbed region and the leftover pieces together so delete_area
        // can put the leftovers back.
        PartialArea partial_area= PartialArea.create_as_partial_area (
            original_area, area, subtractions);
        grabbed_areas.add (partial_area);
        moved.remove (partial_area);
        }//select_partial_area()
    
    
    public void duplicate (double dx, double dy)
        {
        // Copies are built before release, because release clears the lists being read here.
        ArrayList new_strokes= new ArrayList ();
        for (int i=0; i<grabbed_strokes.size(); i++)
            {
            PartialStroke grabbed_stroke= (PartialStroke)grabbed_strokes.get (i);
            Stroke stroke= (Stroke)grabbed_stroke.get_duplicated ();
            // The copy takes the original stroke's style and is then offset by dx, dy in world
            // units.
            stroke.set_style (grabbed_stroke.original_stroke);
            stroke.move_relative (dx, dy);
            new_strokes.add (stroke);
            }
        ArrayList new_areas= new ArrayList ();
        for (int i=0; i<grabbed_areas.size(); i++)
            {
            Area area= (Area)((Area)grabbed_areas.get (i)).get_duplicated ();
            area.move_relative (dx, dy);
            new_areas.add (area);
            }//each grabbed_area
        
        ArrayList new_groups= new ArrayList ();
        for (int i=0; i<grabbed_groups.size(); i++)
            {
            Group group= (Group)((Group)grabbed_groups.get (i)).get_duplicated ();
            group.move_relative (dx, dy);
            new_groups.add (group);
            }
        
        release ();
        
        // Strokes and groups go into the record now; the copied areas are only grabbed as entire
        // areas and stay out of the record until release.
        Main.record.addVisuals (new_strokes);
        Main.record.addVisuals (new_groups);
        
        select_areas (new_areas);
        select_strokes (new_strokes);
        select_groups (new_groups);
        
        // Marking the copied areas as moved keeps split and delete_all from calling delete_area on
        // them and lets release write them into the record.
        for (int i=0; i<grabbed_areas.size(); i++)
            {
            Area area= (Area)grabbed_areas.get(i);
            moved.put (area, area);
            }
        }//duplicate()
    
    
    public Group pick_grabbed_group (Vertex2D p)
        {
        Vertex2D v= Main.view.mouse_coords_to_world_coords (p);
        for (int i=0; i<grabbed_groups.size(); i++)
            {
            Group group= (Group)grabbed_groups.get (i);
            // Hit test in world coordinates with a tolerance of 1.
            if (group.pick (v, 1))
                return group;
            }//each grabbed_group
        return null;
        }//pick_grabbed_group()
    
    
    boolean groupControl_is_visible ()
        {
        // The group control shows only when exactly one group and nothing else is selected.
        return grabbed_strokes.size()==0 && grabbed_areas.size()==0
            && grabbed_groups.size()==1;
        }//groupControl_is_visible()
    
    
    public Stroke find_outmost_enclosure (ArrayList strokes)
        {
        // With no enclosing loop, falls back to a copy of the first stroke's points, so strokes
        // must not be empty.
        ArrayList loop= FloodFill.find_enclosure (strokes);
        if (loop==null)
            {
            Stroke stroke= (Stroke)strokes.get(0);
            return new Stroke (stroke.points, stroke);
            }//if
        // Appends a copy of the first vertex to close the loop.
        loop.add (new Vertex2D ((Vertex2D)loop.get(0)));
        return new Stroke (loop);
        }//find_outmost_enclosure()
    
    
    public Stroke find_enclosing_stroke (Vertex2D v, ArrayList strokes)
        {
        // Null when no loop around v is found among the strokes.
        ArrayList loop= FloodFill.find_enclosing_loop (v, strokes);
        if (loop==null)
            return null;
        loop.add (new Vertex2D ((Vertex2D)loop.get(0)));
        return new Stroke (loop);
        }//find_enclosing_stroke()
    
    
    public void delete_all ()
        {
        for (int i=0; i<grabbed_strokes.size(); i++)
            {
            PartialStroke grabbed_stroke= (PartialStroke)grabbed_strokes.get(i);
            grabbed_stroke.delete (drawPanel);
            }//each grabbed_stroke
        grabbed_strokes= new ArrayList ();
        // Areas already in moved are out of the record, so only newly grabbed ones are deleted
        // here.
        for (int i=0; i<grabbed_areas.size(); i++)
                {
                PartialArea area= (PartialArea)grabbed_areas.get(i);
                if (moved.get(area)==null)
                    delete_area (area);
                }
        grabbed_areas= new ArrayList ();
        for (int i=0; i<grabbed_groups.size(); i++)
            {
            Group group= (Group)grabbed_groups.get(i);
            // The group is deleted and then removed from the record.
            group.delete ();
            Main.drawPanel.record.removeVisual (group);
            }
        grabbed_groups= new ArrayList ();
        }//delete_all()
    
    
    public PartialStroke pick_grabbed_stroke (Vertex2D p)
        {
        p= drawPanel.view.mouse_coords_to_world_coords (p);
        // The threshold is in screen pixels: the gap to the stroke's edge (distance minus radius)
        // is scaled to the screen, e.g. distance 3, radius 1 and scale 2 give 4 pixels, which is
        // picked since 4 < 5; the nearest piece under the threshold wins.
        double min= 5;
        PartialStroke nearest= null;
        for (int i=0; i<grabbed_strokes.size(); i++)
            {
            PartialStroke grabbed_stroke= (PartialStroke)grabbed_strokes.get(i);
            double d= (grabbed_stroke.distance (p) - grabbed_stroke.radius) * drawPanel.view.scale;
            if (d < min)
                {
                min= d;
                nearest= grabbed_stroke;
                }//if
            }//each grabbed_stroke
        return nearest;
        }//pick_grabbed_stroke()
        
    
    public boolean pick (Vertex2D p)
        {
        // Checks strokes, then areas, then groups; any hit counts.
        if (pick_grabbed_stroke (p)!=null)
            return true;
        if (pick_grabbed_area (p)!=null)
            return true;
        if (pick_grabbed_group (p)!=null)
            return true;
        return false;
        }//pick()
    
    
    public ArrayList get_selected_groups ()
        {
        return Util.duplicateVector (grabbed_groups);
        }//get_selected_groups()
    
    
    public ArrayList get_selected_areas ()
        {
        return Util.duplicateVector (grabbed_areas);
        }//get_selected_areas()
    
    
    public ArrayList get_selected_strokes ()
        {
        // An original split into several pieces appears once per piece.
        ArrayList original_strokes= new ArrayList ();
        for (int i=0; i<grabbed_strokes.size(); i++)
            original_strokes.add (((PartialStroke)grabbed_strokes.get(i)).original_stroke);
        return original_strokes;
        }//get_selected_strokes()
    
    
    public boolean intersects (Stroke mouse_stroke)
        {
        // Grabbed pieces are tested against the mouse stroke after it is converted to world
        // coordinates.
        Stroke stroke= drawPanel.view.mouse_coords_to_world_coords (mouse_stroke);
        for (int i=0; i<grabbed_strokes.size(); i++)
            {
            Stroke s= (Stroke)grabbed_strokes.get (i);
            if (Chain.intersects (s, stroke))
            return true;
            }
        return false;
        }//intersects()
    
    
    public void draw_groupControl (GL gl)
        {
        if (!groupControl_is_visible ())
            return;
        // The static control is shared, so it is pointed at the one selected group before each
        // display.
        groupControl.set_group ((Group)grabbed_groups.get (0));
        groupControl.display (gl);
        }//draw_groupControl()
    
    
    public void draw_grabbed_groups (GL gl)
        {
        for (int i=0; i<grabbed_groups.size(); i++)
            {
            Group group= (Group)grabbed_groups.get (i);
            group.paint (gl, drawPanel.view, false);
            if (SHOW_GROUP_FRAME)
                group.paint_bbox (gl, drawPanel.view);
            }//for
        }//draw_grabbed_groups()
    
    
    public void draw_grabbed_strokes (GL gl)
        {
        // Draws in red and sets the colour back to black for later drawing.
        gl.glColor3f (255, 0, 0);
        for (int i=0; i<grabbed_strokes.size(); i++)
            {
            Stroke s= (Stroke)grabbed_strokes.get (i);
            s.paint (gl, drawPanel.view, false);
            }
        gl.glColor3f (0, 0, 0);
        }//draw_grabbed_strokes()
    
    
    public void select_stroke (Stroke original_stroke)
        {
        // Drops any existing pieces first, so the stroke ends up with one piece and no duplicate
        // entries.
        if (original_stroke.grabbed_strokes.size()>0)
            de_select_by_original (original_stroke);
        
        PartialStroke grabbed_stroke= new PartialStroke (original_stroke);
        grab_partial_stroke (grabbed_stroke, original_stroke);
        }//select_stroke()
    
    
    public void select_stroke (Stroke original_stroke, Vertex2D v)
        {
        // Builds a piece around the clicked point v.
        PartialStroke grabbed_stroke= 
            new PartialStroke (original_stroke, v, drawPanel);
        grab_partial_stroke (grabbed_stroke, original_stroke);
        // When other pieces of the same stroke exist, the new piece joins any that touch its start
        // or end.
        if (original_stroke.grabbed_strokes.size()>1)
            {
            // Each merge result replaces the piece, so the after-merge works on the already
            // combined piece.
            grabbed_stroke= merge_with_before (grabbed_stroke);
            grabbed_stroke= merge_with_after (grabbed_stroke);
            }
        }//select_stroke()
        
        
    public void grab_partial_stroke (PartialStroke grabbed_stroke,
        Stroke original_stroke)
        {
        grabbed_stroke.color= Color.red;
        grabbed_strokes.add (grabbed_stroke);
        // Links the piece and its original both ways and lifts the piece to the selection depth.
        grabbed_stroke.original_stroke= original_stroke;
        original_stroke.grabbed_strokes.add (grabbed_stroke);
        grabbed_stroke.set_depth (DEPTH_OF_SELECTED_OBJECTS);
        }//grab_partial_stroke()
    
    
    public void de_select (Stroke grabbed_stroke)
        {
        // Removes the piece from both lists, keeping them in step.
        grabbed_strokes.remove (grabbed_stroke);
        ((PartialStroke)grabbed_stroke).original_stroke.grabbed_strokes.remove (grabbed_stroke);
        }//de_select()
    
    
    public void de_select_by_original (Stroke original_stroke)
        {
        // de_select changes original_stroke.grabbed_strokes, so the loop walks the list from
        // duplicateVector.
        ArrayList strokes= Util.duplicateVector (original_stroke.grabbed_strokes);
        for (int i=0; i<strokes.size(); i++)
            de_select ((PartialStroke)strokes.get(i));
        }//de_select_by_original()
    
    
    /**
     * One control for all selections, set to a group in draw_groupControl.
     */
    static GroupControl groupControl= new GroupControl ();
    
    
    public void draw_selection (GL gl)
        {
        // Areas are drawn first, with strokes and groups on top.
        draw_grabbed_areas (gl);
        draw_grabbed_strokes (gl);
        draw_grabbed_groups (gl);
        }//draw_selection()
        
    
    public void drag (int _dx, int _dy)
        {
        // split must run before moving, so the first drag cuts pieces and areas out of the record
        // and later drags only move them.
        split ();
        
        // Mouse deltas are pixels; dividing by scale gives world units, e.g. 10 pixels at scale 2
        // moves 5 units.
        double dx= _dx / drawPanel.view.scale;
        double dy= _dy / drawPanel.view.scale;
        
        for (int i=0; i<grabbed_strokes.size(); i++)
            {
            PartialStroke grabbed_stroke= (PartialStroke)grabbed_strokes.get (i);
            grabbed_stroke.move_relative (dx, dy, drawPanel);
            }//each grabbed_stroke
        for (int i=0; i<grabbed_areas.size(); i++)
                {
                PartialArea area= (PartialArea)grabbed_areas.get(i);
                area.move_relative (dx, dy);
                // Dragged areas are lifted to selection depth; release sets moved areas back to 0.
                area.set_depth (DEPTH_OF_SELECTED_OBJECTS);
                }
        for (int i=0; i<grabbed_groups.size(); i++)
            {
            Group group= (Group)grabbed_groups.get (i);
            group.move_relative (dx, dy);
            }
        }//drag()
    
    
    public void select_visual (Visual visual)
        {
        // Types other than Stroke, Area and Group are ignored.
        if (visual instanceof Stroke)
            select_stroke ((Stroke)visual);
        else
        if (visual instanceof Area)
            select_entire_area ((Area)visual);
        else
        if (visual instanceof Group)
            select_group ((Group)visual);
        }//select_visual()
    
    
    public void select_visual (Visual visual, Vertex2D v)
        {
        // With a point, strokes and areas are grabbed around it; groups are still grabbed whole.
        if (visual instanceof Stroke)
            select_stroke ((Stroke)visual, v);
        else
        if (visual instanceof Area)
            select_area ((Area)visual, v);
        else
        if (visual instanceof Group)
            select_group ((Group)visual);
        }//select_visual()
    
    
    public void select_strokes (ArrayList strokes)
        {
        for (int i=0; i<strokes.size(); i++)
            select_stroke ((Stroke)strokes.get (i));
        }//select_strokes()
    
    
    public void select_areas (ArrayList areas)
        {
        for (int i=0; i<areas.size(); i++)
            select_entire_area ((Area)areas.get (i));
        }//select_areas()
    
    
    public void select_groups (ArrayList groups)
        {
        // Unlike select_group, this leaves the record untouched, as duplicate has already added
        // the groups.
        for (int i=0; i<groups.size(); i++)
            grabbed_groups.add ((Group)groups.get (i));
        }//select_groups()
    
    
    public void select_group (Group group)
        {
        grabbed_groups.add (group);
        
        Main.drawPanel.record.removeVisual (group);
        Main.drawPanel.record.addVisual (group);
        }//select_group()
    
    
    public PartialStroke merge_with_before (PartialStroke stroke)
        {
        // Finds a piece of the same original whose end lies within 1 path-length unit of this
        // piece's start, e.g. an end at 40.0 and a start at 40.5, and merges them with the earlier
        // piece first.
        for (int i=0; i<stroke.original_stroke.grabbed_strokes.size(); i++)
            {
            PartialStroke grabbed_stroke= 
                (PartialStroke)stroke.original_stroke.grabbed_strokes.get (i);
            if (Math.abs (grabbed_stroke.end_vertex.path_length - 
                stroke.start_vertex.path_length) < 1)
                return merge (grabbed_stroke, stroke);
            }//each grabbed stroke
        return stroke;
        }//merge_with_before()
    
    
    public PartialStroke merge_with_after (PartialStroke stroke)
        {
        // Mirror of merge_with_before: joins a piece whose start lies within 1 unit of this
        // piece's end.
        for (int i=0; i<stroke.original_stroke.grabbed_strokes.size(); i++)
            {
            PartialStroke grabbed_stroke= 
                (PartialStroke)stroke.original_stroke.grabbed_strokes.get (i);
            if (Math.abs (stroke.end_vertex.path_length - 
                grabbed_stroke.start_vertex.path_length) < 1)
                return merge (stroke, grabbed_stroke);
            }//each grabbed_stroke
        return stroke;
        }//merge_with_after()
    
    
    public void split ()
        {
        for (int i=0; i<grabbed_strokes.size(); i++)
            {
            PartialStroke grabbed_stroke= (PartialStroke)grabbed_strokes.get (i);
            // Pieces whose end vertices are not the original's own first and last points, compared
            // by reference, are split from the original; whole-stroke pieces are left alone.
            if (grabbed_stroke.start_vertex.v!=
                grabbed_stroke.original_stroke.firstPoint() || 
                grabbed_stroke.end_vertex.v!=
                grabbed_stroke.original_stroke.lastPoint())
                grabbed_stroke.split (drawPanel);
            }
        for (int i=0; i<grabbed_areas.size(); i++)
            {
            PartialArea area= (PartialArea)grabbed_areas.get(i);
            // Runs once per area: after the area is taken out of the record, its moved entry keeps
            // later drags from deleting it again.
            if (moved.get(area)==null) // this means it is newly grabbed!
                {
                delete_area (area);
                moved.put (area, area);
                }
            }
        }//split()
    
    
    public ArrayList gather_all_connected_strokes (Stroke base_stroke)
        {
        // Gathers depth-first from base_stroke; the result includes base_stroke itself.
        ArrayList gathered_strokes= new ArrayList ();
        gather_all_connected_strokes (base_stroke, gathered_strokes);
        return gathered_strokes;
        }//gather_all_connected_strokes()
    
    
    public void gather_all_connected_strokes (Stroke base_stroke, 
        ArrayList gathered_strokes)
        {
        gathered_strokes.add (base_stroke);
        ArrayList strokes= Main.record.getStrokes();
        for (int i=0; i<strokes.size(); i++)
            {
            Stroke stroke= (Stroke)strokes.get (i);
            // Skipping already gathered strokes stops the recursion from going round strokes that
            // cross each other; the recursion can go as deep as the number of strokes.
            if (gathered_strokes.contains (stroke)) continue;
            if (Chain.intersects (base_stroke, stroke))
                gather_all_connected_strokes (stroke, gathered_strokes);
            }//each stroke
        }//gather_all_connected_strokes()
    
    
    public ArrayList gather_all_nearby_strokes (Stroke base_stroke)
        {
        ArrayList gathered_strokes= new ArrayList ();
        gather_all_nearby_strokes (base_stroke, gathered_strokes);
        return gathered_strokes;
        }//gather_all_nearby_strokes()
    
    
    public void gather_all_nearby_strokes (Stroke base_stroke, 
        ArrayList gathered_strokes)
        {
        gathered_strokes.add (base_stroke);
        ArrayList strokes= Main.record.getStrokes();
        for (int i=0; i<strokes.size(); i++)
            {
            Stroke stroke= (Stroke)strokes.get (i);
            if (gathered_strokes.contains (stroke)) continue;
            // Two strokes count as nearby when the distance between them is below the sum of their
            // radii, e.g. radii 2 and 3 link strokes closer than 5.
            if (Stroke.distance (base_stroke, stroke) <(base_stroke.radius+stroke.radius))
                gather_all_nearby_strokes (stroke, gathered_strokes);
            }//each stroke
        }//gather_all_nearby_strokes()
        
    
    public ArrayList gather_enclosed_strokes (Stroke enclosing_stroke,
        ArrayList strokes)
        {
        ArrayList enclosed_strokes= new ArrayList ();
        for (int i=0; i<strokes.size(); i++)
            {
            Stroke stroke= (Stroke)strokes.get (i);
            // A stroke is enclosed only if enclosing_stroke encloses its points.
            if (enclosing_stroke.enclose (stroke.points))
                enclosed_strokes.add (stroke);
            }//each stroke
        return enclosed_strokes;
        }//gather_enclosed_strokes()
    
    
    public ArrayList gather_enclosed_areas (Stroke enclosing_stroke)
        {
        ArrayList enclosed_areas= new ArrayList ();
        ArrayList areas= Main.record.getAreas ();
        for (int i=0; i<areas.size(); i++)
            {
            Area area= (Area)areas.get (i);
            // Applies the same enclosure test to each area in the record.
            if (enclosing_stroke.enclose (area.points))
                enclosed_areas.add (area);
            }//each area
        return enclosed_areas;
        }//gather_enclosed_areas()
        
    
    /**
     * Each call widens the selection by one level and returns: first the whole original stroke,
     * then its cluster of nearby strokes, then that cluster plus the strokes and areas inside its
     * outer loop, then, step by step, the next enclosing cluster and its contents. A level counts
     * as reached once all of its strokes are wholly selected.
     */
    public void expand_selection (PartialStroke grabbed_stroke)
        {
        Stroke original_stroke= grabbed_stroke.original_stroke;
        if (!all_selected (original_stroke))
            {
            de_select_by_original (original_stroke);
            select_stroke (original_stroke);
            return;
            }//if not selected entire
        // Second level: strokes linked to this one through overlapping radii.
        ArrayList strokes= gather_all_nearby_strokes (original_stroke);
        if (!all_selected (strokes))
            {
            for (int i=0; i<strokes.size(); i++)
                {
                Stroke stroke= (Stroke)strokes.get (i);
                select_stroke (stroke);
                }//for
            return;
            }//if
        // Third level: the cluster's outer loop; strokes inside it, other than the cluster itself,
        // are added.
        Stroke enclosing_stroke= 
            find_outmost_enclosure (strokes);
        ArrayList enclosed_strokes= 
            gather_enclosed_strokes (enclosing_stroke, 
            Util.subtractVector (Main.record.getStrokes(), strokes));
        strokes= Util.connectVector (strokes, enclosed_strokes);
        if (!all_selected (strokes))
            {
            for (int i=0; i<strokes.size(); i++)
                {
                Stroke stroke= (Stroke)strokes.get (i);
                select_stroke (stroke);
                }//for
            ArrayList areas= gather_enclosed_areas (enclosing_stroke);
            for (int i=0; i<areas.size(); i++)
                {
                Area area= (Area)areas.get (i);
                select_entire_area (area);
                }//for
            return;
            }//if
        
        // Fourth level: climbs outward one enclosing loop at a time until a loop adds strokes not
        // yet selected or no loop remains.
        while (true)
            {
            ArrayList remaining_strokes= Util.subtractVector 
                (Main.record.getStrokes(), strokes);
            // The search starts from the first point of the first gathered stroke.
            Vertex2D v= ((Stroke)strokes.get(0)).firstPoint();
            enclosing_stroke= find_enclosing_stroke (v, remaining_strokes);
            if (enclosing_stroke==null)
                return;
            // FloodFill.visited_strokes is static state left by the find_enclosing_stroke call
            // just made; its first entry is taken as one stroke of the enclosing loop.
            Stroke one_of_enclosing_strokes= 
                (Stroke)FloodFill.visited_strokes.get(0);
            // The enclosure is rebuilt as the outer loop of that stroke's whole nearby cluster.
            enclosing_stroke= find_outmost_enclosure (
                gather_all_nearby_strokes (one_of_enclosing_strokes));
            enclosed_strokes= gather_enclosed_strokes (enclosing_stroke, 
                remaining_strokes);
            strokes= Util.connectVector (strokes, enclosed_strokes);
            if (!all_selected (strokes))
                break;
            }//while
        // Reached after the break: selects every gathered stroke and the areas inside the last
        // enclosure.
        for (int i=0; i<strokes.size(); i++)
            {
            Stroke stroke= (Stroke)strokes.get (i);
            select_stroke (stroke);
            }//for
        ArrayList areas= gather_enclosed_areas (enclosing_stroke);
        for (int i=0; i<areas.size(); i++)
            {
            Area area= (Area)areas.get (i);
            select_entire_area (area);
            }//for
        }//expand_selection()
    
    } // Selection
