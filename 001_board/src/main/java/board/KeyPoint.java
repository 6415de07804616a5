/*
 * Pairs an integer time with a 2D position and turns a list of these to and from one line of
 * whitespace-separated "time x y" triples; load_keypoints reads the format that save_keypoints
 * writes.
 */
package board;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.StringTokenizer;

class KeyPoint implements Serializable {
	int time;
	Vertex2D position;

	KeyPoint(int _time, Vertex2D _position) {
		time = _time;
		position = _position;
	}

	KeyPoint get_duplicated() {
		return new KeyPoint(time, new Vertex2D(position));
	}

	/**
	 * Reads tokens three at a time, so a token count that is not a multiple of three throws
	 * NoSuchElementException, and text that is not a number throws NumberFormatException. A blank
	 * line gives null, not an empty list.
	 */
	static ArrayList load_keypoints(String line) {
		StringTokenizer st = new StringTokenizer(line);
		ArrayList key_points = new ArrayList();
		while (st.hasMoreTokens()) {
			int time = new Integer(st.nextToken()).intValue();
			Vertex2D v = new Vertex2D();
			v.x = new Double(st.nextToken()).doubleValue();
			v.y = new Double(st.nextToken()).doubleValue();
			key_points.add(new KeyPoint(time,v));
		}
		if (key_points.size()==0)
			key_points = null;
		return key_points;
	}

	/**
	 * A null list gives an empty string. For example, one key at time 3 with position (1.0, 2.0)
	 * gives "3 1.0 2.0 ", with a trailing space.
	 */
	static String save_keypoints(ArrayList key_points) {
		if (key_points == null)
			return "";
		String line = "";
		for (int i=0; i<key_points.size(); i++) {
			KeyPoint key = (KeyPoint) key_points.get(i);
			line =	line + ""+ key.time + " " + key.position.x + " " + key.position.y + " ";
		}
		return line;
	}
}
