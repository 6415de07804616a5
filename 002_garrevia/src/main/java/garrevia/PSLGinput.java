/*
 * Collects a planar straight-line graph as segments, then hands off to point entry. The first NEXT
 * reads the segment count from tf[0], starts a fresh DrawPS and unlocks the start, end and
 * boundary fields. Each later NEXT stores one Edge at DrawPS.e[adds]. After the last segment, the
 * highest referenced point index plus one becomes DrawPS.pointquantity, and POINTinput opens for
 * that many points.
 */
package garrevia;

import java.awt.Button;
import java.awt.Color;
import java.awt.Event;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.TextField;

class PSLGinput extends Frame{
  private POINTinput pit;
  TextField tf[];
  Label lb[];
  Button next;
  /**
   * adds is -1 while the count is still being asked for, and after that it is the index of the
   * segment being entered; addp is one more than the largest point index seen and never drops
   * below 3.
   */
  int adds = -1; int addp = 3;
  
  public PSLGinput(){
    super("Input PSLG Data");
  }
  
  public void setup(){
    resize(500,200);
    setLayout(new GridLayout(6,2));
    pit = new POINTinput();
    setBackground(Color.lightGray); adds = -1;
    tf = new TextField[5];
    lb = new Label[6];
    lb[0] = new Label("Segment quantity :");
    lb[1] = new Label("Current segment index :");
    lb[2] = new Label("Start point of this segment :");
    lb[3] = new Label("End point of this segment :");
    lb[4] = new Label("Boundry(1 if Shell-Edge, 0 if not.) :");
    lb[5] = new Label("Click here to continue :");
    for(int i = 0; i<6; i++){
      lb[i].setBackground(Color.lightGray);
      if(i < 5){
        tf[i] = new TextField(4);
        tf[i].setText("");
        if(i == 0) tf[i].setEditable(true); else tf[i].setEditable(false);
        if(i > 0)  tf[i].setBackground(Color.lightGray);
      }
    }
    next = new Button("NEXT");
    for(int i = 0; i<6; i++){
      add(lb[i]);
      if(i < 5) add(tf[i]); else add(next);
    }
    show();
  }
  
  public void SendData(String sn, String in, String stn, String edn, String bn){
    // tf[0] is read again on every press, and a count of 2 or less makes NEXT do nothing.
    if(new Integer(sn).intValue() > 2){
      if(adds == -1){
        adds ++;
        for(int i = 0; i<5; i++){
          if(i == 0) tf[i].setBackground(Color.lightGray);
          if(i < 2){
            tf[i].setEditable(false);
            tf[i].setBackground(Color.lightGray);
          } else{
            tf[i].setEditable(true);
            tf[i].setBackground(Color.white);
          }
        }
        tf[1].setText(Integer.toString(adds));
        tf[4].setText("1");
        showme.dps = new DrawPS();
        showme.dps.cleanup();
        DrawPS.edgequantity = new Integer(sn).intValue();
      } else{
        boolean b = true;
        // Any nonzero boundary entry marks the edge as a shell edge.
        if(new Integer(bn).intValue() == 0) b = false;
        // Segments 0-1, 1-2 and 2-4 raise addp to 5, so five points are asked for later.
        if(new Integer(stn).intValue() + 1 > addp) addp = new Integer(stn).intValue() + 1;
        if(new Integer(edn).intValue() + 1 > addp) addp = new Integer(edn).intValue() + 1;
        DrawPS.e[adds] = new Edge(new Integer(stn).intValue(),
        new Integer(edn).intValue(), b, true);
        if(adds == new Integer(sn).intValue() - 1){
          DrawPS.pointquantity = addp;
          POINTinput.run(addp);
          hide();
        } else{
          adds ++;
          tf[1].setText(Integer.toString(adds));
          for(int i = 2; i<4; i++){
            tf[i].setText("");
          }
        }
      }
    }
  }
  
  public boolean handleEvent(Event evt){
    // Closing disposes the frame and still passes the event on to the superclass.
    if(evt.id == Event.WINDOW_DESTROY){
      hide();
      dispose();
    } else if(evt.target instanceof Button){
      if (evt.arg.equals("NEXT")) {
        SendData(tf[0].getText(), tf[1].getText(),
        tf[2].getText(), tf[3].getText(),
        tf[4].getText());
        return true;
      }
    }
    return super.handleEvent(evt);
  }
  
  public static void run(){
    PSLGinput pslgi = new PSLGinput();
    pslgi.setup();
  }
}
