/*
 * Draws a chosen image as a dimmed texture over the whole canvas. Loading happens in two steps:
 * open_dialog and request_load_texture only record a file name and a flag, and the next paint,
 * which runs while a GL context is current, calls load_texture to build the texture. textureID
 * links the two steps, and while it is null paint draws nothing.
 */
package board;

import java.awt.FileDialog;

import javax.media.opengl.GL;
import javax.media.opengl.GLCanvas;

import plugin.texture.Texture;
import plugin.texture.TextureLoader;

public class BackgroundImage{
    static int size = 100;

    static String texture_file_name = "images/background.jpg";
    /**
     * Set by request_load_texture and cleared by paint after load_texture has run.
     */
    static boolean texture_load_requested = false;

    static int[] textureID = null;

    static void open_dialog()
    {
	String filename = Main.file_dialog("Load background image", FileDialog.LOAD, ".\\data\\", "*.jpg");
	if (filename == null)
	    return;

	BackgroundImage.request_load_texture(filename);

	(Main.drawPanel).repaint_all();	
    }

    static void paint(GL gl, GLCanvas glCanvas)
    { 

	// the texture can only be loaded while a GL context is current
	if (texture_load_requested){
	    BackgroundImage.load_texture(gl);
	    texture_load_requested = false;
	}

	if(textureID == null)
	    return;

	gl.glEnable(GL.GL_TEXTURE_2D);
	gl.glTexEnvf(GL.GL_TEXTURE_ENV, GL.GL_TEXTURE_ENV_MODE,  GL.GL_MODULATE);
	gl.glBindTexture(GL.GL_TEXTURE_2D,  textureID[0]);

	// The quad spans the canvas width and height, so the image is stretched to fit whatever its
	// own size.
	int w = glCanvas.getWidth();
	int h = glCanvas.getHeight();

	// With GL_MODULATE each texel is multiplied by this grey, which dims the image: a channel
	// value of 200 is drawn as 140.
	gl.glColor3f(0.7f,0.7f,0.7f);
	gl.glBegin(GL.GL_QUADS);
	gl.glTexCoord2f(0,0); gl.glVertex2d(0,0);
	gl.glTexCoord2f(0,1); gl.glVertex2d(0,h);
	gl.glTexCoord2f(1,1); gl.glVertex2d(w,h);
	gl.glTexCoord2f(1,0); gl.glVertex2d(w,0);
	gl.glEnd();
	gl.glFlush();
	gl.glDisable(GL.GL_TEXTURE_2D);
    }

    static void request_load_texture(String file)
    {
	texture_file_name = file;
	texture_load_requested = true;
    }

    /**
     * The previous texture is deleted; a failed load leaves textureID null, so paint draws nothing.
     */
    static void load_texture(GL gl)
    {
	if (textureID != null)
	    gl.glDeleteTextures(1, textureID, 0);
	textureID = new int[1];

	TextureLoader textureLoader = new TextureLoader(gl);
	Texture texture = textureLoader.getTexture(texture_file_name, true);

	System.out.println("" + textureLoader.isOK());
	if (textureLoader.isOK()) {
	    
	    // An alignment of 1 lets rows whose byte length isn't a multiple of 4, such as a 3-pixel
	    // RGB row of 9 bytes, load without padding.
	    gl.glPixelStorei(GL.GL_UNPACK_ALIGNMENT, 1);

	    gl.glGenTextures(1, textureID,0);
	    gl.glBindTexture(GL.GL_TEXTURE_2D, textureID[0]);

	    gl.glTexParameteri(GL.GL_TEXTURE_2D,GL.GL_TEXTURE_WRAP_S,GL.GL_REPEAT);
	    gl.glTexParameteri(GL.GL_TEXTURE_2D,GL.GL_TEXTURE_WRAP_T,GL.GL_REPEAT);
	    gl.glTexParameteri(GL.GL_TEXTURE_2D,GL.GL_TEXTURE_MAG_FILTER,GL.GL_NEAREST);
	    gl.glTexParameteri(GL.GL_TEXTURE_2D,GL.GL_TEXTURE_MIN_FILTER,GL.GL_NEAREST);
	    gl.glTexImage2D(GL.GL_TEXTURE_2D, 0, texture.getGLFormat(), texture.getImageWidth(),texture.getImageHeight(),0,texture.getGLFormat(),
			    GL.GL_UNSIGNED_BYTE, texture.getTextureBuffer());
	}
	else
	    textureID = null;
    }

    static void clear()
    {
	// Only the ID is dropped, so paint stops drawing; the GL texture itself is not deleted here.
	textureID = null;
	(Main.drawPanel).repaint_all();
    }
}
