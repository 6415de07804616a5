package board;

import javax.media.opengl.GL;

/**
 * Full-screen snapshot of the drawn board kept in one texture so it can be redrawn without
 * repainting each stroke.
 */
public class Background{
    static int size = 1024;
    static int[] textureID = null;

    static void paint(GL gl)
    { 
	gl.glEnable(GL.GL_TEXTURE_2D);
	// REPLACE ignores the current colour so the snapshot appears exactly as captured.
	gl.glTexEnvf(GL.GL_TEXTURE_ENV, GL.GL_TEXTURE_ENV_MODE,  GL.GL_REPLACE);
	gl.glBindTexture(GL.GL_TEXTURE_2D,  textureID[0]);
	gl.glBegin(GL.GL_QUADS);
	gl.glTexCoord2f(0,0);
	gl.glVertex2d(0,0);
	gl.glTexCoord2f(0,1);
	gl.glVertex2d(0,size);
	gl.glTexCoord2f(1,1);
	gl.glVertex2d(size,size);
	gl.glTexCoord2f(1,0);
	gl.glVertex2d(size,0);
	gl.glEnd();
	gl.glFlush();
	gl.glDisable(GL.GL_TEXTURE_2D);
    }

    /**
     * Copies the lower-left size by size square of the current read buffer into the texture,
     * creating the texture name on the first call only.
     */
    static void capture(GL gl)
    {
	if(textureID == null){
	    textureID = new int[1];
	    gl.glGenTextures(1,textureID,0);//fill the texture array with one texture name
	}
	gl.glBindTexture(GL.GL_TEXTURE_2D, textureID[0]); //bind to the textureID texture object
	gl.glTexParameteri(GL.GL_TEXTURE_2D,GL.GL_TEXTURE_WRAP_S,GL.GL_REPEAT);//repeat the texture in the s direction
	gl.glTexParameteri(GL.GL_TEXTURE_2D,GL.GL_TEXTURE_WRAP_T,GL.GL_REPEAT);//repeat the texture in the t direction
	gl.glTexParameteri(GL.GL_TEXTURE_2D,GL.GL_TEXTURE_MAG_FILTER,GL.GL_NEAREST);
	gl.glTexParameteri(GL.GL_TEXTURE_2D,GL.GL_TEXTURE_MIN_FILTER,GL.GL_NEAREST);
	// A size of 1024 gives a 1024 by 1024 RGB copy regardless of window size.
	gl.glCopyTexImage2D(GL.GL_TEXTURE_2D,  0, GL.GL_RGB, 0, 0, size, size, 0); //make a copy of what's at (0,0) to (size,size) on the current bound buffer and store it in the bound texture.
    }
}
