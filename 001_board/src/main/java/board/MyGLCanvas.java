/*
 * Draws the static message in large red text over each GL repaint and then empties it, so a
 * message that is set once shows for a single paint only.
 */
package board;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

import javax.media.opengl.GLCanvas;
import javax.media.opengl.GLCapabilities;

public class MyGLCanvas extends GLCanvas
{
	public MyGLCanvas(GLCapabilities c)
	{
		super(c);
	}

	public void paint(Graphics g)
	{
		super.paint(g);
		g.setFont(new Font("Helvetica", Font.BOLD, 40));
		g.setColor(Color.red);
		g.drawString(message, 10, 40);
		message = "";
	}

	public static String message="";
}
