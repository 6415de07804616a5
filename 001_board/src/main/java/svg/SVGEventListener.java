package svg;

import java.util.ArrayList;

/**
 * Receives the drawing that SVGReader parses, in document order. Points are board.Vertex2D;
 * colours are indices into the palette given by readPalette.
 */
public interface SVGEventListener {

	/** The width and height of the svg element. */
	public void readSize(int width, int height);

	/** colorTable alternates Integer index and Integer RGB value. */
	public void readPalette(ArrayList colorTable, String name);

	/** A g element starts. */
	public void readGroup(String name, int flags);

	/** A filled shape: the outer loop and its holes (lists of points), or null for a single loop. */
	public void readArea(ArrayList points, ArrayList innerLoops, int colorIndex);

	/** An outlined shape of the given width, closed or open. */
	public void readStroke(ArrayList points, int colorIndex, double width, boolean closed);

	/** The g element last started ends. */
	public void readGroupEnd();

	/** The drawing is over. */
	public void readFloor();
}
