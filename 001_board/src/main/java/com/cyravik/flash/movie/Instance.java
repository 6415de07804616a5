package com.cyravik.flash.movie;

/**
 * A shape placed in a frame at its own depth, until a later frame removes it.
 */
public class Instance {
    final Shape mShape;
    final int mDepth, mX, mY;

    Instance( Shape shape, int depth, int x, int y ) {
        mShape = shape;
        mDepth = depth;
        mX = x;
        mY = y;
    }
}
