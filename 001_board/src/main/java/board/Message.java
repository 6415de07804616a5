/*
 * Renders a short text label in OpenGL. The text is drawn once into a 128 by 128 image, that image
 * is uploaded as a texture on the first display call, and then only its top-left 50 by 20 corner
 * is mapped onto a quad at the given point.
 */
package board;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.media.opengl.GL;

import plugin.texture.Texture;
import plugin.texture.TextureLoader;

public class Message
{
	String text;
	int width = 50;
	int height = 20;
	int size = 128;
	
	Message(String _text)
	{
		text = _text;
	}

	/**
	 * Needs a current GL context, and the texture ID is kept in textureID so that later display
	 * calls reuse it.
	 */
	void create_texture(GL gl)
	{
		BufferedImage image = new BufferedImage(128, 128, BufferedImage.TYPE_4BYTE_ABGR);
		Graphics g = image.getGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, 127, 127);
		g.setColor(Color.black);
		// Concatenating with an empty string turns a null text into the word null instead of
		// throwing.
		g.drawString(""+text, 10, 18);
		g.dispose();

		textureID = new int[1];
		TextureLoader textureLoader = new TextureLoader(gl);
		Texture texture = textureLoader.getTexture(image, true);

		gl.glPixelStorei(GL.GL_UNPACK_ALIGNMENT, 1);

		gl.glGenTextures(1, textureID, 0);
		gl.glBindTexture(GL.GL_TEXTURE_2D, textureID[0]);
                gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_S, GL.GL_REPEAT);
                gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_T, GL.GL_REPEAT);
                gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, GL.GL_NEAREST);
                gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, GL.GL_NEAREST);
                gl.glTexImage2D(GL.GL_TEXTURE_2D, 0, texture.getGLFormat(), 
                      texture.getImageWidth(), texture.getImageHeight(), 0,
                    texture.getGLFormat(), GL.GL_UNSIGNED_BYTE, texture.getTextureBuffer() );
	}


	void display(GL gl, Vertex2D p)
	{
		if(textureID == null) create_texture(gl);

		gl.glEnable(GL.GL_TEXTURE_2D);
		gl.glTexEnvf(gl.GL_TEXTURE_ENV, GL.GL_TEXTURE_ENV_MODE, GL.GL_DECAL);
                gl.glBindTexture(GL.GL_TEXTURE_2D, textureID[0]);

               //draw Quad
                gl.glBegin(GL.GL_QUADS);
		gl.glTexCoord2f(0f, 0f);
		gl.glVertex2d(p.x, p.y + height);
		// Texture coordinates cover height/size by width/size of the image, here 20/128 = 0.156
		// and 50/128 = 0.39, so the quad shows only the corner where the text was drawn.
		gl.glTexCoord2f(0f, (float)(1.0*height/size));
		gl.glVertex2d(p.x, p.y);
		gl.glTexCoord2f((float)(1.0*width/size), (float)(1.0*height/size));
		gl.glVertex2d(p.x + width, p.y);
		gl.glTexCoord2f((float)(1.0*width/size), 0f);
		gl.glVertex2d(p.x + width, p.y + height);
		gl.glEnd();
		gl.glFlush();
 
                gl.glDisable(GL.GL_TEXTURE_2D);
	}


 	int[] textureID;





}
