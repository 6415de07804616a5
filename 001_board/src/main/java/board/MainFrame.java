/*
 * Windowed top-level frame: sets itself as Main.parentFrame, exits when closed, focuses the canvas
 * when opened, and asks for a fixed 1024 by 740 size.
 */
package board;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class MainFrame extends Frame
{
	MainFrame() {
		Main.parentFrame = this;
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				Main.exit();
			}

			public void windowOpened(WindowEvent e) {
				Main.canvas.requestFocus();
			}
		});
	}

	public Dimension getPreferredSize() {
		return new Dimension(
				1024, 1024 - 284
		);
	}
}
