package plugin.rigid;

import java.io.Serializable;

/**
 * A mesh edge. left_face is the face that runs through it from start to end, right_face the one
 * that runs through it the other way; a boundary edge has only its left face.
 */
public class Edge implements Serializable {
	public Vertex start, end;
	public Face left_face, right_face;

	/**
	 * Mesh.add_face sets left_face from the first face that uses the edge and right_face from the
	 * second.
	 */
	Edge(Vertex start, Vertex end) {
		this.start = start;
		this.end = end;
	}
}
