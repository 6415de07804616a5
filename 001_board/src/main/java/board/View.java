/*
 * Maps points between three coordinate systems and uses them to draw the record's visuals and find
 * the one under a point. World coordinates are the record's own. Mouse coordinates put the camera
 * position at the canvas center and multiply by scale. Screen coordinates flip mouse y against the
 * canvas height for GL. paint first rebuilds the visible lists by clipping root visuals to the
 * canvas in world space, then draws each layer in turn. The pick methods divide their tolerances
 * by scale, so each tolerance is a fixed pixel width expressed in world units.
 */
package board;

import java.awt.Point;
import java.util.ArrayList;

import javax.media.opengl.GL;

public class View implements CoordMap{
  /**
   * Static, so it is shared by every view; it turns on the debug overlay at the end of paint and
   * is passed to each visual's paint.
   */
  static boolean SHOW_SKELETON = false;
  // position is center of the view, that is, origin is always in the
  // center of the canvas
  Vertex2D position = new Vertex2D(0.0, 0.0); // camera position
  public double scale = 1.0;                 // camera zoom
  Record record;                      // record corresponding to this view
  /**
   * These four lists are replaced with new ones, not cleared, by
   * update_visible_strokes_areas_groups on every paint, so a list fetched earlier keeps its old
   * contents.
   */
  ArrayList visible_strokes = new ArrayList(); // of type Strokes
  ArrayList visible_areas = new ArrayList(); // of type Areas
  ArrayList visible_groups = new ArrayList(); // of type Groups
  ArrayList visible_frames = new ArrayList(); // of type ViewFrames
  boolean show_frame = false;

  /**
   * Size in world units of the reference frame that draw_frame outlines and reset_camera centers.
   */
  static int frame_width = 640;
  static int frame_height = 480;
  public ArrayList find_crossing_strokes(Stroke control_stroke){
    // The control stroke arrives in mouse coordinates and is moved to world space, points and
    // radius divided by scale, before it is tested against every record stroke; the result is
    // empty when nothing crosses.
    control_stroke = mouse_coords_to_world_coords(control_stroke);
    ArrayList crossing_strokes = new ArrayList();
    ArrayList strokes = record.getStrokes();
    for (int i=0; i< strokes.size(); i++){
      Stroke s = (Stroke) strokes.get(i);
      if (Chain.intersects(control_stroke, s)){
        crossing_strokes.add(s);
      }
    }
    return crossing_strokes;
  }
  public Group pick_group(Vertex2D v){
    ArrayList groups = record.getGroups();
    // Searches from the end of the list, so a later group wins over an earlier one that is also
    // hit.
    for (int i=groups.size()-1; i>=0; i--){
      Group group = (Group) groups.get(i);
      if (group.pick(v,1.0)) return group;
    }
    return null;
  }
  /**
   * The order of the tests sets the priority: a frame border beats a group, a group beats a stroke
   * and a stroke beats an area; null when nothing is hit.
   */
  public Object pick(Vertex2D p){
    ViewFrame frame = pick_frame(p);
    if (frame != null) return frame;
    Group group = pick_group(p);
    if (group != null) return group;
    Stroke stroke = pick_stroke(p);
    if (stroke != null) return stroke;
    Area area = pick_area(p);
    if (area!=null) return area;
    return null;
  }
  public Stroke pick_stroke(Vertex2D v){
    // The tolerance is one pixel in world units, e.g. 0.5 at scale 2. d is the gap to the stroke's
    // edge and is negative inside the stroke. The smallest gap below the tolerance wins, and on a
    // tie the earlier stroke stays.
    double min = 1.0/scale;
    Stroke stroke = null;
    ArrayList strokes = record.getStrokes();
    for (int i=0; i<strokes.size(); i++){
      Stroke s = (Stroke) strokes.get(i);
      double d = s.distance(v) - s.radius;
      if (d < min){
        stroke = s;
        min = d;
      }
    }
    return stroke;
  }
  public View(Record record){
    this.record = record;
  }
  public void reset_camera(){
    scale = 1.0;
    // The camera position is shown at the canvas center (world_coords_to_mouse_coords), so the
    // frame's middle goes there: the 640x480 frame is centered on any canvas.
    position.x = frame_width/2;
    position.y = frame_height/2;
  }
  public void paint(GL gl){
    BackgroundImage.paint(gl, Main.canvas);
    // Must run before any drawing, since the visible lists are only filled here.
    update_visible_strokes_areas_groups();
    // draw areas under strokes under groups
    for (int i=0; i<visible_areas.size(); i++){
      Area area = (Area) visible_areas.get(i);
      area.paint(gl, this, SHOW_SKELETON);
    }
    for (int i=0; i<visible_strokes.size(); i++){
      // draw strokes in reverse order
      Stroke stroke = (Stroke) visible_strokes.get(visible_strokes.size()-i-1);
      stroke.paint(gl, this, SHOW_SKELETON);
    }
    for (int i=0; i<visible_groups.size(); i++){
      Group group = (Group) visible_groups.get(i);
      group.paint(gl, this, SHOW_SKELETON);
    }
    for (int i=0; i<visible_frames.size(); i++){
      ViewFrame frame = (ViewFrame) visible_frames.get(i);
      frame.paint(gl, this, false);
    }
    //paint frame
    if (show_frame)
      draw_frame(gl);
    if (SHOW_SKELETON){
      gl.glColor3d(0.0, 255.0, 0.0);
      for (int i=0; i<visible_areas.size(); i++){
        Area area = (Area) visible_areas.get(i);
        // These conversions build new vertices, so setting depth on them further down changes only
        // the copies, not the record's strokes.
        Stroke screen_stroke = world_coords_to_screen_coords(new Stroke(area.get_points()));
        Graphics2.drawLine(gl,screen_stroke.points, 1.0);
        for (int j=0; j<area.inner_chains.size(); j++){
          Chain chain = (Chain) area.inner_chains.get(j);
          screen_stroke = world_coords_to_screen_coords(new Stroke(chain.get_points()));
          Graphics2.drawLine(gl,screen_stroke.points, 1.0);
        }
      }
      gl.glColor3d(255.0, 255.0, 255.0);
      for (int i=0; i<visible_strokes.size(); i++){
        Stroke stroke = (Stroke)visible_strokes.get(i);
        Stroke screen_stroke = world_coords_to_screen_coords(stroke);
        Graphics2.drawLine(gl, screen_stroke.points, 1.0);
        for (int j=0; j<screen_stroke.points.size(); j++){
          Vertex2D v = (Vertex2D) screen_stroke.points.get(j);
          v.depth = 1.0;
          new Circle2D(v, 2.0).display(gl);
        }
      }
      // draw flood fill gaps
      gl.glColor3d(255.0, 255.0, 0.0);
      for (int i=0; i<FloodFill.gaps.size(); i++){
        Stroke stroke = (Stroke) FloodFill.gaps.get(i);
        Stroke screen_stroke = world_coords_to_screen_coords(stroke);
        Graphics2.drawLine(gl, screen_stroke.points, 1.0);
      }
    }
  }
  public Chain pick_chain(Vertex2D v){
    // Same search as pick_stroke, but over the record's chains with a ten-pixel tolerance, e.g. 5
    // world units at scale 2.
    double min = 10.0/scale;
    Chain stroke = null;
    ArrayList strokes = record.getChains();
    for (int i=0; i<strokes.size(); i++){
      Chain s = (Chain) strokes.get(i);
      double d = s.distance(v) - s.radius;
      if (d < min){
        stroke = s;
        min = d;
      }
    }
    return stroke;
  }

  public ViewFrame pick_frame(Vertex2D v){
    ArrayList frames = record.getFrames();
    for (int i=frames.size()-1; i>=0; i--){
      ViewFrame frame = (ViewFrame) frames.get(i);
      if (frame.pick(v, 1.0)) return frame;
    }
    return null;
  }
  public void draw_frame(GL gl){
    Vertex2D[] vs = new Vertex2D[5];
    vs[0] = world_coords_to_screen_coords(new Vertex2D(0.0,0.0));
    vs[1] = world_coords_to_screen_coords(new Vertex2D(frame_width,0.0));
    vs[2] = world_coords_to_screen_coords(new Vertex2D(frame_width,frame_height));
    vs[3] = world_coords_to_screen_coords(new Vertex2D(0.0,frame_height));
    // The fifth entry repeats the first, so the loop can pair each corner with the next one and
    // close the outline.
    vs[4] = vs[0];

    gl.glColor3d(0.0, 0.0, 0.0);
    // GL_LINES takes vertices in pairs, so the four pairs below give the four edges.
    gl.glBegin(GL.GL_LINES);
      for (int i=0; i<4; i++){
        gl.glVertex2d(vs[i].x, vs[i].y);
        gl.glVertex2d(vs[i+1].x, vs[i+1].y);
      }
      gl.glEnd();
  }
  public Stroke mouse_coords_to_screen_coords(Stroke stroke){
    return new Stroke(mouse_coords_to_screen_coords(stroke.points), stroke);
  }
  /**
   * Only y is flipped; mouse and screen share pixel units, so nothing is scaled.
   */
  public ArrayList mouse_coords_to_screen_coords(ArrayList points){
    ArrayList new_points = new ArrayList();
    for (int i=0; i<points.size(); i++){
      Vector2D v = mouse_coords_to_screen_coords((Vertex2D)points.get(i));
      new_points.add(v);
    }
    return new_points;
  }
  public Vertex2D screen_coords_to_mouse_coords(Vertex2D v){
    // Flipping y against the canvas height is its own inverse, so this method and
    // mouse_coords_to_screen_coords share one formula.
    return new Vertex2D(v.x, Main.canvas.getSize().height - v.y, v.depth);
  }
  public Vertex2D mouse_coords_to_screen_coords(Vertex2D v){
    return new Vertex2D(v.x, Main.canvas.getSize().height - v.y, v.depth);
  }
  public Area pick_area(Vertex2D v){
    ArrayList areas = record.getAreas();
    for (int i=areas.size()-1; i>=0; i--){
      Area area = (Area) areas.get(i);
      if (area.pick(v, 1.0)) return area;
    }
    return null;
  }
  public void update_visible_strokes_areas_groups(){
    Vertex2D v0 = new Vertex2D(0.0,0.0);
    Vertex2D v1 = new Vertex2D(Main.canvas.getSize().width,Main.canvas.getSize().height);
    v0 = screen_coords_to_world_coords(v0);
    v1 = screen_coords_to_world_coords(v1);
    // The y flip puts v1.y below v0.y in world space, so min and abs turn the two corners into a
    // box of positive size.
    Rectangle2D canvas_bbox = new Rectangle2D(Math.min(v0.x, v1.x), Math.min(v0.y, v1.y), Math.abs(v1.x-v0.x), Math.abs(v1.y-v0.y));
    visible_strokes = new ArrayList();
    visible_areas = new ArrayList();
    visible_groups = new ArrayList();
    visible_frames = new ArrayList();
    // Only root visuals are tested, and an overlapping visual of any other type is left out of all
    // four lists.
    ArrayList visuals = record.getRootVisuals();
    for (int i=0; i<visuals.size(); i++){
      Visual visual = (Visual) visuals.get(i);
      Rectangle2D bbox = visual.get_bbox();
      if (Rectangle2D.overlaps(bbox, canvas_bbox)){
        if (visual instanceof Stroke)
          visible_strokes.add(visual);
        else if (visual instanceof Area)
          visible_areas.add(visual);
        else if (visual instanceof Group)
          visible_groups.add(visual);
        else if (visual instanceof ViewFrame)
          visible_frames.add(visual);
      }
    }
  }
  //screen coordinates are canvas coordinates
  //relative coordinates are vectors that only get rotated and scaled
  public Vector2D mouse_coords_to_screen_coords_relative(Vector2D v){
    // A vector has no origin, so the height offset cancels and only the sign of y flips.
    return new Vector2D(v.x, -v.y);
  }
  public void draw_mouse_stroke(Stroke stroke, GL gl){
    Stroke screen_stroke = mouse_coords_to_screen_coords(stroke);
    // Colour components 0 to 255 are divided into the 0 to 1 range of glColor3d; the radius is
    // used as it is because the stroke is already in pixels.
    gl.glColor3d(stroke.color.getRed()/255.0, stroke.color.getGreen()/255.0, stroke.color.getBlue()/255.0);
    Graphics2.drawWideStroke(gl, screen_stroke.points, screen_stroke.radius);
  }
  public Stroke world_coords_to_mouse_coords(Stroke stroke){
    ArrayList new_points = new ArrayList();
    for (int i=0; i<stroke.points.size(); i++){
      Vector2D v = world_coords_to_mouse_coords((Vertex2D)stroke.points.get(i));
      new_points.add(v);
    }
    // The radius is multiplied by scale, so the drawn width follows the zoom.
    return new Stroke (new_points, stroke.radius*scale, stroke.color);
  }
  public Vertex2D world_coords_to_screen_coords(Vertex2D v){
    v = world_coords_to_mouse_coords(v);
    return mouse_coords_to_screen_coords(v);
  }
  public double world_coords_to_screen_coords(double r){
    return r*scale;
  }
  public Stroke world_coords_to_screen_coords(Stroke stroke){
    ArrayList new_points = new ArrayList();
    for (int i=0; i<stroke.points.size(); i++){
      Vector2D v = world_coords_to_screen_coords((Vertex2D)stroke.points.get(i));
      new_points.add(v);
    }
    return new Stroke(new_points, stroke.radius*scale, stroke.color);
  }
  public Vertex2D screen_coords_to_world_coords(Vertex2D v){
    v = screen_coords_to_mouse_coords(v);
    return mouse_coords_to_world_coords(v);
  }

  public Rectangle2D world_coords_to_screen_coords(Rectangle2D bbox){
    Vertex2D v0 = new Vertex2D(bbox.x, bbox.y);
    Vertex2D v1 = new Vertex2D(bbox.x+bbox.width, bbox.y+bbox.height);
    v0 = world_coords_to_screen_coords(v0);
    v1 = world_coords_to_screen_coords(v1);
    // Mapping the corners flips y, so min and abs rebuild a box with positive width and height.
    double x = Math.min(v0.x, v1.x);
    double y = Math.min(v0.y, v1.y);
    double width = Math.abs(v0.x - v1.x);
    double height = Math.abs(v0.y - v1.y);
    return new Rectangle2D (x,y,width,height);
  }
  public Vertex2D world_coords_to_mouse_coords(Vertex2D v){
    // Example: canvas 800x600, position (320,240), scale 2. World (330,250) gives mouse (420,320),
    // and the screen conversion then gives (420,280). The canvas halves use int division, so odd
    // sizes round down.
    return new Vertex2D((v.x-position.x)*scale + Main.canvas.getWidth()/2, (v.y-position.y)*scale + Main.canvas.getHeight()/2, v.depth);
  }
  public Vertex2D mouse_coords_to_world_coords(Vertex2D v){
    // Exact inverse of world_coords_to_mouse_coords: with the same camera, mouse (420,320) gives
    // back (330,250).
    return new Vertex2D((v.x-Main.canvas.getWidth()/2)/scale + position.x,(v.y-Main.canvas.getHeight()/2)/scale+position.y, v.depth);
  }
  public Vertex2D mouse_coords_to_world_coords(Point p){
    return mouse_coords_to_world_coords(new Vertex2D(p));
  }

  public double screen_coords_to_world_coords(double d){
    return d/scale;
  }

  public Stroke mouse_coords_to_world_coords(Stroke stroke){
    ArrayList new_points = new ArrayList();
    for (int i=0; i<stroke.points.size(); i++){
      Vector2D v = mouse_coords_to_world_coords((Vertex2D)stroke.points.get(i));
      new_points.add(v);
    }
    // The radius is divided by scale, the reverse of world_coords_to_mouse_coords.
    return new Stroke (new_points, stroke.radius/scale, stroke.color);
  }

  public Vector2D world_coords_to_mouse_coords_relative(Vector2D v){
    // Vectors skip the position offset; only the zoom applies.
    return new Vector2D(v.x*scale, v.y*scale);
  }
  public Vector2D world_coords_to_screen_coords_relative(Vector2D v){
    v = world_coords_to_mouse_coords_relative(v);
    return mouse_coords_to_screen_coords_relative(v);
  }
}
