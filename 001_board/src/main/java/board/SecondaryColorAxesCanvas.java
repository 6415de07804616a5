/*
 * Paints a two-dimensional HSB colour field with a ring marking the selected point. The cached
 * image is rebuilt only when state or primaryValue changes; setValueX and setValueY just repaint
 * the ring over it.
 */
package board;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ColorModel;
import java.awt.image.MemoryImageSource;

class SecondaryColorAxesCanvas extends Canvas 
{
	private float primaryValue = 1;
	private float valueX       = 1;
	private float valueY       = 1;
	/**
	 * state picks the HSB component held at primaryValue: 0 fixes hue, 1 saturation and 2
	 * brightness, and the other two, in H, S, B order, run along x and up y.
	 */
	private int   state        = 1;
	private Image image;
	
    public float getValueX() 
    {
        return valueX;    
    }
    
    public void setValueX(float valueX) 
    {
    	if (this.valueX != valueX) 
    	{
    		this.valueX = valueX;
    		repaint();
    	}
    }  
    
    public void setState(int state) 
    {
    	if (this.state != state) 
    	{
    		this.state = state;
    		image      = null;
    		repaint();
    	}
    }
    
    public void paint(Graphics g) 
    {
        // paint and update share one path; update is overridden, so the canvas is not cleared
        // before the image is drawn over it.
        update(g);
    }
    
    public void update(Graphics g) 
    {
		if (image == null) 
		{
			final ColorModel cm = ColorModel.getRGBdefault();
			final Dimension size = getSize();
			image = getToolkit().createImage (
				new MemoryImageSource(
					size.width, size.height, cm, generatePixels(size.width,size.height), 0, size.width));
		}
		
		g.drawImage(image,0, 0, this);
    	
    	// valueY is inverted so that 1 is at the top; on a 200-pixel-wide image, valueX 0.25 puts
    	// the ring at x = 50.
    	final int    x       = (int) (valueX*image.getWidth(this));
        final int    y       = (int) ((1-valueY)*image.getHeight(this));
        final int    radius  = 4;
        final int    diameter= 2*radius;
        
        g.setColor(Color.black);
        g.drawOval(x-radius-1, y-radius-1, diameter+2, diameter+2);
        g.setColor(Color.white);
        g.drawOval(x-radius, y-radius, diameter, diameter);
    }
    
    int[] generatePixels(int w,int h) 
    {
    	int[] pixels = new int [w*h];
    	int p        = 0;
    	for (int j = 0; j < h; j++) 
    	{
    		for (int i = 0; i < w; i++) 
    		{
    			final float x = i/(float) w;
    			// Pixels fill row by row from the top, so y starts at 1 on the first row and falls
    			// toward 0.
    			final float y = 1-j/(float) h;
    			final Color color;
    			switch (state) 
    			{
    				case 0:
    					color = Color.getHSBColor(primaryValue, x, y);
    					break;
    				case 1:
    					color = Color.getHSBColor(x, primaryValue, y); 
    					break;
    				case 2:
    					color = Color.getHSBColor(x, y, primaryValue); 
    					break;
    				default:
    					return null;
    			}
    			pixels[p++]=color.getRGB();
    		}
    	}

    	return pixels;
    }
    
	public float getValueY() 
	{
		return valueY;
	}
	
	public void setValueY(float valueY) 
	{
		if (this.valueY != valueY)
		{
			this.valueY = valueY;
			repaint();
		}
	}
	
	public void setPrimaryValue(float value) 
	{
		if (value != primaryValue) 
		{
			primaryValue = value;
			image        = null;
 			repaint();
		}

	}
}
