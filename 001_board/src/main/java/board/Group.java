package board;

import java.awt.Graphics;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.media.opengl.GL;

/** A group of strokes, areas and other groups.
*/

public class Group implements Visual, Serializable
{
        // bounds
    protected Rectangle2D bbox = null;

	// return true if a local point is near the Group
	public boolean pick(Vertex2D p, double r){
		// The box is tested in the caller's coordinates before p is mapped, so a point outside it
		// never reaches the children.
		if (!get_bbox().contains(p)){
			return false;
		}
		// Children store points in the group's own frame, so the probe point is undone by the
		// translation and rotation before each child is asked.
		p = external_coords_to_internal_coords(p);
		for(int i=0;i<visuals.size();i++){
			Visual v = (Visual)visuals.get(i);
			boolean near = v.pick(p, r);
			if (near){
				return true;
			}
		}
		return false;
	}

	// transformation	
	Vertex2D     translation = new Vertex2D(0.0, 0.0);
	double       rotation = 0.0;
	/**
	 * Scale is kept here but no method shown in this class reads it.
	 */
	double       scale = 0.0;
	Vertex2D     center = new Vertex2D(0.0, 0.0);
	Rigid        rigid;
	ArrayList           keyPoints = null; // key points
	Vertex2D     initial_translation = new Vertex2D(0.0, 0.0);

    // - sub-visuals (strokes, areas, groups)	
	ArrayList     visuals = new ArrayList();

	// message to display
	Message       message;
	
	static boolean SAVE_COMPILED_CLIP = false;
	
	// return duplicated data for dragging operation
	public Visual get_duplicated_snapshot(){
			// Nested groups recurse through get_duplicated_snapshot, so the whole tree is copied;
			// other children use their own get_duplicated.
			ArrayList new_visuals = new ArrayList();
			for(int i=0;i<visuals.size();i++){                        
					Visual v=(Visual) visuals.get(i);                        
					if(v instanceof Group)
							new_visuals.add(((Group)v).get_duplicated_snapshot());
					else
							new_visuals.add(v.get_duplicated());
			}
			// The Group constructor sets center from the copied children; it is overwritten just
			// below with this group's center so the copy turns about the same point.
			Group new_group = new Group(new_visuals);
			new_group.translation = new Vertex2D(translation); // copy transformation
			new_group.rotation    = rotation;
			new_group.center      = new Vertex2D(center);
			return new_group;
	}

	// ungroup this group and return all visuals in this group
	public ArrayList ungroup(Record record){
			// The children go back into the record before they are changed, and the returned list
			// is this group's own list, not a copy.
			record.removeVisual(this);
			record.addVisuals(visuals);
			// Each child takes the rotation about center first and then the translation, the same
			// order internal_coords_to_external_coords uses; swapping the steps would place the
			// children elsewhere whenever rotation is not zero.
			for(int i=0;i<visuals.size();i++){
					// copy transofmation to strokes in this group
					((Visual) visuals.get(i)).rotate(rotation,center);
					((Visual) visuals.get(i)).move_relative(translation.x, translation.y);
			}
			return visuals;
	}

	/*
	 * - draw bounding box (for system debug)
	 */
	public void paint_bbox(GL gl, CoordMap map){
			Stroke bbox_stroke = new Stroke(get_bbox().get_points());
			ArrayList points = new ArrayList();
            for (int i = 0; i < bbox_stroke.points.size(); ++i){
				points.add(map.world_coords_to_screen_coords((Vertex2D) bbox_stroke.points.get(i)));
			}
			// Repeating the first corner closes the outline, so the line comes back to where it
			// started.
			points.add(points.get(0)); // close loop
			gl.glColor3f(255,0,0); // red
			Graphics2.drawLine(gl, points, 1.0);
	}
	
	// clear visuals
	public void clear(){
			visuals = new ArrayList();
	}

	public void addVisuals(ArrayList new_visuals){
			// The list is replaced by whatever appendVector returns, so references taken earlier
			// from getVisuals may no longer see later additions.
			visuals = Util.appendVector(visuals, new_visuals);
	}

	/** get all strokes and areas, including the inner chains of areas */
	public ArrayList getChains(){
			ArrayList result = new ArrayList();
			for(int i=0;i<visuals.size();i++){
					Visual v = (Visual)visuals.get(i);
					if (v instanceof Stroke){
							result.add(v);
					}
					else
							if (v instanceof Area){
									result.add(v);
									// Inner chains follow their own area, so the result can be
									// longer than the number of visuals.
									result.addAll(((Area)v).inner_chains);
							}
			}
			return result;
	}

	// return a list of strokes within the group
	public ArrayList getStrokes(){
			return getVisuals(Stroke.class);
	}

	// return a list of areas in the group
	public ArrayList getAreas(){
			return getVisuals(Area.class);
	}
	
	// return a list of groups in the group
	public ArrayList getGroups(){
			return getVisuals(Group.class);
	}
	
	// return a list of visuals of the target class
	public ArrayList getVisuals(Class target_class){
			ArrayList result = new ArrayList();
			for(int i=0;i<visuals.size();i++){
					Visual v = (Visual)visuals.get(i);
					if (target_class.isInstance(v)){
							result.add(v);
					}
			}
			return result;
	}

	// return the list of visuals in this group
	public ArrayList getVisuals(){
			return visuals;
	}
	
	// return lists of strokes, areas and groups
	public ArrayList[] getStrokesAreasGroups(){
			ArrayList s = new ArrayList();
			ArrayList a = new ArrayList();
			ArrayList g = new ArrayList();
			for(int i=0;i<visuals.size();i++){
					Visual v = (Visual)visuals.get(i);
					if (v instanceof Stroke){
							s.add(v);
					}
					else if (v instanceof Area){
							a.add(v);
					}
					else if (v instanceof Group){
							g.add(v);
					}
			}
			// The order is fixed: index 0 strokes, 1 areas, 2 groups. Visuals of any other type
			// appear in none of the three lists.
			ArrayList[] result = {s, a, g};
			return result;
	}

	// add a visual to the end of this group
	public void addVisual(Visual v){
			visuals.add(v);
	}
  
	// remove a visual from this group
	public void removeVisual(Visual v){
			visuals.remove(v);
	}
  
	// return true if this object is entirely contained in a looop
	public boolean enclosed_by(Chain loop){
		Chain loop1 = new Chain();
		for(int i=0;i<loop.points.size();i++){
			// The loop is brought into this group's frame once, so every child tests against the
			// same converted loop.
			loop1.addPoint(external_coords_to_internal_coords(loop.getPoint(i)));
		}
		for(int i=0;i<visuals.size();i++){
			Visual v = (Visual)visuals.get(i);
			if (!v.enclosed_by(loop1)) return false;
		}
		return true;
	}

	// delete visuals in this group
	public void removeVisuals(ArrayList deleted_visuals){
			for(int i=0;i<deleted_visuals.size();i++){
					visuals.remove(deleted_visuals.get(i));
			}
	}

	// clear bbox cache
	public void request_bbox_update(){
			// The cache of every descendant is cleared as well, because this box is built from
			// theirs.
			bbox = null;
			for(int i = 0; i < visuals.size(); i++){
					Visual v=(Visual) visuals.get(i);
					v.request_bbox_update();
			}
	}

	// paint the group
	public void paint(Graphics g, CoordMap map){
			// Wrapping the map puts this group's translation and rotation in front of the parent's
			// mapping, so nested groups stack their transforms.
			map = new MyCoordMap(map);

			// paint areas
			ArrayList a = getAreas();
			for(int i = 0; i < a.size(); i++){
					Area area = (Area) a.get(i);
					area.paint(g, map);
			}

			// paint strokes
			ArrayList s = getStrokes();
			for(int i = 0; i < s.size(); i++){
					Stroke stroke = (Stroke) s.get(i);
					stroke.paint(g, map);
			}

			// paint visuals in subgroups
			ArrayList visual_groups = getGroups();
			for(int i = 0; i < visual_groups.size(); i++){
					Group group = (Group) visual_groups.get(i);
					group.paint(g, map);
			}
	}

	// paint the group
	public void paint(GL gl, CoordMap map, boolean paint_debug){
			map = new MyCoordMap(map);

			// paint areas
			ArrayList a = getAreas();
			for(int i = 0; i < a.size(); i++){
					Area area = (Area) a.get(i);
					area.paint(gl,map,View.SHOW_SKELETON);
			}

			// paint strokes
			ArrayList s = getStrokes();
			for(int i = 0; i < s.size(); i++){
					Stroke stroke = (Stroke) s.get(i);
					stroke.paint(gl, map, View.SHOW_SKELETON);
			}

			// paint visuals in subgroups
			ArrayList visual_groups = getGroups();
			for(int i = 0; i < visual_groups.size(); i++){
					Group group = (Group) visual_groups.get(i);
					group.paint(gl, map, View.SHOW_SKELETON);
			}

			// display a message if necessary
			if (message != null){
					// The box in internal coordinates is built here if no bounds call has run yet.
					Rectangle2D b = get_bbox_internal_coords();
					Vertex2D m_pos = new Vertex2D(b.x, b.y);
					message.display(gl, map.world_coords_to_screen_coords(m_pos));
			}
	}

	// get the bounding box of this group
	public Rectangle2D	get_bbox()
	{
			// The cache holds the box in internal coordinates; translate maps it out again on
			// every call, so only the union of children is cached.
			if (bbox != null){
					return translate(bbox);
			}
			else {
					bbox = null;

					// With no children bbox stays null and an empty box at the origin is mapped.
					for(int i = 0; i < visuals.size(); i++){
							Visual v=(Visual) visuals.get(i);
							if (bbox == null){
									bbox = new Rectangle2D(v.get_bbox());
							}
							else {
									bbox = Rectangle2D.union(bbox, v.get_bbox());
							}
					}
					return translate(bbox != null ? bbox : new Rectangle2D(0, 0, 0, 0));
			}
	}      

	// the bbox of this group in interal coordinates
	public Rectangle2D	get_bbox_internal_coords(){
			// Same cache as get_bbox, returned without applying this group's transform.
			if (bbox != null){
					return bbox;
			}
			else {
					bbox = null;

					for(int i = 0; i < visuals.size(); i++){
							Visual v=(Visual) visuals.get(i);
							if (bbox == null){
									bbox = new Rectangle2D(v.get_bbox());
							}
							else {
									bbox = Rectangle2D.union(bbox, v.get_bbox());
							}
					}
					return bbox;
			}
	}      

	Group(){}                    

	Group(ArrayList visuals1){
			this();                     
			visuals = visuals1;
			// A group with no children has no box, so center falls back to the origin.
			Rectangle2D b = get_bbox_internal_coords();
			if (b != null){
					center = b.center();
			}
			else{
					center = new Vertex2D();
			}
	}                   
        
	// get a duplicated version for dragging operation
	public Visual get_duplicated(){
			ArrayList new_visuals = new ArrayList();
			// get duplicated strokes
			for(int i=0;i<visuals.size();i++){
					Visual v = (Visual) visuals.get(i);
					new_visuals.add(v.get_duplicated());
			}
			Group new_group = new Group(new_visuals);
			new_group.translation = new Vertex2D(translation); // copy transformation
			new_group.rotation = rotation;
			// The rigid copy is handed the new group so it does not point back to this one.
			if (rigid != null){
					new_group.rigid = rigid.get_duplicated(new_group);
			}
			// copy key points
			if (keyPoints != null) {
					new_group.keyPoints = new ArrayList();
					for(int i = 0; i < keyPoints.size(); i++){
							new_group.keyPoints.add(((KeyPoint) keyPoints.get(i)).get_duplicated());
					}
			}
			// copy center 
			new_group.center = new Vertex2D(center);
			return new_group;
	}

	// create a group from a selection set
	public static Group create_group(Selection sel){
			ArrayList visuals = new ArrayList();
			// get strokes, areas and groups in the selection
			sel.split();
			ArrayList a = sel.get_selected_areas();
			ArrayList s = sel.get_selected_strokes();
			ArrayList g = sel.get_selected_groups();
			// put items into visuals list
			for(int i=0;i<s.size();i++){
					visuals.add(s.get(i));
			}
			for(int i=0;i<a.size();i++){
					visuals.add(a.get(i));
			}
			for(int i=0;i<g.size();i++){
					visuals.add(g.get(i));
			}
			// remove items from the selection structure
			sel.delete_all();
			return new Group(visuals);
	}

	class MyCoordMap implements CoordMap
	{
			CoordMap map;

			MyCoordMap(CoordMap map1){
					map = map1;
			}

			// x_s, y_s = screen coordinates
			public Vertex2D world_coords_to_screen_coords(Vertex2D v)
			{
					v = internal_coords_to_external_coords(v);
					return map.world_coords_to_screen_coords(v);
			}

			// return r_s = screen coordinates
			public double world_coords_to_screen_coords(double r)
			{
					return map.world_coords_to_screen_coords(r);
			}	
	}

	// return internal coordinates to screen coordinates mapping
	CoordMap get_internal_coords_to_scren_coord_map(CoordMap map)
	{
			return new MyCoordMap(map);
	}

	// cast internal coords to external coordinates (including the translation
	// and rotation)
	Vertex2D internal_coords_to_external_coords(Vertex2D v)
	{
			// A point moves out by rotating about center and then adding translation;
			// external_coords_to_internal_coords undoes the same steps in reverse order.
			v = Vertex2D.translate(center, Vector2D.rotate(new Vector2D(center,v), rotation));	
			v = Vertex2D.translate(v, translation);
			return v;
	}

	// cast external coordinates to internal coordinates
	Vertex2D external_coords_to_internal_coords(Vertex2D v)
	{
			// Translation comes off first and then the rotation is undone, the exact inverse of
			// internal_coords_to_external_coords.
			v = Vertex2D.translate(v, Vector2D.negate(translation));
			v = Vertex2D.translate(center, Vector2D.rotate(new Vector2D(center,v), -rotation));
			return v;
	}

	// return a translated of a rectangle in internal coordinates to a bbox in 
	// world coordinates
	Rectangle2D translate(Rectangle2D rect1)
	{
		// All four corners are mapped, so under rotation the result is the box spanned by the
		// turned rectangle. Example: a 10 by 0 box turned a quarter turn gives width 0 and height 10.
		Vertex2D p = new Vertex2D(rect1.x, rect1.y);
		Vertex2D q = new Vertex2D(rect1.x + rect1.width, rect1.y+rect1.height);
		Vertex2D r = new Vertex2D(rect1.x + rect1.width, rect1.y);
		Vertex2D s = new Vertex2D(rect1.x, rect1.y+rect1.height);
		p = internal_coords_to_external_coords(p);
		q = internal_coords_to_external_coords(q);
		r = internal_coords_to_external_coords(r);
		s = internal_coords_to_external_coords(s);
		double x = Math.min(Math.min(p.x, q.x), Math.min(r.x, s.x));
		double y = Math.min(Math.min(p.y, q.y), Math.min(r.y, s.y));
		double width = Math.max(Math.max(p.x, q.x), Math.max(r.x, s.x)) - x;
		double height = Math.max(Math.max(p.y, q.y), Math.max(r.y, s.y)) - y;
		return new Rectangle2D(x, y, width, height);
	}

	// set the position and scale of 'this' from visual v
	public void set_position_and_scale(Visual v0)
	{
			// Children are matched to v's children by index, so both groups must hold the same
			// number of children of the same types in the same order.
			Group v = (Group) v0;
			for(int i = 0; i < visuals.size(); i++){
					Visual v1=(Visual) visuals.get(i);
					if (v1 instanceof Stroke){
							((Stroke) v1).set_position_and_scale((Stroke) v.visuals.get(i));
					}
					else if (v1 instanceof Area){
							((Area) v1).set_position_and_scale((Area) v.visuals.get(i));
					}
					else if (v1 instanceof Group){
							((Group) v1).set_position_and_scale((Group) v.visuals.get(i));
					}
			}
			bbox = null;
	}

	// return a new group that is scaled and rotated from 'this' group
	public Visual get_scaled_and_rotated(Vertex2D center, double scale, double angle)
	{
			ArrayList new_visuals = new ArrayList();
			for(int i = 0; i < visuals.size(); i++){
					Visual v=(Visual) visuals.get(i);
					if (v instanceof Stroke){
							new_visuals.add(((Stroke) v).get_scaled_and_rotated(center,scale, angle));
					}
					else if (v instanceof Area){
							new_visuals.add(((Area) v).get_scaled_and_rotated(center,scale, angle));
					}
					else if (v instanceof Group){
							new_visuals.add(((Group) v).get_scaled_and_rotated(center,scale, angle));
					}
			}
			// The new group gets no translation, rotation, rigid or key points from this one.
			return new Group(new_visuals);
	}

	// rotate the group around a point
	public void rotate(double dr, Vertex2D r_c){
			rotation += dr;
			// The vector runs from the pivot to the group's current position, center plus
			// translation. Turning it by dr and adding the difference moves that position about
			// the pivot, while rotation carries the turn about center.
			Vector2D rc_translation = new Vector2D(r_c, Vertex2D.translate(center, translation));
			Vector2D rc_translation_1 = Vector2D.rotate(rc_translation, dr); // rotate
			translation.add(new Vector2D(rc_translation, rc_translation_1));
	}

	// move group relative to original position by (dx, dy)
	public void move_relative(double dx, double dy) {
	  translation.x += dx;
	  translation.y += dy;
	}

	public void save(BufferedWriter out) throws IOException {
	  out.write("<group>");
	  out.newLine();
	  out.write("<translation>");
	  out.newLine();
	  // Rotation and center are not written, only translation.
	  out.write("" + translation.x + " " + translation.y);
	  out.newLine();
	  
	  // key points
	  if (keyPoints != null) {
	    out.write("<keypoints>");
	    out.newLine();
	    String value = KeyPoint.save_keypoints(keyPoints);
	    out.write(value);
	    out.newLine();
	  }
	  
	  // save visuals in this group
	  if (rigid == null) {
	    save_visuals(getVisuals(), out);
	  }  // if not rigid
	  else {
	    // save original argroups
	    save_visuals(rigid.original_group.getVisuals(), out);
	    // save rigid information
	    if (SAVE_COMPILED_CLIP) {
	      RigidPlayback.save(out, rigid);
	    }
	    else {
	      rigid.save(out);        
	    }
	  } // if rigid
	  out.write("</group>");
	  out.newLine();
	}

	void save_visuals(ArrayList visuals, BufferedWriter out) throws IOException {
			for(int i=0;i<visuals.size();i++){
					Visual v = (Visual) visuals.get(i);
					v.save(out);
			}
	}

	public void load(BufferedReader in) throws IOException {
	  // Loading replaces the children but keeps the translation, key points and rigid until
	  // matching tags are read.
	  visuals = new ArrayList();
	  while(true) {
	    String line = in.readLine();
	    if (line == null) break;
	    
	    // Reading stops at the first line equal to </group>; nested groups read their own end tag,
	    // so the parent loop goes on with the next child.
	    if (line.equals("</group>")) break;
	    else if (line.startsWith("<translation>")) {
	      line = in.readLine();
	      StringTokenizer st = new StringTokenizer(line);
	      // The translation line must hold two numbers; fewer make nextToken throw and end the
	      // load.
	      translation.x = new Double(st.nextToken()).doubleValue();
	      translation.y = new Double(st.nextToken()).doubleValue();
	    }
	    else if (line.startsWith("<keypoints>")) {
	      line = in.readLine();
	      keyPoints = KeyPoint.load_keypoints(line);
	    }
	    else if (line.startsWith("<stroke>")) {
	      Stroke stroke = new Stroke();
	      stroke.load(in);
	      visuals.add(stroke);
	    }
	    else if (line.startsWith("<area>")) {
	      Area area = new Area();
	      area.load(in);
	      visuals.add(area);
	    }
	    else if (line.startsWith("<group>")) {
	      Group ag = new Group();
	      ag.load(in);
	      visuals.add(ag);
	    }
	    else if (line.startsWith("<rigid>")) {
	      rigid = new Rigid();
	      rigid.group = this;
	      rigid.load(in);
	    }
	    else if (line.startsWith("<rigidplayback>")) {
	      rigid = new RigidPlayback();
	      rigid.group = this;
	      rigid.load(in);
	      System.out.println("rigidplayback " + this + " " + rigid);
	    }
	  }
	    
	  return;
	}


	public void delete() {
	  if (rigid != null) {
	    rigid.delete();
	  }
	}

	public String convert_to_string() {
	    StringWriter sw = new StringWriter();
	    BufferedWriter out = new BufferedWriter(sw);
	    try {
	      save(out);
	      out.flush();
	    }
	    catch(Exception e) {
	      System.out.println("" + e);
	    }
	    
	    return sw.toString();
	}

	public static Group reconstruct_from_string(String s) {
	    StringReader sr = new StringReader(s);
	    BufferedReader in = new BufferedReader(sr);
	    Group g = new Group();
	    try {
	      String line = in.readLine();
	      // The first line must be exactly <group>, which save writes first; any other text gives
	      // null.
	      if (line.equals("<group>")) {
	        g.load(in);
	        return g;
	      }
	      return null;
	    }
	    catch(Exception e) {
	      e.printStackTrace();
	      return null;
	    } 
	}


}
