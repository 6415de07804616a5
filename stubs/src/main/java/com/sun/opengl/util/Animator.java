/*
 * Stands in for JOGL 1.x's com.sun.opengl.util.Animator: JOGL 2.6's Animator over the drawable.
 */
package com.sun.opengl.util;

import javax.media.opengl.GLAutoDrawable;

public class Animator extends com.jogamp.opengl.util.Animator {
	public Animator(GLAutoDrawable drawable) {
		super(drawable);
	}
}
