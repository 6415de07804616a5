/*
 * Opens a window that checks the current mesh for live triangles sharing all three vertices,
 * reports the result in a read-only text area and shows the mesh in a ShowTest canvas. run()
 * creates the frame and calls setup(), which runs the check, builds the grid-bag layout and then
 * shows the window. handleEvent passes scrollbar values to the canvas, and action flips display
 * flags kept as static fields on ShowTest. Both then repaint the canvas, and closing only hides
 * the frame.
 */
package garrevia;

import java.awt.Button;
import java.awt.Color;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.TextArea;

class ShowTestW extends Frame {
  private GridBagLayout gbl;
  private GridBagConstraints gbc;
  private Label lbzoom, lbtest, lbratio, lbinfo;
  private Button close, pslg, ele, sp, printbut, printdata;
  private Panel[] p;
  private ShowTest st;
  private Scrollbar zoom, ratio;
  private TextArea tf;
  Graphics bg;

  public ShowTestW() {
    super("VISUAL EDGE INTEGRITY TEST");
  }

  public void setup() {

    tf = new TextArea(1, 2);
    tf.setEditable(false);
    tf.setText("JAVAMESH didn't find any three vertices");
    tf.appendText(" occupied by more than one triangles.");

    // Each pair of live slots is compared once, because j starts at i + 1.
    for(int i = 0; i < DataBox.elequantity + DataBox.FreeEleQuantity; i++) {
      if(!DataBox.isFreeEle(i)) { //triangle i is an alive one
        // i and j run over elequantity + FreeEleQuantity slots, so they also reach slots past
        // elequantity; free slots are skipped.
        for(int j = i + 1; j < DataBox.elequantity + DataBox.FreeEleQuantity; j++) {
          if(!DataBox.isFreeEle(j)) { //triangle j is an alive one
            // count sums matches over all nine vertex pairings, so for triangles with distinct
            // vertices a value of 3 means every vertex is shared.
            int count = 0;
            for(int k = 0; k < 3; k++) {
              for(int m = 0; m < 3; m++) {
                if(DataBox.ele[i].point(k) == DataBox.ele[j].point(m)) {
                  count++;
                  if(count == 3) {
                    // setText replaces any earlier message, so when several pairs match, the
                    // report names the last pair found. The break leaves only the m loop.
                    tf.setText("Waring! Triangle " + i + " and Triangle " + j + " occupied the same three vertices");
                    break;
                  }
                }
              }
            }
          }
        }
      }
    }

    st = new ShowTest();
    // The canvas is sized from the shared setup dimensions before the layout places it.
    st.resize((int) JMsetup.wh, (int) JMsetup.wv);
    st.setBackground(Color.black);

    gbl = new GridBagLayout();
    resize(500, 430);
    setLayout(gbl);
    gbc = new GridBagConstraints();
    gbc.fill = GridBagConstraints.BOTH;
    // Zoom starts at 1 within 1 to 30, and the shrink ratio starts at 8 within 0 to 10. Both
    // values go unchanged to the canvas setters.
    zoom = new Scrollbar(Scrollbar.HORIZONTAL, 1, 0, 1, 30);
    ratio = new Scrollbar(Scrollbar.HORIZONTAL, 8, 0, 0, 10);

    close = new Button("OK");
    pslg = new Button("SHOW/HIDE PSLG");
    ele = new Button("SHOW/HIDE ELEMENT#");
    sp = new Button("SHOW/HIDE POINT#");
    printbut = new Button("PRINT MESH");
    printdata = new Button("PRINT DATA");

    // These seven empty grey panels hold labels or act as spacers between the controls.
    p = new Panel[7];
    for(int i = 0; i < 7; i++) {
      p[i] = new Panel();
      p[i].setBackground(Color.lightGray);
    }
    lbzoom = new Label("ZOOM  ");
    lbtest = new Label("TEST REPORT");
    lbratio = new Label("SHRINK RATIO");
    lbinfo = new Label("  - PLEASE MOVE THE GRAPHIC BY MOUSE -");
    lbzoom.setFont(JMsetup.f);
    close.setFont(JMsetup.f);
    pslg.setFont(JMsetup.f);
    lbtest.setFont(JMsetup.f);
    lbinfo.setFont(JMsetup.f);

    p[0].add(lbzoom);
    p[1].add(lbtest);
    p[4].add(lbratio);
    ToolBox.addComponent(this, st, gbl, gbc, 0, 0, 1, 15);
    ToolBox.addComponent(this, lbinfo, gbl, gbc, 16, 0, 1, 1);
    ToolBox.addComponent(this, p[2], gbl, gbc, 0, 2, 1, 1);
    ToolBox.addComponent(this, pslg, gbl, gbc, 0, 3, 1, 1);
    ToolBox.addComponent(this, ele, gbl, gbc, 1, 3, 1, 1);
    ToolBox.addComponent(this, sp, gbl, gbc, 2, 3, 1, 1);
    ToolBox.addComponent(this, p[0], gbl, gbc, 3, 3, 1, 1);
    ToolBox.addComponent(this, zoom, gbl, gbc, 4, 3, 1, 1);
    ToolBox.addComponent(this, p[4], gbl, gbc, 5, 3, 1, 1);
    ToolBox.addComponent(this, ratio, gbl, gbc, 6, 3, 1, 1);
    ToolBox.addComponent(this, p[1], gbl, gbc, 7, 3, 1, 1);
    ToolBox.addComponent(this, tf, gbl, gbc, 8, 3, 1, 1);
    ToolBox.addComponent(this, p[3], gbl, gbc, 9, 3, 1, 1);
    ToolBox.addComponent(this, printbut, gbl, gbc, 10, 3, 1, 1);
    ToolBox.addComponent(this, p[5], gbl, gbc, 11, 3, 1, 1);
    ToolBox.addComponent(this, printdata, gbl, gbc, 12, 3, 1, 1);
    ToolBox.addComponent(this, p[6], gbl, gbc, 13, 3, 1, 1);
    ToolBox.addComponent(this, close, gbl, gbc, 14, 3, 1, 1);
    // The frame is shown only after every component has been added, so it appears with its layout
    // complete.
    show();
  }

  public static void run() {
    ShowTestW stw = new ShowTestW();
    stw.setBackground(Color.lightGray);
    stw.setup();
  }

  public boolean handleEvent(Event evt) {

    // Closing the window hides it without disposing it or exiting.
    if(evt.id == Event.WINDOW_DESTROY) {
      hide();
      return true;
    } else if(evt.target instanceof Scrollbar) {

      if(evt.target == zoom) {
        st.setZoom(zoom.getValue());
      } else if(evt.target == ratio) {
        st.setRatio(ratio.getValue());
      }
      // Either scrollbar triggers a repaint, so the new zoom or ratio appears at once.
      st.repaint();
      return true;
    } else {
      return super.handleEvent(evt);
    }
  }

  public boolean action(Event evt, Object arg) {

    // These flags are static, so a toggle affects every ShowTest and carries over to windows
    // opened later by run().
    if(evt.target == pslg) {
      //  deal with show pslg
      if(ShowTest.showpslg) {
        ShowTest.showpslg = false;
      } else {
        ShowTest.showpslg = true;
      }
      st.repaint();
    } else if(evt.target == ele) {
      //  deal with show ele
      if(ShowTest.showele) {
        ShowTest.showele = false;
      } else {
        ShowTest.showele = true;
      }
      st.repaint();
    } else if(evt.target == sp) {
      //  deal with show point numbers
      if(ShowTest.sp) {
        ShowTest.sp = false;
      } else {
        ShowTest.sp = true;
      }
      st.repaint();
    } else if(evt.target == close) {
      hide();
      return true;
    }
    // Every action is reported as handled, including PRINT MESH and PRINT DATA, which have no
    // branch here.
    return true;
  }
}
