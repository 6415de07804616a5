package svg;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import board.Vertex2D;

/**
 * Reads what SVGWriter writes: g elements become groups; filled path and polygon elements
 * become areas (a path's first subpath is the outline, the others its holes); polylines and
 * unfilled paths and polygons become strokes. The palette is made of the colours met, in
 * document order, and is given to the listener before any shape.
 */
public class SVGReader {
	/**
	 * Every letter but E and e is a command, so exponents stay in numbers. "10-5" gives "10" and
	 * "-5", and "1.5.5" gives "1.5" and ".5".
	 */
	private static final Pattern TOKEN = Pattern.compile("[A-DF-Za-df-z]|[-+]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?");
	private Reader in;
	/**
	 * The rgb keys map to their index; insertion order makes the palette order the order first
	 * met.
	 */
	private Map color_to_index = new LinkedHashMap();

	public SVGReader(Reader in) throws IOException {
		this.in = in;
	}

	/** false when the document is not an svg element. */
	public boolean readSVG(SVGEventListener listener) throws IOException {
		Element svg;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// An external DTD named by a DOCTYPE is not fetched.
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			svg = factory.newDocumentBuilder().parse(new InputSource(in)).getDocumentElement();
		} catch (Exception e) {
			throw new IOException("" + e);
		} finally {
			// The reader is closed even when parsing fails.
			in.close();
		}
		if (!svg.getTagName().equals("svg")) return false;
		if (svg.hasAttribute("width") && svg.hasAttribute("height")) {
			// "640px" becomes 640, truncated to an int.
			listener.readSize((int)number(svg.getAttribute("width")), (int)number(svg.getAttribute("height")));
		}
		// Every colour gets its index before any shape is sent; read_shape later finds the same
		// indices.
		collect_colors(svg);
		ArrayList colorTable = new ArrayList();
		for (Object o : color_to_index.entrySet()) {
			Map.Entry entry = (Map.Entry)o;
			// The index first, then the RGB value, as readPalette expects.
			colorTable.add(entry.getValue());
			colorTable.add(entry.getKey());
		}
		listener.readPalette(colorTable, null);
		read_children(svg, listener);
		listener.readFloor();
		return true;
	}

	private void collect_colors(Element parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element)) continue;
			Element e = (Element)n;
			if (e.getTagName().equals("g")) collect_colors(e);
			else if (is_shape(e)) color_index(e);
		}
	}

	private void read_children(Element parent, SVGEventListener listener) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element)) continue;
			Element e = (Element)n;
			if (e.getTagName().equals("g")) {
				// A g without an id gives "".
				listener.readGroup(e.getAttribute("id"), 0);
				read_children(e, listener);
				listener.readGroupEnd();
			} else if (is_shape(e)) {
				read_shape(e, listener);
			}
		}
	}

	private void read_shape(Element e, SVGEventListener listener) {
		ArrayList loops = new ArrayList();
		ArrayList closed = new ArrayList();
		if (e.getTagName().equals("path")) {
			parse_path(e.getAttribute("d"), loops, closed);
		} else {
			ArrayList points = new ArrayList();
			Matcher m = TOKEN.matcher(e.getAttribute("points"));
			while (m.find()) {
				double x = Double.parseDouble(m.group());
				m.find();
				points.add(new Vertex2D(x, Double.parseDouble(m.group())));
			}
			loops.add(points);
			closed.add(Boolean.valueOf(e.getTagName().equals("polygon")));
		}
		// A path with no coordinates gives no shape.
		if (loops.isEmpty()) return;
		int color_index = color_index(e);
		if (is_area(e)) {
			// Every subpath after the first is a hole.
			ArrayList holes = new ArrayList(loops.subList(1, loops.size()));
			listener.readArea((ArrayList)loops.get(0), holes, color_index);
			return;
		}
		// Without stroke-width the width is 1.
		double width = e.hasAttribute("stroke-width") ? number(e.getAttribute("stroke-width")) : 1;
		for (int i = 0; i < loops.size(); i++) {
			// Each subpath becomes a stroke of its own.
			listener.readStroke((ArrayList)loops.get(i), color_index, width, ((Boolean)closed.get(i)).booleanValue());
		}
	}

	/** Subpaths of M, L, H, V and Z commands (absolute or relative) go to loops, with whether each is closed. */
	private static void parse_path(String d, ArrayList loops, ArrayList closed) {
		ArrayList tokens = new ArrayList();
		Matcher m = TOKEN.matcher(d);
		while (m.find()) tokens.add(m.group());
		// Starting as M makes leading numbers a moveto.
		char cmd = 'M';
		double x = 0, y = 0, start_x = 0, start_y = 0;
		ArrayList loop = null;
		int i = 0;
		while (i < tokens.size()) {
			String t = (String)tokens.get(i);
			if (Character.isLetter(t.charAt(0))) {
				cmd = t.charAt(0);
				i++;
				if (cmd == 'Z' || cmd == 'z') {
					// Z marks the current loop closed and returns the pen to the subpath start;
					// the next point starts a new loop.
					if (loop != null) closed.set(closed.size() - 1, Boolean.TRUE);
					loop = null;
					x = start_x;
					y = start_y;
				}
				continue;
			}
			boolean relative = Character.isLowerCase(cmd);
			double a = Double.parseDouble(t);
			switch (Character.toUpperCase(cmd)) {
			case 'H':
				x = relative ? x + a : a;
				i++;
				break;
			case 'V':
				y = relative ? y + a : a;
				i++;
				break;
			// M and L take an x, y pair.
			default:
				double b = Double.parseDouble((String)tokens.get(i + 1));
				x = relative ? x + a : a;
				y = relative ? y + b : b;
				i += 2;
			}
			// "m 0 0 10 0" gives (0, 0) then (10, 0); relative pairs stay relative.
			if (cmd == 'M' || cmd == 'm') {
				loop = null;
				start_x = x;
				start_y = y;
				// Further pairs after a moveto are linetos.
				cmd = relative ? 'l' : 'L';
			}
			if (loop == null) {
				loop = new ArrayList();
				loops.add(loop);
				closed.add(Boolean.FALSE);
			}
			loop.add(new Vertex2D(x, y));
		}
	}

	private static boolean is_shape(Element e) {
		String tag = e.getTagName();
		return tag.equals("path") || tag.equals("polygon") || tag.equals("polyline");
	}

	/** Filled, as SVG fills by default, except polylines. */
	private static boolean is_area(Element e) {
		// A missing fill gives "", so the shape is filled, as SVG fills by default.
		return !e.getTagName().equals("polyline") && !e.getAttribute("fill").equals("none");
	}

	/** The index of the fill colour of an area or the stroke colour of a stroke, added when new. */
	private int color_index(Element e) {
		Integer rgb = Integer.valueOf(parse_color(e.getAttribute(is_area(e) ? "fill" : "stroke")));
		Integer index = (Integer)color_to_index.get(rgb);
		if (index == null) {
			index = Integer.valueOf(color_to_index.size());
			color_to_index.put(rgb, index);
		}
		return index.intValue();
	}

	/** #rrggbb or #rgb; anything else is black. */
	private static int parse_color(String s) {
		if (s.length() == 4 && s.charAt(0) == '#') {
			// "#abc" becomes "#aabbcc".
			s = "#" + s.charAt(1) + s.charAt(1) + s.charAt(2) + s.charAt(2) + s.charAt(3) + s.charAt(3);
		}
		if (s.length() == 7 && s.charAt(0) == '#') return Integer.parseInt(s.substring(1), 16);
		return 0;
	}

	/** The number a length such as "640" or "640px" starts with. */
	private static double number(String s) {
		Matcher m = TOKEN.matcher(s);
		// Gives 0 when s holds no number.
		return m.find() ? Double.parseDouble(m.group()) : 0;
	}
}
