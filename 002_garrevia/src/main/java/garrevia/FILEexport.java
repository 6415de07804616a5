/*
 * Shows a wizard whose four checkboxes pick which sections IO writes to a file chosen in a save
 * dialog: the drawn points and edges from DrawPS, the mesh points and elements from DataBox, and
 * the loads and supports held in DrawPS's A arrays. OK hides the window and runs IO; cancel and
 * closing only hide it. Sections are written in a fixed order, each only when its box is checked,
 * all through one DataOutputStream that is flushed and closed at the end.
 */
package garrevia;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Event;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Panel;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

class FILEexport extends Frame{
 private GridBagLayout gbl;
 private GridBagConstraints gbc;
 /**
  * Static, so IO reads the choices through the class; each setup call replaces them, so they
  * belong to the window set up most recently.
  */
 public static Checkbox pslg;
 public static Checkbox meshp;
 public static Checkbox meshele;
 public static Checkbox advance;
 private Button ok;
 private Button cancel;
 private Panel p1,p2;
 DataOutputStream output;
 private MyFileDialog mfd;

 public FILEexport() {
   super("FILE EXPORT WIZARD");
  }
 
  public void setup() {
   resize(300,170);
   pslg=new Checkbox("Export PSLG data.");
   meshp=new Checkbox("Export mesh points data.");
   meshele=new Checkbox("Export mesh elements data.");
   advance=new Checkbox("Export external force and support.");
   gbl=new GridBagLayout();
   setLayout(gbl);
   gbc=new GridBagConstraints();
   gbc.fill=GridBagConstraints.BOTH;
   ok=new Button("  OK  ");
   cancel=new Button("CANCEL");
   p1=new Panel();
   p1.setBackground(Color.lightGray);
   p2=new Panel();
   p2.setBackground(Color.lightGray);
   p2.add(ok);
   p2.add(cancel);
   
   pslg.setFont(JMsetup.f);
   meshp.setFont(JMsetup.f);
   meshele.setFont(JMsetup.f);
   ok.setFont(JMsetup.f);
   cancel.setFont(JMsetup.f);
   advance.setFont(JMsetup.f);
   
   ToolBox.addComponent(this, pslg, gbl,gbc, 0,0,1,1);
   ToolBox.addComponent(this, meshp, gbl, gbc, 1,0,1,1);
   ToolBox.addComponent(this, meshele, gbl, gbc, 2,0,1,1);
   ToolBox.addComponent(this, advance, gbl, gbc, 3,0,1,1);
   // p1 is added with no components in it.
   ToolBox.addComponent(this, p1, gbl, gbc, 4,0,1,1);
   ToolBox.addComponent(this, p2, gbl, gbc, 5,0,1,1);
   show();
   }
  
  /**
   * Each call opens a new window.
   */
  public static void run() {
    FILEexport aa=new FILEexport();
    aa.setBackground(Color.lightGray);
    aa.setup();
   }

  public boolean handleEvent(Event e) {
    if (e.id==Event.WINDOW_DESTROY) {
      hide();
      return true;
      }
    else return super.handleEvent(e);
  }

  public boolean action(Event e, Object o) {
    if (e.target==ok) {
      hide();
      IO();
    }
    else if (e.target==cancel) {
      hide();
      }
    return true;
  }

  public void IO(){
    int i;  
    // IO relies on the dialog having set the static MyFileDialog.name by the time the constructor
    // returns.
    mfd=new MyFileDialog(this,FileDialog.SAVE);
    // dialog cancelled
    if(MyFileDialog.name == null) return;
    try{
      // Each writeUTF call writes a two-byte length followed by the text in modified UTF-8, so the
      // file is a series of length-prefixed records rather than plain text; FileViewer.read reads
      // it back one record at a time.
      output=new DataOutputStream(new FileOutputStream(MyFileDialog.name));
    //PSLG  
      if (FILEexport.pslg.getState()) {
        // Points are numbered from 0 and edges from 1. Edge endpoints are written as stored
        // indices into p, and the column headed Boundary holds 1 exactly when the edge's Shell
        // flag is set.
        output.writeUTF("PSLG point quantity:\n");
        output.writeUTF(Integer.toString(DrawPS.pointquantity)); 
        output.writeUTF("\nPoint\tX\tY");
        for (i=0;i<DrawPS.pointquantity;i++){
          output.writeUTF("\n"+Integer.toString(i)+"\t");
          output.writeUTF(Double.toString(DrawPS.p[i].xy(0)));
          output.writeUTF("\t");
          output.writeUTF(Double.toString(DrawPS.p[i].xy(1)));
        }
        output.writeUTF("\n\nPSLG edge quantity:\n");
        output.writeUTF(Integer.toString(DrawPS.edgequantity));
        output.writeUTF("\nEdge\tStart\tEnd\tBoundary");
        for (i=0;i<DrawPS.edgequantity;i++) {
          output.writeUTF("\n"+Integer.toString(i+1)+"\t");
          output.writeUTF(Integer.toString(DrawPS.e[i].point(0)));
          output.writeUTF("\t");
          output.writeUTF(Integer.toString(DrawPS.e[i].point(1)));
          output.writeUTF("\t");
          if (DrawPS.e[i].Shell()) output.writeUTF("1");
          else output.writeUTF("0");
          }
      }
     // Mesh point
      if (FILEexport.meshp.getState()) {
        // Mesh points and elements come from DataBox and are both numbered from 1; element corners
        // are written as point index plus 1 to match that numbering.
        output.writeUTF("\nMesh point quantity:\n");
        output.writeUTF(Integer.toString(DataBox.pointquantity)+"\n");
        output.writeUTF("Point\tX\tY\n");
        for  (i=0;i<DataBox.pointquantity;i++) {
          output.writeUTF(Integer.toString(i+1)+"\t");
          output.writeUTF(Double.toString(DataBox.p[i].xy(0))+"\t");
          output.writeUTF(Double.toString(DataBox.p[i].xy(1))+"\n");
          if (i==DataBox.pointquantity-1) output.writeUTF("\n");
          }
      }
      //Mesh ele
      if (FILEexport.meshele.getState()) {
        output.writeUTF("Mesh element quantity:\n");
        output.writeUTF(Integer.toString(DataBox.elequantity)+"\n");
        output.writeUTF("Ele\tP1\tP2\tP3\n");
        for (i=0;i<DataBox.elequantity;i++) {
          output.writeUTF(Integer.toString(i+1)+"\t") ;
          output.writeUTF(Integer.toString(DataBox.ele[i].point(0)+1)+"\t");
          output.writeUTF(Integer.toString(DataBox.ele[i].point(1)+1)+"\t");
          output.writeUTF(Integer.toString(DataBox.ele[i].point(2)+1)+"\n");
          if (i==DataBox.elequantity-1) output.writeUTF("\n");
          }
      }
      //advance
      if (FILEexport.advance.getState()) {
        // Numbers each line load group, counting across both line load kinds.
        int GroupQuantity=1; // for Alinegroup
        boolean firstjfx;
          firstjfx=true; 
          boolean firstjfy;
          firstjfy=true; 
          boolean firstjm;
          firstjm=true;
          boolean firstfixed; 
          firstfixed=true; 
          // Entries are written grouped by status code, lowest first, by rescanning all AQ entries
          // for each code below JMsetup.statusquantity. Codes 0 to 2 are joint loads, 3 and 4 are
          // supports, 5 and 7 are line loads, and any other code writes nothing.
          for (int t=0;t<JMsetup.statusquantity;t++) {
            boolean firstaline;  //for Aline
            firstaline=true;
            for (int j=0;j<DrawPS.AQ;j++){
              if (DrawPS.Astatus[j]==t) {
                // Each joint load kind writes its own JOINT LOADS header before its first entry,
                // and point numbers are written plus 1.
                if (t==0) {  //JFX
                  if (firstjfx){
                    output.writeUTF("JOINT LOADS\n") ;
                    firstjfx=false;
                  }
                  output.writeUTF(Integer.toString(DrawPS.Apoint[j]+1));
                  output.writeUTF("\tFX\t");
                  output.writeUTF(Double.toString(DrawPS.Avalue[j]));
                  output.writeUTF("\n");
                }
                else if (t==1) { //JFY
                  if (firstjfy){
                    output.writeUTF("JOINT LOADS\n") ;
                    firstjfy=false;
                  }
                  output.writeUTF(Integer.toString(DrawPS.Apoint[j]+1));
                  output.writeUTF("\tFY\t");
                  output.writeUTF(Double.toString(DrawPS.Avalue[j]));
                  output.writeUTF("\n");
                }
                else if (t==2) { //JFM
                  if (firstjm){
                    output.writeUTF("JOINT LOADS\n") ;
                    firstjm=false;
                  }
                  output.writeUTF(Integer.toString(DrawPS.Apoint[j]+1));
                  output.writeUTF("\tMOMENT\t");
                  output.writeUTF(Double.toString(DrawPS.Avalue[j]));
                    output.writeUTF("\n");
                  }
                else if (t==3) { //RFY
                  // Pair search for a point that carries two entries with code 3 or 4; such a
                  // point is written as FIXED. On the last pair firstaline takes the value of
                  // firstfixed, so once a FIXED line is written no second SUPPORT JOINTS header
                  // follows for code 3.
                  if (firstfixed){
                    for (int i1=0;i1<DrawPS.AQ;i1++)  {
                      for (int i2=i1;i2<DrawPS.AQ;i2++) {
                        if (DrawPS.Apoint[i1]==DrawPS.Apoint[i2] && (DrawPS.Astatus[i1]==3||DrawPS.Astatus[i1]==4) && 
                          (DrawPS.Astatus[i2]==3||DrawPS.Astatus[i2]==4) && i1!=i2 ) {
                         if (firstfixed) {
                          output.writeUTF("SUPPORT JOINTS\n");
                          firstfixed=false;
                        }
                        output.writeUTF(Integer.toString(DrawPS.Apoint[i1]+1));
                        output.writeUTF("\tFIXED\n");
                        firstaline=false;
                        firstfixed=false;
                        }
                      else if (i1==DrawPS.AQ-1 && i2==DrawPS.AQ-1) firstaline=firstfixed;
                      }
                    }
                  }
                  // A code 3 entry writes RELEASE FY only when no code 4 entry shares its point;
                  // the write happens on the last scan step, which the break skips once a match is
                  // found.
                  boolean isrfx=false;
                  for (int i1=0;i1<DrawPS.AQ;i1++)  {
                    if (DrawPS.Apoint[i1]==DrawPS.Apoint[j]&&DrawPS.Astatus[i1]==4) {
                      isrfx=true;
                      break;
                    }
                    else if (i1==DrawPS.AQ-1) {
                      if (isrfx==false) {
                        if (firstaline) {
                          output.writeUTF("SUPPORT JOINTS\n");
                          firstaline=false;
                          }
                        output.writeUTF(Integer.toString(DrawPS.Apoint[j]+1));
                        output.writeUTF("\tRELEASE FY\n");
                      }
                    }
                  }
                  isrfx=false;
                }
                else if (t==4) { //RFX
                  // Mirror of the code 3 case: RELEASE FX is written only when no code 3 entry
                  // shares the point. firstaline was reset for this code, so a new SUPPORT JOINTS
                  // header comes before the first such line.
                  boolean isrfy=false;
                  for (int i1=0;i1<DrawPS.AQ;i1++) {
                    if (DrawPS.Apoint[i1]==DrawPS.Apoint[j]&&DrawPS.Astatus[i1]==3)  {
                      isrfy=true;
                      break;
                      }
                  else if (i1==DrawPS.AQ-1) {
                     if (isrfy==false) {
                        if (firstaline) {
                          output.writeUTF("SUPPORT JOINTS\n");
                          firstaline=false;
                          }
                        output.writeUTF(Integer.toString(DrawPS.Apoint[j]+1));
                        output.writeUTF("\tRELEASE FX\n");
                      }
                    }
                  }
                  isrfy=false;
                }
              else if (t==5) { 
                output.writeUTF("ELEMENT LOADS GROUP "+ GroupQuantity+"\n");
                output.writeUTF(Integer.toString(DrawPS.Apoint[j]+1));
                output.writeUTF("\tTO\t");
                output.writeUTF(Integer.toString(DrawPS.Apoint[j+1]+1));
                output.writeUTF("\tLINE FX\t");
                output.writeUTF(Double.toString(DrawPS.Avalue[j]));
                output.writeUTF("\t");
                output.writeUTF(Double.toString(DrawPS.Avalue[j+1]));
                output.writeUTF("\n");
                GroupQuantity++;
                j++;
              }
              else if (t==7) { 
                output.writeUTF("ELEMENT LOADS GROUP "+ GroupQuantity+"\n");
                output.writeUTF(Integer.toString(DrawPS.Apoint[j]+1));
                output.writeUTF("\tTO\t");
                output.writeUTF(Integer.toString(DrawPS.Apoint[j+1]+1));
                output.writeUTF("\tLINE FY\t");
                output.writeUTF(Double.toString(DrawPS.Avalue[j]));
                output.writeUTF("\t");
                output.writeUTF(Double.toString(DrawPS.Avalue[j+1]));
                output.writeUTF("\n");
                GroupQuantity++;
                j++;
              }
            }
          }
      }
      }
       output.flush();
       output.close();
    }
    catch (IOException error){
       System.err.println("Error writting file\n"+error.toString());
    }
  }       

}

//end of FILEexport
