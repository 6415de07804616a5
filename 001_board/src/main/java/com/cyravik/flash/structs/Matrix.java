package com.cyravik.flash.structs;

/**
 * A placement matrix without scale or rotation: a translation in twips.
 */
public class Matrix {
    public final int translateX, translateY;

    public Matrix() {
        this( 0, 0 );
    }

    public Matrix( int translateX, int translateY ) {
        this.translateX = translateX;
        this.translateY = translateY;
    }
}
