/*
 * Draws one button as a gray quad textured from images/<label>.png with a dark outline, and tests
 * clicks against its box. The constructor only records the file name. The file is read on the
 * first display call, when a GL context is at hand. Layout must set bbox before display runs,
 * while contains answers false until then.
 */
package board;

import java.util.ArrayList;

import javax.media.opengl.GL;

import plugin.texture.Texture;
import plugin.texture.TextureLoader;

class GLButton {
	String label;
	Rectangle2D bbox;
	/**
	 * Refilled on each display with the bbox corners in screen coordinates; entry i is paired with
	 * uv_coords entry i.
	 */
	ArrayList screen_points;
	ArrayList uv_coords;
	String texture_file_name; // request to load this file
	boolean texture_load_requested;
	/**
	 * A one-element array because glGenTextures writes into an array; it stays 0 if the texture
	 * fails to load.
	 */
	int textureID[] = new int[1];

	void request_load_texture(String fname) {
		texture_file_name = fname;
		texture_load_requested = true;
	}
	
	GLButton(String s) {
		label = s;
		// Texture corners are matched by index to the points from bbox.get_points, so the image's
		// orientation depends on that point order.
		uv_coords = new ArrayList();
		uv_coords.add(new Vertex2D(0, 1));
		uv_coords.add(new Vertex2D(1, 1));
		uv_coords.add(new Vertex2D(1, 0));
		uv_coords.add(new Vertex2D(0, 0));

		String fname = "images/" + label + ".png";
		request_load_texture(fname);
	}

	// true if the button contains the mouse click
	boolean contains(Vertex2D p) {
		if (bbox == null) {
			return false;
		} else {
			return bbox.contains(p);
		}
	}

	void load_texture(GL gl) {
		TextureLoader loader = new TextureLoader(gl);
		Texture texture = loader.getTexture(texture_file_name, false);
		if (loader.isOK()) {
			// Rows are read with byte alignment, so image widths not divisible by four unpack
			// without padding errors.
			gl.glPixelStorei(GL.GL_UNPACK_ALIGNMENT, 1);
			gl.glGenTextures(1, textureID, 0);
			gl.glBindTexture(GL.GL_TEXTURE_2D, textureID[0]);
			gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_S,
				GL.GL_REPEAT);
			gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_T,
				GL.GL_REPEAT);

			gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER,
				GL.GL_NEAREST);
			gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER,
				GL.GL_NEAREST);

			gl.glTexImage2D(GL.GL_TEXTURE_2D, 0, texture.getGLFormat(),
				texture.getImageWidth(), texture.getImageHeight(),
				0, texture.getGLFormat(),
				GL.GL_UNSIGNED_BYTE,
				texture.getTextureBuffer());
		}
	}

	void display(GL gl) {
		if (texture_load_requested) {
			load_texture(gl);
			// Cleared even after a failed load, so each file is tried only once.
			texture_load_requested = false;
		}

		gl.glEnable(GL.GL_TEXTURE_2D);
		gl.glTexEnvf(GL.GL_TEXTURE_ENV, GL.GL_TEXTURE_ENV_MODE, GL.GL_DECAL);
		gl.glBindTexture(GL.GL_TEXTURE_2D, textureID[0]);

		ArrayList mouse_points = bbox.get_points();
		screen_points = Main.drawPanel.view.mouse_coords_to_screen_coords(mouse_points);

		gl.glColor3f(0.7f, 0.7f, 0.7f);
		gl.glBegin(GL.GL_POLYGON);
		{
			for (int i = 0; i < screen_points.size(); ++i) {
				Vertex2D v = (Vertex2D)screen_points.get(i);
				Vertex2D u = (Vertex2D)uv_coords.get(i);
				gl.glTexCoord2f((float)u.x, (float)u.y);
				gl.glVertex2d(v.x, v.y);
			}
		}
		gl.glEnd();
		gl.glFlush();

		gl.glDisable(GL.GL_TEXTURE_2D);

		gl.glColor3f(0.1f, 0.1f, 0.1f);
		gl.glBegin(GL.GL_LINES);
		{
			for (int i=0; i < screen_points.size(); ++i) {
				Vertex2D p = (Vertex2D)screen_points.get(i);
				Vertex2D q = (Vertex2D)screen_points.get(Util.mod(i+1, 4));
				gl.glVertex2d(p.x, p.y);
				gl.glVertex2d(q.x, q.y);
			}
		}
		gl.glEnd();
	}
}
