package com.cyravik.flash.structs;

/**
 * An RGB colour, each part 0..255.
 */
public class Color {
    public final int r, g, b;

    public Color( int r, int g, int b ) {
        this.r = r;
        this.g = g;
        this.b = b;
    }
}
