/*
 * Holds two vertices and a distance, stored as passed.
 */
package board;

class LoopBridge {
	Vertex2D v0, v1;
	double distance;

	LoopBridge(Vertex2D _v0, Vertex2D _v1, double d) {
		v0 = _v0;
		v1 = _v1;
		distance = d;
	}
}
