package plugin.anim;

import java.io.Serializable;

import board.Vertex2D;

/** A spatial key: at the position input, the pins take the positions outputs. */
public class Key implements Serializable {
	public Vertex2D input;
	public Vertex2D[] outputs;

	Key(Vertex2D input, Vertex2D[] outputs) {
		this.input = input;
		// The outputs array is kept, not copied; after changing it, call update_key on the owner.
		this.outputs = outputs;
	}
}
