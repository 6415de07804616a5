/*
 * Vertical colour strip for one HSB axis, with triangle markers at the current value, which runs
 * from 1 at the top to 0 at the bottom. State 0 is hue at full saturation and brightness. State 1
 * is saturation, with the secondary values as hue and brightness. State 2 is brightness, with the
 * secondary values as hue and saturation. The gradient image is cached and rebuilt only after a
 * change of state or a relevant change of secondary values. Changing the value only moves the
 * markers.
 */
package board;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.image.ColorModel;
import java.awt.image.MemoryImageSource;

@SuppressWarnings("serial")
class PrimaryColorAxisCanvas extends Canvas
{
    /**
     * These are the two fixed HSB components; which ones they are depends on state.
     */
    private float secondaryValueX=1;
    private float secondaryValueY=1;
    private int state=1;
    private Image image;
    private Polygon leftTriangle;
    private Polygon rightTriangle;

    void setState(int v)
    {
        if (state != v)
        {
            state = v;
            image = null;
            repaint();
        }
    }

    float getValue()
    {
        return value;
    }

    /**
     * Not clamped, so a value outside 0 to 1 places the markers beyond the strip.
     */
    void setValue(float v)
    {
        value = v;
        repaint();
    }

    /**
     * Both triangles are built around y=0. The left one points right from x=1 to 11; the right one
     * is mirrored at -1 to -11, so it can be shifted by the canvas width.
     */
    PrimaryColorAxisCanvas()
    {
        int[] xpoints = new int[3];
        int[] ypoints = new int[3];
        xpoints[0] = 1;
        xpoints[1] = 11;
        xpoints[2] = 1;
        ypoints[0] = -4;
        ypoints[1] = 0;
        ypoints[2] = 4;
        leftTriangle = new Polygon(xpoints, ypoints, 3);
        xpoints[0] = -1;
        xpoints[1] = -11;
        xpoints[2] = -1;
        ypoints[0] = -4;
        ypoints[1] = 0;
        ypoints[2] = 4;
        rightTriangle = new Polygon(xpoints, ypoints, 3);
    }

    // value from 0 to 1
    private float value=1;

    public void paint(Graphics g)
    {
        // Overriding update lets repaint skip clearing the canvas; the margins are refilled by
        // hand instead.
        update(g);
    }
    
    public void update(Graphics g)
    {
        Dimension size = getSize();
        // Leaves a 12-pixel margin on every side for the frame and markers.
        int width = size.width-24;
        int height = size.height-24;
        if (image == null)
        {
            ColorModel cm = ColorModel.getRGBdefault();
            // The image keeps the size it had when built; resizing does not clear the cache.
            image = getToolkit().createImage(new MemoryImageSource(width, height, cm, generatePixels(width, height), 0, width));
        }
        g.drawImage(image, 12, 12, this);

        g.setColor(Color.lightGray);
        g.draw3DRect(12, 12, width, height, false);

        // Refilling the side margins erases the markers drawn at their previous position.
        g.fillRect(0, 0, 12, size.height);
        g.fillRect(size.width-11, 0, size.width, size.height);

        // draw inner markers
        g.setColor(Color.black);
        // Value 1 gives y=12 and value 0 gives height+12; with height 176, value 0.5 gives 100.
        int yOffset = (int)((1f-value)*height) + 12;
        leftTriangle.translate(0, yOffset);
        g.drawPolygon(leftTriangle);
        // Moving back keeps both polygons anchored at the origin for the next paint.
        leftTriangle.translate(0, -yOffset);
        rightTriangle.translate(size.width, yOffset);
        g.drawPolygon(rightTriangle);
        rightTriangle.translate(-size.width, -yOffset);
    }

    // 1 -> 0
    int[] generatePixels(int w, int h)
    {
        // Each row is a single colour, so the gradient changes only from top to bottom.
        int[] pixels = new int[w*h];
        int p = 0;
        for (int j=0; j<h; j++)
        {
            // Row 0 gets 1, and the last row gets 1/h rather than 0: with h=100, row 99 gets 0.01.
            float v = 1f - (float)j/(float)h;
            int rgb;
            switch (state)
            {
            case 0:
                rgb = Color.getHSBColor(v, 1F, 1F).getRGB();
                break;
            case 1:
                rgb = Color.getHSBColor(secondaryValueX, v, secondaryValueY).getRGB();
                break;
            case 2:
                rgb = Color.getHSBColor(secondaryValueX, secondaryValueY, v).getRGB();
                break;
            default:
                // Any state other than 0, 1 or 2 produces no pixel array.
                return null;
            }
            for (int i=0; i<w; i++)
                pixels[p++] = rgb;
        }
        return pixels;
    }

    // sv1 v sv2
    void setSecondaryValues(float x, float y)
    {
        // x and y fill the two HSB components that are not on the axis, in hue, saturation,
        // brightness order.
        secondaryValueX = x;
        secondaryValueY = y;
        if (state != 0) // the hue axis does not depend on the secondary values
        {
            image = null;
            repaint();
        }
    }
}
