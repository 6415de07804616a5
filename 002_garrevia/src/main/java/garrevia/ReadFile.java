/*
 * Loads a point set and its segments from a file written as a run of modified-UTF strings read by
 * DataInputStream.readUTF. setup swaps in a fresh DrawPS, shows a text area and calls read. read
 * asks for a file, then echoes every label and value into the area while filling DrawPS.p and
 * DrawPS.e. Numbers are stored as text and parsed with Integer or Double.
 */
package garrevia;

import java.awt.BorderLayout;
import java.awt.Event;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.TextArea;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

class ReadFile extends Frame{
  DataInputStream input;
  private MyFileDialog mfd;
  private TextArea ta;
  public ReadFile(){
    super("File Open Wizard");
  }
  
  public void setup(){
    showme.dps = new DrawPS();
    showme.dps.cleanup();
    resize(450, 300);
    setLayout(new BorderLayout());
    ta = new TextArea(5,20);
    add("Center", ta);
    show();
    read();
  }
  
  public void read(){
    try{
      mfd = new MyFileDialog(this, FileDialog.LOAD);
      // dialog cancelled
      if(MyFileDialog.name == null) return;
      input = new DataInputStream(new FileInputStream(MyFileDialog.name));
    } catch(IOException io){
      System.err.println("File not"
      + "open properly\n" + io.toString());
      return;
    }
    // Expected order: a label, the point count and a label, then label, x, label, y for each
    // point. Next come a label, the edge count and a label, then label, start, label, end, label,
    // boundary flag for each edge.
    try{
      double xh, yv;
      ta.appendText(input.readUTF());
      DrawPS.pointquantity = new Integer(input.readUTF()).intValue();
      ta.appendText(Integer.toString(DrawPS.pointquantity));
      ta.appendText(input.readUTF());
      for(int i = 0; i<DrawPS.pointquantity; i++){
        ta.appendText(input.readUTF());
        xh = new Double(input.readUTF()).doubleValue();
        ta.appendText(Double.toString(xh));
        ta.appendText(input.readUTF());
        yv = new Double(input.readUTF()).doubleValue();
        ta.appendText(Double.toString(yv));
        DrawPS.p[i] = new Mypoint(xh, yv);
      }
      ta.appendText(input.readUTF());
      DrawPS.edgequantity = new Integer(input.readUTF()).intValue();
      ta.appendText(Integer.toString(DrawPS.edgequantity));
      ta.appendText(input.readUTF());
      int aa, bb, bbb; 
      for(int i = 0; i<DrawPS.edgequantity; i++){
        ta.appendText(input.readUTF()); 
        aa = new Integer(input.readUTF()).intValue();
        ta.appendText(Integer.toString(aa));
        ta.appendText(input.readUTF()); 
        bb = new Integer(input.readUTF()).intValue();
        ta.appendText(Integer.toString(bb));
        ta.appendText(input.readUTF()); 
        bbb = new Integer(input.readUTF()).intValue();
        ta.appendText(Integer.toString(bbb));
        // Only a flag of exactly 1 marks a boundary edge; any other number gives false.
        if(bbb == 1){
          DrawPS.e[i] = new Edge(aa, bb, -1, -1, true, true);
        } else{
          DrawPS.e[i] = new Edge(aa, bb, -1, -1, false, true);
        }
      }
      input.close();
    } catch(IOException | NumberFormatException e){
      System.err.println("Error during read from file\n"
      + e.toString());
      // Nothing of a file that was not read through is kept, and the file is closed.
      DrawPS.pointquantity = 0;
      DrawPS.edgequantity = 0;
      try{ input.close(); } catch(IOException c){}
    }
  }
  
  /**
   * Closing only hides the window; the loaded data stays in DrawPS.
   */
  public boolean handleEvent(Event evt){
    if(evt.id == Event.WINDOW_DESTROY){
      hide();
      return true;
    } else{
      return super.handleEvent(evt);
    }
  }
  
  public static void run(){
    ReadFile rf = new ReadFile();
    rf.setup();
  }
}
