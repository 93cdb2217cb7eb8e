package com.torderel.cashbox.minisdk;

import android.content.Context;
import android.os.IBinder;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * On a terminal the payment service is a system service: its binder is looked up synchronously
 * through the hidden android.os.ServiceManager, by reflection.
 */
class IntegratedCashboxService implements ICashboxService {

    private static final String TAG = "IntegratedCashbox";

    /**
     * Name under which the terminal registers the payment service.
     */
    static final String SERVICE_NAME = "torderel_cashbox";

    private Context mContext;

    IntegratedCashboxService(Context context) {
        // The application context keeps this object from holding an Activity.
        mContext = context.getApplicationContext();
    }

    @Override
    public ICashbox getCashboxManager() {
        // Looked up again on every call; each call builds a new CashboxManager.
        IBinder binder = getService(SERVICE_NAME);
        if (binder == null) {
            Log.e(TAG, "no service " + SERVICE_NAME);
            return null;
        }
        return new CashboxManager(mContext, ICashboxManager.Stub.asInterface(binder));
    }

    @Override
    public void getCashboxManager(CashboxProxy.GetCashboxManagerCallback callback) {
        // Runs synchronously, so the callback fires on the caller's thread before this method
        // returns.
        ICashbox cashboxManager = getCashboxManager();
        if (cashboxManager != null) {
            // The cast holds because getCashboxManager() returns only a CashboxManager or null.
            callback.getCashboxManagerSuccess((CashboxManager) cashboxManager);
        } else {
            callback.getCashoboxManagerFail();
        }
    }

    @Override
    public void destory() {
        // Nothing is bound: the binder belongs to the system service.
    }

    /**
     * ServiceManager is not public API. A missing class, missing method or failed invoke is logged
     * and gives null, the same as an unregistered name.
     */
    private static IBinder getService(String name) {
        try {
            Class serviceManager = Class.forName("android.os.ServiceManager");
            Method get = serviceManager.getMethod("getService", String.class);
            return (IBinder) get.invoke(null, name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
