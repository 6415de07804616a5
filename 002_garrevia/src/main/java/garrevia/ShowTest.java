/*
 * Draws the current mesh on a canvas that can be panned by dragging. paint uses DrawBG to render
 * into a fresh off-screen image sized by JMsetup.wh and wv, then copies that image to the screen.
 * Zoom z and offsets h and v are static, so every instance shares one view.
 */
package garrevia;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;

class ShowTest extends Canvas{
  
  static boolean showpslg = false;
  static boolean showele = false;
  static boolean sp = false;
  private static double z = 1.0;
  private static double h = 0;
  private static double v = 0;
  private double OldX = 0;
  private double OldY = 0;
  
  public static Image       buffer;
  public static Graphics    bg;
  
  public void setZoom(double zoom){ z = zoom; }
  public void setWidth(double width){ h = width; }
  public void setHeight(double height){ v = height; }
  /**
   * The argument is scaled by a tenth, so 8 sets a ratio of 0.8.
   */
  public void setRatio(double d){ JMsetup.ratio = d * 0.1; }
  
  public void moveWidth(double dx){ h += dx; }
  public void moveHeight(double dy){ v += dy; }
  
  public boolean mouseDown(Event evt, int x, int y){
    OldX = x;
    OldY = y;
    return true;
  }
  
  public boolean mouseDrag(Event evt, int x, int y){
    // Offsets move against the drag: dragging 10 pixels right lowers h by 10.
    moveWidth(OldX - x);
    moveHeight(OldY - y);
    OldX = x;
    OldY = y;
    repaint();
    return true;
  }
  
  /**
   * Painting straight away skips AWT's default clearing of the background, which the full-size
   * image already covers.
   */
  public void update(Graphics g){
    this.paint(g);
  }
  
  public static void DrawBG(Graphics g, Color c){
    g.setColor(c);
    g.fillRect(0, 0, (int)JMsetup.wh, (int)JMsetup.wv);
    for(int i = 0; i<DataBox.elequantity + DataBox.FreeEleQuantity; i++){
					if(!DataBox.isFreeEle(i)){
        Mypoint lp[]    = new Mypoint[3];
        for(int j = 0; j<3; j++){
          lp[j] = DataBox.p[DataBox.ele[i].point[j]];
        }
        ToolBox.DrawElement(DrawDelaunay.ptime(), g, lp, i,
        JMsetup.ratio, Color.red, false, z, h, v, showele);
        // Point numbers are drawn once, while the last slot is handled, and only if that slot is
        // in use.
        if(sp && i == DataBox.elequantity + DataBox.FreeEleQuantity - 1){
          for(int k = 0; k<DataBox.pointquantity; k++){
            ToolBox.DrawIntString(g, k, DataBox.p[k].xy(0), DataBox.p[k].xy(1), z, h, v);
          }
        }
      }
    }
    if(showpslg){
				for(int i = 0; i<DataBox.inputedgequantity; i++){
      ToolBox.DrawEdge(g, -1, DataBox.p, DataBox.ie[i], Color.yellow, 0, z, h, v);
    }
    ToolBox.DrawAllPoint(g, DrawPS.p, DrawPS.pointquantity, z, h, v);
    }
  }
  
  public void paint(Graphics g){
    buffer = createImage((int)JMsetup.wh, (int)JMsetup.wv);
    bg = buffer.getGraphics();
    DrawBG(bg, Color.black);
    g.drawImage(buffer, 0, 0, this);
  }
}
