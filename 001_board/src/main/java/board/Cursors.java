/*
 * Builds a custom cursor: a black circle of the given radius on a transparent 32-by-32 image, with
 * its hot spot at the center.
 */
package board;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;

public class Cursors
{
    public static Cursor getBrushCursor(int size)
    {
	Image image=new BufferedImage(32,32,BufferedImage.TYPE_INT_ARGB);
	Graphics g=image.getGraphics();
	//fill background with transparency
	g.setColor(new Color(0,0,0,0));
	g.fillRect(0,0,31,31);

	g.setColor(Color.black);
	// Radius 5 draws the circle in the box from (11,11) sized 10 by 10; radii over 16 are cut off
	// by the image edge.
	g.drawOval(16-size,16-size,size*2,size*2);
	g.dispose();

	return Toolkit.getDefaultToolkit().createCustomCursor(
			   image,new Point(16,16),"");
	    
    }
    public static Image ghost_image;
}
