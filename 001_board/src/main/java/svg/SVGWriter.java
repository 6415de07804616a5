package svg;

import java.awt.Rectangle;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;

import board.Chain;
import board.Vertex2D;

/**
 * Writes a drawing as an SVG document: groups as g elements, areas as evenodd paths whose
 * first subpath is the outline and the others its holes, strokes as polylines (open) or
 * polygons (closed) with no fill. Colour indices are looked up in the palette.
 */
public class SVGWriter {
	private Writer out;
	private int[] palette = new int[0];

	public SVGWriter(Writer out) throws IOException {
		this.out = out;
	}

	public void writeHeader() throws IOException {
		out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
	}

	/** argb[i] is the colour of index i; name is not written. */
	public void writePalette(int[] argb, String name) throws IOException {
		// The array is kept by reference.
		palette = argb;
	}

	public void startSVG(int width, int height, Rectangle viewBox) throws IOException {
		out.write("<svg xmlns=\"http://www.w3.org/2000/svg\" version=\"1.1\" width=\"" + width + "\" height=\"" + height
				+ "\" viewBox=\"" + viewBox.x + " " + viewBox.y + " " + viewBox.width + " " + viewBox.height + "\">\n");
	}

	/** name and flags are not written. */
	public void startGroup(String name, int flags) throws IOException {
		out.write("<g>\n");
	}

	/** innerChains holds board.Chain holes. */
	public void writeArea(ArrayList points, ArrayList innerChains, int colorIndex) throws IOException {
		StringBuffer d = new StringBuffer();
		append_loop(d, points);
		for (int i = 0; i < innerChains.size(); i++) {
			d.append(' ');
			append_loop(d, ((Chain)innerChains.get(i)).getPoints());
		}
		// evenodd cuts the holes whatever their winding. SVGReader reads fill, not none, as an
		// area and takes its first subpath as the outline.
		out.write("<path fill=\"" + color(colorIndex) + "\" fill-rule=\"evenodd\" stroke=\"none\" d=\"" + d + "\"/>\n");
	}

	public void writeStroke(ArrayList points, int colorIndex, double width, boolean closed) throws IOException {
		StringBuffer p = new StringBuffer();
		for (int i = 0; i < points.size(); i++) {
			Vertex2D v = (Vertex2D)points.get(i);
			if (i > 0) p.append(' ');
			// "x,y" pairs separated by spaces, which SVGReader's TOKEN splits.
			p.append(v.x).append(',').append(v.y);
		}
		// fill none makes SVGReader read this back as a stroke, and polygon makes it closed.
		out.write("<" + (closed ? "polygon" : "polyline") + " fill=\"none\" stroke=\"" + color(colorIndex) + "\" stroke-width=\"" + width
				+ "\" stroke-linecap=\"round\" stroke-linejoin=\"round\" points=\"" + p + "\"/>\n");
	}

	public void endGroup() throws IOException {
		out.write("</g>\n");
	}

	public void endSVG() throws IOException {
		out.write("</svg>\n");
	}

	public void close() throws IOException {
		out.close();
	}

	private void append_loop(StringBuffer d, ArrayList points) {
		for (int i = 0; i < points.size(); i++) {
			Vertex2D v = (Vertex2D)points.get(i);
			// Java's double text may have an exponent, such as "1.0E-5", which SVGReader's TOKEN
			// keeps as one number.
			d.append(i == 0 ? "M" : " L").append(v.x).append(' ').append(v.y);
		}
		// Every loop ends with Z, so it reads back closed.
		d.append(" Z");
	}

	private String color(int index) {
		// Alpha is dropped and the digits padded to six, so 0xff gives "#0000ff".
		String hex = Integer.toHexString(palette[index] & 0xffffff);
		return "#" + "000000".substring(hex.length()) + hex;
	}
}
