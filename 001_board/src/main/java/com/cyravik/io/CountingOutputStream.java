package com.cyravik.io;

import java.io.OutputStream;

/**
 * An OutputStream that keeps the number of bytes written in mCount; subclasses add to it as they write.
 */
public abstract class CountingOutputStream extends OutputStream {
    protected long mCount;
}
