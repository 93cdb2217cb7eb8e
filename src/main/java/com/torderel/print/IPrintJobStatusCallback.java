/*
 * Delivers a PrintJobStatusResponse between processes through Binder. Stub.asInterface returns the
 * local Stub for an in-process binder and a Proxy otherwise. The Proxy writes the descriptor, a
 * presence flag and, if the flag is 1, the response's fields, then transacts with code 1.
 * Stub.onTransact reverses this, rebuilding the response through its CREATOR and passing it, or
 * null, to the subclass.
 */
package com.torderel.print;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.torderel.print.model.PrintJobStatusResponse;

/**
 * Binder callback through which the print service reports the status of a local print job.
 */
public interface IPrintJobStatusCallback extends IInterface {

    void onPrintJobStatusChanged(PrintJobStatusResponse response) throws RemoteException;

    public static abstract class Stub extends Binder implements IPrintJobStatusCallback {
        /**
         * Token checked by enforceInterface before any argument is read.
         */
        private static final String DESCRIPTOR = "com.torderel.print.IPrintJobStatusCallback";
        static final int TRANSACTION_onPrintJobStatusChanged = 1;

        private static class Proxy implements IPrintJobStatusCallback {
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

            public void onPrintJobStatusChanged(PrintJobStatusResponse response) throws RemoteException {
                // Parcels come from the system pool and are returned in finally even if transact
                // throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Example: a null response sends only int 0 and the receiver gets null;
                    // otherwise 1 is followed by the task id string and the status int.
                    if (response != null) {
                        data.writeInt(1);
                        response.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Synchronous: the call returns only after the receiver has handled the
                    // response.
                    this.mRemote.transact(Stub.TRANSACTION_onPrintJobStatusChanged, data, reply, 0);
                    // Rethrows on this side an exception the receiver wrote into reply.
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

        public static IPrintJobStatusCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            // Wraps the binder in a Proxy unless it is a local object of this interface.
            return (localInterface == null || !(localInterface instanceof IPrintJobStatusCallback)) ? new Proxy(binder) : (IPrintJobStatusCallback) localInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onPrintJobStatusChanged:
                    data.enforceInterface(DESCRIPTOR);
                    // The response fields must be read in the order writeToParcel wrote them,
                    // which the CREATOR's constructor does.
                    onPrintJobStatusChanged(data.readInt() != 0 ? PrintJobStatusResponse.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Unrecognised codes go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
