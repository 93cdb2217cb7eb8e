/*
 * Defines a two-method callback and the Binder code that carries it between processes. A holder of
 * an IBinder gets a typed object from Stub.asInterface: the local Stub when the binder lives in
 * the same process, otherwise a Proxy. Proxy methods write the arguments into a Parcel and call
 * transact with a method code. On the receiving side Stub.onTransact reads them back in the same
 * order and calls the subclass's implementation, so both sides must agree on DESCRIPTOR, the codes
 * and the argument order.
 */
package com.torderel.cashbox.minisdk.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.torderel.cashbox.minisdk.model.ErrorMsg;

/**
 * Binder callback through which the payment service reports the card it read.
 */
public interface FetchCardInfoCallback extends IInterface {

    void onFetchCardInfoSuccess(String cardInfo) throws RemoteException;

    void onFetchCardInfoFail(ErrorMsg errorMsg) throws RemoteException;

    public static abstract class Stub extends Binder implements FetchCardInfoCallback {
        /**
         * Interface token written first in every call and checked by enforceInterface on receipt;
         * a mismatch makes the receiver throw instead of dispatching.
         */
        private static final String DESCRIPTOR = "com.torderel.cashbox.minisdk.callback.FetchCardInfoCallback";
        /**
         * Proxy sends these codes and onTransact switches on them, so renumbering only one side
         * would route a call to the wrong method.
         */
        static final int TRANSACTION_onFetchCardInfoSuccess = 1;
        static final int TRANSACTION_onFetchCardInfoFail = 2;

        private static class Proxy implements FetchCardInfoCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            public void onFetchCardInfoSuccess(String cardInfo) throws RemoteException {
                // Both parcels come from the system pool and go back in the finally block, even
                // when transact throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(cardInfo);
                    // Flags 0 makes the call synchronous: transact blocks until the receiver's
                    // onTransact has returned and filled reply.
                    this.mRemote.transact(Stub.TRANSACTION_onFetchCardInfoSuccess, data, reply, 0);
                    // Rethrows here any exception the receiver wrote into reply; a normal return
                    // just consumes the marker from writeNoException.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onFetchCardInfoFail(ErrorMsg errorMsg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // A null ErrorMsg is sent as a lone int 0; otherwise a 1 precedes the object's
                    // own fields, and onTransact reads that flag to decide whether to rebuild it.
                    if (errorMsg != null) {
                        data.writeInt(1);
                        errorMsg.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(Stub.TRANSACTION_onFetchCardInfoFail, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static FetchCardInfoCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            // A same-process binder yields the Stub itself, so calls become direct method calls
            // with no parcelling; any other binder is wrapped in a Proxy.
            return (localInterface == null || !(localInterface instanceof FetchCardInfoCallback)) ? new Proxy(binder) : (FetchCardInfoCallback) localInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onFetchCardInfoSuccess:
                    data.enforceInterface(DESCRIPTOR);
                    onFetchCardInfoSuccess(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onFetchCardInfoFail:
                    data.enforceInterface(DESCRIPTOR);
                    // Flag 0 yields null, so implementations of onFetchCardInfoFail must accept a
                    // null ErrorMsg.
                    onFetchCardInfoFail(data.readInt() != 0 ? ErrorMsg.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                // Answers the framework's descriptor query by writing DESCRIPTOR into reply, with
                // no token check.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Unknown codes fall through to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
