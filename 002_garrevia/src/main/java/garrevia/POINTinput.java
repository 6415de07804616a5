/*
 * Collects coordinates for a fixed number of points, one window entry at a time. setup resets the
 * shared counters and builds a five-row form. Each NEXT press goes through handleEvent to
 * SendData, which stores a Mypoint at DrawPS.p[pq] and advances pq. After the last index the
 * window hides and the main status line says step 2 may begin.
 */
package garrevia;

import java.awt.Button;
import java.awt.Color;
import java.awt.Event;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.TextField;

class POINTinput extends Frame{
  TextField pointquantityfield;
  TextField pointnumberfield;
  TextField xfield;
  TextField yfield;
  Label pointquantitylabel;
  Label pointnumberlabel;
  Label xlabel;
  Label ylabel;
  Label nextlabel;
  Button next;
  /**
   * Static, so every instance shares them; pq is the next index to fill and pointquantity is the
   * total.
   */
  public static int pq, pointquantity;
  
  public POINTinput(){
    super("POINT COORDINATES INPUT");
  }
  
  public void setup(int quantity){
    pointquantity = quantity; pq = 0;
    resize(300,160);
    pointquantitylabel = new Label("Total Point Number :");
    pointnumberlabel = new Label("Input Point number:");
    xlabel = new Label("Input X coordinate :");
    ylabel = new Label("Input Y coordinate :");
    nextlabel = new Label("Click here to continue :");
    pointquantityfield = new TextField(4);
    pointnumberfield = new TextField(4);
    xfield = new TextField(4);
    yfield = new TextField(4);
    next = new Button("NEXT");
    pointquantityfield.setText(Integer.toString(pointquantity));
    pointquantityfield.setEditable(false);
    pointquantityfield.setBackground(Color.lightGray);
    pointnumberfield.setText("0");
    pointnumberfield.setEditable(false);
    pointnumberfield.setBackground(Color.lightGray);
    setLayout(new GridLayout(5,2));
    add(pointquantitylabel); add(pointquantityfield);
    add(pointnumberlabel); add(pointnumberfield);
    add(xlabel); add(xfield);
    add(ylabel); add(yfield);
    add(nextlabel); add(next);
    show();
  }
  
  public void SendData(String pqn, String pnn, String xn, String yn){
    // Empty or non-numeric text throws NumberFormatException before anything is stored, so pq does
    // not change.
    DrawPS.p[pq] = new Mypoint(new Double(xn).doubleValue(), new Double(yn).doubleValue());
    xfield.setText("");
    yfield.setText("");
    // With quantity 3, the presses at pq 0 and 1 advance the counter, and the press at pq 2 stores
    // the last point and hides the window.
    if(pq == pointquantity - 1){
      hide();
      showme.info.setText("You may begin STEP. 2 now.");
    } else{
      pq++;
      pointnumberfield.setText(Integer.toString(pq));
    }
  }
  
  public boolean handleEvent(Event evt){
    if(evt.id == Event.WINDOW_DESTROY){
      hide();
      return true;
    } else if(evt.target instanceof Button){
      if (evt.arg.equals("NEXT")) {
        SendData(pointquantityfield.getText(), pointnumberfield.getText(),
        xfield.getText(), yfield.getText());
        return true;
      }
    }
    return super.handleEvent(evt);
  }
  
  public static void run(int quantity){
    POINTinput pit = new POINTinput();
    pit.setup(quantity);
  }
}
