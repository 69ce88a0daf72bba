/*
 * Stand-in for org.meteogroup.jbrotli's BrotliInputStream (not served by any registry): decodes a
 * Brotli stream through brotli4j. The decoder is made on the first read, so the constructor throws
 * nothing.
 */
package org.meteogroup.jbrotli.io;

import java.io.IOException;
import java.io.InputStream;

public class BrotliInputStream extends InputStream {

    private final InputStream mSource;

    private InputStream mDecoder;

    public BrotliInputStream(InputStream source) {
        mSource = source;
    }

    private InputStream decoder() throws IOException {
        if (mDecoder == null) {
            mDecoder = new com.aayushatharva.brotli4j.decoder.BrotliInputStream(mSource);
        }
        return mDecoder;
    }

    @Override
    public int read() throws IOException {
        return decoder().read();
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        return decoder().read(buffer, offset, length);
    }

    @Override
    public void close() throws IOException {
        if (mDecoder != null) {
            mDecoder.close();
        } else {
            mSource.close();
        }
    }
}
