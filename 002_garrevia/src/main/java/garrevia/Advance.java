/*
 * Lets the user place points and attach forces, supports and load ends to them on a zoomable,
 * scrollable canvas, writing into the shared DrawPS arrays. Mouse positions are mapped from screen
 * pixels to model coordinates using zoom, scroll offsets and the JMsetup window and model extents.
 * A click does nothing until the controlling frame clears pauseinput and sets addpoint or status.
 * Each click then either appends a point, or records the current status and the value typed in
 * AdvanceW.vtf against a hit or newly added point.
 */
package garrevia;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;

class Advance extends Canvas {

	/**
	 * Magnification and pixel scroll offsets, fed by AdvanceW's scrollbars and used by both the
	 * mouse mapping and the ToolBox drawing calls.
	 */
	private double zoom=1;
	private double xbias=0;
	private double ybias=0;

	boolean showpslg=false;
	boolean showele=false;
	/**
	 * Clicks are ignored while true; each arming button press allows exactly one click.
	 */
	boolean pauseinput=true;

	public static double value=0;
	/**
	 * Index of the chosen status button, or -1 for a plain Add Point press.
	 */
	public static int status=-1;

	public static boolean addpoint=false;

	public void setzoom(double re)
		{
		zoom=re;
		}

	public void setWidth(double x)
		{
		xbias=x;
		}

	public void setHeight(double y)
		{
		ybias=y;
		}

	public boolean mouseMove(Event evt,int x, int y)
		{
		double xd,yd;
		// At zoom 2 with no offset, x = wh/2 gives (wh/2 + wh/2)/2/wh = 0.5, so the screen centre
		// stays the model centre; y is flipped so model y grows upward.
		xd=((double)x+JMsetup.wh/2*(zoom-1)+xbias)/zoom/JMsetup.wh*JMsetup.xh+JMsetup.xStart;
		yd=(JMsetup.wv-((double)y+JMsetup.wv/2*(zoom-1)+ybias)/zoom)*JMsetup.yv/JMsetup.wv+JMsetup.yStart;
		AdvanceW.xyc.setText(Double.toString(xd)+","+Double.toString(yd));
		return true;
		}
	
	public boolean mouseDown(Event evt,int x, int y)
		{
		double xd,yd;
		double tolx,toly;
		// screen position to model coordinates, taking zoom and scroll offsets into account
		xd=((double)x+JMsetup.wh/2*(zoom-1)+xbias)/zoom/JMsetup.wh*JMsetup.xh+JMsetup.xStart;
		yd=(JMsetup.wv-((double)y+JMsetup.wv/2*(zoom-1)+ybias)/zoom)*JMsetup.yv/JMsetup.wv+JMsetup.yStart;
		// Hit tolerance of JMsetup.accurate pixels converted to model units, shrinking as zoom
		// grows.
		tolx=JMsetup.accurate/JMsetup.wh*JMsetup.xh/zoom;
		toly=JMsetup.accurate/JMsetup.wv*JMsetup.yv/zoom;		
		if(!pauseinput)
			{
			for(int q=0;q<DrawPS.pointquantity;q++)
				{
				if(addpoint)
					{
					if(Math.abs(xd-DrawPS.p[q].xy(0))<tolx&&Math.abs(yd-DrawPS.p[q].xy(1))<toly)
						{
						break;
						}
					// Reached only on the last point with no match, so the new point is appended
					// once after the whole scan, while below the JMsetup.pointdraw limit.
					if(q==DrawPS.pointquantity-1)
						{
						if(DrawPS.pointquantity!=JMsetup.pointdraw)AddPoint(xd,yd);
						else Warming();
						repaint();
						break;
						}
					}
				else
					{
					if(Math.abs(xd-DrawPS.p[q].xy(0))<tolx&&Math.abs(yd-DrawPS.p[q].xy(1))<toly)
						{
						// Status entries are parallel arrays indexed by AQ; vtf text must parse as
						// a number or new Double throws NumberFormatException.
						DrawPS.Apoint[DrawPS.AQ]=q;
						DrawPS.Astatus[DrawPS.AQ]=status;
						DrawPS.Avalue[DrawPS.AQ]=new Double(AdvanceW.vtf.getText()).doubleValue();
						DrawPS.AQ++;
						repaint();
						break;
						}
					if(q==DrawPS.pointquantity-1)
						{
						if(DrawPS.pointquantity!=JMsetup.pointdraw)
							{
							AddPoint(xd,yd);
							DrawPS.Apoint[DrawPS.AQ]=DrawPS.pointquantity-1;
							DrawPS.Astatus[DrawPS.AQ]=status;
							DrawPS.Avalue[DrawPS.AQ]=new Double(AdvanceW.vtf.getText()).doubleValue();
							DrawPS.AQ++;
							repaint();
							break;
							}
						else
							{
							// At the JMsetup.pointdraw limit no point is added and no status is
							// recorded.
							Warming();
							pauseinput=true;	
							break;
							}
						}
					}
				}		
			// One click per button press: input pauses again and add-point mode ends whatever the
			// loop did, even when pointquantity is zero and the loop never runs.
			pauseinput=true;
			addpoint=false;
			return true;
			}
		return true;
		}

	public Advance()
		{
		}

	/**
	 * Points are drawn over edges and status marks over points.
	 */
	public void paint(Graphics g)
		{
		for(int c=0;c<DrawPS.edgequantity;c++)
			ToolBox.DrawEdge(g,c,DrawPS.p,DrawPS.e[c],Color.blue,DrawDelaunay.ptime(),zoom,xbias,ybias);
		for(int c2=0;c2<DrawPS.pointquantity;c2++)
			ToolBox.DrawPoint(g,-1,DrawPS.p[c2],Color.yellow,zoom,xbias,ybias);
		for(int c3=0;c3<DrawPS.AQ;c3++)
			ToolBox.DrawStatus(g,DrawPS.p,DrawPS.Astatus[c3],DrawPS.Apoint[c3],DrawPS.Avalue[c3],zoom,xbias,ybias);
		}

	/**
	 * Does no bounds check of its own; callers compare pointquantity with JMsetup.pointdraw first.
	 */
	public void AddPoint(double x,double y)
		{
		DrawPS.p[DrawPS.pointquantity]=new Mypoint(x,y);
		DrawPS.pointquantity++;
		DrawPS.pointtoshine=DrawPS.pointquantity;
		showme.dps.repaint();
		repaint();
		}

	public void Warming()
		{
		showme.info.setText("Program terminated! Please reset the command FILE\\PROGRAM SETUP dialog and do it again!");
		}
	}
