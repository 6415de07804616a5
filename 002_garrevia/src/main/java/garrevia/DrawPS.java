/*
 * Lets the user draw the input polygon with the mouse. Clicks are converted from screen pixels to
 * world coordinates by NewX and NewY and stored in the static arrays p and e, with pointquantity
 * and edgequantity as their fill counts; other classes such as FILEexport read them there.
 * mouseDown sends a click to one of three modes: a lone point when addp is set, an inner boundary
 * chain when addedge is set, or else an outer shell loop. Static flags carry a chain's state
 * between clicks, and pauseinput blocks clicks. paint redraws everything, flashes pointtoshine
 * and, after a loop closes, moves pointtoshine on to start the next loop.
 */
package garrevia;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;

class DrawPS extends Canvas{
  /**
   * Zoom factor z and pan offsets h and v, in screen pixels, used by NewX and NewY and passed to
   * every ToolBox drawing call; z=1 with h=v=0 shows the whole world window.
   */
  private double z=1;
  private double h=0;
  private double v=0;
  /**
   * Number of filled slots in p; paint calls cleanup while it is zero, so the arrays are rebuilt
   * on every repaint until the first point exists.
   */
  static int pointquantity=0;
  static int edgequantity;
  public static Mypoint p[];
  public static Edge e[];
  static boolean pauseinput; 
  static boolean changefirst; 
  static boolean addedge;
  static boolean addp;
  static boolean begin;
  static boolean BeginFromExist;
  public static int beginpoint;
  /**
   * Index of the point that paint flashes, and in shell input the first point of the loop being
   * drawn; it equals pointquantity when a new loop has no point yet.
   */
  public static int pointtoshine;
  /**
   * Count of used entries in Astatus, Apoint and Avalue, which FILEexport.IO reads as a status
   * code, a point index and a value for each entry.
   */
  public static int AQ;
  public static int Astatus[];
  public static int Apoint[];
  public static double Avalue[];

  public void setzoom(double setzoomTo){
    z=setzoomTo;
  }
  
  public void setWidth(double jumpTo){
    h=jumpTo;
  }

  public void setHeight(double jumpTo){
    v=jumpTo;
  }

  /**
   * Puts the input flags back to the start of a new drawing and reallocates p, e and the A arrays
   * at the JMsetup.pointdraw and edgedraw sizes, so those sizes must be set before this runs;
   * empty slots hold (-1,-1) placeholders.
   */
  public void cleanup() {
    addp=false; 
    changefirst=false;
    pauseinput=false;
    addedge=false; 
    BeginFromExist=false;
    begin=true;
    DrawPS.pointtoshine=0;
    DrawPS.edgequantity=0; 
    p=new Mypoint[JMsetup.pointdraw];
    e=new Edge[JMsetup.edgedraw];
    for (int i=0;i<JMsetup.pointdraw;i++) p[i]=new Mypoint(-1,-1);
    for (int i=0;i<JMsetup.edgedraw;i++) e[i]=new Edge(-1,-1);

    DrawPS.AQ=0;
    DrawPS.Astatus=new int[JMsetup.pointdraw];
    DrawPS.Apoint=new int[JMsetup.pointdraw];
    DrawPS.Avalue=new double[JMsetup.pointdraw];
    for (int i=0;i<JMsetup.pointdraw;i++){
      Astatus[i]=-1;
      Apoint[i]=-1;
      Avalue[i]=0;
	  }
  }
  
  /**
   * Maps a screen x to world x. With wh=500, xh=100, xStart=0, z=2 and h=0, x0=250 gives
   * (250+250)/2=250, then 250/500*100=50, so the screen centre stays at the world centre under
   * zoom.
   */
  public double NewX(double x0) {
    return (x0+JMsetup.wh/2*(z-1)+h)/z/JMsetup.wh*JMsetup.xh+JMsetup.xStart;
  }

  /**
   * Same mapping for y, but flipped: with z=1 and v=0, y0=0 gives yStart+yv and y0=wv gives
   * yStart, so the top of the canvas is the top of the world window.
   */
  public double NewY(double y0) {
    return (JMsetup.wv-(y0+JMsetup.wv/2*(z-1)+v)/z)*JMsetup.yv/JMsetup.wv+JMsetup.yStart;
  }

  public boolean mouseMove(Event e, int x, int y) {
    double wx= NewX(x);
    double wy= NewY(y);
    showme.xyc.setText(Double.toString(wx)+","+Double.toString(wy));
    return true;
  }

  public void paint(Graphics g) {
    if (DrawPS.pointquantity==0) cleanup();
    ToolBox.DrawAllEdge(DrawDelaunay.ptime(), g, DrawPS.p, DrawPS.e, DrawPS.edgequantity, z,h,v); 
    ToolBox.DrawAllPoint(g, DrawPS.p, DrawPS.pointquantity, z,h,v);
    // Flashes the current point twice, 0.2 s each, blocking the paint thread while it does; once p
    // is full, pointtoshine can be past its end and there is nothing to flash.
    if (DrawPS.pauseinput||BeginFromExist ) {
      for (int i=0;i<2&&DrawPS.pointtoshine<JMsetup.pointdraw;i++) {
        ToolBox.ShinePoint(g, DrawPS.pointtoshine, DrawPS.p[DrawPS.pointtoshine], Color.red, Color.yellow, 0.2, z,h,v);
        ToolBox.pause(0.2);
      }
      if (!BeginFromExist) showme.info.setText("You may add holes, add edges, add point or goto STEP 2. now.");
    }
    // This starts a fresh loop: the next shell click sees pointquantity not above pointtoshine, so
    // it adds no edge from the previous loop's last point.
    if (DrawPS.changefirst) {
      DrawPS.pointtoshine=DrawPS.pointquantity;
      DrawPS.changefirst=false;
    }
  }
  
  public boolean mouseDown(Event e, int x, int y) {
    double wx= NewX(x);
    double wy= NewY(y);
    // Click tolerance of accurate pixels, in world units: accurate=5, wh=500 and xh=100 give 1 at
    // z=1 and 0.5 at z=2.
    double tolX=JMsetup.accurate/JMsetup.wh*JMsetup.xh/z;
    double tolY=JMsetup.accurate/JMsetup.wv*JMsetup.yv/z;
    if (addp)  {
      // When full, only the warning is shown; nothing is stored or counted.
      if (DrawPS.pointquantity==JMsetup.pointdraw) {    
        Warming();
      } else p[DrawPS.pointquantity++]=new Mypoint(wx, wy); 
      DrawPS.pointtoshine=DrawPS.pointquantity;
      repaint();
      DrawPS.addp=false;
      DrawPS.pauseinput=true;
    }
    else if (!DrawPS.pauseinput) {
      if (DrawPS.addedge) InputInnerBoundary( wx, wy, tolX, tolY);
      else InputShellEdge( wx, wy, tolX, tolY);
    }
    return true;
  }
  
  /**
   * Builds an inner boundary chain. Nothing happens unless some point already exists, and the
   * first click (begin) must land on an existing point, which becomes beginpoint. Each later click
   * either snaps to an existing point within tolerance and ends the edge there, or places a new
   * point joined to the chain.
   */
  public void InputInnerBoundary(double wx, double wy, double tolX, double tolY) {
    int i;
    for (i=0;i<DrawPS.pointquantity;i++) { 
      if (Math.abs(wx-p[i].xy(0))<tolX && Math.abs(wy-p[i].xy(1))<tolY ) {
        if (begin) {
          DrawPS.BeginFromExist=true;
          DrawPS.beginpoint=i;
          DrawPS.pointtoshine=i;
          DrawPS.begin=false;
          repaint(); 
        }
        else if (BeginFromExist) { 
          AddEdge(DrawPS.beginpoint, i, false, true, true,true, false, true, i);
        }
        else {
		  AddEdge(DrawPS.pointquantity-1, i, false, true, true, true,false,false, i);
		  }
        break;
      }
      // Reached only when the click missed every point, since a hit breaks out first. The new
      // point is written at the next free slot but is counted only through AddEdge's A3, so it
      // stays uncounted if the edge table is full.
      if (i==DrawPS.pointquantity-1 && !DrawPS.begin) {
        if (DrawPS.pointquantity==JMsetup.pointdraw) {Warming(); break;}
        else p[DrawPS.pointquantity]=new Mypoint(wx, wy);
        if (DrawPS.BeginFromExist) { 
          AddEdge(DrawPS.beginpoint, DrawPS.pointquantity, false, true,  false,false, true, true,-1 );
        } 
        else {
		  AddEdge(DrawPS.pointquantity-1, DrawPS.pointquantity, false, true,  false,false,true,false,-1);
		}
        break;
      }
    }
  }
  
  /**
   * A1 becomes changefirst, A2 becomes pauseinput, A3 counts the point just written at
   * p[pointquantity], A4 clears BeginFromExist, and an A5 other than -1 becomes pointtoshine. A
   * full edge table returns before any of these change.
   */
  public void AddEdge(int start, int end, boolean Shell, boolean boundary, boolean A1, boolean A2, boolean A3,boolean A4, int A5 ){
    if (DrawPS.edgequantity==JMsetup.edgedraw) {Warming(); return;}
    if (A5!=-1) DrawPS.pointtoshine=A5;
    DrawPS.e[DrawPS.edgequantity]=new Edge(start, end, Shell, boundary); 
    DrawPS.edgequantity++;
    DrawPS.pauseinput=A2;
    if (A4) BeginFromExist=false;
    DrawPS.changefirst=A1;
    if (A3){
      DrawPS.pointquantity++;
      repaint();
    }
    else repaint();
  }
  
  /**
   * Example: with pointtoshine=0, the first click stores p[0] with no edge, the second stores p[1]
   * and edge (0,1), and a click near p[0] adds edge (1,0) and ends the loop.
   */
  public void InputShellEdge(double wx, double wy, double tolX, double tolY) {
    // A new loop has no first point yet: pointtoshine is then pointquantity, which is past the end
    // of p once it is full.
    if (DrawPS.pointtoshine<DrawPS.pointquantity && Math.abs(wx-p[DrawPS.pointtoshine].xy(0))<tolX &&Math.abs(wy-p[DrawPS.pointtoshine].xy(1))<tolY ) {
      if (DrawPS.edgequantity==JMsetup.edgedraw) {Warming(); return;}
      DrawPS.e[DrawPS.edgequantity]=new Edge(DrawPS.pointquantity-1, DrawPS.pointtoshine, true, true);
      DrawPS.edgequantity++;
      DrawPS.pauseinput=true;
      DrawPS.changefirst=true;
      repaint();
    }
    else {
      if (DrawPS.pointquantity==JMsetup.pointdraw) {Warming(); return;}
      else DrawPS.p[DrawPS.pointquantity]=new Mypoint(wx, wy);
      if (DrawPS.pointquantity>DrawPS.pointtoshine) {
        if (DrawPS.edgequantity==JMsetup.edgedraw) {Warming(); return;}
        DrawPS.e[DrawPS.edgequantity]=new Edge(DrawPS.pointquantity-1, DrawPS.pointquantity, true, true);
        DrawPS.edgequantity++; 
      }
      DrawPS.pointquantity++;
      repaint();
    }
  }
  
  public void Warming() {
    showme.info.setText("Program terminated! Please reset the command "+ 
      "FILE\\PROGRAM SETUP dialog and do it again!");
  }

}  

//end of DrawPS;
