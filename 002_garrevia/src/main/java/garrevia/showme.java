package garrevia;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Event;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;

/**
 * Main window: the FILE menu, the drawing steps, and a board that shows the title, the current
 * DrawPS drawing or the mesh.
 */
public class showme extends Frame{
  /**
   * Static, so setup replaces them for every class that reads them.
   */
  static Label info, baseedge, xyc;
  static DrawPS dps;
  static Checkbox showp, showe;
  private DrawDelaunay dd;
  private Canvas title;
  private Panel board;
  private Canvas shown;

  public showme(){
    super("JAVAMESH");
  }

  public void setup(){
    // The checkboxes exist before any canvas paints, since every point and edge drawn reads them.
    showp = new Checkbox("POINT #");
    showe = new Checkbox("EDGE #");
    info = new Label("Please input shell edges use COUNTERCLOCKWISE direction.");
    baseedge = new Label("-");
    xyc = new Label("");
    MenuBar mb = new MenuBar();
    Menu file = new Menu("FILE");
    String[] items = {"NEW DRAWING", "OPEN", "INPUT PSLG DATA", "BUILT-IN DEMO", "EXPORT",
      "FILE VIEWER", "PROGRAM SETUP", "EXIT"};
    for(int i = 0; i<items.length; i++) file.add(new MenuItem(items[i]));
    Menu help = new Menu("HELP");
    help.add(new MenuItem("TITLE"));
    mb.add(file);
    mb.add(help);
    setMenuBar(mb);
    Panel tools = new Panel();
    tools.setLayout(new GridLayout(0, 1));
    String[] steps = {"STEP 1", "ADD HOLES", "ADD EDGES", "ADD POINT", "STEP 2",
      "FORCES AND SUPPORTS", "INTEGRITY TEST"};
    for(int i = 0; i<steps.length; i++) tools.add(new Button(steps[i]));
    tools.add(showp);
    tools.add(showe);
    tools.add(new Label("BASE EDGE"));
    tools.add(baseedge);
    Panel south = new Panel();
    south.setLayout(new GridLayout(2, 1));
    south.add(xyc);
    south.add(info);
    dps = new DrawPS();
    dd = new DrawDelaunay();
    title = new Canvas();
    board = new Panel();
    setBackground(Color.lightGray);
    setLayout(new BorderLayout());
    add("Center", board);
    add("East", tools);
    add("South", south);
    resize(560, 440);
    show();
    // The board starts with the title.
    action(null, "TITLE");
  }

  /**
   * Puts c (or nothing, when null) on the board at the JMsetup window size and repaints it.
   */
  void Display(Canvas c){
    // Components are swapped only on a change; the repaint below runs always, so showing the same
    // canvas again redraws it.
    if(shown != c){
      board.removeAll();
      if(c != null){
        // Sized from JMsetup.wh and JMsetup.wv, cut to int.
        c.resize((int)JMsetup.wh, (int)JMsetup.wv);
        c.setBackground(Color.black);
        board.add(c);
      }
      shown = c;
      // Lays out the board after its child changed.
      validate();
    }
    if(c != null) c.repaint();
  }

  public boolean handleEvent(Event evt){
    if(evt.id == Event.WINDOW_DESTROY) System.exit(0);
    // PSLGinput and ReadFile replace dps. A typed-in PSLG is shown only once it has points, since
    // a DrawPS that paints with none starts a new drawing.
    if(evt.id == Event.MOUSE_ENTER && (shown instanceof DrawPS || shown == null && DrawPS.pointquantity>0)) Display(dps);
    return super.handleEvent(evt);
  }

  public boolean action(Event evt, Object arg){
    // A checkbox's action carries its new state as a Boolean; a repaint shows or hides the
    // numbers.
    if(arg instanceof Boolean){
      // shown is null while the board is empty.
      if(shown != null) shown.repaint();
    } else if(arg.equals("NEW DRAWING") || arg.equals("STEP 1")){
      DrawPS.pointquantity = 0;
      dps.cleanup();
      Display(dps);
      info.setText("STEP 1: click the shell points COUNTERCLOCKWISE; click the first one to close it.");
    } else if(arg.equals("ADD HOLES")){
      // A hole is a clockwise loop drawn like the shell.
      DrawPS.addedge = false;
      DrawPS.pauseinput = false;
      info.setText("Click a hole CLOCKWISE; click its first point to close it.");
    } else if(arg.equals("ADD EDGES")){
      DrawPS.addedge = true;
      DrawPS.begin = true;
      DrawPS.pauseinput = false;
      info.setText("Click an existing point, then the end of the edge.");
    } else if(arg.equals("ADD POINT")){
      DrawPS.addp = true;
      info.setText("Click where the point goes.");
    } else if(arg.equals("STEP 2")){
      // STEP 2 takes the points and edges DrawPS holds at this moment.
      DrawDelaunay.db = new DataBox(DrawPS.pointquantity, DrawPS.p, DrawPS.edgequantity, DrawPS.e);
      DrawDelaunay.Action = true;
      // help makes a first paint draw nothing; this paint meshes and the one Display asks for
      // draws the mesh.
      DrawDelaunay.help = false;
      dd.paint(null);
      Display(dd);
    } else if(arg.equals("FORCES AND SUPPORTS")){
      AdvanceW.run();
    } else if(arg.equals("INTEGRITY TEST")){
      ShowTestW.run();
    } else if(arg.equals("OPEN")){
      ReadFile.run();
      Display(dps);
    } else if(arg.equals("INPUT PSLG DATA")){
      DrawPS.pointquantity = 0;
      // Empties the board; handleEvent shows dps once points exist.
      Display(null);
      PSLGinput.run();
    } else if(arg.equals("BUILT-IN DEMO")){
      new Demo().run();
      DrawPS.pointquantity = Demo.pointquantity;
      dps.cleanup();
      DrawPS.edgequantity = Demo.edgequantity;
      // DrawPS.p and DrawPS.e must be at least as long as the demo's counts, or arraycopy throws.
      System.arraycopy(Demo.p, 0, DrawPS.p, 0, Demo.pointquantity);
      System.arraycopy(Demo.e, 0, DrawPS.e, 0, Demo.edgequantity);
      Display(dps);
    } else if(arg.equals("EXPORT")){
      FILEexport.run();
    } else if(arg.equals("FILE VIEWER")){
      FileViewer.run();
    } else if(arg.equals("PROGRAM SETUP")){
      new JMsetup().run();
    } else if(arg.equals("EXIT")){
      System.exit(0);
    } else if(arg.equals("TITLE")){
      Display(title);
      // Drawn on its own thread, so action returns without waiting for the title.
      new Thread(() -> ToolBox.DrawTitle(title.getGraphics())).start();
    }
    // Every action counts as handled, so none reaches the parent.
    return true;
  }

  public static void main(String[] args){
    new showme().setup();
  }
}
