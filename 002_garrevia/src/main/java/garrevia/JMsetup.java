/*
 * Keeps the mesh program's settings as public static fields and offers an AWT window to edit some
 * of them. setup builds the form and fills eleven text fields from the current statics. OK parses
 * every field back into the statics and recomputes the coordinate spans xh and yv. CANCEL only
 * hides the window, and RESET only refills the fields with the starting defaults. The field array
 * tf is static, so OK reads the fields made by the latest setup call.
 */
package garrevia;

import java.awt.Button;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;

class JMsetup extends Frame{
  public static int pointdraw    = 500;
  public static int edgedraw     = 500;
  public static int plimit    	 = 1000;
  public static int elimit    	 = 2000;
  public static int ccplimit     = 10;
  public static int elelimit 	 = 1500;
  public static int sarray    	 = 100;
  public static int larray    	 = 1000;
  public static int statusquantity = 9;
  public static double xStart 	 = 0;
  public static double xEnd 	 = 320;
  public static double yStart 	 = 0;
  public static double yEnd 	 = 320;
  /**
   * Spans derived from the bounds; with the defaults, 320 - 0 gives 320. They are computed once at
   * class load and again only in the OK branch of action.
   */
  public static double xh 	 = xEnd - xStart;
  public static double yv 	 = yEnd - yStart;
  public static double wh 	 = 320;
  public static double wv 	 = 320;
  public static double accurate  = 5;
  public static double tolarence = 0.000001;
  public static double ratio 	 = 0.8;
  
  public static Font f, f2;
  private GridBagLayout gbl;
  private GridBagConstraints gbc;
  private Label lb[];
  /**
   * Static, so the typed values stay reachable after the window is hidden; the index order matches
   * the labels in setup and the parse order in action.
   */
  public static  TextField tf[];
  private Button ok, cancel, reset;
  private Panel p1;
  
  public JMsetup(){
    super("JAVAMESH SETUP");
  }
  
  public void setup(){
    resize(460,380);
    gbl = new GridBagLayout();
    setLayout(gbl);
    gbc = new GridBagConstraints();
    gbc.fill = GridBagConstraints.BOTH;
    p1 = new Panel();
    p1.setBackground(Color.lightGray);
    ok = new Button("OK");
    cancel = new Button("CANCEL");
    reset = new Button("RESET");
    
    lb = new Label[11];
    lb[0]  = new Label("How many points do you want to draw? Less than");
    lb[1]  = new Label("How many edges do you want to draw? Less than");
    lb[2]  = new Label("Program terminated when points exceed");
    lb[3]  = new Label("Program terminated when edges exceed");
    lb[4]  = new Label("Program terminated when triangles exceed");
    lb[5]  = new Label("Mouse attach existing point within ? pixels on screen");
    lb[6]  = new Label("X coordinates start from");
    lb[7]  = new Label("X coordinates end at");
    lb[8]  = new Label("Y coordinates start from");
    lb[9]  = new Label("Y coordinates end at");
    lb[10] = new Label("Tolarence for judge circumcircle or collinear");
    
    // Indexes 0 to 4 hold integer limits and 5 to 10 hold doubles; action parses them in exactly
    // this order.
    tf = new TextField[11];
    for(int i = 0; i<11; i++){
      tf[i] = new TextField(7); tf[i].setEditable(true);
    }
    tf[0].setText(Integer.toString(pointdraw));
    tf[1].setText(Integer.toString(edgedraw));
    tf[2].setText(Integer.toString(plimit));
    tf[3].setText(Integer.toString(elimit));
    tf[4].setText(Integer.toString(elelimit));
    tf[5].setText(Double.toString(accurate));
    tf[6].setText(Double.toString(xStart));
    tf[7].setText(Double.toString(xEnd));
    tf[8].setText(Double.toString(yStart));
    tf[9].setText(Double.toString(yEnd));
    tf[10].setText(Double.toString(tolarence));
    
    f  = new Font("Times New Roman", Font.PLAIN, 12);
    f2 = new Font("Times New Roman", Font.PLAIN, 8);
    
    for(int i = 0; i<11; i++){
      lb[i].setFont(f);
    }
    for(int i = 0; i<11; i++){
      tf[i].setFont(f);
    }
    ok.setFont(f); cancel.setFont(f); reset.setFont(f);
    
    // Only rows 5 to 10 are placed in the window; fields 0 to 4 are filled but not shown, so OK
    // parses back whatever text they hold.
    for(int i = 5; i<11; i++){
      ToolBox.addComponent(this, lb[i], gbl, gbc, i, 0, 2, 1);
    }
    for(int i = 5; i<11; i++){
      ToolBox.addComponent(this, tf[i], gbl, gbc, i, 2, 1, 1);
    }
    ToolBox.addComponent(this, p1, gbl, gbc, 11, 0, 3, 1);
    ToolBox.addComponent(this, cancel,  gbl, gbc, 12, 0, 1, 1);
    ToolBox.addComponent(this, ok, gbl, gbc, 12, 1, 1, 1);
    ToolBox.addComponent(this, reset, gbl, gbc, 12, 2, 1, 1);
    show();
  }
  
  /**
   * Builds and shows a second, separate setup window; the frame this is called on is left as it
   * is.
   */
  public void run(){
    JMsetup msetup = new JMsetup();
    msetup.setBackground(Color.lightGray);
    msetup.setup();
  }
  
  /**
   * Closing the window hides it instead of disposing it, so the components and the static tf stay
   * usable.
   */
  public boolean handleEvent(Event evt){
    if(evt.id == Event.WINDOW_DESTROY){
      hide();
      return true;
    } else{
      return super.handleEvent(evt);
    }
  }
  
  public boolean action(Event evt, Object arg){
    if (evt.target == ok){
      // A blank or non-numeric field throws NumberFormatException here; the statics parsed before
      // it keep their new values, and the window stays open because hide is not reached.
      pointdraw   = Integer.valueOf(tf[0].getText()).intValue();
      edgedraw    = Integer.valueOf(tf[1].getText()).intValue();
      plimit      = Integer.valueOf(tf[2].getText()).intValue();
      elimit      = Integer.valueOf(tf[3].getText()).intValue();
      elelimit    = Integer.valueOf(tf[4].getText()).intValue();
      accurate    = Double.valueOf(tf[5].getText()).doubleValue();
      xStart      = Double.valueOf(tf[6].getText()).doubleValue();
      xEnd        = Double.valueOf(tf[7].getText()).doubleValue();
      yStart      = Double.valueOf(tf[8].getText()).doubleValue();
      yEnd        = Double.valueOf(tf[9].getText()).doubleValue();
      xh          = xEnd - xStart; // redefine coordinate width
      yv          = yEnd - yStart; // redefine coordinate height
      tolarence   = Double.valueOf(tf[10].getText()).doubleValue();
      hide();
    } else if(evt.target == cancel){
      hide();
    } else if(evt.target == reset){
      ResetJMsetup();
    }
    return true;
  }
  
  /**
   * Refills the fields with the same defaults the statics start with; the statics themselves
   * change only if OK is pressed afterwards.
   */
  public void ResetJMsetup(){
    tf[0].setText("500");
    tf[1].setText("500");
    tf[2].setText("1000");
    tf[3].setText("2000");
    tf[4].setText("1500");
    tf[5].setText("5");
    tf[6].setText("0");
    tf[7].setText("320");
    tf[8].setText("0");
    tf[9].setText("320");
    tf[10].setText("0.000001");
  }
}
