package com.huawei.hae.mcloud.bundle.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.huawei.hae.mcloud.bundle.base.login.LoginCallback;
import com.huawei.hae.mcloud.bundle.base.login.model.User;
import com.huawei.hae.mcloud.bundle.base.network.callback.StringCallback;
import com.huawei.hae.mcloud.bundle.base.util.SPUtils;
import com.huawei.idesk.sdk.IDeskService;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

/**
 * Starts Lark as the app does and records the answers of its callbacks.
 */
public final class LarkTesting {

    private LarkTesting() {
    }

    /** Lark.init on this test's application; the SDK's client log goes to the app's files. */
    public static Application start() {
        Application app = RuntimeEnvironment.getApplication();
        Lark.init(app);
        SPUtils.init(app);
        IDeskService.iDeskVpnApi(app).setLogParam(app.getFilesDir() + "/log/", 4);
        return app;
    }

    /** Signs the user of the stand-in's users file in, with any password. */
    public static User login(String uid) {
        Answer answer = new Answer();
        Lark.login(uid, "any password", answer.of(LoginCallback.class));
        assertEquals(answer.message, 0, answer.await().code);
        return answer.result();
    }

    /** The one answer of a callback: code 0 and the result on success, else the code and message. */
    public static final class Answer {
        public int code;
        public String message;
        private Object result;
        private volatile boolean done;

        /** A callback of the given interface (onSuccess(result), onFailure(code, message)) answering here. */
        public <C> C of(Class<C> type) {
            return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) {
                            if ("onSuccess".equals(method.getName())) {
                                finish(0, null, args[0]);
                            } else if ("onFailure".equals(method.getName())) {
                                finish((Integer) args[0], (String) args[1], null);
                            }
                            return null;
                        }
                    }));
        }

        /** A network callback answering here with the response text. */
        public StringCallback text() {
            return new StringCallback() {
                @Override
                public void onSuccess(Map<String, String> headers, String text) {
                    finish(0, null, text);
                }

                @Override
                public void onFailure(int code, String message) {
                    finish(code, message, null);
                }
            };
        }

        private void finish(int code, String message, Object result) {
            this.code = code;
            this.message = message;
            this.result = result;
            done = true;
        }

        /** Waits for the answer, running what is posted to the main thread meanwhile. */
        public Answer await() {
            long end = System.currentTimeMillis() + 20000;
            while (!done && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
            assertTrue("no answer", done);
            return this;
        }

        @SuppressWarnings("unchecked")
        public <T> T result() {
            return (T) result;
        }
    }
}
