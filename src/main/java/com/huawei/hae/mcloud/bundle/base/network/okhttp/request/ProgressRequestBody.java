/*
 * Wraps another request body and, while it is written, reports the running count of bytes that
 * reached the network sink, together with the body's total length, to a NetworkProgress.
 */
package com.huawei.hae.mcloud.bundle.base.network.okhttp.request;

import com.huawei.hae.mcloud.bundle.base.network.NetworkProgress;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * 包装请求体，写出时向NetworkProgress报告已写出的字节数
 */
public class ProgressRequestBody extends RequestBody {

    private final RequestBody mBody;

    private final NetworkProgress mNetworkProgress;

    public ProgressRequestBody(RequestBody body, NetworkProgress networkProgress) {
        mBody = body;
        mNetworkProgress = networkProgress;
    }

    @Override
    public MediaType contentType() {
        return mBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return mBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Read once per write. It is -1 if the wrapped body does not know its length.
        final long total = contentLength();
        BufferedSink progressSink = Okio.buffer(new ForwardingSink(sink) {
            private long mWritten;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                // Counted after forwarding, so only accepted bytes count. Writes of 8192, 8192 and
                // 3616 bytes of a 20000-byte body report 8192, 16384 and then 20000 of 20000.
                super.write(source, byteCount);
                mWritten += byteCount;
                mNetworkProgress.onProgress(mWritten, total);
            }
        });
        mBody.writeTo(progressSink);
        // The buffered wrapper holds the last bytes until flushed. Without this, they would not
        // reach the sink and the final progress call would not happen.
        progressSink.flush();
    }
}
