/*
 * Shows an image file as a textured rectangle that behaves as a group on the board. The first
 * paint loads the texture, sets width and height from the image and adds a traced outline loop as
 * a child stroke; until then the bounds use the 100 by 100 default. Painting draws one quad over
 * the bounds, or, with a rigid transform attached, its mesh, textured from the mesh's original
 * vertex positions.
 */
package board;

import telrorel.Tracer;

import java.awt.FileDialog;
import java.util.ArrayList;

import javax.media.opengl.GL;

import plugin.rigid.Face;
import plugin.texture.Texture;
import plugin.texture.TextureLoader;

public class ImageGroup extends Group {

  int width = 100;
  int height = 100;
  int[] textureID;

  String filename = ".\\data\\teddy.gif";
  
  static void open_dialog() {
    String name = Main.file_dialog("Load background image", FileDialog.LOAD, ".\\data\\", "*.gif");
    if (name == null) return;
    ImageGroup group = new ImageGroup(name);
    Main.drawPanel.record.addVisual(group);
    Main.drawPanel.repaint_all();
  }  
  
  /**
   * Picking tests only the transformed image bounds, so any point inside the rectangle hits, not
   * just points near strokes.
   */
  public boolean pick(Vertex2D p, double d) {
    return get_bbox().contains(p);
  }

  ImageGroup(String filename) {
    this.filename = filename;
  }

  public void paint(GL gl, CoordMap map, boolean debug) {
    // Texture loading needs a live GL context, so it waits until here; textureID is set before the
    // load is checked, so there is only one attempt even if it fails.
    if (textureID == null) {
        load_texture(gl);
    }

    map = new MyCoordMap(map);

    Vertex2D p = map.world_coords_to_screen_coords(new Vertex2D(0, 0));
    Vertex2D q = map.world_coords_to_screen_coords(new Vertex2D(width, height));
    gl.glEnable(GL.GL_TEXTURE_2D);
    gl.glTexEnvf(GL.GL_TEXTURE_ENV, GL.GL_TEXTURE_ENV_MODE, GL.GL_DECAL);
    gl.glBindTexture(GL.GL_TEXTURE_2D, textureID[0]);
    gl.glColor4d(1,1,0,0);

    gl.glTexEnvf(GL.GL_TEXTURE_ENV, GL.GL_TEXTURE_ENV_MODE, GL.GL_REPLACE);
    gl.glEnable(GL.GL_BLEND);
    gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);

    // With a rigid transform the image follows the deformed mesh instead of the plain rectangle.
    if (rigid != null) {
      paint_mesh(gl, map);
    }
    else {
      gl.glBegin(GL.GL_QUADS);
      gl.glTexCoord2f(0,0);gl.glVertex2d(p.x, q.y);
      gl.glTexCoord2f(0,1);gl.glVertex2d(p.x, p.y);
      gl.glTexCoord2f(1,1);gl.glVertex2d(q.x, p.y);
      gl.glTexCoord2f(1,0);gl.glVertex2d(q.x, q.y);
      gl.glEnd();
    }
    gl.glFlush();
    gl.glDisable(GL.GL_TEXTURE_2D);
  }
  
  public Rectangle2D get_bbox() {
    return translate(new Rectangle2D(0,0, width, height));
  }

  // get a duplicated version for dragging operation
  public Visual get_duplicated() {
    // Only filename, transformation, rigid data, key points and center are copied; the copy loads
    // its own texture and outline on its first paint.
    ImageGroup new_group = new ImageGroup(filename);
    new_group.translation = new Vertex2D(translation); // copy transformation
    if (rigid != null) {
      new_group.rigid = rigid.get_duplicated(new_group);
    }
    // copy key points
    if (keyPoints != null) {
      new_group.keyPoints = new ArrayList();
      for(int i=0; i<keyPoints.size(); i++) {
        new_group.keyPoints.add(((KeyPoint)keyPoints.get(i)).get_duplicated());
      }
    }
    // copy center
    new_group.center = new Vertex2D(center);
    return new_group;
  }
  
  void load_texture(GL gl) {
     textureID = new int[1];
     TextureLoader loader = new TextureLoader(gl);
     Texture t = loader.getTexture(filename, true);
     if (loader.isOK()) {
       // Rows are unpacked byte by byte so image widths that are not a multiple of four upload
       // correctly.
       gl.glPixelStorei(GL.GL_UNPACK_ALIGNMENT, 1);
       gl.glGenTextures(1, textureID, 0);

       gl.glBindTexture(GL.GL_TEXTURE_2D, textureID[0]);

       gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_S, GL.GL_REPEAT);
       gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_T, GL.GL_REPEAT);
       gl.glTexParameteri( GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, GL.GL_NEAREST );
       gl.glTexParameteri( GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, GL.GL_NEAREST );
       gl.glTexImage2D(GL.GL_TEXTURE_2D, 
                0,
                t.getGLFormat(),
                t.getImageWidth(),
                t.getImageHeight(),
                0,
                t.getGLFormat(),
                GL.GL_UNSIGNED_BYTE,
                t.getTextureBuffer());
       // The image size replaces the 100 by 100 default, so bounds and mesh texture coordinates
       // follow the real image from here on.
       width = t.getImageWidth();
       height = t.getImageHeight();
       
       try {
         Tracer tr = new Tracer(loader.loadImage(filename));
         ArrayList contour = tr.getContour();

         // A traced loop of three points or fewer is not added, leaving the group without a child
         // stroke.
         if (contour.size() > 3)
         {
        	 Stroke s = new Stroke(contour, 1.0);
        	 s.is_loop = true;
             addVisual(s);
         }
         else
         {
        	 System.err.println("Couldn't get contour.");
         }
       }
       catch(Exception e) {
         e.printStackTrace();
       }

     }
   }

   void paint_mesh(GL gl, CoordMap map) {
      gl.glBegin(GL.GL_TRIANGLES);
      for(int i=0; i<rigid.mesh.faces.size(); i++) {
        Face f = (Face) rigid.mesh.faces.get(i);
        for (int j=0; j<3; j++) {
          Vertex2D v0 = map.world_coords_to_screen_coords(f.get_vertex(0));
          Vertex2D v1 = map.world_coords_to_screen_coords(f.get_vertex(1));
          Vertex2D v2 = map.world_coords_to_screen_coords(f.get_vertex(2));

          // Texture coordinates divide the original vertex positions by the image size and flip y;
          // with width 200 and height 100, a point at (50, 25) maps to (0.25, 0.75).
          Vertex2D u0 = rigid.original_mesh_vertex_locations[f.get_vertex(0).index];
          Vertex2D u1 = rigid.original_mesh_vertex_locations[f.get_vertex(1).index];
          Vertex2D u2 = rigid.original_mesh_vertex_locations[f.get_vertex(2).index];

          gl.glTexCoord2f((float) (u0.x / width), (float) (1 - u0.y / height));
          gl.glVertex2d(v0.x, v0.y);
          gl.glTexCoord2f((float) ((u1.x) / width), (float) (1 - u1.y / height));
          gl.glVertex2d(v1.x, v1.y);
          gl.glTexCoord2f((float) ((u2.x) / width), (float) (1 - u2.y / height));
          gl.glVertex2d(v2.x, v2.y);
        }
      }
      gl.glEnd();

  }
  
}
