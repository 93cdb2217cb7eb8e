/*
 * Binds to the payment app's service and keeps one process-wide CashboxManager built from the
 * returned binder. getCashboxManager without a callback starts a bind and returns null until
 * onServiceConnected has run. With a callback, it is called at once if a manager exists; otherwise
 * it is stored and called on connection, or told of failure if bindService returns false. destory
 * unbinds and clears the singleton, so the next getInstance builds a fresh instance.
 */
package com.torderel.cashbox.minisdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Off a terminal the payment service lives in the payment app: it is reached with bindService,
 * so the manager is known only once the service is connected.
 */
class MobileCashboxService implements ICashboxService {

    /**
     * Action and package of the payment app's service.
     */
    static final String SERVICE_ACTION = "com.torderel.cashbox.action.CASHBOX_SERVICE";
    static final String SERVICE_PACKAGE = "com.torderel.cashbox";

    private static MobileCashboxService sInstance;

    private Context mContext;
    private CashboxManager mCashboxManager;
    private CashboxProxy.GetCashboxManagerCallback mCallback;
    private boolean mBound;

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mCashboxManager = new CashboxManager(mContext, ICashboxManager.Stub.asInterface(service));
            // The pending callback is cleared before it is called, so it fires once. Only the most
            // recently stored callback is kept, since a later request overwrites mCallback.
            CashboxProxy.GetCashboxManagerCallback callback = mCallback;
            mCallback = null;
            if (callback != null) {
                callback.getCashboxManagerSuccess(mCashboxManager);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the manager is cleared; mBound stays true, so bind() makes no new bindService
            // call after a disconnect.
            mCashboxManager = null;
        }
    };

    private MobileCashboxService(Context context) {
        mContext = context.getApplicationContext();
    }

    static synchronized MobileCashboxService getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MobileCashboxService(context);
        }
        return sInstance;
    }

    @Override
    public ICashbox getCashboxManager() {
        if (mCashboxManager == null) {
            bind();
        }
        return mCashboxManager;
    }

    @Override
    public void getCashboxManager(CashboxProxy.GetCashboxManagerCallback callback) {
        if (mCashboxManager != null) {
            callback.getCashboxManagerSuccess(mCashboxManager);
            return;
        }
        mCallback = callback;
        bind();
    }

    private void bind() {
        // Skips a second bindService while a binding already exists or is pending.
        if (mBound) {
            return;
        }
        Intent intent = new Intent(SERVICE_ACTION).setPackage(SERVICE_PACKAGE);
        mBound = mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        if (!mBound && mCallback != null) {
            CashboxProxy.GetCashboxManagerCallback callback = mCallback;
            mCallback = null;
            callback.getCashoboxManagerFail();
        }
    }

    @Override
    public void destory() {
        if (mBound) {
            mContext.unbindService(mConnection);
            mBound = false;
        }
        mCashboxManager = null;
        synchronized (MobileCashboxService.class) {
            sInstance = null;
        }
    }
}
