/*
 * Passes a single int status between processes through Binder. Stub.asInterface returns the local
 * Stub when the binder is in-process and a Proxy otherwise. The Proxy writes the descriptor and
 * the int and transacts with code 1. Stub.onTransact checks the descriptor, reads the int and
 * calls onPrintStatusChanged on the subclass.
 */
package com.torderel.print;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback through which the print service reports the printer's status to registered clients.
 */
public interface IPrintStatusCallback extends IInterface {

    void onPrintStatusChanged(int status) throws RemoteException;

    public static abstract class Stub extends Binder implements IPrintStatusCallback {
        /**
         * Interface token that both ends must share; enforceInterface rejects any other.
         */
        private static final String DESCRIPTOR = "com.torderel.print.IPrintStatusCallback";
        /**
         * The only method code; onTransact dispatches on it.
         */
        static final int TRANSACTION_onPrintStatusChanged = 1;

        private static class Proxy implements IPrintStatusCallback {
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

            public void onPrintStatusChanged(int status) throws RemoteException {
                // Pooled parcels, recycled in finally so a failed transact does not leak them.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The int goes as is, with no presence flag, so every call carries a value.
                    data.writeInt(status);
                    // Flags 0 blocks until the receiver has handled the status.
                    this.mRemote.transact(Stub.TRANSACTION_onPrintStatusChanged, data, reply, 0);
                    // Rethrows any exception the receiver reported.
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

        public static IPrintStatusCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            // Same-process callers get the Stub itself and skip parcelling.
            return (localInterface == null || !(localInterface instanceof IPrintStatusCallback)) ? new Proxy(binder) : (IPrintStatusCallback) localInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onPrintStatusChanged:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the single int written by the Proxy, after the token check.
                    onPrintStatusChanged(data.readInt());
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Any other code goes to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
