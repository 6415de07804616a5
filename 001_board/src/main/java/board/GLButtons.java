package board;

import java.util.ArrayList;

import javax.media.opengl.GL;

public class GLButtons {
	ArrayList buttons = new ArrayList();
	GLButtonsListener target;
	boolean button_pressed;
	GLButton clicked_button;

	// lay out the buttons starting at mouse position
	void set_position(Vertex2D mouse_p) {
		for (int i=0; i < buttons.size(); ++i) {
			GLButton b = (GLButton)buttons.get(i);
			b.bbox =
				new Rectangle2D(
					mouse_p.x + 32 * i, mouse_p.y, 
					32,  // width
					32); // height
		}
	}

	// execute the button at the mouse point
	void execute_button() {
		// Valid only after click_button has returned true, or clicked_button is null.
		target.process_button(clicked_button.label);
	}
					
	void set_target(GLButtonsListener l) {
		target = l;
	}

	GLButtons(String[] s) {
		for (int i = 0; i < s.length; ++i) {
			add(s[i]);
		}
	}

	void add(String s) {
		buttons.add(new GLButton(s));
	}

	// true if any button was clicked
	// record clicked_button if one was clicked
	boolean click_button(Vertex2D p) {
		// Cleared first so a miss leaves no stale button; the first button containing the point
		// wins.
		clicked_button = null;
		for (int i=0; i < buttons.size(); ++i) {
			GLButton b = (GLButton)buttons.get(i);
			if (b.contains(p)) {
				clicked_button = b;
				return true;
			}
		}
		return false;
	}

	void display_buttons(GL gl) {
		for (int i = 0; i < buttons.size(); ++i) {
			GLButton b = (GLButton)buttons.get(i);
			b.display(gl);
		}
	}
}
