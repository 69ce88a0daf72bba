/*
 * Bound service that lets another process call methods on providers registered in this process.
 * setServiceProvider stores providers in a static map keyed by bundle name. The binder's
 * executeService looks up the provider for the incoming bundle name, finds the method by
 * reflection through a per-service cache, calls it, and stores the return value in the arguments'
 * result field. The returned int is the status: 0 on success, -200 when no method is found or the
 * arguments do not match, and -201 for other failures during the call.
 */
package com.huawei.hae.mcloud.rt.mbus.access;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.huawei.hae.mcloud.bundle.logbundle.utils.LogTools;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MBusAccessProviderService extends Service {
    private static final String TAG = MBusAccessProviderService.class.getSimpleName();
    /**
     * Static, so it is shared by all service instances and also read by LocalStaticBundle; a
     * provider must be registered before its bundle connects or a remote call for it arrives.
     */
    private static final Map<String, IServiceProvider> sServiceProviders = Collections
            .synchronizedMap(new HashMap<String, IServiceProvider>());

    private final Map<String, Method> mMethods = Collections.synchronizedMap(new HashMap<String, Method>());

    public static void setServiceProvider(String bundle, IServiceProvider delegate) {
        // The first registration wins: a second provider for the same bundle name is ignored and
        // is not attached.
        if (!sServiceProviders.containsKey(bundle)) {
            sServiceProviders.put(bundle, delegate);
            delegate.onAttached(MBusAccess.getInstance());
        }
    }

    public static IServiceProvider getServiceProvider(String bundle) {
        return sServiceProviders.get(bundle);
    }

    private IBinder mBinder = new IMBusAccessProviderService.Stub() {

        @Override
        public int executeService(MBusAccessArguments serviceArgs) throws RemoteException {
            Method m = getMethod(serviceArgs);
            // Stays -200 when no method matches or when invoke raises IllegalArgumentException.
            int errorCode = -200;
            if (m != null) {
                try {
                    // Allows calling non-public methods, which getDeclaredMethods can return.
                    m.setAccessible(true);
                    // The return value is stored in serviceArgs.result, where RemoteAppBundle
                    // reads it after executeService returns.
                    serviceArgs.result = m.invoke(sServiceProviders.get(serviceArgs.bundleName), serviceArgs.args);
                    errorCode = 0;
                } catch (Exception ex) {
                    LogTools.getInstance().e(TAG, "failed to invoke method: " + serviceArgs.method, ex);
                    if (!(ex instanceof IllegalArgumentException)) {
                        errorCode = -201;
                    }
                }
            }
            return errorCode;
        }

        public boolean hasAsyncMethod(MBusAccessArguments serviceArgs) {
            String asyncName = serviceArgs.method;
            try {
                // Uses the Async form of the name, e.g. "send" is checked as "sendAsync".
                if (!asyncName.endsWith("Async")) {
                    asyncName += "Async";
                }
                Method m = getMethod(new MBusAccessArguments(serviceArgs.bundleName, asyncName));
                // When no Async method exists, m is null and this line throws; the exception is
                // logged and false is returned.
                Class<?>[] parameterTypes = m.getParameterTypes();
                if (parameterTypes != null && parameterTypes.length > 0 && parameterTypes[0] == CallbackEx.class) {
                    return true;
                }
            } catch (Exception ex) {
                LogTools.getInstance().e(TAG, "failed to check async method: " + asyncName, ex);
            }
            return false;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private Method getMethod(MBusAccessArguments args) {
        // The key includes the bundle name, e.g. "Mail_sendnull" for bundle Mail, method send and
        // no types, so methods of different providers that share a name are cached separately.
        String key = args.bundleName + "_" + args.method + Arrays.toString(args.classes);
        Method m = mMethods.get(key);
        if (m == null) {
            m = findMethod(args);
            if (m != null) {
                mMethods.put(key, m);
            }
        }
        return m;
    }

    private Method findMethod(MBusAccessArguments arguments) {
        IServiceProvider provider = sServiceProviders.get(arguments.bundleName);
        if (provider == null) {
            LogTools.getInstance().e(TAG, "provider cannot be found for: " + arguments.bundleName);
            return null;
        }

        Class<?> c = provider.getClass();
        // Walks up the provider's class hierarchy, stopping before Object; at each level an exact
        // signature match is tried first when types are given, then the first method with the same
        // name.
        while (c != Object.class) {
            if (arguments.classes != null) {
                try {
                    return c.getDeclaredMethod(arguments.method, arguments.classes);
                } catch (Exception ex) {
                    // 按方法名继续查找
                }
            }

            Method[] methods = c.getDeclaredMethods();
            for (Method method : methods) {
                if (method.getName().equals(arguments.method)) {
                    return method;
                }
            }
            c = c.getSuperclass();
        }
        LogTools.getInstance().e(TAG,
                "failed to found method: " + arguments.bundleName + "." + arguments.method + " in provider: "
                        + provider.getClass().getName());
        return null;
    }
}
