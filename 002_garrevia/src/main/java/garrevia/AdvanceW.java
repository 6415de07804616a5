/*
 * Builds the frame that drives the Advance canvas: its scrollbars set the canvas zoom and offsets,
 * and its buttons arm the canvas for one click. Add Point arms a plain point addition, while each
 * of the nine status buttons arms recording of its own index, with the number from the value
 * field, on the next click. The static text fields let the canvas show cursor coordinates and read
 * that value. Pressing a uniform load start button disables every other status button and Add
 * Point until its matching end button is pressed, so a start is always followed by its end. run
 * creates and shows a new frame each time it is called.
 */
package garrevia;

import java.awt.Button;
import java.awt.Color;
import java.awt.Event;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.TextField;

class AdvanceW extends Frame{

	private GridBagLayout gbl;
	private GridBagConstraints gbc;
	private Label lbzoom,lbxyc,lbv;
	private Button b[],ok,addp;
	private Panel p[];
	private Advance av;

	private Scrollbar zoom,updown,leftright;
	public static TextField xyc,vtf;

	public AdvanceW()
		{
		super("ADD FORCES AND SUPPORTS");
		}

	public void setup()
		{
 		addp=new Button("Add Point");
 		ok=new Button("OK");
		// Nine buttons are assigned, so JMsetup.statusquantity must be at least 9; each button's
		// index is the status code Advance records.
		b=new Button[JMsetup.statusquantity];
 		b[0]=new Button("FX");
 		b[1]=new Button("FY");
 		b[2]=new Button("Moment");
 		b[3]=new Button("X Support");
 		b[4]=new Button("Y Support");
 		b[5]=new Button("Uniform X Load Start");
 		b[6]=new Button("Uniform X Load End");
 		b[7]=new Button("Uniform Y Load Start");
 		b[8]=new Button("Uniform Y Load End");
		xyc=new TextField(11);
		xyc.setEditable(false);
		vtf=new TextField(11);
		vtf.setEditable(true);
		vtf.setText("0");
		av=new Advance();
		av.resize((int)JMsetup.wh,(int)JMsetup.wv);
		av.setBackground(Color.black);
		gbl=new GridBagLayout();
		resize(500,440);
		setLayout(gbl);
		gbc=new GridBagConstraints();
		gbc.fill=GridBagConstraints.BOTH;
		// Scroll values are used directly as pixel offsets, from -2000 to 2000; zoom is an integer
		// factor from 1 to 30.
		updown=new Scrollbar(Scrollbar.VERTICAL,0,0,-2000,2000);
		leftright=new Scrollbar(Scrollbar.HORIZONTAL,0,0,-2000,2000);
		zoom=new Scrollbar(Scrollbar.HORIZONTAL,1,0,1,30);
		// Plain grey panels pad the layout; p[8] carries the zoom label.
		p=new Panel[10];
		for(int c1=0;c1<10;c1++)
			{
			p[c1]=new Panel();
			p[c1].setBackground(Color.lightGray);
			}
		lbzoom=new Label("ZOOM");
		lbxyc=new Label("COORDINATES  ");
		lbv=new Label("VALUE  ");
		lbzoom.setFont(JMsetup.f);
		for(int c0=0;c0<JMsetup.statusquantity;c0++)
			b[c0].setFont(JMsetup.f);
 		ok.setFont(JMsetup.f);
 		addp.setFont(JMsetup.f);
		lbxyc.setFont(JMsetup.f);
		lbv.setFont(JMsetup.f);
		xyc.setFont(JMsetup.f);
		vtf.setFont(JMsetup.f);
		p[8].add(lbzoom);
		ToolBox.addComponent(this,av,gbl,gbc,0,0,4,16);
		ToolBox.addComponent(this,leftright,gbl,gbc,16,0,4,1);
		ToolBox.addComponent(this,updown,gbl,gbc,0,4,1,16);
		ToolBox.addComponent(this,p[0],gbl,gbc,17,0,4,1);
		ToolBox.addComponent(this,p[2],gbl,gbc,0,5,1,19);
		ToolBox.addComponent(this,b[0],gbl,gbc,0,6,1,1);
		ToolBox.addComponent(this,b[1],gbl,gbc,1,6,1,1);
		ToolBox.addComponent(this,p[3],gbl,gbc,2,6,1,1);
		ToolBox.addComponent(this,b[2],gbl,gbc,3,6,1,1);
		ToolBox.addComponent(this,p[4],gbl,gbc,4,6,1,1);
		ToolBox.addComponent(this,b[3],gbl,gbc,5,6,1,1);
		ToolBox.addComponent(this,b[4],gbl,gbc,6,6,1,1);
		ToolBox.addComponent(this,p[5],gbl,gbc,7,6,1,1);
		ToolBox.addComponent(this,b[5],gbl,gbc,8,6,1,1);
		ToolBox.addComponent(this,b[6],gbl,gbc,9,6,1,1);
		ToolBox.addComponent(this,p[6],gbl,gbc,10,6,1,1);
		ToolBox.addComponent(this,b[7],gbl,gbc,11,6,1,1);
		ToolBox.addComponent(this,b[8],gbl,gbc,12,6,1,1);
		ToolBox.addComponent(this,p[7],gbl,gbc,13,6,1,1);
		ToolBox.addComponent(this,addp,gbl,gbc,14,6,1,1);
		ToolBox.addComponent(this,p[8],gbl,gbc,15,6,1,1);
		ToolBox.addComponent(this,zoom,gbl,gbc,16,6,1,1);
		ToolBox.addComponent(this,lbxyc,gbl,gbc,18,0,1,1);
		ToolBox.addComponent(this,xyc,gbl,gbc,18,1,1,1);
		ToolBox.addComponent(this,lbv,gbl,gbc,18,2,1,1);
		ToolBox.addComponent(this,vtf,gbl,gbc,18,3,1,1);
		ToolBox.addComponent(this,ok,gbl,gbc,18,6,1,1);
		show();
		}

	public static void run()
		{
		AdvanceW MessW=new AdvanceW();
		MessW.setBackground(Color.lightGray);
		MessW.setup();
		}

 	/**
 	 * Leaves only button j usable, e.g. after Uniform X Load Start (5) only Uniform X Load End (6)
 	 * stays enabled.
 	 */
 	public void OnlyFunction(int j)
 		{
 		addp.disable();
 		for(int c9=0;c9<JMsetup.statusquantity;c9++)
 			{
 			if(c9!=j)b[c9].disable();
			}
		}


 	public void FullFunction()
 		{
 		addp.enable();
 		for(int c9=0;c9<JMsetup.statusquantity;c9++)
 			b[c9].enable();
 		}

	public boolean action(Event evt,Object arg)
		{
	    	if(evt.target==ok)
	    		{
	    		// Only hides the window; its canvas and state remain.
	    		hide();
	    		}
		else if(evt.target==addp)
			{
			av.pauseinput=false;
			av.addpoint=true;
			// status is static, so this clears the value shared by every Advance canvas.
			av.status=-1;
			}
		else if(evt.target instanceof Button)
			{
			// These checks run before status is set below, so the start and end buttons lock and
			// unlock the others and still arm the canvas.
			if(evt.target==b[5])OnlyFunction(6);
			if(evt.target==b[6])FullFunction();
			if(evt.target==b[7])OnlyFunction(8);
			if(evt.target==b[8])FullFunction();
			av.pauseinput=false;
			// A status button ends an Add Point press that got no click.
			av.addpoint=false;
			// Records the pressed button's index as the status and stops at the first match.
			for(int c3=0;c3<JMsetup.statusquantity;c3++)if(evt.target==b[c3]){av.status=c3;return true;}
			}
		return true;
		}

	public boolean handleEvent(Event evt)
		{
		// Closing the window only hides it, as the OK button does.
		if(evt.id==Event.WINDOW_DESTROY)
			{
			hide();
			return true;
			}
		else if(evt.target instanceof Scrollbar)
			{
			if(evt.target==updown)av.setHeight(updown.getValue());
			else if(evt.target==leftright)av.setWidth(leftright.getValue());
			else if(evt.target==zoom)av.setzoom(zoom.getValue());
			// Redraws with the new zoom or offset; the coordinate readout uses the same values on
			// the next mouse move.
			av.repaint();
			return true;
			}
		return super.handleEvent(evt);
		}
	}
