/*
 * Random-access byte source: seek to a position, then read into a buffer, then close.
 */
package com.zalmevik.hiphone.base.patchutil;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;

interface SeekableSource extends Closeable {
    void seek(long position) throws IOException;
    int read(ByteBuffer buffer) throws IOException;
}
