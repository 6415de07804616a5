package board;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

import javax.media.opengl.GL;

/**
 * Anything drawable on the board; geometry is in world coordinates and CoordMap converts it to
 * screen space when painting.
 */
public interface Visual{
  public boolean pick(Vertex2D v, double radius);
  public void paint(GL gl, CoordMap map, boolean debug);
  /**
   * Returns a new visual and leaves this one unchanged; an implementation may return null.
   */
  public Visual get_scaled_and_rotated(Vertex2D center, double scale, double angle); // get a new visual that is scaled and rotated
  public void rotate(double angle, Vertex2D center); // rotate the visual by angle around center
  public void set_position_and_scale(Visual visual);
  public Rectangle2D get_bbox();
  public Visual get_duplicated();
  public void load(BufferedReader in) throws IOException;
  public boolean enclosed_by(Chain loop);
  public void save(BufferedWriter out) throws IOException;
  public void request_bbox_update();
  public void move_relative(double dx, double dy);
}
