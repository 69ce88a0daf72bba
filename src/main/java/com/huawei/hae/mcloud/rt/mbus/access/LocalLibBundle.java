/*
 * Wraps a service provider class that lives in a library file on disk. connect builds a class
 * loader over that file, creates the configured main class as an IServiceProvider and attaches it
 * to MBusAccess. invoke then finds a method on that provider by reflection and calls it on the
 * loaded instance; getMethod caches what findMethod finds, keyed by name and parameter-type list.
 * mService is the shared state: it is null until connect succeeds, and while it is null findMethod
 * finds nothing, so invoke fails with -200. The class loader is created once and reused by later
 * connect calls.
 */
package com.huawei.hae.mcloud.rt.mbus.access;

import android.content.Context;
import android.net.Uri;

import com.huawei.hae.mcloud.bundle.logbundle.utils.LogTools;
import com.huawei.hae.mcloud.rt.pluginloader.PluginClassLoader;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 本地包
 */
public class LocalLibBundle extends BaseBundle {
    private static final String TAG = "LocalLib";

    private PluginClassLoader mClassLoader;

    protected IServiceProvider mService;

    /**
     * Cache of found methods, keyed by method name plus Arrays.toString of the parameter types,
     * e.g. "login[class java.lang.String]", or "loginnull" when no types are given; it is
     * synchronized because invoke may run on several threads.
     */
    private Map<String, Method> mMethods = Collections.synchronizedMap(new HashMap<String, Method>());
    private final String mMainClassName;
    private final String mNativeLibFolder;

    private File mLibFile;

    public LocalLibBundle(String path, String mainClassName, String nativeLibFolder) {
        super(Uri.parse(path).getPath());
        mLibFile = new File(mPath);
        mMainClassName = mainClassName;
        mNativeLibFolder = nativeLibFolder;
    }

    @Override
    public boolean isValidate() {
        // A bundle stays valid once connected, even if the file is later removed, and before
        // connecting it is valid only while the library file exists.
        return isConnected() || mLibFile.isFile();
    }

    @Override
    public boolean isConnected() {
        return mService != null;
    }

    @Override
    public void connect(Context context, CallbackEx<Void> callback) {
        // Without the file, a provider that is already loaded still reports 0; otherwise -100 is
        // reported and nothing is loaded.
        if (!mLibFile.isFile()) {
            callback.callResult(mService != null ? 0 : -100, null);
            return;
        }
        try {
            // Locking on the bundle keeps two concurrent connect calls from creating two class
            // loaders or two provider instances.
            synchronized (this) {
                if (mClassLoader == null) {
                    File dexDir = context.getDir("lib_dex", 0);
                    dexDir.mkdirs();
                    // The loader's parent is the system class loader rather than the host's, so
                    // host classes are reached only through the explicit fallback in loadClass
                    // below.
                    mClassLoader = new PluginClassLoader(context, "lib_" + mLibFile.getName(), mPath, dexDir
                            .getAbsolutePath(), ClassLoader.getSystemClassLoader()) {
                        @Override
                        public Class<?> loadClass(String name) throws ClassNotFoundException {
                            // Sends the one-argument form through the overridden two-argument
                            // form, so the lookup order below applies to every request.
                            return loadClass(name, false);
                        }

                        @Override
                        public Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                            // access包中的类始终从宿主加载
                            if (name != null && name.startsWith("com.huawei.hae.mcloud.rt.mbus.access")) {
                                // Taking these from the host keeps IServiceProvider, CallbackEx
                                // and MBusAccess the same Class objects on both sides; otherwise
                                // the cast to IServiceProvider in connect would fail.
                                return getClass().getClassLoader().loadClass(name);
                            }
                            // 其他类优先从插件内部加载
                            Class<?> clazz = null;
                            try {
                                // Any failure of the plugin-side lookup, such as
                                // ClassNotFoundException, is swallowed so that the host can be
                                // tried next.
                                clazz = super.loadClass(name, resolve);
                            } catch (Exception ex) {
                                // ignored
                            }
                            if (clazz == null) {// 插件包中没有,则从宿主加载
                                // If the host loader cannot find the class either, its
                                // ClassNotFoundException goes to the caller.
                                clazz = getClass().getClassLoader().loadClass(name);
                            }
                            return clazz;
                        }
                    };
                    if (mNativeLibFolder != null) {
                        mClassLoader.addLibPath(mNativeLibFolder);
                    }
                }
                if (mService == null) {
                    // The main class needs a public no-argument constructor; any exception here,
                    // including a failed cast, is caught below and leaves mService null.
                    IServiceProvider service = (IServiceProvider) mClassLoader.loadClass(mMainClassName).newInstance();
                    // onAttached runs before mService is set, so isConnected stays false until the
                    // provider is attached, and an exception from onAttached leaves mService null.
                    service.onAttached(MBusAccess.getInstance());
                    mService = service;
                }
            }
        } catch (Exception ex) {
            LogTools.getInstance().e(TAG, "failed to load bundle: " + mPath, ex);
        }
        // Reports 0 whenever a provider exists after the attempt, and -102 when loading failed.
        callback.callResult(mService == null ? -102 : 0, null);
    }

    @Override
    public boolean hasAsyncMethod(String method) {
        try {
            Method m = null;
            // Uses the Async form of the name: "login" becomes "loginAsync", while "loginAsync" is
            // left as it is.
            if (method != null && !method.endsWith("Async")) {
                method = method + "Async";
            }
            MBusAccessArguments serviceArgs = new MBusAccessArguments("", method);
            // The lookup carries no parameter types, so it matches the first declared method with
            // that name.
            m = getMethod(serviceArgs);
            Class<?>[] parameterTypes = null;
            if (m != null) {
                parameterTypes = m.getParameterTypes();
            }
            // A method counts as async only when its first parameter type is exactly CallbackEx.
            if (parameterTypes != null && parameterTypes.length > 0 && parameterTypes[0] == CallbackEx.class) {
                return true;
            }
        } catch (Exception ex) {
            LogTools.getInstance().e(TAG, "failed to check async method: " + method, ex);
        }
        return false;
    }

    @Override
    public Object invoke(String method, Object... args) throws BusAccessException {
        return invokeMethod(method, null, args);
    }

    @Override
    public Object invoke(String method, Class<?>[] classes, Object... args) throws BusAccessException {
        return invokeMethod(method, classes, args);
    }

    private Object invokeMethod(final String method, Class<?>[] classes, final Object... args)
            throws BusAccessException {
        Method m = null;
        try {
            MBusAccessArguments serviceArgs = new MBusAccessArguments("", method, classes, args);
            // When classes is null, getMethod matches by name only.
            m = getMethod(serviceArgs);
            if (m == null) {
                throw new BusAccessException(-200, "method not found: " + method);
            }
            // args are passed as given; a count or type mismatch raises IllegalArgumentException,
            // which is reported below as -200.
            return m.invoke(mService, args);
        } catch (BusAccessException ex) {
            throw ex;
        } catch (IllegalArgumentException ex) {
            throw new BusAccessException(-200,
                    "bundle method arguments not matched with " + method, ex);
        } catch (Exception ex) {
            throw new BusAccessException(-201,
                    "failed to invoke localbundle method: " + method, ex);
        }
    }

    private Method getMethod(MBusAccessArguments args) {
        String key = args.method + Arrays.toString(args.classes);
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
        if (mService == null) {
            return null;
        }
        Class<?> c = mService.getClass();
        // Walks from the provider's class up through its superclasses, stopping before Object, so
        // inherited non-public methods are found too; at each level an exact signature match is
        // tried first when types are given, then the first method with a matching name.
        while (c != Object.class) {
            if (arguments.classes != null) {
                try {
                    return c.getDeclaredMethod(arguments.method, arguments.classes);
                } catch (NoSuchMethodException ex) {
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
        return null;
    }

}
