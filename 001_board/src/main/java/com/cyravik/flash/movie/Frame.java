package com.cyravik.flash.movie;

import com.cyravik.flash.structs.Matrix;
import com.cyravik.flash.writers.TagWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

/**
 * One frame of a Movie: its removals, placements and whether the movie stops here.
 */
public class Frame {
    private final Movie mMovie;
    private final ArrayList mRemoved = new ArrayList();
    private final ArrayList mPlaced = new ArrayList();
    private boolean mStop;

    Frame( Movie movie ) {
        mMovie = movie;
    }

    /**
     * x, y in pixels.
     */
    public Instance placeSymbol( Shape shape, int x, int y ) {
        Instance instance = new Instance( shape, mMovie.nextDepth(), x, y );
        mPlaced.add( instance );
        return instance;
    }

    public void remove( Instance instance ) {
        mRemoved.add( instance );
    }

    public void stop() {
        mStop = true;
    }

    /**
     * Shapes are defined (ids from 1) the first time they are placed.
     */
    void write( TagWriter tags, Map ids ) throws IOException {
        for( int i = 0; i < mRemoved.size(); i++ )
            tags.tagRemoveObject2( ( (Instance) mRemoved.get( i ) ).mDepth );
        for( int i = 0; i < mPlaced.size(); i++ ) {
            Instance instance = (Instance) mPlaced.get( i );
            Integer id = (Integer) ids.get( instance.mShape );
            if( id == null ) {
                id = Integer.valueOf( ids.size() + 1 );
                ids.put( instance.mShape, id );
                instance.mShape.write( tags, id.intValue() );
            }
            tags.tagPlaceObject2( instance.mDepth, id.intValue(),
                                  new Matrix( instance.mX * 20, instance.mY * 20 ) );
        }
        if( mStop ) tags.tagDoAction( new byte[] { 0x07, 0x00 } );  // ActionStop, end of actions
        tags.tagShowFrame();
    }
}
