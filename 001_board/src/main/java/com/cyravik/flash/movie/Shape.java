package com.cyravik.flash.movie;

import com.cyravik.flash.interfaces.SWFShape;
import com.cyravik.flash.interfaces.SWFVectors;
import com.cyravik.flash.structs.Color;
import com.cyravik.flash.writers.TagWriter;

import java.io.IOException;
import java.util.ArrayList;

/**
 * A shape in pixels: style calls and Move/Line/Curve elements, kept in order. When the shape is
 * written, each element is handed to writeVector, which turns it into twips on the SWFVectors.
 */
public abstract class Shape {
    /**
     * Pen position for writeVector.
     */
    protected double currx, curry;

    private final ArrayList mElements = new ArrayList();

    private interface Style {
        void apply( SWFShape shape ) throws IOException;
    }

    public static class Move {
        private final double mX, mY;

        Move( double x, double y ) {
            mX = x;
            mY = y;
        }

        public double getX() { return mX; }
        public double getY() { return mY; }
    }

    public static class Line {
        private final double mX, mY;

        Line( double x, double y ) {
            mX = x;
            mY = y;
        }

        public double getX() { return mX; }
        public double getY() { return mY; }
    }

    public static class Curve {
        private final double mX, mY, mControlX, mControlY;

        Curve( double controlX, double controlY, double x, double y ) {
            mControlX = controlX;
            mControlY = controlY;
            mX = x;
            mY = y;
        }

        public double getX() { return mX; }
        public double getY() { return mY; }
        public double getControlX() { return mControlX; }
        public double getControlY() { return mControlY; }
    }

    protected abstract void writeVector( SWFVectors vecs, Object element ) throws IOException;

    public void defineFillStyle( final Color color ) {
        mElements.add( (Style) s -> s.defineFillStyle( color ) );
    }

    public void setRightFillStyle( final int index ) {
        mElements.add( (Style) s -> s.setFillStyle1( index ) );
    }

    /**
     * width in pixels.
     */
    public void defineLineStyle( final double width, final Color color ) {
        mElements.add( (Style) s -> s.defineLineStyle( (int) Math.round( width * 20 ), color ) );
    }

    public void setLineStyle( final int index ) {
        mElements.add( (Style) s -> s.setLineStyle( index ) );
    }

    public void move( double x, double y ) {
        mElements.add( new Move( x, y ) );
    }

    public void line( double x, double y ) {
        mElements.add( new Line( x, y ) );
    }

    void write( TagWriter tags, int id ) throws IOException {
        SWFShape shape = tags.tagDefineShape( id, null );
        for( int i = 0; i < mElements.size(); i++ ) {
            Object element = mElements.get( i );
            if( element instanceof Style ) ( (Style) element ).apply( shape );
            else writeVector( shape, element );
        }
        shape.done();
    }
}
