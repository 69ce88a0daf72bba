/*
 * Carries a url plus header and body maps from a chained Builder into final fields. build()
 * validates nothing, so any of the three may be null.
 */
package com.huawei.hae.mcloud.bundle.base.common;

import java.util.HashMap;
import java.util.Map;

/**
 * 任务请求：地址、请求头（也用来携带任务参数）和请求参数，只能通过Builder创建
 */
public final class Request {

    private final String mUrl;

    private final Map<String, String> mHeaders;

    private final Map<String, String> mBodies;

    private Request(Builder builder) {
        mUrl = builder.mUrl;
        // The builder's maps are kept by reference, so later changes by whoever passed them in
        // show up in this request.
        mHeaders = builder.mHeaders;
        mBodies = builder.mBodies;
    }

    public String url() {
        return mUrl;
    }

    /**
     * Returns a copy: the network layer removes its control entries from the map it is given, and
     * the request keeps its own.
     */
    public Map<String, String> headers() {
        return mHeaders == null ? null : new HashMap<>(mHeaders);
    }

    /**
     * Unlike headers(), this hands back the stored map itself.
     */
    public Map<String, String> bodies() {
        return mBodies;
    }

    /**
     * Reads the stored map directly; returns null both when there are no headers and when the name
     * is absent.
     */
    public String header(String name) {
        return mHeaders == null ? null : mHeaders.get(name);
    }

    public static class Builder {

        private String mUrl;

        private Map<String, String> mHeaders;

        private Map<String, String> mBodies;

        public Builder url(String url) {
            mUrl = url;
            return this;
        }

        public Builder headers(Map<String, String> headers) {
            mHeaders = headers;
            return this;
        }

        public Builder bodies(Map<String, String> bodies) {
            mBodies = bodies;
            return this;
        }

        public Request build() {
            return new Request(this);
        }
    }
}
