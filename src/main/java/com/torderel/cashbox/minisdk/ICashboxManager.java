/*
 * Defines the binder contract between a client app and the payment service, and marshals it by
 * hand. A client wraps the service's IBinder with Stub.asInterface and gets a Proxy. Each Proxy
 * method packs its arguments into a Parcel in a fixed order, calls transact with a numeric code
 * and blocks for the reply. The service subclasses Stub, whose onTransact reads the same fields in
 * the same order and calls the matching abstract method. Callbacks travel as binders, so the
 * service can later call back into the client through their own Proxy classes. The six
 * int-returning methods write their result after the exception header; the four void ones write
 * only the header.
 */
package com.torderel.cashbox.minisdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.torderel.cashbox.minisdk.callback.AuthCallback;
import com.torderel.cashbox.minisdk.callback.FetchCardInfoCallback;
import com.torderel.cashbox.minisdk.callback.TradeCallback;
import com.torderel.cashbox.minisdk.model.Config;
import com.torderel.cashbox.minisdk.model.ParcelableMap;

/**
 * Binder interface to the payment service; Stub runs in the service process, Proxy marshals calls
 * from clients. The int results are 0 (accepted), -1 (config error) or -2 (illegal params).
 */
public interface ICashboxManager extends IInterface {

    /**
     * Every int-returning call sends the caller's package name as its first field; the card and
     * device calls send none.
     */
    int initAppInfo(String packageName, Config config) throws RemoteException;

    /**
     * Same fields as initAppInfo, with a callback binder written after the config.
     */
    int initAppInfoWithAuth(String packageName, Config config, AuthCallback callback) throws RemoteException;

    int authCashbox(String packageName, AuthCallback callback) throws RemoteException;

    /**
     * payType and signType cross the process boundary as plain ints, so the service sees only the
     * codes, not the enum constants.
     */
    int startTrading(String packageName, int payType, String amount, String outTradeNo, String subject, int signType,
                     String remark, ParcelableMap tradeMap, TradeCallback callback) throws RemoteException;

    /**
     * The Parcel layout follows this declaration's order, which differs from the ICashbox method's
     * order.
     */
    int cancelTrading(String packageName, String operatorId, String outTradeNo, String cbTradeNo, String terminalId,
                      String batchNo, int signType, ParcelableMap tradeMap, TradeCallback callback) throws RemoteException;

    /**
     * The only int-returning call without a callback, so its outcome reaches the client only as
     * the returned code.
     */
    int showTradeDetail(String packageName, String transactionId, String outTradeNo, String cbTradeNo, int signType,
                        String remark, ParcelableMap tradeMap) throws RemoteException;

    /**
     * Card and device calls return nothing; apart from a thrown RemoteException, a card read's
     * outcome can reach the client only through the callback.
     */
    void fetchCardInfo(FetchCardInfoCallback callback) throws RemoteException;

    void fetchM1CardInfo(int blockAddr, String blockKey, int valueAddr, String keyVale, FetchCardInfoCallback callback)
            throws RemoteException;

    void rebootPos() throws RemoteException;

    void shutdown() throws RemoteException;

    /**
     * The transaction codes and the order of fields in each call must match on both sides.
     */
    public static abstract class Stub extends Binder implements ICashboxManager {
        /**
         * Written as the interface token at the start of each request and checked by
         * enforceInterface on receipt, which throws SecurityException on a mismatch. It is also
         * the key attachInterface registers for local lookups, so changing it on one side alone
         * makes every call fail.
         */
        private static final String DESCRIPTOR = "com.torderel.cashbox.minisdk.ICashboxManager";
        /**
         * Codes start at 1, the value of FIRST_CALL_TRANSACTION, and must stay in step between
         * Proxy and onTransact. Renumbering one side makes the service run a different method on
         * the same bytes.
         */
        static final int TRANSACTION_initAppInfo = 1;
        static final int TRANSACTION_initAppInfoWithAuth = 2;
        static final int TRANSACTION_authCashbox = 3;
        static final int TRANSACTION_startTrading = 4;
        static final int TRANSACTION_cancelTrading = 5;
        static final int TRANSACTION_showTradeDetail = 6;
        static final int TRANSACTION_fetchCardInfo = 7;
        static final int TRANSACTION_fetchM1CardInfo = 8;
        static final int TRANSACTION_rebootPos = 9;
        static final int TRANSACTION_shutdown = 10;

        private static class Proxy implements ICashboxManager {
            /**
             * Binder of the service's Stub; every call is sent through it.
             */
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

            /**
             * Every Proxy method follows the same steps. It obtains data and reply Parcels, writes
             * the token and then the arguments, and transacts with flags 0, so the call blocks
             * until the service returns. Then readException rethrows any exception the service
             * wrote, and only after that is the result int read. The finally block recycles both
             * Parcels even when transact or readException throws.
             */
            public int initAppInfo(String packageName, Config config) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(packageName);
                    // A nullable Parcelable is preceded by a presence flag: 1 followed by its
                    // fields, or just 0. The Stub reads the flag first, so leaving it out would
                    // shift every later read.
                    if (config != null) {
                        data.writeInt(1);
                        config.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(Stub.TRANSACTION_initAppInfo, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int initAppInfoWithAuth(String packageName, Config config, AuthCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(packageName);
                    if (config != null) {
                        data.writeInt(1);
                        config.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // A null callback is written as a null binder; on the service side
                    // asInterface(null) returns null, so the implementation receives null rather
                    // than a Proxy.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_initAppInfoWithAuth, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int authCashbox(String packageName, AuthCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_authCashbox, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Example with tradeMap null: the data Parcel holds the token, packageName, payType,
             * amount, outTradeNo, subject, signType, remark, 0 and the callback binder. The Stub
             * reads them in exactly that order and, seeing the 0, leaves tradeMap null before it
             * reads the binder.
             */
            public int startTrading(String packageName, int payType, String amount, String outTradeNo, String subject, int signType,
                                    String remark, ParcelableMap tradeMap, TradeCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeInt(payType);
                    data.writeString(amount);
                    data.writeString(outTradeNo);
                    data.writeString(subject);
                    data.writeInt(signType);
                    data.writeString(remark);
                    if (tradeMap != null) {
                        data.writeInt(1);
                        tradeMap.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_startTrading, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * outTradeNo and cbTradeNo are separate strings, and either may be null. Their
             * position must match the reads in the TRANSACTION_cancelTrading case.
             */
            public int cancelTrading(String packageName, String operatorId, String outTradeNo, String cbTradeNo, String terminalId,
                                     String batchNo, int signType, ParcelableMap tradeMap, TradeCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeString(operatorId);
                    data.writeString(outTradeNo);
                    data.writeString(cbTradeNo);
                    data.writeString(terminalId);
                    data.writeString(batchNo);
                    data.writeInt(signType);
                    if (tradeMap != null) {
                        data.writeInt(1);
                        tradeMap.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_cancelTrading, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * No callback binder follows the map, and the Stub case reads none.
             */
            public int showTradeDetail(String packageName, String transactionId, String outTradeNo, String cbTradeNo, int signType,
                                       String remark, ParcelableMap tradeMap) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeString(transactionId);
                    data.writeString(outTradeNo);
                    data.writeString(cbTradeNo);
                    data.writeInt(signType);
                    data.writeString(remark);
                    if (tradeMap != null) {
                        data.writeInt(1);
                        tradeMap.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(Stub.TRANSACTION_showTradeDetail, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Only the token and the callback binder are written; unlike the trade calls, no
             * package name is sent.
             */
            public void fetchCardInfo(FetchCardInfoCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_fetchCardInfo, data, reply, 0);
                    // No result follows the exception header, so nothing else is read from reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void fetchM1CardInfo(int blockAddr, String blockKey, int valueAddr, String keyVale, FetchCardInfoCallback callback)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Ints and strings alternate here, and the Stub reads blockAddr, blockKey,
                    // valueAddr and keyVale in this same order before the binder.
                    data.writeInt(blockAddr);
                    data.writeString(blockKey);
                    data.writeInt(valueAddr);
                    data.writeString(keyVale);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_fetchM1CardInfo, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Carries nothing but the token; the reply holds only the exception header.
             */
            public void rebootPos() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_rebootPos, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void shutdown() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_shutdown, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Registers this object under DESCRIPTOR, so queryLocalInterface finds it when caller and
         * service share a process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object when the binder lives in this process, else a Proxy; null gives null.
         */
        public static ICashboxManager asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // For a binder in this process this returns the registered Stub, and calls then skip
            // Parcels entirely. For a remote binder queryLocalInterface yields null and a Proxy is
            // built instead.
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            // The instanceof test also falls back to a Proxy if some other object is registered
            // under the same descriptor.
            return (localInterface == null || !(localInterface instanceof ICashboxManager)) ? new Proxy(binder) : (ICashboxManager) localInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case checks the token, reads fields in the Proxy's write order, calls the abstract
         * method, then writes the exception header and, for int calls, the result. Returning true
         * marks the code as handled.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Declared before the switch so the cases can share them; each call starts with both
            // null, which is what an absent object decodes to.
            Config config = null;
            ParcelableMap tradeMap = null;
            int result;
            switch (code) {
                case TRANSACTION_initAppInfo:
                    data.enforceInterface(DESCRIPTOR);
                    String initPackageName = data.readString();
                    // A 0 flag means the client passed null, and config stays null.
                    if (data.readInt() != 0) {
                        config = Config.CREATOR.createFromParcel(data);
                    }
                    result = initAppInfo(initPackageName, config);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                case TRANSACTION_initAppInfoWithAuth:
                    data.enforceInterface(DESCRIPTOR);
                    String authPackageName = data.readString();
                    if (data.readInt() != 0) {
                        config = Config.CREATOR.createFromParcel(data);
                    }
                    result = initAppInfoWithAuth(authPackageName, config,
                            com.torderel.cashbox.minisdk.callback.AuthCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                case TRANSACTION_authCashbox:
                    data.enforceInterface(DESCRIPTOR);
                    result = authCashbox(data.readString(),
                            com.torderel.cashbox.minisdk.callback.AuthCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                // Braces give each case its own scope, so names like packageName can be declared
                // again in later cases.
                case TRANSACTION_startTrading: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    int payType = data.readInt();
                    String amount = data.readString();
                    String outTradeNo = data.readString();
                    String subject = data.readString();
                    int signType = data.readInt();
                    String remark = data.readString();
                    if (data.readInt() != 0) {
                        tradeMap = ParcelableMap.CREATOR.createFromParcel(data);
                    }
                    // The callback binder is read last, after the optional map, matching the
                    // Proxy's write order.
                    result = startTrading(packageName, payType, amount, outTradeNo, subject, signType, remark, tradeMap,
                            com.torderel.cashbox.minisdk.callback.TradeCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_cancelTrading: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    String operatorId = data.readString();
                    String outTradeNo = data.readString();
                    String cbTradeNo = data.readString();
                    String terminalId = data.readString();
                    String batchNo = data.readString();
                    int signType = data.readInt();
                    if (data.readInt() != 0) {
                        tradeMap = ParcelableMap.CREATOR.createFromParcel(data);
                    }
                    result = cancelTrading(packageName, operatorId, outTradeNo, cbTradeNo, terminalId, batchNo, signType, tradeMap,
                            com.torderel.cashbox.minisdk.callback.TradeCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_showTradeDetail: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    String transactionId = data.readString();
                    String outTradeNo = data.readString();
                    String cbTradeNo = data.readString();
                    int signType = data.readInt();
                    String remark = data.readString();
                    if (data.readInt() != 0) {
                        tradeMap = ParcelableMap.CREATOR.createFromParcel(data);
                    }
                    // Reads no binder, matching the Proxy, which writes none for this call.
                    result = showTradeDetail(packageName, transactionId, outTradeNo, cbTradeNo, signType, remark, tradeMap);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_fetchCardInfo:
                    data.enforceInterface(DESCRIPTOR);
                    // The callback is read straight from the token-checked Parcel, since no other
                    // fields come first.
                    fetchCardInfo(com.torderel.cashbox.minisdk.callback.FetchCardInfoCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_fetchM1CardInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    int blockAddr = data.readInt();
                    String blockKey = data.readString();
                    int valueAddr = data.readInt();
                    String keyVale = data.readString();
                    fetchM1CardInfo(blockAddr, blockKey, valueAddr, keyVale,
                            com.torderel.cashbox.minisdk.callback.FetchCardInfoCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_rebootPos:
                    data.enforceInterface(DESCRIPTOR);
                    rebootPos();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_shutdown:
                    data.enforceInterface(DESCRIPTOR);
                    shutdown();
                    reply.writeNoException();
                    return true;
                // Answers the framework's descriptor query by writing only the descriptor string,
                // with no exception header.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                // Unknown codes go to Binder.onTransact, which handles the framework's own codes
                // and returns false for the rest.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
