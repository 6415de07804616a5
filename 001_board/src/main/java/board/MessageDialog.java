/*
 * Shows a modal dialog holding a label and an OK button. Because the dialog is modal, the
 * constructor stays in show until the dialog is hidden, either by pressing OK or by closing the
 * window.
 */
package board;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
<P> このクラスは単純なメッセージ表示ダイアログを
<P> 提供します。
*/
public class MessageDialog extends Dialog 
{
	MessageDialog(Frame parent, String title)
	{
		super(parent, true);
		setLayout(new FlowLayout());
		add(new Label(title));
		add(new MyButton(this, "OK"));
		pack();

		addWindowListener
			(
			 new WindowAdapter() 
			 { 
				 public void windowClosing(WindowEvent e) 
				 { 
					 hide(); 
				 }
			 }
			 );

		show();
	}
	  
	void buttonPressed(String s)
	{
		hide();
	}
	  
	static class MyButton extends Button
	{
		final MessageDialog messageDialog;
		MyButton(MessageDialog _messageDialog, String label)
		{
			messageDialog = _messageDialog;
			setLabel(label);
			
			addMouseListener
				(
				 new MouseAdapter()
				 {
					 // Reacts when the mouse is pressed rather than released, and passes the
					 // button's label, which buttonPressed ignores.
					 public void mousePressed(MouseEvent e)
					 {
						 messageDialog.buttonPressed(getLabel());
					 }
				 }
				);
		}
	}
}
