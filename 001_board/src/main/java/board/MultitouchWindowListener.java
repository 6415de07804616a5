/*
 * Closing the watched window ends the whole program through Main.exit rather than just hiding the
 * window.
 */
package board;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class MultitouchWindowListener extends WindowAdapter 
{
	final Multitouch multitouch;
	MultitouchWindowListener(Multitouch _multitouch)
	{
		multitouch = _multitouch;
	}

	public void windowClosing(WindowEvent e) 
	{	Main.exit();	}
}
