/*
 * Turns a component into a drop target for files and hands the first dropped file to a
 * DropFileListener.
 */
package board;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.util.List;

public class DropFileAdapter extends DropTargetAdapter
{
    DropFileListener target;
    public static void set(Component component,DropFileListener target){
	new DropFileAdapter(component,target);
    }
    public DropFileAdapter(Component component,DropFileListener a_target){
	target=a_target;
	// The new DropTarget registers this adapter on the component, so no reference to it needs to
	// be kept here.
	new DropTarget(component,this);
    }
    public void dragEnter(DropTargetDragEvent dtde){
	dtde.acceptDrag(DnDConstants.ACTION_COPY);
    }
    public void drop(DropTargetDropEvent dtde){
	try{
	    Transferable tr=dtde.getTransferable();
	    if(tr.isDataFlavorSupported(DataFlavor.javaFileListFlavor)){
		dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
		List files=(List)tr.getTransferData(DataFlavor.javaFileListFlavor);
		// Only the first file is used; a directory is accepted but ignored.
		File f=(File)files.get(0);
		if(f.isFile())target.dropFile(f);
		dtde.getDropTargetContext().dropComplete(true);
	    }else dtde.rejectDrop();
	}catch(Exception e){
	    // Any failure while reading the transfer rejects the drop.
	    dtde.rejectDrop();
	}
    }
}
