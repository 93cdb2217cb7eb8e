/*
 * Carries three trade outcomes between processes through Binder. Stub.asInterface turns an IBinder
 * into a usable TradeCallback: the local Stub for an in-process binder, a Proxy otherwise. The
 * Proxy writes each call's arguments into a Parcel tagged with DESCRIPTOR and a method code. The
 * receiving Stub.onTransact reads them back in the same order and invokes the subclass. Each
 * Parcelable argument is preceded by a 1 or 0 int that says whether an object follows, so null
 * arguments survive the trip.
 */
package com.torderel.cashbox.minisdk.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.torderel.cashbox.minisdk.model.ErrorMsg;
import com.torderel.cashbox.minisdk.model.ParcelableBitmap;
import com.torderel.cashbox.minisdk.model.ParcelableMap;

/**
 * Binder callback through which the payment service reports the end of a trade.
 */
public interface TradeCallback extends IInterface {

    void onTradeSuccess(ParcelableMap tradeMap) throws RemoteException;

    void onTradeSuccessWithSign(ParcelableMap tradeMap, ParcelableBitmap signBitmap) throws RemoteException;

    void onTradeFail(ErrorMsg errorMsg) throws RemoteException;

    public static abstract class Stub extends Binder implements TradeCallback {
        /**
         * Must be the same on both sides; enforceInterface rejects a call whose token differs.
         */
        private static final String DESCRIPTOR = "com.torderel.cashbox.minisdk.callback.TradeCallback";
        /**
         * Codes 1 to 3 select the method in onTransact, so sender and receiver need the same
         * numbering.
         */
        static final int TRANSACTION_onTradeSuccess = 1;
        static final int TRANSACTION_onTradeSuccessWithSign = 2;
        static final int TRANSACTION_onTradeFail = 3;

        private static class Proxy implements TradeCallback {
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

            public void onTradeSuccess(ParcelableMap tradeMap) throws RemoteException {
                // Pooled parcels, released in finally so an exception from transact does not leak
                // them.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Example: a null tradeMap sends only the int 0 and the receiver passes null
                    // to onTradeSuccess; a non-null map sends 1 followed by the map's fields.
                    if (tradeMap != null) {
                        data.writeInt(1);
                        tradeMap.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Blocks until the receiver has run its handler and written the reply, since
                    // flags are 0.
                    this.mRemote.transact(Stub.TRANSACTION_onTradeSuccess, data, reply, 0);
                    // Rethrows an exception the receiver reported; otherwise consumes the
                    // no-exception marker.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onTradeSuccessWithSign(ParcelableMap tradeMap, ParcelableBitmap signBitmap) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Two independently flagged arguments: the map's flag and fields come first,
                    // then the bitmap's. For example, a map without a bitmap sends 1, the map
                    // fields, then 0.
                    if (tradeMap != null) {
                        data.writeInt(1);
                        tradeMap.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (signBitmap != null) {
                        data.writeInt(1);
                        signBitmap.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(Stub.TRANSACTION_onTradeSuccessWithSign, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onTradeFail(ErrorMsg errorMsg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Same presence flag as the other methods, so a null ErrorMsg arrives as null.
                    if (errorMsg != null) {
                        data.writeInt(1);
                        errorMsg.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(Stub.TRANSACTION_onTradeFail, data, reply, 0);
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

        public static TradeCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            // A local object of another type under this descriptor is not cast; it gets wrapped in
            // a Proxy instead.
            return (localInterface == null || !(localInterface instanceof TradeCallback)) ? new Proxy(binder) : (TradeCallback) localInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Declared once outside the switch and used by both success cases; it stays null
            // unless a flag of 1 is read.
            ParcelableMap tradeMap = null;
            switch (code) {
                case TRANSACTION_onTradeSuccess:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        tradeMap = ParcelableMap.CREATOR.createFromParcel(data);
                    }
                    onTradeSuccess(tradeMap);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onTradeSuccessWithSign:
                    data.enforceInterface(DESCRIPTOR);
                    // The map's flag and fields are consumed here, before the bitmap's flag, to
                    // match the Proxy's write order.
                    if (data.readInt() != 0) {
                        tradeMap = ParcelableMap.CREATOR.createFromParcel(data);
                    }
                    // The bitmap flag is read only after the whole map, so the parcel position
                    // lines up; a 0 delivers a null signBitmap.
                    onTradeSuccessWithSign(tradeMap, data.readInt() != 0 ? ParcelableBitmap.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onTradeFail:
                    data.enforceInterface(DESCRIPTOR);
                    // A flag of 0 hands null to onTradeFail.
                    onTradeFail(data.readInt() != 0 ? ErrorMsg.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                // Replies with the descriptor for the framework's interface query.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Codes outside 1 to 3 go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
