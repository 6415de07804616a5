/*
 * Modal dialog that asks for a file name and exports the animation of the visible canvas region as
 * an SWF movie; OK exports and closes, while Cancel or the close box only hides it.
 */
package board;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class SwfAnimationDialog extends Dialog{
  TextField filenameField;
  TextField fpsField;

  SwfAnimationDialog(Frame parent){
    super(Main.parentFrame, "Swf", true);
    setLayout(new GridLayout(3, 1));

    add(new Label("Filename"));
    add(filenameField = new TextField("movie.swf"));
    add(new MyButton(this, "OK"));
    add(new MyButton(this, "Cancel"));

    setSize(80,120);
    addWindowListener(new WindowAdapter(){
      public void windowClosing(WindowEvent evt){
	hide();
      }
    });
    setResizable(false);
    show();
  }

    /**
     * The frame rate is fixed at 10, and the canvas corners are converted to world coordinates to
     * form the movie's rectangle.
     */
    public void buttonPressed(String label){
      if (label.equals("Cancel")){
	hide();
	return;
      }
      try{
        String filename = filenameField.getText();
	int fps = 10;
        if(fps > 1) GlobalAnimation.fps = fps;
        Vertex2D p = Main.view.mouse_coords_to_world_coords(new Vertex2D(0.0,0.0));
        Vertex2D q = Main.view.mouse_coords_to_world_coords(new Vertex2D(Main.canvas.getWidth(),Main.canvas.getHeight()));
	GlobalAnimation.store_swf_movie(filename, new Rectangle((int)p.x, (int)p.y, (int)(q.x - p.x), (int)(q.y - p.y)));
        hide();
      }catch(NumberFormatException e){
        hide();
      }
    }

    /**
     * Forwards a mouse press to the dialog with the button's label, which buttonPressed checks
     * against "Cancel".
     */
    static class MyButton extends Button{
      String label;
      final SwfAnimationDialog dialog;

      MyButton(final SwfAnimationDialog dialog, String label) {
	super(label);
	this.dialog = dialog;
	this.label = label;
	addMouseListener(new MouseAdapter(){
	  public void mousePressed(MouseEvent evt){
	    dialog.buttonPressed(MyButton.this.label);
	  }});
      }
    }
}
