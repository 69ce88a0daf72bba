package com.huawei.hae.mcloud.rt.mbus.access;

/**
 * A bundle service for the tests: the main class of the demo code-library bundle and the provider of a
 * built-in bundle.
 */
public class EchoProvider implements IServiceProvider {

    @Override
    public void onAttached(MBusAccess access) {
    }

    public String echo(String text) {
        return text;
    }

    public void echoAsync(CallbackEx<String> callback, String text) {
        callback.callResult(0, text);
    }
}
