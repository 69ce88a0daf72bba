/*
 * Binder contract through which a plugin container process reports service and process teardown
 * and forwards touch and key events to the main process. asInterface returns the local Stub when
 * the binder lives in this process, and otherwise wraps it in Proxy. Proxy writes the interface
 * token and the arguments, sends the transaction and reads back a boolean. Stub.onTransact reads
 * the arguments in the same order and calls the abstract methods.
 */
package com.huawei.hae.mcloud.rt.pluginloader.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * 主进程提供给插件进程的 Binder 接口（按 AIDL 生成代码的形式手写），由 {@link MainService} 提供
 */
public interface IMainService extends IInterface {

    void recycleServiceContainer(String packageName, String className, boolean fromPluginProcess)
            throws RemoteException;

    void recycleProcessContainer(String packageName) throws RemoteException;

    boolean dispatchTouchEvent(String viewTag, MotionEvent event) throws RemoteException;

    boolean dispatchKeyEvent(String viewTag, KeyEvent event) throws RemoteException;

    abstract class Stub extends Binder implements IMainService {
        private static final String DESCRIPTOR = "com.huawei.hae.mcloud.rt.pluginloader.services.IMainService";
        /**
         * The codes form a consecutive range that Stub and Proxy must agree on. The range check in
         * onTransact depends on recycleServiceContainer being the lowest code and dispatchKeyEvent
         * the highest.
         */
        static final int TRANSACTION_recycleServiceContainer = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_recycleProcessContainer = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_dispatchTouchEvent = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_dispatchKeyEvent = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMainService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A binder from this process returns the Stub itself, so calls skip parceling; a
            // binder from another process gets a new Proxy on every call.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IMainService) {
                return (IMainService) local;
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
            // Codes outside this interface go to Binder's default handling.
            if (code < TRANSACTION_recycleServiceContainer || code > TRANSACTION_dispatchKeyEvent) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException when the parcel's interface token does not match
            // DESCRIPTOR.
            data.enforceInterface(DESCRIPTOR);
            ClassLoader loader = getClass().getClassLoader();
            boolean result = false;
            switch (code) {
                case TRANSACTION_recycleServiceContainer:
                    // The read order must match Proxy's write order; the boolean travels as an int
                    // where nonzero means true.
                    recycleServiceContainer(data.readString(), data.readString(), data.readInt() != 0);
                    break;
                case TRANSACTION_recycleProcessContainer:
                    recycleProcessContainer(data.readString());
                    break;
                case TRANSACTION_dispatchTouchEvent:
                    result = dispatchTouchEvent(data.readString(), (MotionEvent) data.readParcelable(loader));
                    break;
                // Only dispatchKeyEvent can reach this default, because the range check has
                // already removed all other codes.
                default:
                    result = dispatchKeyEvent(data.readString(), (KeyEvent) data.readParcelable(loader));
                    break;
            }
            // Every reply, including those of the two void methods, holds the no-exception header
            // followed by an int. Proxy.call always reads that int, and the void methods send 0.
            reply.writeNoException();
            reply.writeInt(result ? 1 : 0);
            return true;
        }

        /**
         * Client side used when the binder belongs to another process; each method writes its
         * arguments in the order the Stub reads them.
         */
        private static class Proxy implements IMainService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            private static Parcel obtain() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            /**
             * Both parcels are recycled in finally, even when transact fails or readException
             * rethrows an exception written by the other side.
             */
            private boolean call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void recycleServiceContainer(String packageName, String className, boolean fromPluginProcess)
                    throws RemoteException {
                Parcel data = obtain();
                data.writeString(packageName);
                data.writeString(className);
                data.writeInt(fromPluginProcess ? 1 : 0);
                call(TRANSACTION_recycleServiceContainer, data);
            }

            @Override
            public void recycleProcessContainer(String packageName) throws RemoteException {
                Parcel data = obtain();
                data.writeString(packageName);
                call(TRANSACTION_recycleProcessContainer, data);
            }

            @Override
            public boolean dispatchTouchEvent(String viewTag, MotionEvent event) throws RemoteException {
                Parcel data = obtain();
                data.writeString(viewTag);
                // writeParcelable writes the class name before the content, which readParcelable
                // on the Stub side needs in order to rebuild the event.
                data.writeParcelable(event, 0);
                return call(TRANSACTION_dispatchTouchEvent, data);
            }

            @Override
            public boolean dispatchKeyEvent(String viewTag, KeyEvent event) throws RemoteException {
                Parcel data = obtain();
                data.writeString(viewTag);
                data.writeParcelable(event, 0);
                return call(TRANSACTION_dispatchKeyEvent, data);
            }
        }
    }
}
