/*
 * Represents a circle as a center vertex and a radius, can map it into screen space through a
 * View, and draws it with immediate-mode OpenGL. The outline is drawn as line segments and the
 * fill as triangles. The number of segments is the circumference divided by 10, with a minimum of
 * 8, so a radius of 100 gives 62. Circles of radius 0.5 or less are drawn as one short diagonal
 * line.
 */
package board;

import java.io.Serializable;

import javax.media.opengl.GL;

public class Circle2D implements Serializable
{
  public Vertex2D center;
  public double radius;
  
  public Circle2D(Vertex2D _center, double _radius)
  {
    center = _center;
    radius = _radius;
  }

  public static Circle2D world_coords_to_screen_coords(Circle2D circle, View view)
  {
    Vertex2D center = view.world_coords_to_screen_coords(circle.center);
    // Only the radius is multiplied by view.scale; the center goes through the view's own point
    // mapping.
    double radius = circle.radius*view.scale;
    return new Circle2D(center, radius);
  }
  
  public void display(GL gl, double depth){
    // Writes the depth into the shared center vertex before drawing, so the change persists after
    // the call.
    center.depth = depth;
    display(gl);
  }

  public void display_fill(GL gl)
  {
    int n = (int)(2*Math.PI*radius/10);
    if (n < 8) n = 8;
    
    if (radius <= .5){
      gl.glBegin(GL.GL_LINES);
      gl.glVertex3d(center.x - .5, center.y - .5, center.depth);
      gl.glVertex3d(center.x + .5, center.y + .5, center.depth);
      gl.glEnd();
    }
    else {
      gl.glBegin(GL.GL_TRIANGLES);

      // Each slice is a separate triangle from the center to two neighbouring rim points, and
      // together the slices cover the disc.
      for (int i = 0; i < n; ++i){
        double angle0 = 2*Math.PI*i/n;
        double angle1 = 2*Math.PI*(i + 1)/n;
        
        gl.glVertex3d(center.x, center.y, center.depth);
        gl.glVertex3d(center.x + radius*Math.cos(angle0), center.y + radius*Math.sin(angle0), center.depth);
        gl.glVertex3d(center.x + radius*Math.cos(angle1), center.y + radius*Math.sin(angle1), center.depth);
      }
      gl.glEnd();
    }
  }
  
  public void display(GL gl)
  {
    int n = (int)(2*Math.PI*radius/10);
    if (n < 8) n = 8;
    
    if (radius <= .5){
      gl.glBegin(GL.GL_LINES);
      gl.glVertex3d(center.x - .5, center.y - .5, center.depth);
      gl.glVertex3d(center.x + .5, center.y + .5, center.depth);
      gl.glEnd();
    }
    else {
      gl.glBegin(GL.GL_LINES);

      // Pairs of rim points form GL_LINES segments, and the last slice ends at angle 2π, which
      // closes the outline.
      for (int i = 0; i < n; ++i){
	double angle0 = 2*Math.PI*i/n;
	double angle1 = 2*Math.PI*(i + 1)/n;

	gl.glVertex3d(center.x + radius*Math.cos(angle0), center.y + radius*Math.sin(angle0), center.depth);
	gl.glVertex3d(center.x + radius*Math.cos(angle1), center.y + radius*Math.sin(angle1), center.depth);
      }
      gl.glEnd();
    }
  }
}
