/*
 * A whole-file body: a block starting at 0 whose length is the file's size at construction.
 */
package com.huawei.hae.mcloud.bundle.base.network.okhttp.request;

import java.io.File;

import okhttp3.MediaType;

/**
 * 整个文件作为请求体
 */
public class FileRequestBody extends BlockRequestBody {

    public FileRequestBody(File file, MediaType mediaType) {
        super(file, 0, file.length(), mediaType);
    }
}
