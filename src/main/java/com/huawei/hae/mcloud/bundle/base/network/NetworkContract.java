/*
 * Declares the two request contracts of the network layer. INetworkAsync methods return nothing
 * and report through a NetworkCallback. INetworkSync methods return a NetworkResponse typed by the
 * given class, and those with a body or file also take a progress listener.
 */
package com.huawei.hae.mcloud.bundle.base.network;

import com.huawei.hae.mcloud.bundle.base.network.callback.NetworkCallback;

import java.io.File;
import java.util.Map;

/**
 * 网络接口 <br>
 *
 *
 */
public interface NetworkContract {

    /**
     * 异步网络请求契约接口
     *
     */
    interface INetworkAsync {

        /**
         * NetworkAsync implements this method without the network and cookie check that its other
         * methods run.
         */
        void get(String url, Map<String, String> headers, Map<String, String> parameters, NetworkCallback callback);

        void post(String url, Map<String, String> headers, String body, NetworkCallback callback);

        /**
         * The map overload is the form variant; the String overload sends a raw body.
         */
        void post(String url, Map<String, String> headers, Map<String, String> body, NetworkCallback callback);

        void put(String url, Map<String, String> headers, String body, NetworkCallback callback);

        void delete(String url, Map<String, String> headers, Map<String, String> parameters, NetworkCallback callback);

        /**
         * NetworkAsync runs checkParameters first, which flags a null or missing file and a
         * directory before anything is sent.
         */
        void upload(String url, Map<String, String> headers, File file, NetworkCallback callback);

        /**
         * The array version also flags a null or empty array, and NetworkAsync sends all the files
         * in one request.
         */
        void upload(String url, Map<String, String> headers, File[] files, NetworkCallback callback);
    }

    /**
     * 同步网络请求契约接口
     *
     */
    interface INetworkSync {
        <T> NetworkResponse<T> get(String url, Map<String, String> headers, Map<String, String> parameters,
                                   Class<T> clazz);

        <T> NetworkResponse<T> post(String url, Map<String, String> headers, String body, Class<T> clazz,
                                    NetworkProgress networkProgress);

        <T> NetworkResponse<T> post(String url, Map<String, String> headers, Map<String, String> body, Class<T> clazz,
                                    NetworkProgress networkProgress);

        <T> NetworkResponse<T> put(String url, Map<String, String> headers, String body, Class<T> clazz,
                                   NetworkProgress networkProgress);

        <T> NetworkResponse<T> delete(String url, Map<String, String> headers, Map<String, String> parameters,
                                      Class<T> clazz);

        <T> NetworkResponse<T> upload(String url, Map<String, String> headers, File file, Class<T> clazz,
                                      NetworkProgress networkProgress);

        <T> NetworkResponse<T> upload(String url, Map<String, String> headers, File[] files, Class<T> clazz,
                                      NetworkProgress networkProgress);
    }

}
