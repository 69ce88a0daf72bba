/*
 * Checked exception that carries a public final integer code next to either a message or a wrapped
 * cause.
 */
package com.huawei.hae.mcloud.bundle.base.common;

/**
 * 带错误码的异常：同步任务失败时抛出，code是网络响应码或业务错误码
 */
public class BaseException extends Exception {

    public final int code;

    public BaseException(int code, String message) {
        super(message);
        this.code = code;
    }

    public BaseException(int code, Throwable cause) {
        super(cause);
        this.code = code;
    }
}
