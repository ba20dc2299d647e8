/*
 * Rebuilds a file from a source file and a GDIFF patch. The public patch method opens the three
 * files and hands their streams to the package-level patch, which checks the header and then reads
 * one command byte at a time. Bytes 1 to 246 append that many following bytes, 247 and 248 append
 * a run whose length comes next, 249 to 255 copy a range from the source by seek and read, and 0
 * ends the patch. append and copy share one 64 KiB buffer, so one instance must not run two
 * patches at once.
 */
package com.zalmevik.hiphone.base.patchutil;

import com.zalmevik.hitv.logging.HiLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.zip.GZIPInputStream;

/**
 * Applies a GDIFF patch (magic 0xD1FFD1FF, version 4) to a source file: the patch is a list of
 * commands that either append the bytes that follow them or copy a range of the source.
 */
public class GDiffPatcher {
    private static final String TAG = "GDiffPatcher";

    private static final int MAGIC = 0xD1FFD1FF;
    private static final int VERSION = 4;

    /**
     * Each value is a command byte. Any byte from 1 through DATA_MAX is itself the count of
     * literal bytes that follow it.
     */
    private static final int EOF = 0;
    private static final int DATA_MAX = 246;
    private static final int DATA_USHORT = 247;
    private static final int DATA_INT = 248;
    /**
     * Each COPY_x_y command names the width of its source offset and then the width of its length.
     * COPY_LONG_INT alone has an 8-byte offset.
     */
    private static final int COPY_USHORT_UBYTE = 249;
    private static final int COPY_USHORT_USHORT = 250;
    private static final int COPY_USHORT_INT = 251;
    private static final int COPY_INT_UBYTE = 252;
    private static final int COPY_INT_USHORT = 253;
    private static final int COPY_INT_INT = 254;
    private static final int COPY_LONG_INT = 255;

    private static final int CHUNK_SIZE = 64 * 1024;

    /**
     * buffer wraps bytes, so copy fills the array through the ByteBuffer and then writes it out by
     * index. Every call on this instance shares both.
     */
    private final ByteBuffer buffer = ByteBuffer.allocate(CHUNK_SIZE);
    private final byte[] bytes = buffer.array();

    /**
     * Writes source + patch to output. The output is left incomplete if the patch is broken.
     */
    public void patch(File sourceFile, File patchFile, File outputFile)
            throws FileNotFoundException, IOException {
        // The nested try blocks close output, then patch, then source, even when a later open or
        // the patch itself fails.
        SeekableSource source = new RandomAccessFileSource(sourceFile);
        try {
            InputStream patch = new BufferedInputStream(new FileInputStream(patchFile));
            try {
                OutputStream output = new BufferedOutputStream(new FileOutputStream(outputFile));
                try {
                    patch(source, patch, output);
                } finally {
                    // Closing the buffered output flushes whatever was written, including a
                    // partial result when patch throws.
                    output.close();
                }
            } finally {
                patch.close();
            }
        } finally {
            source.close();
        }
    }

    /**
     * Reads multi-byte numbers big-endian through DataInputStream and writes nothing until the
     * header passes.
     */
    void patch(SeekableSource source, InputStream patch, OutputStream output) throws IOException {
        DataInputStream in = new DataInputStream(patch);
        try {
            if (in.readInt() != MAGIC) {
                throw new PatchException("magic string not found");
            }
            if (in.readUnsignedByte() != VERSION) {
                throw new PatchException("unsupported version");
            }
        } catch (EOFException e) {
            throw new PatchException("patch too short");
        }

        while (true) {
            // read returns 0 to 255 or -1 at end of stream, so the command byte is compared as an
            // unsigned value.
            int command = in.read();
            if (command == -1) {
                throw new PatchException("patch ended without EOF command");
            }
            if (command == EOF) {
                break;
            }
            // For example, command byte 5 appends the next 5 patch bytes.
            if (command <= DATA_MAX) {
                append(command, in, output);
                continue;
            }
            switch (command) {
                case DATA_USHORT:
                    append(in.readUnsignedShort(), in, output);
                    break;
                case DATA_INT:
                    // readLength rejects a negative int, so a length field above 2^31-1 fails
                    // instead of turning into a negative count.
                    append(readLength(in.readInt()), in, output);
                    break;
                case COPY_USHORT_UBYTE:
                    // Java evaluates arguments left to right, so the offset is read before the
                    // length, in the order the patch stores them.
                    copy(in.readUnsignedShort(), in.readUnsignedByte(), source, output);
                    break;
                case COPY_USHORT_USHORT:
                    copy(in.readUnsignedShort(), in.readUnsignedShort(), source, output);
                    break;
                case COPY_USHORT_INT:
                    copy(in.readUnsignedShort(), readLength(in.readInt()), source, output);
                    break;
                case COPY_INT_UBYTE:
                    copy(readOffset(in.readInt()), in.readUnsignedByte(), source, output);
                    break;
                case COPY_INT_USHORT:
                    copy(readOffset(in.readInt()), in.readUnsignedShort(), source, output);
                    break;
                case COPY_INT_INT:
                    copy(readOffset(in.readInt()), readLength(in.readInt()), source, output);
                    break;
                case COPY_LONG_INT:
                    copy(readOffset(in.readLong()), readLength(in.readInt()), source, output);
                    break;
                default:
                    throw new PatchException("unknown command " + command);
            }
        }
        // This only flushes; closing the stream is left to the caller.
        output.flush();
    }

    private static int readLength(int length) throws PatchException {
        if (length < 0) {
            throw new PatchException("negative length " + length);
        }
        return length;
    }

    private static long readOffset(long offset) throws PatchException {
        if (offset < 0) {
            throw new PatchException("negative offset " + offset);
        }
        return offset;
    }

    /**
     * The loop runs because read may return fewer bytes than asked. For example, length 100000
     * reads at most 65536 bytes, then at most 34464.
     */
    private void append(int length, InputStream in, OutputStream output) throws IOException {
        while (length > 0) {
            int read = in.read(bytes, 0, Math.min(bytes.length, length));
            if (read == -1) {
                throw new PatchException("patch ended inside a data command");
            }
            output.write(bytes, 0, read);
            length -= read;
        }
    }

    /**
     * Seeks once and then reads in chunks capped by the buffer. For example, length 70000 reads up
     * to 65536 bytes, then 4464.
     */
    private void copy(long offset, int length, SeekableSource source, OutputStream output)
            throws IOException {
        source.seek(offset);
        while (length > 0) {
            // clear resets the position to 0, so each read lands at the start of bytes, which
            // write then takes from index 0.
            buffer.clear();
            buffer.limit(Math.min(buffer.capacity(), length));
            int read = source.read(buffer);
            // A result of 0 or -1 means the range runs past the end of the source. Testing for <=
            // 0 also stops the loop from spinning on empty reads.
            if (read <= 0) {
                throw new PatchException("copy past the end of the source at " + offset);
            }
            output.write(bytes, 0, read);
            length -= read;
        }
    }

    /**
     * Unpacks the gzip file src into dest; false (and dest possibly partial) on failure.
     */
    public static boolean unGZip(String src, String dest) {
        InputStream in = null;
        OutputStream out = null;
        // The GZIPInputStream reads its compressed input through a 64 KiB buffer.
        try {
            in = new GZIPInputStream(new FileInputStream(src), CHUNK_SIZE);
            out = new BufferedOutputStream(new FileOutputStream(dest));
            byte[] chunk = new byte[CHUNK_SIZE];
            int read;
            while ((read = in.read(chunk)) != -1) {
                out.write(chunk, 0, read);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            HiLog.e(TAG, "unGZip " + src + ":" + e.getMessage());
            return false;
        } finally {
            // in is closed before out, and either may be null if its open failed.
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * A close failure is printed and swallowed, so it never replaces the method's result.
     */
    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static class RandomAccessFileSource implements SeekableSource {
        private final RandomAccessFile file;

        RandomAccessFileSource(File source) throws FileNotFoundException {
            file = new RandomAccessFile(source, "r");
        }

        @Override
        public void seek(long position) throws IOException {
            file.seek(position);
        }

        @Override
        public int read(ByteBuffer buffer) throws IOException {
            // Reads into the backing array at the buffer's position, up to its remaining space,
            // then moves the position forward by the count, as a channel read would. A result of
            // -1 at end of file leaves the position as it was.
            int read = file.read(buffer.array(), buffer.arrayOffset() + buffer.position(),
                    buffer.remaining());
            if (read > 0) {
                buffer.position(buffer.position() + read);
            }
            return read;
        }

        @Override
        public void close() throws IOException {
            file.close();
        }
    }
}
