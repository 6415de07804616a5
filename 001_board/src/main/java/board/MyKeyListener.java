/*
 * Redispatches every key press and release it receives to Main.canvas.
 */
package board;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class MyKeyListener extends KeyAdapter
{
	public void keyPressed(KeyEvent e)
	{
		Main.canvas.dispatchEvent(e);
	}
	
	public void keyReleased(KeyEvent e)
	{
		Main.canvas.dispatchEvent(e);
	}
}
