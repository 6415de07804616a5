package com.cyravik.flash.structs;

/**
 * An RGBA colour; a shape using one is written as DefineShape3.
 */
public class AlphaColor extends Color {
    public final int a;

    public AlphaColor( int r, int g, int b, int a ) {
        super( r, g, b );
        this.a = a;
    }
}
