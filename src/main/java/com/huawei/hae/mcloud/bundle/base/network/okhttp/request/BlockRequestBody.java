/*
 * Streams one byte range of a file as an HTTP request body, so a large file can be sent over
 * several requests. Each writeTo opens the file anew and skips to offset, so the same body can be
 * written more than once.
 */
package com.huawei.hae.mcloud.bundle.base.network.okhttp.request;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

/**
 * 文件的一块（从offset起length个字节）作为请求体，用于分块上传
 */
public class BlockRequestBody extends RequestBody {

    private final File mFile;

    private final long mOffset;

    private final long mLength;

    private final MediaType mMediaType;

    public BlockRequestBody(File file, long offset, long length, MediaType mediaType) {
        mFile = file;
        mOffset = offset;
        mLength = length;
        mMediaType = mediaType;
    }

    @Override
    public MediaType contentType() {
        return mMediaType;
    }

    @Override
    public long contentLength() {
        return mLength;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        try (BufferedSource source = Okio.buffer(Okio.source(mFile))) {
            source.skip(mOffset);
            // Okio throws EOFException if the file ends before length bytes have been copied.
            sink.write(source, mLength);
        }
    }
}
