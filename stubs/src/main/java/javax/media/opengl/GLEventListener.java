/*
 * Stands in for JOGL 1.x's javax.media.opengl.GLEventListener, with its four callbacks.
 * GLCanvas hands JOGL 2.6's init/display/reshape on to it; JOGL 2.6 has no displayChanged,
 * so that one is never called.
 */
package javax.media.opengl;

public interface GLEventListener extends java.util.EventListener {
	void init(GLAutoDrawable drawable);

	void display(GLAutoDrawable drawable);

	void reshape(GLAutoDrawable drawable, int x, int y, int width, int height);

	void displayChanged(GLAutoDrawable drawable, boolean modeChanged, boolean deviceChanged);
}
