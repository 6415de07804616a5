/*
 * Stands in for JOGL 1.x's javax.media.opengl.GLCapabilities: JOGL 2.6's GLCapabilities of the
 * GL2 profile (the fixed-function GL that JOGL 1.x gave), made with no argument.
 */
package javax.media.opengl;

import com.jogamp.opengl.GLProfile;

public class GLCapabilities extends com.jogamp.opengl.GLCapabilities {
	public GLCapabilities() {
		super(GLProfile.get(GLProfile.GL2));
	}
}
