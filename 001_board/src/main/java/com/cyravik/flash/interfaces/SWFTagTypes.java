package com.cyravik.flash.interfaces;

import com.cyravik.flash.structs.Color;
import com.cyravik.flash.structs.Matrix;
import com.cyravik.flash.structs.Rect;

import java.io.IOException;

/**
 * The SWF tags the board writes. Sizes and coordinates are in twips.
 */
public interface SWFTagTypes {
    /**
     * The length written is always the real one; a negative frameCount stands for the number of
     * frames shown.
     */
    void header( int version, long length, int width, int height, int frameRate, int frameCount ) throws IOException;
    void tagSetBackgroundColor( Color color ) throws IOException;
    void tagShowFrame() throws IOException;
    void tagEnd() throws IOException;
    SWFShape tagDefineShape( int id, Rect outline ) throws IOException;
    void tagPlaceObject( int charId, int depth, Matrix matrix, Object colorTransform ) throws IOException;
}
