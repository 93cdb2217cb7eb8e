/*
 * Defines the callback through which the payment service reports a sign-in result. It uses the
 * same hand-written binder pattern as the manager interface, but runs in the opposite direction: a
 * Stub subclass in the client is sent as a binder inside a request, and the service receives a
 * Proxy for it. A success carries no data, while a failure carries an optional ErrorMsg behind a
 * presence flag. Both calls use flags 0, so the service blocks until the client's handler returns.
 */
package com.torderel.cashbox.minisdk.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.torderel.cashbox.minisdk.model.ErrorMsg;

/**
 * Binder callback through which the payment service reports the result of a sign-in.
 */
public interface AuthCallback extends IInterface {

    void onAuthSuccess() throws RemoteException;

    void onAuthFail(ErrorMsg errorMsg) throws RemoteException;

    public static abstract class Stub extends Binder implements AuthCallback {
        private static final String DESCRIPTOR = "com.torderel.cashbox.minisdk.callback.AuthCallback";
        /**
         * These codes must match between Proxy and onTransact. They only need to be unique within
         * this interface, so they overlap with the manager's codes.
         */
        static final int TRANSACTION_onAuthSuccess = 1;
        static final int TRANSACTION_onAuthFail = 2;

        private static class Proxy implements AuthCallback {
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

            public void onAuthSuccess() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_onAuthSuccess, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onAuthFail(ErrorMsg errorMsg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // A null errorMsg writes only 0; onTransact then passes null to onAuthFail, so
                    // implementations must handle a missing message.
                    if (errorMsg != null) {
                        data.writeInt(1);
                        errorMsg.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(Stub.TRANSACTION_onAuthFail, data, reply, 0);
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

        /**
         * Used on the service side to wrap the binder read from a request; a Stub in the same
         * process is returned as is.
         */
        public static AuthCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            return (localInterface == null || !(localInterface instanceof AuthCallback)) ? new Proxy(binder) : (AuthCallback) localInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case checks the token first and then calls the client's handler on the receiving
         * side.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onAuthSuccess:
                    data.enforceInterface(DESCRIPTOR);
                    onAuthSuccess();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onAuthFail:
                    data.enforceInterface(DESCRIPTOR);
                    // The presence flag is read before deciding whether to decode an ErrorMsg,
                    // mirroring the Proxy's write.
                    onAuthFail(data.readInt() != 0 ? ErrorMsg.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                // Unknown codes fall through to Binder.onTransact.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
