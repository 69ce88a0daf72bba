/*
 * Binder contract of the plugin container process. The main process uses it to set up and load a
 * plugin there, route intents and broadcasts, ask the container to bind back to IMainService or to
 * exit, and forward window, fragment and input events. As in IMainService, asInterface picks the
 * local Stub or a Proxy. Here, though, each transaction has its own reply layout: Stub.onTransact
 * writes only what a method returns, and each Proxy method reads exactly that. Proxy.call recycles
 * the request parcel and returns the reply, which the caller must recycle.
 */
package com.huawei.hae.mcloud.rt.pluginloader.services;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.huawei.hae.mcloud.rt.mbus.access.MBusAccessArguments;

/**
 * 插件进程容器（PluginContainerProcess）的 Binder 接口（按 AIDL 生成代码的形式手写）。
 * executeFragmentLifeCycleF 的参数是 inout：结果写回 args.result。
 */
public interface IPluginService extends IInterface {

    void setRouterIntent(Intent intent) throws RemoteException;

    String getContainerClassName(String pluginClassName) throws RemoteException;

    Intent resolveIntent(Intent intent) throws RemoteException;

    void loadBundleInfo(Intent intent) throws RemoteException;

    void callOnReceiver(ResolveInfo resolveInfo, Intent intent) throws RemoteException;

    void bindMainService() throws RemoteException;

    IMainService getMainService() throws RemoteException;

    void exitProcess() throws RemoteException;

    void addViewToWindowManger(String viewTag, Rect imageBound, IBinder windowToken) throws RemoteException;

    void executeFragmentLifeCycleF(MBusAccessArguments args) throws RemoteException;

    void setCallerPackageName(String viewTag, String packageName) throws RemoteException;

    boolean dispatchTouchEvent(String viewTag, MotionEvent event) throws RemoteException;

    boolean dispatchKeyEvent(String viewTag, KeyEvent event) throws RemoteException;

    abstract class Stub extends Binder implements IPluginService {
        private static final String DESCRIPTOR = "com.huawei.hae.mcloud.rt.pluginloader.services.IPluginService";
        /**
         * The thirteen codes are consecutive from FIRST_CALL_TRANSACTION. onTransact's range check
         * relies on setRouterIntent being the first and dispatchKeyEvent the last, so a new method
         * must take a code inside that range, with the same value in Stub and Proxy.
         */
        static final int TRANSACTION_setRouterIntent = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getContainerClassName = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_resolveIntent = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_loadBundleInfo = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_callOnReceiver = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_bindMainService = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getMainService = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_exitProcess = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_addViewToWindowManger = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_executeFragmentLifeCycleF = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_setCallerPackageName = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_dispatchTouchEvent = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_dispatchKeyEvent = IBinder.FIRST_CALL_TRANSACTION + 12;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPluginService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A binder from this process yields the Stub itself, so calls skip parceling entirely;
            // any other binder gets a new Proxy.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IPluginService) {
                return (IPluginService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside this interface go to Binder's default handling, before the interface
            // token is checked.
            if (code < TRANSACTION_setRouterIntent || code > TRANSACTION_dispatchKeyEvent) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException when the caller's token does not match DESCRIPTOR.
            data.enforceInterface(DESCRIPTOR);
            // The class loader used for every readParcelable below; it has to resolve each
            // framework type read here, such as Intent, Rect, ResolveInfo and the input events.
            ClassLoader loader = getClass().getClassLoader();
            switch (code) {
                case TRANSACTION_setRouterIntent:
                    setRouterIntent((Intent) data.readParcelable(loader));
                    // A void method replies with only the no-exception header; Proxy.callVoid
                    // reads that header and nothing more.
                    reply.writeNoException();
                    break;
                case TRANSACTION_getContainerClassName: {
                    String result = getContainerClassName(data.readString());
                    reply.writeNoException();
                    // The string follows the header; a null result travels as null.
                    reply.writeString(result);
                    break;
                }
                case TRANSACTION_resolveIntent: {
                    Intent result = resolveIntent((Intent) data.readParcelable(loader));
                    reply.writeNoException();
                    // writeParcelable accepts null, so a null resolved intent comes back as null
                    // from the Proxy.
                    reply.writeParcelable(result, 0);
                    break;
                }
                case TRANSACTION_loadBundleInfo:
                    loadBundleInfo((Intent) data.readParcelable(loader));
                    reply.writeNoException();
                    break;
                case TRANSACTION_callOnReceiver:
                    // The two parcelables are read in the order Proxy writes them: ResolveInfo
                    // first, then Intent.
                    callOnReceiver((ResolveInfo) data.readParcelable(loader), (Intent) data.readParcelable(loader));
                    reply.writeNoException();
                    break;
                case TRANSACTION_bindMainService:
                    bindMainService();
                    reply.writeNoException();
                    break;
                case TRANSACTION_getMainService: {
                    IMainService result = getMainService();
                    reply.writeNoException();
                    // Sends the binder behind the container's IMainService, or a null binder when
                    // it has none; the Proxy turns a null binder back into null.
                    reply.writeStrongBinder(result != null ? result.asBinder() : null);
                    break;
                }
                case TRANSACTION_exitProcess:
                    exitProcess();
                    reply.writeNoException();
                    break;
                case TRANSACTION_addViewToWindowManger:
                    addViewToWindowManger(data.readString(), (Rect) data.readParcelable(loader),
                            data.readStrongBinder());
                    reply.writeNoException();
                    break;
                case TRANSACTION_executeFragmentLifeCycleF: {
                    // Argument that goes both ways: it is read straight from the parcel without a
                    // null marker, matching Proxy's direct writeToParcel. After the call its new
                    // state is written after the header, so Proxy.readFromParcel can update the
                    // caller's object; both layouts follow MBusAccessArguments' own write and read
                    // order.
                    MBusAccessArguments args = MBusAccessArguments.CREATOR.createFromParcel(data);
                    executeFragmentLifeCycleF(args);
                    reply.writeNoException();
                    args.writeToParcel(reply, 0);
                    break;
                }
                case TRANSACTION_setCallerPackageName:
                    setCallerPackageName(data.readString(), data.readString());
                    reply.writeNoException();
                    break;
                case TRANSACTION_dispatchTouchEvent: {
                    boolean result = dispatchTouchEvent(data.readString(), (MotionEvent) data.readParcelable(loader));
                    reply.writeNoException();
                    // The boolean is written as an int, 1 for true, which callBoolean reads back.
                    reply.writeInt(result ? 1 : 0);
                    break;
                }
                // Only dispatchKeyEvent can reach this default, because the range check has
                // already removed all other codes.
                default: {
                    boolean result = dispatchKeyEvent(data.readString(), (KeyEvent) data.readParcelable(loader));
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    break;
                }
            }
            // Every code inside the range is reported as handled.
            return true;
        }

        /**
         * Client side used when the binder belongs to another process; each method writes its
         * arguments in the exact order the matching Stub case reads them.
         */
        private static class Proxy implements IPluginService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Every request starts with the interface token that the Stub checks with
             * enforceInterface; arguments are written after it.
             */
            private static Parcel obtain() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            /**
             * 发出调用并返回已读过异常的应答，由调用方回收
             */
            private Parcel call(int code, Parcel data) throws RemoteException {
                // The request parcel is always recycled in finally. On success the reply is
                // returned already positioned after the exception header. On failure the reply is
                // recycled here and the exception rethrown, so callers recycle only replies they
                // actually received. readException throws RuntimeException subtypes for exceptions
                // written by the other side, which is why both kinds are caught.
                Parcel reply = Parcel.obtain();
                try {
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            private void callVoid(int code, Parcel data) throws RemoteException {
                // A void method's reply holds nothing after the header, so it is recycled straight
                // away.
                call(code, data).recycle();
            }

            private boolean callBoolean(int code, Parcel data) throws RemoteException {
                Parcel reply = call(code, data);
                try {
                    // Nonzero means true, matching the 1 or 0 the Stub writes.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void setRouterIntent(Intent intent) throws RemoteException {
                Parcel data = obtain();
                // The Intent is written with its class name so that readParcelable on the Stub can
                // rebuild it; null is accepted as well.
                data.writeParcelable(intent, 0);
                callVoid(TRANSACTION_setRouterIntent, data);
            }

            @Override
            public String getContainerClassName(String pluginClassName) throws RemoteException {
                Parcel data = obtain();
                data.writeString(pluginClassName);
                Parcel reply = call(TRANSACTION_getContainerClassName, data);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public Intent resolveIntent(Intent intent) throws RemoteException {
                Parcel data = obtain();
                data.writeParcelable(intent, 0);
                Parcel reply = call(TRANSACTION_resolveIntent, data);
                try {
                    // The framework class loader is enough here, since the Stub writes back an
                    // Intent or null.
                    return reply.readParcelable(Intent.class.getClassLoader());
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void loadBundleInfo(Intent intent) throws RemoteException {
                Parcel data = obtain();
                data.writeParcelable(intent, 0);
                callVoid(TRANSACTION_loadBundleInfo, data);
            }

            @Override
            public void callOnReceiver(ResolveInfo resolveInfo, Intent intent) throws RemoteException {
                Parcel data = obtain();
                data.writeParcelable(resolveInfo, 0);
                data.writeParcelable(intent, 0);
                callVoid(TRANSACTION_callOnReceiver, data);
            }

            @Override
            public void bindMainService() throws RemoteException {
                // No arguments: the parcel holds only the interface token.
                callVoid(TRANSACTION_bindMainService, obtain());
            }

            @Override
            public IMainService getMainService() throws RemoteException {
                Parcel reply = call(TRANSACTION_getMainService, obtain());
                try {
                    // A null binder gives null, a binder from this process gives the local object,
                    // and any other binder gives an IMainService Proxy.
                    return IMainService.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void exitProcess() throws RemoteException {
                callVoid(TRANSACTION_exitProcess, obtain());
            }

            @Override
            public void addViewToWindowManger(String viewTag, Rect imageBound, IBinder windowToken)
                    throws RemoteException {
                Parcel data = obtain();
                data.writeString(viewTag);
                data.writeParcelable(imageBound, 0);
                data.writeStrongBinder(windowToken);
                callVoid(TRANSACTION_addViewToWindowManger, data);
            }

            @Override
            public void executeFragmentLifeCycleF(MBusAccessArguments args) throws RemoteException {
                Parcel data = obtain();
                // Written without a null marker, so args must not be null; this layout matches
                // CREATOR.createFromParcel on the Stub side.
                args.writeToParcel(data, 0);
                Parcel reply = call(TRANSACTION_executeFragmentLifeCycleF, data);
                try {
                    // Reads the container's updated state into the same object the caller passed,
                    // so the caller sees the changes without a return value.
                    args.readFromParcel(reply);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void setCallerPackageName(String viewTag, String packageName) throws RemoteException {
                Parcel data = obtain();
                data.writeString(viewTag);
                data.writeString(packageName);
                callVoid(TRANSACTION_setCallerPackageName, data);
            }

            @Override
            public boolean dispatchTouchEvent(String viewTag, MotionEvent event) throws RemoteException {
                Parcel data = obtain();
                data.writeString(viewTag);
                data.writeParcelable(event, 0);
                // The event is written as a parcelable after the tag, and the reply's int is read
                // as the handled flag.
                return callBoolean(TRANSACTION_dispatchTouchEvent, data);
            }

            @Override
            public boolean dispatchKeyEvent(String viewTag, KeyEvent event) throws RemoteException {
                Parcel data = obtain();
                data.writeString(viewTag);
                data.writeParcelable(event, 0);
                return callBoolean(TRANSACTION_dispatchKeyEvent, data);
            }
        }
    }
}
