/*
 * Stands in for JOGL 1.x's javax.media.opengl.GLAutoDrawable: JOGL 2.6's GLAutoDrawable whose
 * getGL gives the JOGL 1.x GL.
 */
package javax.media.opengl;

public interface GLAutoDrawable extends com.jogamp.opengl.GLAutoDrawable {
	GL getGL();
}
