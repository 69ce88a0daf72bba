/*
 * Compresses request bodies with Brotli when the caller asks for it with a "Lark-Encoding: br"
 * header. It also decompresses any response labelled "Content-Encoding: br". Both directions also
 * need BrotliLibraryLoader.isSupportBrotli. Without it, requests and responses pass through
 * unchanged, except that the "Lark-Encoding" header is removed.
 */
package com.huawei.hae.mcloud.bundle.base.network.okhttp.interceptor;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.http.RealResponseBody;

import okio.BufferedSink;
import okio.Okio;

import org.meteogroup.jbrotli.io.BrotliInputStream;
import org.meteogroup.jbrotli.io.BrotliOutputStream;
import org.meteogroup.jbrotli.libloader.BrotliLibraryLoader;

public class BrotliInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request oldRequest = chain.request();
        Request.Builder newBuilder = oldRequest.newBuilder();
        larkEncode(newBuilder, oldRequest);
        Response response = chain.proceed(newBuilder.build());
        // Decoding is decided from the response alone, so a br response is decoded even when the
        // request body was sent plain.
        if (needLarkDecode(response)) {
            response = larkDecode(response);
        }
        return response;
    }

    private void larkEncode(Request.Builder newBuilder, Request oldRequest) {
        if (needLarkEncode(oldRequest)) {
            newBuilder.header("Accept-Encoding", "br");
            // The wrapped body keeps the original method and content type. It does not override
            // contentLength, so OkHttp treats its length as unknown and sends no fixed
            // Content-Length.
            newBuilder.method(oldRequest.method(), encode(oldRequest.body()));
        } else {
            // Without Brotli support or the "br" marker, the marker header is dropped, so the
            // request goes out uncompressed and unmarked.
            newBuilder.removeHeader("Lark-Encoding");
        }
    }

    private boolean needLarkEncode(Request request) {
        return BrotliLibraryLoader.isSupportBrotli && "br".equalsIgnoreCase(request.header("Lark-Encoding"));
    }

    private boolean needLarkDecode(Response response) {
        return BrotliLibraryLoader.isSupportBrotli && "br".equalsIgnoreCase(response.header("Content-Encoding"))
                && response.body() != null;
    }

    private RequestBody encode(final RequestBody body) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                BrotliOutputStream brotliOutputStream = new BrotliOutputStream(sink.outputStream());
                BufferedSink brotliSink = Okio.buffer(Okio.sink(brotliOutputStream));
                body.writeTo(brotliSink);
                // Flushing first pushes every byte still buffered in Okio into the compressor
                // before finish writes the final Brotli block. The wrapper is closed only after
                // that.
                brotliSink.flush();
                brotliOutputStream.finish();
                brotliSink.close();
            }
        };
    }

    private Response larkDecode(Response response) {
        // Content-Encoding and the encoded Content-Length are removed because the body handed on is
        // already decoded here.
        Headers headers = response.headers().newBuilder().removeAll("Content-Encoding").removeAll("Content-Length")
                .build();
        // The decoded body is streamed lazily from the original body. Because Content-Length was
        // removed, the new body reports its length as unknown.
        return response
                .newBuilder()
                .headers(headers)
                .body(new RealResponseBody(headers, Okio.buffer(Okio.source(
                        new BrotliInputStream(response.body().byteStream())))))
                .build();
    }
}
