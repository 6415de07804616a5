/*
 * Drives puppet mode for one group's rigid shape. It draws a static toolbar of GL buttons, the
 * group's pins, a red cursor and yellow markers for the keys stored in sk, and turns mouse input
 * into edits of them. A press picks the cursor, a key marker or a pin within ten screen pixels,
 * tried in that order; otherwise the cursor jumps to the press, and later drags move whatever was
 * picked. Each key pairs a cursor location with a copy of every pin location. When the cursor
 * moves with a non-left button, sk interpolates pin locations for it, the pins are warped there
 * and the rigid re-solves its pose. start_animation must run before mouse events, since it creates
 * the cursor and binds the toolbar to this object.
 */
package board;

import com.sun.opengl.util.Animator;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.Serializable;
import java.util.ArrayList;

import javax.media.opengl.GL;

import plugin.anim.Key;
import plugin.anim.SpatialKeyframing;
import plugin.anim.TimeControlPanel;

public class RigidAnimation implements GLButtonsListener, Serializable {

	TimeControlPanel timeControlPanel;
	Animator animator;
	Group group;
	Rigid rigid;
	static String[] labels = new String[]{"exit", "clear", "set", "del", "rec", "play"};
	/**
	 * The toolbar is static and shared by every instance; start_animation points its target at the
	 * active one.
	 */
	static GLButtons buttons = new GLButtons(labels);
	
	Vertex2D position;	// position of the window in mouse coords
	Rectangle2D bbox; 
	double width = 200, height = 20;	// window size
	/**
	 * True when the press did not include the left button; only then do cursor moves re-pose the
	 * pins through update_pose.
	 */
	boolean right_button;

    // for picking
	boolean is_click; // this mouse operation is actually just a click    
	/**
	 * Holds which item the current press picked, one of the constants below; it decides how
	 * mouseDragged and mouseReleased treat the motion.
	 */
	int operation_status;
	final int NONE = 0;
	final int CURSOR = 1;
	final int PIN = 2;  
	final int KEY = 3;
	
	/**
	 * Refers to the picked object itself, not a copy, so warping it moves the cursor, pin vertex
	 * or key input in place.
	 */
	Vertex2D dragged; // the dragged cursor, pin or keys

	Vertex2D cursor = null;

	SpatialKeyframing sk = new SpatialKeyframing();
	/**
	 * Non-null after clicking a key or adding one; dragging the cursor clears it, so the next
	 * "set" adds a new key instead of overwriting.
	 */
	Key selected_key;	// the currently selected key
	
	// keypoints, copied along when the animation is duplicated
	public ArrayList keyPoints = new ArrayList();	

	public Vertex2D[] get_pin_locations() {		
		return sk.get_parameters(cursor);
	}
		
	/**
	 * The i-th interpolated location goes to the i-th pin vertex, so every key's outputs must list
	 * pins in the same order and count as rigid.pins.
	 */
	public void update_pose() {
		Vertex2D[] output = get_pin_locations();
		if (output == null) return; // no keys yet
		ArrayList pins = Pin.get_vertices(rigid.pins);
		for (int i=0; i<pins.size(); i++) {
			Vertex2D pin = (Vertex2D)pins.get(i);
			pin.warp(output[i]);
		}
		rigid.update_pose();
	}
	
	// paint key locations
	public void paint_keys(GL gl) {
		for (int i=0; i<sk.keys.size(); i++) {
			Key k = (Key)sk.keys.get(i);
			draw_circle(gl, Main.view.world_coords_to_screen_coords(k.input), .97, color(1,1,0));
		}
	}
	
	// add a key point
	public void add_key() {
		ArrayList pins = rigid.pins;
		Vertex2D[] outputs = new Vertex2D[pins.size()];
		// Each pin vertex is copied so that later pin drags do not change the stored key.
		for (int i=0; i<pins.size(); i++) {
			outputs[i] = new Vertex2D(((Pin)pins.get(i)).vertex);
		}
		
		// update an existing key
		if (selected_key!=null) {
			selected_key.outputs = outputs;
			sk.update_key();
		} 
		
		else {			
			// The key input is a copy of the cursor, so moving the cursor afterwards leaves the
			// key where it was added.
			Vertex2D input = new Vertex2D(cursor);
			selected_key = sk.add_key(input, outputs);
			Main.canvas.repaint();
		}
	}

	public void mousePressed(MouseEvent e) {
		Vertex2D p = new Vertex2D(e.getPoint());
		if (buttons.click_button(p)) {
			buttons.button_pressed = true;
			return;
		}		
		buttons.button_pressed = false;		
		
		// Checked against BUTTON1_MASK, so any press without the left button counts as "right".
		right_button = (e.getModifiers() & InputEvent.BUTTON1_MASK)==0;
		// Stays true until the first drag event, which lets mouseReleased tell a click from a
		// drag.
		is_click = true;
		
		Vertex2D v = Main.view.mouse_coords_to_world_coords(e.getPoint());
		// The pick radius is ten screen pixels expressed in world units, so picking behaves the
		// same at any zoom.
		double radius = Main.view.screen_coords_to_world_coords(10);
		// The cursor is tested first, so a key or pin lying under it cannot be picked until the
		// cursor moves away.
		if (Vertex2D.distance(v, cursor)<=radius) {		
			operation_status = CURSOR;
			dragged = cursor;
			dragged.warp(v);
			return;
		}
		for (int i=0; i<sk.keys.size(); i++) {
			Key key = (Key)sk.keys.get(i);
			if (Vertex2D.distance(v, key.input)<=radius) {
				operation_status = KEY;
				dragged = key.input;
				selected_key = key;
				return;			
			}
		}
		// Pin vertices live in the group's internal coordinates, so the press point is converted
		// before comparing; the radius is used unchanged.
		Vertex2D v_group_coords = group.external_coords_to_internal_coords(v);
		ArrayList pins = rigid.pins;
		for (int i=0; i<pins.size(); i++) {
			Vertex2D pin = ((Pin)pins.get(i)).vertex;
			if (Vertex2D.distance(v_group_coords, pin)<=radius) {
				operation_status = PIN;
				dragged = pin;
				return;
			}
		}
		// Nothing was hit, so the cursor jumps to the press point and, with the right button, the
		// pins follow at once.
		operation_status = CURSOR;
		dragged = cursor;
		dragged.warp(v);
		if (right_button) update_pose();
		Main.canvas.repaint();
	}

	public void mouseDragged(MouseEvent e) {
		if (buttons.button_pressed) return;

		is_click = false;

		Vertex2D v = Main.view.mouse_coords_to_world_coords(e.getPoint());
		
		switch (operation_status) {
		case CURSOR:
			dragged.warp(v);
			// Moving the cursor deselects any key, so a "set" afterwards creates a key at the new
			// cursor location.
			selected_key = null;
			if (right_button) update_pose();
			break;
		case PIN:
			// A pin is dragged in internal coordinates and the rigid is re-solved from the pins
			// directly, without sk.
			v = group.external_coords_to_internal_coords(v);
			dragged.warp(v);
			rigid.update_pose();
			break;
		case KEY:
			// Only the key's input moves during the drag; sk is told in mouseReleased once the
			// drag ends.
			dragged.warp(v);
			break;
		}
		Main.canvas.repaint();
	}

	RigidAnimation(Group group) {
		this.group = group;
		this.rigid = group.rigid;
	}

	public void mouseReleased(MouseEvent e) {
		
		Vertex2D v = new Vertex2D(e.getPoint());
		if (buttons.button_pressed) {
			buttons.execute_button();
			return;
		}
		if (is_click) {
			// A click on a key moves the cursor onto it, and with the right button it also shows
			// the pose stored there.
			if (operation_status==KEY) {
				cursor.warp(dragged);
				if (right_button) update_pose();
			}
		} else {
			if (operation_status==KEY) {
				// After a key is dragged it is deselected and sk recomputes with the new input.
				selected_key = null;
				sk.update_key();
			}
		}
		Main.canvas.repaint();
	}
	
	double[] color(double r, double g, double b) {
		double[] c = {r,g,b};
		return c;
	}

	/**
	 * The labels match the static labels array; an unknown label does nothing.
	 */
	public void process_button(String label) {
		if (label.equals("exit")) {
			exit_animation();
		}
		else if (label.equals("set")) {
			add_key();
		} else if (label.equals("del")) {
			remove_key();
		} else if (label.equals("clear")) {
			clear_keys();
		}
		else if (label.equals("rec")) {
			GlobalAnimation.start_recording_puppet(this);
		}
		else if (label.equals("play")) {
			GlobalAnimation.start_playing_global_animation();
		}
	}

	// enter puppet mode for the group
	void start_animation() {
		rigid.puppet_mode = true;
		Rectangle2D bbox = group.get_bbox();
		// The toolbar is anchored at the bbox corner (x, y+height), converted to mouse
		// coordinates.
		Vertex2D v = new Vertex2D(bbox.x, bbox.y+bbox.height);		
		position = Main.view.world_coords_to_mouse_coords(v);
		buttons.set_position(position);
		buttons.set_target(this);
		// The cursor is created only once, at the bbox center shifted right by one bbox width so
		// it sits beside the group; later calls keep its last location.
		if (cursor == null) {
			cursor = new Vertex2D(bbox.center());
			cursor.x += bbox.width;
		}
		Selection.SHOW_GROUP_FRAME = false;

		Main.canvas.repaint();
	}

	// leave puppet mode
	public void exit_animation() {
		rigid.puppet_mode = false;
		Selection.SHOW_GROUP_FRAME = true;

		Main.canvas.repaint();		
	}
		
	public void clear_keys() {
		sk.clear_keys();
		selected_key = null;
		keyPoints = new ArrayList();		
		Main.canvas.repaint();		
	}

	/**
	 * The copy gets its own keys, cursor and keypoints and uses the new group's rigid;
	 * selected_key is left null.
	 */
	RigidAnimation get_duplicated(Group new_group) {
		RigidAnimation new_anim = new RigidAnimation(new_group);
		new_anim.sk = sk.get_duplicated();
		new_anim.cursor = new Vertex2D(cursor);
		
		// Make copy of the keypoints
		new_anim.keyPoints = new ArrayList();
		for (int i=0; i<this.keyPoints.size(); i++) {
			KeyPoint keypoint = (KeyPoint)this.keyPoints.get(i);
			new_anim.keyPoints.add(keypoint.get_duplicated());
		}
		
		return new_anim;
	}

	public void paint_cursor(GL gl) {
		draw_circle(gl, Main.view.world_coords_to_screen_coords(cursor), 1, color(1,0,0));
	}

	public void paint_pins(GL gl) {
		ArrayList pins = Pin.get_vertices(rigid.pins);
		for (int i=0; i<pins.size(); i++) {
			Vertex2D pin = (Vertex2D)pins.get(i);
			draw_circle(gl, Main.view.world_coords_to_screen_coords(pin), .95, color(.8, .8, .8));
		}
	}

	void display(GL gl) {
		Main.view.paint(gl);	
		Main.drawPanel.selection.draw_selection(gl);
	
		CoordMap map = group.get_internal_coords_to_scren_coord_map(Main.view);
		rigid.draw_pins(gl, map);
		buttons.display_buttons(gl);
		paint_keys(gl);
		paint_cursor(gl);
		// Pauses 10 ms after each frame; an interruption is only printed.
		try {
			Thread.sleep(10);
		} catch (Exception ex) {
			System.out.println(""+ex);
		}		
	}
		
	public void remove_key() {
		if (selected_key == null) return;
		sk.remove_key(selected_key);
		selected_key = null;
		Main.canvas.repaint();
	}   
	
	Vertex2D pick_cursor(Vertex2D v) {
		double radius = Main.view.screen_coords_to_world_coords(10);
		if (Vertex2D.distance(cursor, v)<radius) return cursor;
		else return null;
	}
	
    public static void draw_circle(GL gl, Vertex2D v, double depth, double[] color)
    {
        // Draws a black disk of radius 10 at a depth .001 lower, then a colored disk of radius 6
        // at depth, giving a dark ring; the call changes v.depth in place.
        v.depth = depth-.001;
        gl.glColor3d(0,0,0);
        new Circle2D(v, 10).display_fill(gl);
        v.depth = depth;
        gl.glColor3dv(color, 0);
        new Circle2D(v, 6).display_fill(gl);
    }

}
