package plugin.rigid;

import java.io.Serializable;

import board.Vertex2D;

/**
 * Paints Face.stiffness with a round brush. A stroke that starts on a soft face makes faces hard;
 * one that starts on a hard face makes them soft again.
 */
public class WeightPaint implements Serializable {
	/**
	 * Against 1 for soft; rows are squared in the normal matrix, so a hard face counts 100 times.
	 */
	static final int HARD = 10;
	static final double BRUSH_RADIUS = 20;

	Mesh mesh;
	int value;

	public WeightPaint(Mesh mesh) {
		this.mesh = mesh;
	}

	public void start_painting(Vertex2D p) {
		Face face = mesh.pick_face(p);
		// The first face decides for the whole stroke: any stiffness other than 1 paints 1, and a
		// soft face or no face paints HARD.
		value = (face != null && face.stiffness != 1) ? 1 : HARD;
		painting(p);
	}

	/** faces that contain p or whose centre is within the brush radius of p take the value */
	public void painting(Vertex2D p) {
		for (int i = 0; i < mesh.faces.size(); i++) {
			Face face = (Face) mesh.faces.get(i);
			Vertex v0 = face.get_vertex(0), v1 = face.get_vertex(1), v2 = face.get_vertex(2);
			// The centre is the mean of the three corners, in mesh coordinates, like BRUSH_RADIUS.
			Vertex2D center = new Vertex2D((v0.x + v1.x + v2.x) / 3, (v0.y + v1.y + v2.y) / 3);
			if (face.contains(p) || Vertex2D.distance(center, p) < BRUSH_RADIUS) face.stiffness = value;
		}
	}

	/** the faces were painted as the brush moved; Rigid rebuilds the solver when stiffness mode ends */
	public void finish_painting() {
	}
}
