/*
 * An AWT window for picking the drawing color in HSB: a 180-by-180 square canvas sets two of hue,
 * saturation and brightness, and a vertical strip sets the third. Mouse and item events reach the
 * frame through the nested Sym listeners, which pick the handler method by comparing the event
 * source. The drag handlers scale pixel positions to 0..1 and write them into both canvases.
 * updateBrushCanvas then rebuilds an RGB color from the canvases and pushes it to Main.drawPanel.
 * Choosing another axis layout reads the panel's current color back into the canvases.
 */
package board;

import java.awt.Choice;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class ColorSelectorFrame extends Frame{
    /**
     * Selects the axis layout, and its index must match primaryChoice: setColor reads this menu
     * while updateBrushCanvas reads the other one.
     */
    Choice secondaryChoice=new Choice();
    Choice primaryChoice=new Choice();
    SecondaryColorAxesCanvas secondaryColorAxesCanvas1=new SecondaryColorAxesCanvas();

    PrimaryColorAxisCanvas primaryColorAxisCanvas1=new PrimaryColorAxisCanvas();
    void secondaryColorAxesCanvas1_MouseDragged(MouseEvent event)
    {
	// Pixels are scaled to 0..1 over the 180-pixel canvas and clamped, so dragging outside still
	// gives an edge value; y is flipped so the bottom is 0, e.g. getY 45 gives 0.75.
	float x=(float)Math.max(Math.min((double)event.getX()/180.0,1.0),0.0);
	float y=(float)Math.max(Math.min(1.0-(double)event.getY()/180.0,1.0),0.0);
	
	secondaryColorAxesCanvas1.setValueX(x);
	secondaryColorAxesCanvas1.setValueY(y);
	// The strip is handed the same pair on every drag step, not only on release.
	primaryColorAxisCanvas1.setSecondaryValues(x,y);
	updateBrushCanvas();
    }
    void secondaryColorAxesCanvas1_MousePressed(MouseEvent event)
    {
	// A press is treated as a zero-length drag, so a single click already sets the color.
	secondaryColorAxesCanvas1_MouseDragged(event);
    }
    ColorSelectorFrame()
    {
        setResizable(false);
        setTitle("Color Selector");
        // With no layout manager, the setBounds calls below fix each canvas's place and size; the
        // square's 180-pixel size is the divisor used by the drag handlers.
        setLayout(null);
        setBackground(Color.lightGray);
        setFont(new Font("Dialog", Font.PLAIN, 12));
        setSize(246,214);

	secondaryChoice.addItem("saturation - brightness");
	secondaryChoice.addItem("hue - brightness");
	secondaryChoice.addItem("hue - saturation"); 
	// Index 1 in both menus is the layout with saturation on the strip and hue - brightness on the
	// square.
	try{
	    //this might throw an exception
	    secondaryChoice.select(1);
	}catch(IllegalArgumentException e){
	}

	primaryChoice.addItem("hue");
	primaryChoice.addItem("saturation");
	primaryChoice.addItem("brightness");
	try{
	    primaryChoice.select(1);
	}catch(IllegalArgumentException e){
	}

	add(secondaryColorAxesCanvas1);
	secondaryColorAxesCanvas1.setBounds(4,30,180,180);

	add(primaryColorAxisCanvas1);
	// The strip sits 12 pixels higher than the square (18 against 30), which is why its drag
	// handler subtracts 12 so both 0..180 ranges line up.
	primaryColorAxisCanvas1.setBounds(190,18,48,203);

        //Register the window for its own window events.
        SymWindow aSymWindow = new SymWindow(this);
        this.addWindowListener(aSymWindow);
        //Cross register all the components for their mouse and mouse motion
        //events.
        SymMouseMotion aSymMouseMotion = new SymMouseMotion(this);
        SymMouse aSymMouse = new SymMouse(this);
        SymItem lSymItem = new SymItem();
        secondaryChoice.addItemListener(lSymItem);
        primaryChoice.addItemListener(lSymItem);

        secondaryColorAxesCanvas1.addMouseListener(aSymMouse);
        secondaryColorAxesCanvas1.addMouseMotionListener(aSymMouseMotion);
        primaryColorAxisCanvas1.addMouseListener(aSymMouse);
        primaryColorAxisCanvas1.addMouseMotionListener(aSymMouseMotion);
    }


    void secondaryChoice_ItemStateChanged(ItemEvent event)
    {
	// The new selection index is the new layout; updateState copies it to the other menu.
	updateState(secondaryChoice.getSelectedIndex());
    }

    void primaryColorAxisCanvas1_MouseDragged(MouseEvent event)
    {
	// 0 to 180 range
	int y= event.getY()-12;
	// Local y minus 12 is clamped to 0..180 and inverted so the top is 1, e.g. getY 102 gives y 90
	// and value 0.5; anything above y 12 gives 1.
	float value=1.0f-(float)Math.max(Math.min((double)y/180.0,
						  1.0),0.0);

	primaryColorAxisCanvas1.setValue(value);
	updateBrushCanvas();

    }
    void primaryColorAxisCanvas1_MousePressed(MouseEvent event)
    {
	primaryColorAxisCanvas1_MouseDragged(event);
    }
    void secondaryColorAxesCanvas1_MouseReleased(MouseEvent event)
    {	secondaryColorAxesCanvas1_MouseDragged(event);}

    /**
     * Places the markers of both canvases from an RGB color, using the layout chosen in
     * secondaryChoice; a null color is ignored.
     */
    void setColor(Color c){
	if(c==null)return;
	float hsb[]=new float[3];
	// hsb receives hue, saturation and brightness, each in 0..1.
	Color.RGBtoHSB(c.getRed(), c.getGreen(), c.getBlue(), hsb);
	switch(secondaryChoice.getSelectedIndex()){
	// An index of -1, meaning nothing is selected, leaves the canvases untouched.
	default:
	    return;
	// Layout 0: hue on the strip, saturation on x and brightness on y.
	case 0:
	    primaryColorAxisCanvas1.setValue(hsb[0]);
	    primaryColorAxisCanvas1.setSecondaryValues(hsb[1],hsb[2]);
	    secondaryColorAxesCanvas1.setValueX(hsb[1]);
	    secondaryColorAxesCanvas1.setValueY(hsb[2]);
	    secondaryColorAxesCanvas1.setPrimaryValue(hsb[0]);
	    //y:brightness
	    break;
	case 1:
	    primaryColorAxisCanvas1.setValue(hsb[1]);
	    primaryColorAxisCanvas1.setSecondaryValues(hsb[0],hsb[2]);
	    secondaryColorAxesCanvas1.setValueX(hsb[0]);
	    secondaryColorAxesCanvas1.setValueY(hsb[2]);
	    secondaryColorAxesCanvas1.setPrimaryValue(hsb[1]);
	    //y:brightness
	    break;
	case 2:
	    primaryColorAxisCanvas1.setValue(hsb[2]);
	    primaryColorAxisCanvas1.setSecondaryValues(hsb[0],hsb[1]);
	    secondaryColorAxesCanvas1.setValueX(hsb[0]);
	    secondaryColorAxesCanvas1.setValueY(hsb[1]);
	    secondaryColorAxesCanvas1.setPrimaryValue(hsb[2]);
	    //y:saturation
	    break;
	}
    }
    /**
     * Both canvases are switched to layout v before setColor, so the current drawing color is
     * spread over the axes in the new arrangement; both menus are then set to v to stay in step.
     */
    private void updateState(int v)
    {
	Color c=Main.drawPanel.get_color();
	secondaryColorAxesCanvas1.setState(v);
	primaryColorAxisCanvas1.setState(v);
	setColor(c);
	secondaryChoice.select(v);
	primaryChoice.select(v);
    }

    void primaryChoice_ItemStateChanged(ItemEvent event)
    {
	updateState(primaryChoice.getSelectedIndex());
    }
    void primaryColorAxisCanvas1_MouseReleased(MouseEvent event)
    {
	primaryColorAxisCanvas1_MouseDragged(event);
	// The square learns the strip's value only on release, not on each drag step.
	secondaryColorAxesCanvas1.setPrimaryValue(primaryColorAxisCanvas1.getValue());
    }
    /**
     * Reads the three HSB components back from the canvases by the layout in primaryChoice,
     * mirroring setColor, and sets the drawing panel's color; with nothing selected it returns and
     * changes nothing.
     */
    void updateBrushCanvas()
    {
	float hue,saturation,brightness;
	switch(primaryChoice.getSelectedIndex()){
	default:
	    return;
	case 0:
	    hue=primaryColorAxisCanvas1.getValue();
	    saturation=secondaryColorAxesCanvas1.getValueX();
	    brightness=secondaryColorAxesCanvas1.getValueY();
	    break;
	case 1:
	    hue=secondaryColorAxesCanvas1.getValueX();
	    saturation=primaryColorAxisCanvas1.getValue();
	    brightness=secondaryColorAxesCanvas1.getValueY();
	    break;
	case 2:
	    hue=secondaryColorAxesCanvas1.getValueX();
	    saturation=secondaryColorAxesCanvas1.getValueY();
	    brightness=primaryColorAxisCanvas1.getValue();
	    break;
	}
	// HSBtoRGB returns a packed RGB int, which this Color constructor turns into an opaque color.
	Color color=new Color(Color.HSBtoRGB(hue,saturation,brightness));
	Main.drawPanel.set_color(color);
    }

    /**
     * Hides the frame on close instead of disposing of it, so it can be shown again with its
     * settings.
     */
    static class SymWindow extends java.awt.event.WindowAdapter
    {
	final ColorSelectorFrame frame;
        SymWindow(ColorSelectorFrame aColorSelectorFrame)
        {
	    frame=aColorSelectorFrame;

        }
        public void windowClosing(WindowEvent event)
        {
	    //hide the frame
	    frame.setVisible(false);
        }
	public void windowIconified(WindowEvent e){
	    System.out.println("icon");
	}
    }

    /**
     * Forwards drags from either canvas to that canvas's handler.
     */
    static class SymMouseMotion extends java.awt.event.MouseMotionAdapter
    {
	final ColorSelectorFrame frame;
        public void mouseDragged(MouseEvent event)
        {
            Object object = event.getSource();
            if (object == frame.secondaryColorAxesCanvas1)
                frame.secondaryColorAxesCanvas1_MouseDragged(event);
            else if (object == frame.primaryColorAxisCanvas1)
                frame.primaryColorAxisCanvas1_MouseDragged(event);
        }
        SymMouseMotion(ColorSelectorFrame aColorSelectorFrame)
        {
            frame = aColorSelectorFrame;

        }
    }

    /**
     * Forwards presses and releases to the handler of the canvas that was clicked.
     */
    static class SymMouse extends java.awt.event.MouseAdapter
    {
	final ColorSelectorFrame frame;
        public void mousePressed(MouseEvent event)
        {
            Object object = event.getSource();
            if (object == frame.secondaryColorAxesCanvas1)
                frame.secondaryColorAxesCanvas1_MousePressed(event);
            else if (object == frame.primaryColorAxisCanvas1)
                frame.primaryColorAxisCanvas1_MousePressed(event);
        }

        SymMouse(ColorSelectorFrame aColorSelectorFrame)
        {
            frame = aColorSelectorFrame;

        }
        public void mouseReleased(MouseEvent event)
        {
            Object object = event.getSource();
            if (object == frame.primaryColorAxisCanvas1)
                frame.primaryColorAxisCanvas1_MouseReleased(event);
            else if (object == frame.secondaryColorAxesCanvas1)
                frame.secondaryColorAxesCanvas1_MouseReleased(event);
        }

    }

    /**
     * Non-static so it can reach both menus of the enclosing frame directly.
     */
    class SymItem implements java.awt.event.ItemListener
    {
        public void itemStateChanged(ItemEvent event)
        {
            Object object = event.getSource();
            if (object == secondaryChoice)
                secondaryChoice_ItemStateChanged(event);
            else if (object == primaryChoice)
                primaryChoice_ItemStateChanged(event);
        }
    }

}
