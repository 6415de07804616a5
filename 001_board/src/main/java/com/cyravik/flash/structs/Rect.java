package com.cyravik.flash.structs;

/**
 * A rectangle in twips.
 */
public class Rect {
    public final int minX, minY, maxX, maxY;

    public Rect( int minX, int minY, int maxX, int maxY ) {
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
    }
}
