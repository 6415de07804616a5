/*
 * A rectangular camera frame kept in a record in world units. It is hit only on its border, can be
 * moved or resized by dragging, and can set the main view's camera to show it. start_dragging must
 * come before dragging: it stores the start point in the static prev_v and sets the static
 * resizing flag. These statics are shared by every frame, so only one drag can run at a time.
 */
package board;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

import javax.media.opengl.GL;

public class ViewFrame implements Visual {
  Vertex2D center = new Vertex2D(0.0,0.0);
  double width = 640.0;
  double height = 480.0;
  static ViewFrame picked_frame;
  static Vertex2D prev_v;
  static boolean resizing;
  public boolean pick(Vertex2D v, double radius){
    radius += 5.0;
    // The radius grows by 5, so the hit band runs along the outline, radius+5 wide on each side; a
    // point in the inner box is in the interior and misses.
    Rectangle2D outer_bbox = new Rectangle2D (center.x - width/2.0 - radius, center.y - height/2.0 - radius, width + radius *2.0, height + radius*2.0);
    Rectangle2D inner_bbox = new Rectangle2D (center.x - width/2.0 + radius, center.y - height/2.0 + radius, width - radius *2.0, height - radius*2.0);
    if (!outer_bbox.contains(v)) return false;
    if (inner_bbox.contains(v)) return false;
    return true;
  }

  public void paint(GL gl, CoordMap map, boolean debug){
    Vertex2D p = map.world_coords_to_screen_coords(new Vertex2D(center.x-width/2.0, center.y-height/2.0));
    Vertex2D q = map.world_coords_to_screen_coords(new Vertex2D(center.x+width/2.0, center.y+height/2.0));
    //draw the 4 edges of the frame
    gl.glColor3f(0.0f,0.0f,0.0f);
    gl.glBegin(GL.GL_LINES);
      gl.glVertex2d(p.x,p.y); gl.glVertex2d(q.x, p.y);
      gl.glVertex2d(q.x,p.y); gl.glVertex2d(q.x, q.y);
      gl.glVertex2d(q.x,q.y); gl.glVertex2d(p.x, q.y);
      gl.glVertex2d(p.x,q.y); gl.glVertex2d(p.x, p.y);
    gl.glEnd();
  }


  public Visual get_scaled_and_rotated(Vertex2D center, double scale, double angle) {
    return null;
  }


  public void rotate(double angle, Vertex2D center){ }


  ViewFrame (){
  }

  public ViewFrame(double x, double y, double width, double height){
    center = new Vertex2D(x,y);
    // Absolute values let callers pass the two corners in either order.
    this.width = Math.abs(width);
    this.height = Math.abs(height);
  }

  public void set_position_and_scale(Visual visual) {
  }


  public Rectangle2D get_bbox(){
    return new Rectangle2D(center.x - width/2.0, center.y - height/2.0, width, height);
  }

  public Visual get_duplicated(){
    ViewFrame frame = new ViewFrame();
    // Only the center is copied; width and height take the field defaults 640 and 480.
    frame.center = new Vertex2D(center);
    return frame;
  }

  public void load(BufferedReader in) throws IOException{
  }
  void dragging(Vertex2D v){
    v = Main.view.mouse_coords_to_world_coords(v);
    if (resizing){
      // Both sides scale by the ratio of the new to the previous distance from center, which keeps
      // the aspect: going from 100 to 150 turns 640x480 into 960x720.
      double ratio = Vertex2D.distance(center,v)/Vertex2D.distance(center, prev_v);
      width *= ratio;
      height *= ratio;
    } else{
      Vector2D vec = new Vector2D(prev_v, v);
      move_relative(vec.x, vec.y);
    }
    // Storing the point makes each call apply only the change since the last one.
    prev_v = v;
  }
  public boolean enclosed_by(Chain loop){
    // True only when the loop encloses all four corners of the frame's box.
    return loop.enclose(get_bbox().get_points());
  }

  void apply(){
    Main.view.position = new Vertex2D(center);
    // The frame's width fills the canvas width: a canvas 800 wide and a frame 400 wide give scale
    // 2. The 1.0 forces floating division. The height is not fitted.
    Main.view.scale = 1.0*Main.canvas.getWidth()/width;
  }


  public void save(BufferedWriter out) throws IOException{
  }


  public void request_bbox_update() {
  }

  void start_dragging(Vertex2D v){
    v = Main.view.mouse_coords_to_world_coords(v);
    prev_v = v;
    Vertex2D corner = new Vertex2D(center.x + width/2.0, center.y + height/2.0);
    // A drag resizes only when it starts within 5 world units of the corner with the largest x and
    // y; otherwise it moves the frame.
    resizing = Vertex2D.distance(corner, v) < 5.0;
  }

  public void move_relative(double dx, double dy) {
    center.x += dx;
    center.y += dy;
  }
  static void add_frame(){
    double width = Main.canvas.getWidth();
    double height = Main.canvas.getHeight();
    Vertex2D p = Main.view.mouse_coords_to_world_coords(new Vertex2D(0.0,0.0));
    Vertex2D q = Main.view.mouse_coords_to_world_coords(new Vertex2D(width,height));
    // The frame is centered on the visible area at 80% of its world extent: an 800x600 canvas at
    // scale 2 covers 400x300 world units, which gives 320x240.
    ViewFrame frame = new ViewFrame((p.x+q.x)/2.0, (p.y+q.y)/2.0, (q.x-p.x)*0.8, (q.y-p.y)*0.8);
    Main.drawPanel.record.addVisual(frame);
    Main.drawPanel.repaint_all();
  }
}
