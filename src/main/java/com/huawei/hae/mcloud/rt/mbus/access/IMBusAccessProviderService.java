/*
 * Binder interface with two calls that each pass an MBusAccessArguments parcel. Stub decodes
 * incoming transactions on the service side and calls the implementation, while Proxy encodes the
 * calls on the client side. For executeService, the service writes its int result and then the
 * whole argument object into the reply, and the proxy reads them back in that order, so changes
 * the service makes to the arguments reach the caller. hasAsyncMethod returns only a flag.
 */
package com.huawei.hae.mcloud.rt.mbus.access;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 子包服务的 Binder 接口（按 AIDL 生成代码的形式手写）。executeService 的参数是 inout：调用结果写回
 * serviceArgs.result。
 */
public interface IMBusAccessProviderService extends IInterface {

    int executeService(MBusAccessArguments serviceArgs) throws RemoteException;

    boolean hasAsyncMethod(MBusAccessArguments serviceArgs) throws RemoteException;

    abstract class Stub extends Binder implements IMBusAccessProviderService {
        /**
         * Proxy writes this string as the interface token and Stub checks it with
         * enforceInterface, so both sides must use the same value.
         */
        private static final String DESCRIPTOR = "com.huawei.hae.mcloud.rt.mbus.access.IMBusAccessProviderService";
        /**
         * Stub and Proxy must use the same transaction codes, because the codes are part of the
         * wire format.
         */
        static final int TRANSACTION_executeService = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_hasAsyncMethod = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Registers this Stub under the descriptor so that queryLocalInterface in asInterface
            // finds it when caller and service share a process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * 同进程时返回 Stub 本身，否则返回跨进程代理
         */
        public static IMBusAccessProviderService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Same-process calls then reach the Java object directly without parceling, so the
            // caller's argument object is changed in place.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IMBusAccessProviderService) {
                return (IMBusAccessProviderService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's query for the interface descriptor.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_executeService: {
                    // A call whose interface token differs is rejected with a SecurityException.
                    data.enforceInterface(DESCRIPTOR);
                    MBusAccessArguments args = MBusAccessArguments.CREATOR.createFromParcel(data);
                    int result = executeService(args);
                    reply.writeNoException();
                    reply.writeInt(result);
                    // The arguments are written after the result so they match the proxy, which
                    // reads the result and then the arguments. This is what makes the parameter
                    // inout.
                    args.writeToParcel(reply, 0);
                    return true;
                }
                case TRANSACTION_hasAsyncMethod: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = hasAsyncMethod(MBusAccessArguments.CREATOR.createFromParcel(data));
                    reply.writeNoException();
                    // The boolean travels as the int 1 or 0.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                default:
                    // Unknown codes fall through to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IMBusAccessProviderService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public int executeService(MBusAccessArguments serviceArgs) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    serviceArgs.writeToParcel(data, 0);
                    // Flags of 0 make the call synchronous, so the thread blocks until the service
                    // replies.
                    mRemote.transact(TRANSACTION_executeService, data, reply, 0);
                    // Rethrows any exception the service side recorded in the reply, before any
                    // result is read.
                    reply.readException();
                    int result = reply.readInt();
                    // Overwrites the caller's argument object with the service's copy, which
                    // carries back the result.
                    serviceArgs.readFromParcel(reply);
                    return result;
                } finally {
                    // The parcels are recycled in finally so they return to the pool even when
                    // transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean hasAsyncMethod(MBusAccessArguments serviceArgs) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    serviceArgs.writeToParcel(data, 0);
                    mRemote.transact(TRANSACTION_hasAsyncMethod, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
