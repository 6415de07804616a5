package com.cyravik.flash.interfaces;

import java.io.IOException;

/**
 * Pen moves of a shape outline, in twips. move is absolute (from the shape origin); line and curve
 * are deltas: a curve's control delta is from the current point, its anchor delta from the control point.
 */
public interface SWFVectors {
    void move( int x, int y ) throws IOException;
    void line( int dx, int dy ) throws IOException;
    void curve( int controlDx, int controlDy, int anchorDx, int anchorDy ) throws IOException;
}
