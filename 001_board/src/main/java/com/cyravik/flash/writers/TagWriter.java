package com.cyravik.flash.writers;

import com.cyravik.flash.interfaces.SWFShape;
import com.cyravik.flash.interfaces.SWFTagTypes;
import com.cyravik.flash.structs.AlphaColor;
import com.cyravik.flash.structs.Color;
import com.cyravik.flash.structs.Matrix;
import com.cyravik.flash.structs.Rect;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Encodes SWF tags into an SWFWriter; tagEnd() writes the file.
 */
public class TagWriter implements SWFTagTypes {
    private static final int END = 0, SHOW_FRAME = 1, DEFINE_SHAPE = 2, PLACE_OBJECT = 4,
        SET_BACKGROUND_COLOR = 9, DO_ACTION = 12, DEFINE_SHAPE2 = 22, PLACE_OBJECT2 = 26,
        REMOVE_OBJECT2 = 28, DEFINE_SHAPE3 = 32;

    private final SWFWriter mOut;
    private int mVersion, mWidth, mHeight, mFrameRate, mFrameCount, mFramesShown;

    public TagWriter( SWFWriter out ) {
        mOut = out;
    }

    /**
     * The length written is always the real one, so the length passed is not used.
     */
    public void header( int version, long length, int width, int height, int frameRate, int frameCount ) {
        mVersion = version;
        mWidth = width;
        mHeight = height;
        mFrameRate = frameRate;
        mFrameCount = frameCount;
    }

    public void tagSetBackgroundColor( Color color ) {
        SWFWriter body = new SWFWriter();
        color( body, color, false );
        mOut.tag( SET_BACKGROUND_COLOR, body );
    }

    public void tagShowFrame() {
        mFramesShown++;
        mOut.tag( SHOW_FRAME, new SWFWriter() );
    }

    public void tagEnd() throws IOException {
        mOut.tag( END, new SWFWriter() );
        mOut.end( mVersion, mWidth, mHeight, mFrameRate, mFrameCount < 0 ? mFramesShown : mFrameCount );
    }

    /**
     * With a null outline the bounds are taken from the outline drawn, widened by half the widest line.
     */
    public SWFShape tagDefineShape( int id, Rect outline ) {
        return new ShapeWriter( id, outline );
    }

    /**
     * PlaceObject; no colour transform is written (callers pass null).
     */
    public void tagPlaceObject( int charId, int depth, Matrix matrix, Object colorTransform ) {
        SWFWriter body = new SWFWriter();
        body.ui16( charId );
        body.ui16( depth );
        matrix( body, matrix );
        mOut.tag( PLACE_OBJECT, body );
    }

    /**
     * PlaceObject2 of a new character at a free depth (flags HasMatrix and HasCharacter).
     */
    public void tagPlaceObject2( int depth, int charId, Matrix matrix ) {
        SWFWriter body = new SWFWriter();
        body.ui8( 0x06 );
        body.ui16( depth );
        body.ui16( charId );
        matrix( body, matrix );
        mOut.tag( PLACE_OBJECT2, body );
    }

    public void tagRemoveObject2( int depth ) {
        SWFWriter body = new SWFWriter();
        body.ui16( depth );
        mOut.tag( REMOVE_OBJECT2, body );
    }

    /**
     * actions: action records ending with the 0 end flag.
     */
    public void tagDoAction( byte[] actions ) {
        SWFWriter body = new SWFWriter();
        for( int i = 0; i < actions.length; i++ ) body.ui8( actions[i] );
        mOut.tag( DO_ACTION, body );
    }

    private static void color( SWFWriter w, Color c, boolean rgba ) {
        w.ui8( c.r );
        w.ui8( c.g );
        w.ui8( c.b );
        if( rgba ) w.ui8( c instanceof AlphaColor ? ( (AlphaColor) c ).a : 255 );
    }

    private static void matrix( SWFWriter w, Matrix m ) {
        w.bits( 0, 1 );  // HasScale
        w.bits( 0, 1 );  // HasRotate
        int n = Math.max( SWFWriter.sbits( m.translateX ), SWFWriter.sbits( m.translateY ) );
        w.bits( n, 5 );
        w.bits( m.translateX, n );
        w.bits( m.translateY, n );
        w.align();
    }

    private interface Op {
        void write( SWFWriter w );
    }

    /**
     * Collects styles and outline records and writes the shape on done(). Styles defined after outline
     * records start a new style batch (a NewStyles record), and the selections then restart from 0.
     * The tag is DefineShape3 if any colour has alpha, else DefineShape2 if there are new style
     * batches, else DefineShape.
     */
    private class ShapeWriter implements SWFShape {
        private final int mId;
        private final Rect mOutline;
        private final ArrayList mBatches = new ArrayList();  // of ArrayList[] { fill colours, line Object[] { Integer width, Color } }
        private ArrayList[] mBatch;
        private boolean mDrawn;          // records written since mBatch began
        private final ArrayList mOps = new ArrayList();
        private int mFill0, mFill1, mLine, mChanged;  // pending selections; mChanged bits 1 fill0, 2 fill1, 4 line
        private int mX, mY, mMinX = Integer.MAX_VALUE, mMinY = Integer.MAX_VALUE,
            mMaxX = Integer.MIN_VALUE, mMaxY = Integer.MIN_VALUE, mMaxWidth;
        private boolean mRGBA;
        private int mFillBits, mLineBits;   // while writing

        ShapeWriter( int id, Rect outline ) {
            mId = id;
            mOutline = outline;
            mBatch = new ArrayList[] { new ArrayList(), new ArrayList() };
            mBatches.add( mBatch );
        }

        private void batch() {
            if( !mDrawn ) return;
            final ArrayList[] batch = mBatch = new ArrayList[] { new ArrayList(), new ArrayList() };
            mBatches.add( batch );
            mDrawn = false;
            mOps.add( (Op) w -> {
                w.bits( 0x10, 6 );  // style change record with StateNewStyles only
                styles( w, batch );
            } );
            mFill0 = mFill1 = mLine = 0;
            mChanged = 7;
        }

        public void defineFillStyle( Color color ) {
            batch();
            mBatch[0].add( color );
        }

        public void defineLineStyle( int width, Color color ) {
            batch();
            mBatch[1].add( new Object[] { Integer.valueOf( width ), color } );
            mMaxWidth = Math.max( mMaxWidth, width );
        }

        public void setFillStyle1( int index ) {
            mFill1 = index;
            mChanged |= 2;
        }

        public void setLineStyle( int index ) {
            mLine = index;
            mChanged |= 4;
        }

        private void point( int x, int y ) {
            mX = x;
            mY = y;
            mMinX = Math.min( mMinX, x );
            mMinY = Math.min( mMinY, y );
            mMaxX = Math.max( mMaxX, x );
            mMaxY = Math.max( mMaxY, y );
        }

        /**
         * A style change record carrying the pending selections, and the move if move is set.
         */
        private void change( final boolean move ) {
            mDrawn = true;
            if( !move && mChanged == 0 ) return;
            final int changed = mChanged, fill0 = mFill0, fill1 = mFill1, line = mLine, x = mX, y = mY;
            mChanged = 0;
            mOps.add( (Op) w -> {
                w.bits( 0, 1 );  // TypeFlag
                w.bits( 0, 1 );  // StateNewStyles
                w.bits( ( changed >> 2 ) & 1, 1 );
                w.bits( ( changed >> 1 ) & 1, 1 );
                w.bits( changed & 1, 1 );
                w.bits( move ? 1 : 0, 1 );
                if( move ) {
                    int n = Math.max( SWFWriter.sbits( x ), SWFWriter.sbits( y ) );
                    w.bits( n, 5 );
                    w.bits( x, n );
                    w.bits( y, n );
                }
                if( ( changed & 1 ) != 0 ) w.bits( fill0, mFillBits );
                if( ( changed & 2 ) != 0 ) w.bits( fill1, mFillBits );
                if( ( changed & 4 ) != 0 ) w.bits( line, mLineBits );
            } );
        }

        public void move( int x, int y ) {
            point( x, y );
            change( true );
        }

        public void line( final int dx, final int dy ) {
            change( false );
            point( mX + dx, mY + dy );
            mOps.add( (Op) w -> line( w, dx, dy ) );
        }

        public void curve( final int cdx, final int cdy, final int adx, final int ady ) {
            change( false );
            point( mX + cdx, mY + cdy );
            point( mX + adx, mY + ady );
            mOps.add( (Op) w -> curve( w, cdx, cdy, adx, ady ) );
        }

        public void done() {
            for( int i = 0; i < mBatches.size() && !mRGBA; i++ ) {
                ArrayList[] batch = (ArrayList[]) mBatches.get( i );
                for( int j = 0; j < batch[0].size(); j++ )
                    mRGBA |= batch[0].get( j ) instanceof AlphaColor;
                for( int j = 0; j < batch[1].size(); j++ )
                    mRGBA |= ( (Object[]) batch[1].get( j ) )[1] instanceof AlphaColor;
            }
            SWFWriter body = new SWFWriter();
            body.ui16( mId );
            if( mOutline != null ) body.rect( mOutline.minX, mOutline.minY, mOutline.maxX, mOutline.maxY );
            else if( mMinX > mMaxX ) body.rect( 0, 0, 0, 0 );
            else {
                int h = ( mMaxWidth + 1 ) / 2;
                body.rect( mMinX - h, mMinY - h, mMaxX + h, mMaxY + h );
            }
            styles( body, (ArrayList[]) mBatches.get( 0 ) );
            for( int i = 0; i < mOps.size(); i++ ) ( (Op) mOps.get( i ) ).write( body );
            body.bits( 0, 6 );  // end shape record
            mOut.tag( mRGBA ? DEFINE_SHAPE3 : mBatches.size() > 1 ? DEFINE_SHAPE2 : DEFINE_SHAPE, body );
        }

        /**
         * FILLSTYLEARRAY (solid fills), LINESTYLEARRAY, NumFillBits, NumLineBits.
         */
        private void styles( SWFWriter w, ArrayList[] batch ) {
            count( w, batch[0].size() );
            for( int i = 0; i < batch[0].size(); i++ ) {
                w.ui8( 0x00 );
                color( w, (Color) batch[0].get( i ), mRGBA );
            }
            count( w, batch[1].size() );
            for( int i = 0; i < batch[1].size(); i++ ) {
                Object[] style = (Object[]) batch[1].get( i );
                w.ui16( ( (Integer) style[0] ).intValue() );
                color( w, (Color) style[1], mRGBA );
            }
            mFillBits = SWFWriter.ubits( batch[0].size() );
            mLineBits = SWFWriter.ubits( batch[1].size() );
            w.bits( mFillBits, 4 );
            w.bits( mLineBits, 4 );
        }

        private void count( SWFWriter w, int n ) {
            if( n < 255 ) w.ui8( n );
            else {
                w.ui8( 0xff );
                w.ui16( n );
            }
        }

        /**
         * StraightEdgeRecord (general line); deltas need at most 17 bits, so longer lines are halved.
         */
        private void line( SWFWriter w, int dx, int dy ) {
            int n = Math.max( 2, Math.max( SWFWriter.sbits( dx ), SWFWriter.sbits( dy ) ) );
            if( n > 17 ) {
                line( w, dx / 2, dy / 2 );
                line( w, dx - dx / 2, dy - dy / 2 );
                return;
            }
            w.bits( 1, 1 );  // TypeFlag
            w.bits( 1, 1 );  // StraightFlag
            w.bits( n - 2, 4 );
            w.bits( 1, 1 );  // GeneralLineFlag
            w.bits( dx, n );
            w.bits( dy, n );
        }

        /**
         * CurvedEdgeRecord; a curve whose deltas need more than 17 bits is split at its middle.
         */
        private void curve( SWFWriter w, int cdx, int cdy, int adx, int ady ) {
            int n = Math.max( 2, Math.max( Math.max( SWFWriter.sbits( cdx ), SWFWriter.sbits( cdy ) ),
                                           Math.max( SWFWriter.sbits( adx ), SWFWriter.sbits( ady ) ) ) );
            if( n > 17 ) {
                // Control point c, end e = c + a, from the start 0: the halves have controls c/2 and
                // (c+e)/2 and meet at (2c+e)/4.
                int ex = cdx + adx, ey = cdy + ady;
                int c1x = cdx / 2, c1y = cdy / 2;
                int mx = ( 2 * cdx + ex ) / 4, my = ( 2 * cdy + ey ) / 4;
                int c2x = ( cdx + ex ) / 2, c2y = ( cdy + ey ) / 2;
                curve( w, c1x, c1y, mx - c1x, my - c1y );
                curve( w, c2x - mx, c2y - my, ex - c2x, ey - c2y );
                return;
            }
            w.bits( 1, 1 );  // TypeFlag
            w.bits( 0, 1 );  // StraightFlag
            w.bits( n - 2, 4 );
            w.bits( cdx, n );
            w.bits( cdy, n );
            w.bits( adx, n );
            w.bits( ady, n );
        }
    }
}
