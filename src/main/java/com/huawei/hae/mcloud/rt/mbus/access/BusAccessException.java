/*
 * Checked exception that carries an integer error code alongside the message. The code is fixed at
 * construction and read back with getErrorCode.
 */
package com.huawei.hae.mcloud.rt.mbus.access;

/**
 * 子包调用失败，带错误码（如-100子包不存在，-102加载失败，-200方法不存在，-201调用异常）
 */
public class BusAccessException extends Exception {
    private static final long serialVersionUID = 1L;

    private final int mErrorCode;

    public BusAccessException(int errorCode, String message) {
        super(message);
        mErrorCode = errorCode;
    }

    public BusAccessException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
