/*
 * Stands in for JOGL 1.x's com.sun.opengl.util.Animator: only the type, which RigidAnimation
 * holds in a field it never sets.
 */
package com.sun.opengl.util;

public class Animator extends com.jogamp.opengl.util.Animator {
}
