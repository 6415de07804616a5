package com.cyravik.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A simple delegating wrapper around an OutputStream that also counts bytes
 */
public abstract class OutputStreamWrapper extends CountingOutputStream {
    private    OutputStream mOut;

    public void close() throws IOException{
        this.mOut.close();
    }
	
    /**
     * The stream may be swapped later with setOutputStream; the byte count carries on across
     * swaps.
     */
    protected OutputStreamWrapper( OutputStream out ) {
    	this.mOut = out;
    	}
    
    public void setOutputStream( OutputStream out ) {
        this.mOut = out;
    }
    
    protected OutputStream getOutputStream() {
        return mOut;
    }
    
    public void write( int b ) throws IOException {
        mOut.write( b );
        // The count grows only after the delegate write returns, so a write that throws leaves it
        // unchanged.
        mCount++;
    }
    
    public void write( byte[] b, int start, int len ) throws IOException {
        mOut.write( b, start, len );
        mCount += len;
    }

    public void write( byte[] b ) throws IOException {
        mOut.write( b );
        mCount += b.length;
    }
    
    public void flush() throws IOException {
    	mOut.flush();
    }
}
