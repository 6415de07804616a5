/*
 * Stands in for JOGL 1.x's javax.media.opengl.GL, which is not served: the GL of JOGL 2.6's
 * GL2 profile under the old name, so every gl* call and GL_* constant of JOGL 1.x exists
 * unchanged. GLCanvas.getGL hands out a GL2Impl, the canvas's own GL of JOGL 2.6.
 */
package javax.media.opengl;

public interface GL extends com.jogamp.opengl.GL2 {
}
