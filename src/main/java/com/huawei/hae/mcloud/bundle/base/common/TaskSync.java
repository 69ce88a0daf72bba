package com.huawei.hae.mcloud.bundle.base.common;

/**
 * 同步任务：结果通过返回值返回，失败时抛出BaseException
 *
 * @param <T> 结果类型
 */
public interface TaskSync<T> {

    T performRequest(Request request) throws BaseException;
}
