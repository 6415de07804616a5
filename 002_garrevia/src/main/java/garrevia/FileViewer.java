/*
 * Opens a window with an editable text area that shows a file made of writeUTF records, such as
 * the ones FILEexport writes. OPEN asks for a file through MyFileDialog and appends the text of
 * each record in order, relying on the newlines stored inside the records. EXIT only hides the
 * window, while closing it hides and disposes it.
 */
package garrevia;

import java.awt.BorderLayout;
import java.awt.Event;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.TextArea;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

class FileViewer extends Frame{
 TextArea ta;
 DataInputStream input;
 DataOutputStream output;
 private MyFileDialog mfd;
 
public FileViewer() {
  super("JAVAMESH File Editer");
}

public void setup() {
  MenuBar mb=new MenuBar();
  Menu filemenu= new Menu("FILE");
  filemenu.add(new MenuItem("OPEN"));
  filemenu.add(new MenuItem("EXIT"));
  mb.add(filemenu);
  setMenuBar(mb);
  resize(450,300);
  setLayout(new BorderLayout());
  ta=new TextArea(30,30);
  ta.setEditable(true);
  add("Center", ta);
  show();
}

public void read() {
    try {
     mfd=new MyFileDialog(this, FileDialog.LOAD);
     // dialog cancelled
     if(MyFileDialog.name == null) return;
     input=new DataInputStream (new FileInputStream(MyFileDialog.name));
    }
    catch (IOException e){
      System.err.println("File not" + "open properly\n" +e.toString());
      return;
    }
    // Earlier contents are cleared only after a file has opened.
    ta.setText("");
    String nextLine;
    try  {
      // readUTF never returns null; at end of file it throws EOFException, which is an
      // IOException, so the catch below also ends every normal read.
      while ( (nextLine = input.readUTF()) != null)  {   
       ta.appendText(nextLine);        
       }
      input.close();
    }
    catch (IOException error)  {
      System.err.println("Already End Of File\n"+error.toString());
      // The loop always ends here, so the file is closed here.
      try { input.close(); } catch (IOException c) {}
    }
  }

public boolean handleEvent(Event e) {
    if (e.id==Event.WINDOW_DESTROY)  {
      hide();
      dispose();
    }
    return super.handleEvent(e);
  }

public boolean action(Event e,Object o) {
    if (e.target instanceof MenuItem) {
      if (e.arg.equals("EXIT")) {
       hide();
      }
      else if (e.arg.equals("OPEN")) {
       this.read();
     }
    }
    return true;
  }

/**
 * Each call opens a new viewer window.
 */
public static void run() {
    FileViewer aa=new FileViewer();
    aa.setup();
   }  
}

//end of FileViewer
