/*
 * Modal dialog that previews path reduction. Releasing the mouse on the vertical scrollbar sets
 * the threshold, reduces every original path with it, and repaints. The panel draws the current
 * paths along with the threshold and their total segment count. OK and cancel both hide the
 * dialog; cancel also sets cancelled, and closing the window calls Main.exit.
 */
package board;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

public class PathReductionControl extends Dialog
{
	// control members
	Panel drawPanel;
	Scrollbar bar;
	Button ok_button;
	Button cancel_button;
	
	/**
	 * Set by the constructor, so the button listener hides the most recently built instance.
	 */
	static Dialog dialog;
	double threshold;
	
	// cancel or not
	boolean cancelled=false;
	
	/**
	 * Starts as duplicates of the input; each mouse release replaces it with the reduced paths.
	 */
	ArrayList pathes; // pathes for display
	/**
	 * The caller's list, used as the input for every reduction so reductions never build on
	 * earlier results.
	 */
	ArrayList original_pathes;
	
	class MyPanel extends Panel
	{
		public void paint(Graphics g)
		{
			g.setColor(Color.white);
			g.fillRect(0,0,getWidth(),getHeight());
			
			int count=0;
			for(int i=0;i<pathes.size();++i)
			{
				((Path)pathes.get(i)).paint(g);
				// Sums Path.size(), the number of segments in each drawn path.
				count+=((Path)pathes.get(i)).size();
			}
			
			g.setColor(Color.black);
			g.drawString("threshold "+threshold,10,20);
			g.drawString("count "+count,150,20);
		}
	}
	
	static class MyMouseListener extends MouseAdapter
	{
		final PathReductionControl control;
		
		MyMouseListener(final PathReductionControl control)
		{
			super();
			this.control=control;
		}

		/**
		 * Reduction runs only on mouse release, not on each scrollbar adjustment. Threshold is the
		 * value divided by 5: a value of 50 gives 10.0, and the largest value, 99, gives 19.8.
		 */
		public void mouseReleased(MouseEvent e)
		{
			System.out.println(""+control.bar.getValue());
			control.threshold=control.bar.getValue()/5.0;
			control.pathes=new ArrayList();
			for(int i=0;i<control.original_pathes.size();++i)
			{
				control.pathes.add(PathReduction.reduce((Path)control.original_pathes.get(i),control.threshold));
			}
			control.drawPanel.repaint();
		}
	}
	
	class MyAdjustmentListener implements AdjustmentListener
	{
		public void adjustmentValueChanged(AdjustmentEvent e)
		{
			System.out.println(""+e.getValue());
		}
	}
	
	class MyActionListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			Button b=(Button)e.getSource();
			System.out.println(""+b.getLabel());
			
			// The button is identified by its label text.
			if(b.getLabel().equals("OK")) dialog.hide();
			else if(b.getLabel().equals("cancel"))
			{
				dialog.hide();
				cancelled=true;
			}
		}
	}
	
	PathReductionControl(ArrayList pathes,Frame frame)
	{
		super(frame);
		dialog=this;

		// make a copy of the pathes for display
		original_pathes=pathes;
		// Duplicates are shown until the first mouse release.
		this.pathes=new ArrayList();
		for(int i=0;i<pathes.size();++i)
		{
			this.pathes.add(((Path)pathes.get(i)).duplicate());
		}
		
		// init window
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				Main.exit();
			}
		});
		
		setLayout(new BorderLayout());
		// scrollbar
		bar=new Scrollbar(Scrollbar.VERTICAL, 0,1,0,100);
		// The scrollbar spans 0 to 100 with a visible amount of 1, so its value goes from 0 to 99.
		bar.addMouseListener(new MyMouseListener(this));
		bar.setUnitIncrement(1);
		add(bar,BorderLayout.EAST);
		// Button
		ActionListener actionListener=new MyActionListener();

		// panel for drawing
		drawPanel=new MyPanel();
		add(drawPanel,BorderLayout.CENTER);
		
		{
			Panel button_panel=new Panel();
			button_panel.setLayout(new FlowLayout());
			add(button_panel,BorderLayout.SOUTH);

			ok_button=new Button("OK");
			ok_button.addActionListener(actionListener);
			button_panel.add(ok_button);
			
			cancel_button=new Button("cancel");
			cancel_button.addActionListener(actionListener);
			button_panel.add(cancel_button);
		}
		
		setSize(600,600);
		doLayout();
		
		// Modal, so showing the dialog blocks the caller until OK or cancel hides it.
		setModal(true);
	}
}
