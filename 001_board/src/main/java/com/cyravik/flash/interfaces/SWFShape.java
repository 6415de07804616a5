package com.cyravik.flash.interfaces;

import com.cyravik.flash.structs.Color;

import java.io.IOException;

/**
 * A shape definition: styles, style selections (1-based indices into the styles defined since the
 * last outline record; 0 = none) and the outline. done() ends the definition.
 */
public interface SWFShape extends SWFVectors {
    void defineFillStyle( Color color ) throws IOException;
    void setFillStyle1( int index ) throws IOException;
    void defineLineStyle( int width, Color color ) throws IOException;
    void setLineStyle( int index ) throws IOException;
    void done() throws IOException;
}
