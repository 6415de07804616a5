package com.cyravik.flash.movie;

import com.cyravik.flash.structs.Color;
import com.cyravik.flash.writers.SWFWriter;
import com.cyravik.flash.writers.TagWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.IdentityHashMap;

/**
 * A movie of frames, sized in pixels, written as an SWF (version 5).
 */
public class Movie {
    private int mWidth, mHeight, mFrameRate;
    private Color mBackColor;
    private final ArrayList mFrames = new ArrayList();
    private int mDepth;

    public void setWidth( int width ) {
        mWidth = width;
    }

    public void setHeight( int height ) {
        mHeight = height;
    }

    public void setFrameRate( int frameRate ) {
        mFrameRate = frameRate;
    }

    public void setBackColor( Color color ) {
        mBackColor = color;
    }

    public Frame appendFrame() {
        Frame frame = new Frame( this );
        mFrames.add( frame );
        return frame;
    }

    /**
     * Each placement takes a new depth, from 1.
     */
    int nextDepth() {
        return ++mDepth;
    }

    /**
     * Flushes out but does not close it.
     */
    public void write( OutputStream out ) throws IOException {
        TagWriter tags = new TagWriter( new SWFWriter( out ) );
        tags.header( 5, -1, mWidth * 20, mHeight * 20, mFrameRate, -1 );
        if( mBackColor != null ) tags.tagSetBackgroundColor( mBackColor );
        IdentityHashMap ids = new IdentityHashMap();
        for( int i = 0; i < mFrames.size(); i++ )
            ( (Frame) mFrames.get( i ) ).write( tags, ids );
        tags.tagEnd();
    }
}
