/*
 * Builds a window owned by one shared static Frame, publishes that frame as Main.parentFrame,
 * forwards its keys through MyKeyListener, and prefers 1024 by 768.
 */
package board;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;

class MainFrameFullScreen extends Window
{
	static Frame frame = new Frame();
	static MainFrameFullScreen mainFrame;

	public MainFrameFullScreen()
	{
		super(frame);
		Main.parentFrame = frame;
		mainFrame = this;
		frame.addKeyListener(new MyKeyListener());
		frame.setVisible(true);
		frame.requestFocus();
	}

	public Dimension getPreferredSize()
	{
		return new Dimension(1024, 768);
	}
	
}
