/*
 * Stands in for JOGL 1.x's implementation of javax.media.opengl.GL: JOGL 2.6's own desktop GL
 * implementation of a context, made to be a JOGL 1.x GL too. A Proxy cannot forward GL2: its
 * class would have more methods than one Java class file may set up.
 */
package javax.media.opengl;

import jogamp.opengl.GLContextImpl;

class GL2Impl extends jogamp.opengl.gl4.GL4bcImpl implements GL {
	GL2Impl(com.jogamp.opengl.GLProfile profile, GLContextImpl context) {
		super(profile, context);
		finalizeInit();
	}
}
