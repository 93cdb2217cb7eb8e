/*
 * Delivers a docId and an int status between processes through Binder. Stub.asInterface gives
 * callers the local Stub when the binder is in their process and a Proxy otherwise. The Proxy
 * writes the descriptor, the string and then the int, and transacts with code 1. Stub.onTransact
 * checks the descriptor, reads the values back in that order and calls the subclass.
 */
package com.torderel.print;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback through which the print service reports the status of each document of a cloud job.
 */
public interface ICloudPrintJobStatusCallback extends IInterface {

    void onCloudPrintJobStatusChanged(String docId, int status) throws RemoteException;

    public static abstract class Stub extends Binder implements ICloudPrintJobStatusCallback {
        /**
         * Token written before the arguments and checked by enforceInterface; both ends must use
         * the same string.
         */
        private static final String DESCRIPTOR = "com.torderel.print.ICloudPrintJobStatusCallback";
        static final int TRANSACTION_onCloudPrintJobStatusChanged = 1;

        private static class Proxy implements ICloudPrintJobStatusCallback {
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

            public void onCloudPrintJobStatusChanged(String docId, int status) throws RemoteException {
                Parcel data = Parcel.obtain();
                // Parcels from the system pool, returned in finally whether or not transact
                // throws.
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // writeString also carries null, so a null docId reaches the receiver as null.
                    data.writeString(docId);
                    data.writeInt(status);
                    // Flags 0: the sender waits until the receiver's handler returns.
                    this.mRemote.transact(Stub.TRANSACTION_onCloudPrintJobStatusChanged, data, reply, 0);
                    // Surfaces any exception the receiver recorded while handling the status
                    // change.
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

        public static ICloudPrintJobStatusCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            // In-process calls bypass parcelling entirely by using the Stub directly.
            return (localInterface == null || !(localInterface instanceof ICloudPrintJobStatusCallback)) ? new Proxy(binder) : (ICloudPrintJobStatusCallback) localInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onCloudPrintJobStatusChanged:
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the string is read before the
                    // int, matching the write order.
                    onCloudPrintJobStatusChanged(data.readString(), data.readInt());
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Other codes are left to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
