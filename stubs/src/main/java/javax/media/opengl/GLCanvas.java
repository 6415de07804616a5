/*
 * Stands in for JOGL 1.x's javax.media.opengl.GLCanvas: JOGL 2.6's AWT GLCanvas (a
 * java.awt.Canvas), taking JOGL 1.x GLEventListeners and handing out the JOGL 1.x GL.
 */
package javax.media.opengl;

import java.util.HashMap;

import jogamp.opengl.GLContextImpl;

public class GLCanvas extends com.jogamp.opengl.awt.GLCanvas implements GLAutoDrawable {
	/** JOGL 1.x listener -> the JOGL 2.6 listener that calls it */
	private final HashMap listeners = new HashMap();

	public GLCanvas(GLCapabilities capabilities) {
		super(capabilities);
	}

	/**
	 * The GL of the canvas's context, null until the canvas has one, as in JOGL 2.6. The first
	 * time (and after the context is made anew) the context's GL is replaced by a GL2Impl.
	 */
	public GL getGL() {
		com.jogamp.opengl.GL gl = super.getGL();
		if (gl == null || gl instanceof GL)
			return (GL) gl;
		GL2Impl gl2 = new GL2Impl(gl.getGLProfile(), (GLContextImpl) getContext());
		getContext().setGL(gl2);
		return gl2;
	}

	public void addGLEventListener(final GLEventListener listener) {
		com.jogamp.opengl.GLEventListener adapter = new com.jogamp.opengl.GLEventListener() {
			public void init(com.jogamp.opengl.GLAutoDrawable drawable) {
				listener.init(GLCanvas.this);
			}

			public void display(com.jogamp.opengl.GLAutoDrawable drawable) {
				listener.display(GLCanvas.this);
			}

			public void reshape(com.jogamp.opengl.GLAutoDrawable drawable, int x, int y, int width, int height) {
				listener.reshape(GLCanvas.this, x, y, width, height);
			}

			public void dispose(com.jogamp.opengl.GLAutoDrawable drawable) {
			}
		};
		listeners.put(listener, adapter);
		addGLEventListener(adapter);
	}

	public void removeGLEventListener(GLEventListener listener) {
		com.jogamp.opengl.GLEventListener adapter = (com.jogamp.opengl.GLEventListener) listeners.remove(listener);
		if (adapter != null)
			removeGLEventListener(adapter);
	}
}
