package com.cyravik.flash.writers;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Bit and byte encoder of SWF data (little-endian integers, bit fields from the high bit down),
 * buffered in memory. For a file, the tags are buffered until end(), which writes the uncompressed
 * "FWS" header, whose length and frame count are known only then, followed by the tags.
 */
public class SWFWriter {
    private final OutputStream mOut;   // null for a scratch buffer
    private final boolean mClose;      // the file was opened here, so end() closes it
    private final ByteArrayOutputStream mBytes = new ByteArrayOutputStream();
    private int mBits, mBitCount;

    public SWFWriter( String filename ) throws IOException {
        this( new FileOutputStream( filename ), true );
    }

    /**
     * end() flushes out but leaves closing it to the caller.
     */
    public SWFWriter( OutputStream out ) {
        this( out, false );
    }

    SWFWriter() {
        this( null, false );
    }

    private SWFWriter( OutputStream out, boolean close ) {
        mOut = out;
        mClose = close;
    }

    void bits( long value, int n ) {
        for( int i = n - 1; i >= 0; i-- ) {
            mBits = ( mBits << 1 ) | (int) ( ( value >> i ) & 1 );
            if( ++mBitCount == 8 ) {
                mBytes.write( mBits );
                mBits = 0;
                mBitCount = 0;
            }
        }
    }

    void align() {
        if( mBitCount > 0 ) bits( 0, 8 - mBitCount );
    }

    void ui8( int v ) {
        align();
        mBytes.write( v );
    }

    void ui16( int v ) {
        ui8( v & 0xff );
        ui8( ( v >> 8 ) & 0xff );
    }

    void ui32( long v ) {
        ui16( (int) v & 0xffff );
        ui16( (int) ( v >>> 16 ) & 0xffff );
    }

    /**
     * Bits needed for v as a signed field (at least 1).
     */
    static int sbits( int v ) {
        return 33 - Integer.numberOfLeadingZeros( v < 0 ? ~v : v );
    }

    /**
     * Bits needed for v as an unsigned field (0 for 0).
     */
    static int ubits( int v ) {
        return 32 - Integer.numberOfLeadingZeros( v );
    }

    /**
     * RECT: Nbits, then Xmin, Xmax, Ymin, Ymax.
     */
    void rect( int minX, int minY, int maxX, int maxY ) {
        int n = Math.max( Math.max( sbits( minX ), sbits( maxX ) ), Math.max( sbits( minY ), sbits( maxY ) ) );
        bits( n, 5 );
        bits( minX, n );
        bits( maxX, n );
        bits( minY, n );
        bits( maxY, n );
        align();
    }

    void write( SWFWriter data ) {
        align();
        data.align();
        mBytes.write( data.mBytes.toByteArray(), 0, data.mBytes.size() );
    }

    /**
     * Record header (short form below 63 bytes, long form from 63) and body.
     */
    void tag( int code, SWFWriter body ) {
        body.align();
        int len = body.mBytes.size();
        if( len < 63 ) ui16( ( code << 6 ) | len );
        else {
            ui16( ( code << 6 ) | 63 );
            ui32( len );
        }
        write( body );
    }

    /**
     * Writes the header, with the frame rate as 8.8 fixed point, and the buffered tags.
     */
    void end( int version, int width, int height, int frameRate, int frameCount ) throws IOException {
        align();
        SWFWriter rest = new SWFWriter();
        rest.rect( 0, 0, width, height );
        rest.ui16( frameRate << 8 );
        rest.ui16( frameCount );
        SWFWriter file = new SWFWriter();
        file.ui8( 'F' );
        file.ui8( 'W' );
        file.ui8( 'S' );
        file.ui8( version );
        file.ui32( 8 + rest.mBytes.size() + mBytes.size() );
        file.write( rest );
        file.write( this );
        file.mBytes.writeTo( mOut );
        if( mClose ) mOut.close();
        else mOut.flush();
    }
}
