/*
 * Stand-in for org.meteogroup.jbrotli's BrotliOutputStream (not served by any registry): encodes to
 * Brotli through brotli4j. finish() ends the Brotli stream and leaves the target open; close()
 * finishes and closes the target.
 */
package org.meteogroup.jbrotli.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BrotliOutputStream extends OutputStream {

    private final OutputStream mTarget;

    private final OutputStream mEncoder;

    private boolean mFinished;

    public BrotliOutputStream(OutputStream target) throws IOException {
        mTarget = target;
        // brotli4j ends its stream only in close(), which also closes what it writes to: give it a
        // view of the target whose close only flushes.
        mEncoder = new com.aayushatharva.brotli4j.encoder.BrotliOutputStream(new FilterOutputStream(target) {
            @Override
            public void write(byte[] buffer, int offset, int length) throws IOException {
                out.write(buffer, offset, length);
            }

            @Override
            public void close() throws IOException {
                flush();
            }
        });
    }

    @Override
    public void write(int b) throws IOException {
        mEncoder.write(b);
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
        mEncoder.write(buffer, offset, length);
    }

    @Override
    public void flush() throws IOException {
        mEncoder.flush();
    }

    public void finish() throws IOException {
        if (!mFinished) {
            mFinished = true;
            mEncoder.close();
        }
    }

    @Override
    public void close() throws IOException {
        finish();
        mTarget.close();
    }
}
