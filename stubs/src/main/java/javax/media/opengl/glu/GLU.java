/*
 * Stands in for JOGL 1.x's javax.media.opengl.glu.GLU: gluOrtho2D handed on to JOGL 2.6's GLU,
 * which works on the GL current on the calling thread.
 */
package javax.media.opengl.glu;

public class GLU {
	private final com.jogamp.opengl.glu.GLU glu = new com.jogamp.opengl.glu.GLU();

	public void gluOrtho2D(double left, double right, double bottom, double top) {
		glu.gluOrtho2D(left, right, bottom, top);
	}
}
