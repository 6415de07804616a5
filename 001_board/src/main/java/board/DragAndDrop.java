package board;

import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * Drag source of GalleryFrame: carries the picked group, as text, in string.
 */
public class DragAndDrop extends TransferHandler {
	/**
	 * Each drag reads this when it starts, so it must hold the picked group before the drag
	 * begins.
	 */
	public String string;

	public int getSourceActions(JComponent c) {
		return COPY;
	}

	protected Transferable createTransferable(JComponent c) {
		return new StringSelection(string);
	}
}
