/*
 * Defines a Binder interface for submitting print jobs and for querying or watching print status
 * across processes, together with its Stub and Proxy halves. A caller gets an IPrintManager from
 * Stub.asInterface: in the same process it receives the Stub implementation itself, and otherwise
 * a Proxy that packs each call's arguments into a Parcel and sends them with a transaction code.
 * On the service side, Stub.onTransact checks the interface token, unpacks the arguments in the
 * same order, calls the abstract method a subclass implements, and writes an exception header
 * followed by any result. The write order in each Proxy method and the read order in the matching
 * onTransact case must stay identical, and so must the transaction codes.
 */
package com.torderel.print;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.torderel.print.model.PrintJobInfo;
import com.torderel.print.model.PrintJobStatusResponse;

import java.util.List;

public interface IPrintManager extends IInterface {

    /**
     * Sends a job and waits for the service's immediate response, which may be null; the callback
     * travels as a binder the service can call back into.
     */
    PrintJobStatusResponse printLocaleJob(String packageName, PrintJobInfo printJobInfo, IPrintJobStatusCallback callback)
            throws RemoteException;

    /**
     * docIds travel as a string list after the callback binder; the call returns nothing beyond a
     * possible exception.
     */
    void printCloudJob(String packageName, PrintJobInfo printJobInfo, ICloudPrintJobStatusCallback callback,
            List<String> docIds) throws RemoteException;

    int getPrintStatus() throws RemoteException;

    void registerCallback(IPrintStatusCallback callback) throws RemoteException;

    void unregisterCallback(IPrintStatusCallback callback) throws RemoteException;

    public static abstract class Stub extends Binder implements IPrintManager {
        /**
         * Written as the interface token on every call and checked by enforceInterface, which
         * throws when a Proxy and a Stub use different descriptors.
         */
        private static final String DESCRIPTOR = "com.torderel.print.IPrintManager";
        /**
         * Each Proxy method must send the same code the matching onTransact case expects, so
         * renumbering one side alone routes calls to the wrong method.
         */
        static final int TRANSACTION_getPrintStatus = 3;
        static final int TRANSACTION_printCloudJob = 2;
        static final int TRANSACTION_printLocaleJob = 1;
        static final int TRANSACTION_registerCallback = 4;
        static final int TRANSACTION_unregisterCallback = 5;

        /**
         * Client-side implementation that holds the remote binder and turns each method call into
         * a blocking transact.
         */
        private static class Proxy implements IPrintManager {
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

            public PrintJobStatusResponse printLocaleJob(String packageName, PrintJobInfo printJobInfo, IPrintJobStatusCallback callback)
                    throws RemoteException {
                // Stays null when the reply's presence flag is 0.
                PrintJobStatusResponse printJobStatusResponse = null;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(packageName);
                    // A leading int of 1 or 0 marks whether a PrintJobInfo follows, so null can
                    // cross the boundary; onTransact reads the same flag before unpacking.
                    if (printJobInfo != null) {
                        data.writeInt(1);
                        printJobInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // A null callback is sent as a null binder, which the Stub's asInterface turns
                    // back into null.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Flags 0 makes this a two-way call that waits for onTransact to finish and
                    // fill the reply.
                    this.mRemote.transact(Stub.TRANSACTION_printLocaleJob, data, reply, 0);
                    // Rethrows on this side any exception the service recorded in the reply
                    // header, before any result is read.
                    reply.readException();
                    // After the header, the reply holds a presence int and, if it is nonzero, the
                    // parceled response.
                    if (reply.readInt() != 0) {
                        printJobStatusResponse = PrintJobStatusResponse.CREATOR.createFromParcel(reply);
                    }
                    return printJobStatusResponse;
                } finally {
                    // Parcels come from a shared pool and go back to it whether transact succeeds
                    // or throws, so neither may be used after recycle.
                    reply.recycle();
                    data.recycle();
                }
            }

            public void printCloudJob(String packageName, PrintJobInfo printJobInfo, ICloudPrintJobStatusCallback callback, List<String> docIds)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(packageName);
                    if (printJobInfo != null) {
                        data.writeInt(1);
                        printJobInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // The list goes last, matching createStringArrayList as the last read in the
                    // Stub.
                    data.writeStringList(docIds);
                    this.mRemote.transact(Stub.TRANSACTION_printCloudJob, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int getPrintStatus() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getPrintStatus, data, reply, 0);
                    reply.readException();
                    // The status int follows the exception header directly; a primitive needs no
                    // presence flag.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void registerCallback(IPrintStatusCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Passing null sends a null binder, which arrives at the service as a null
                    // callback.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_registerCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void unregisterCallback(IPrintStatusCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_unregisterCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Registers this object under DESCRIPTOR so that queryLocalInterface in the same process
         * returns it instead of a Proxy.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local object when the binder lives in this process
         * and implements IPrintManager, and a new Proxy otherwise.
         */
        public static IPrintManager asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            return (localInterface == null || !(localInterface instanceof IPrintManager)) ? new Proxy(binder) : (IPrintManager) localInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Runs on the service side for each incoming transaction, returning true for handled codes
         * and handing unknown ones to Binder.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Stays null when the caller sent presence flag 0, so the implementation receives
            // null.
            PrintJobInfo printJobInfo = null;
            PrintJobStatusResponse printJobStatusResponse;
            switch (code) {
                case TRANSACTION_printLocaleJob:
                    data.enforceInterface(DESCRIPTOR);
                    String localPackageName = data.readString();
                    if (data.readInt() != 0) {
                        // Reads follow the Proxy's write order: package name, flag, job, then
                        // callback binder.
                        printJobInfo = PrintJobInfo.CREATOR.createFromParcel(data);
                    }
                    printJobStatusResponse = printLocaleJob(localPackageName, printJobInfo,
                            com.torderel.print.IPrintJobStatusCallback.Stub.asInterface(data.readStrongBinder()));
                    // The header must come before the result because the Proxy reads it first with
                    // readException.
                    reply.writeNoException();
                    if (printJobStatusResponse != null) {
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE tells the response it is being written as
                        // a return value.
                        printJobStatusResponse.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_printCloudJob:
                    data.enforceInterface(DESCRIPTOR);
                    String cloudPackageName = data.readString();
                    if (data.readInt() != 0) {
                        printJobInfo = PrintJobInfo.CREATOR.createFromParcel(data);
                    }
                    printCloudJob(cloudPackageName, printJobInfo,
                            com.torderel.print.ICloudPrintJobStatusCallback.Stub.asInterface(data.readStrongBinder()), data.createStringArrayList());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getPrintStatus:
                    data.enforceInterface(DESCRIPTOR);
                    int printStatus = getPrintStatus();
                    reply.writeNoException();
                    reply.writeInt(printStatus);
                    return true;
                case TRANSACTION_registerCallback:
                    data.enforceInterface(DESCRIPTOR);
                    registerCallback(com.torderel.print.IPrintStatusCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unregisterCallback:
                    data.enforceInterface(DESCRIPTOR);
                    unregisterCallback(com.torderel.print.IPrintStatusCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                // Binder asks for the descriptor with this code; no interface token is checked for
                // it.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Binder's default handling returns false for codes it does not know.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
