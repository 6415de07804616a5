/*
 * Drop target that rebuilds a Group from dropped text and places it into the drawing panel's
 * record at the drop point. Only drop does any work; the other listener callbacks are empty.
 */
package board;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;

class DropGroup extends DropTarget
{
    /**
     * Created with no component, it only takes effect once set as some component's drop target.
     */
    DropGroup(){
        try {
	    addDropTargetListener(
			      new DropTargetListener(){
                                  public void dropActionChanged(DropTargetDragEvent event)
				  {
				  }
				  public void dragExit(DropTargetEvent event)
				  {
				  }
				  public void dragEnter(DropTargetDragEvent event)
				  {
				  }
				  public void dragOver(DropTargetDragEvent event)
				  {
				  }
				  public void drop(DropTargetDropEvent event)
				  {
				      try {//acceptable actions
					  event.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
					  //get the transferred data as a string
					  Transferable trans=event.getTransferable();
					  // Only string data is read; other data throws and is printed by the catch.
					  String string=(String)trans.getTransferData(DataFlavor.stringFlavor);
					  Group group=Group.reconstruct_from_string(string);
					  // A string that cannot be rebuilt yields null, and the drop returns without
					  // being completed.
					  if(group==null){
					      System.out.println("drop failed");
					      return;
					  }
					  //move to this position
					  Point p=event.getLocation();
					  // The drop point is in component pixels and is mapped to world coordinates
					  // before the move.
					  Vertex2D v=Main.drawPanel.view.mouse_coords_to_world_coords(p);
					  // Moves the group by the vector between its bounding-box center and that
					  // world point.
					  Vector2D vec=new Vector2D(group.get_bbox().center(),v);
					  group.move_relative(vec.x,vec.y);
					  Main.drawPanel.record.addVisual(group);
					  Main.drawPanel.repaint_all();
					  event.dropComplete(true);
                                      } catch (Exception e) {
					  System.out.println(""+e);
                                      }
                                  }
			      });
        } catch (Exception e) {
            // A failure while adding the listener is printed, and the target is left without it.
            System.out.println(""+e);
        }
    }
}
