/*
 * Public entry point that holds one process-wide proxy, checks arguments and forwards each
 * ICashbox call to a CashboxManager obtained from the service that CashboxServiceFactory picks.
 * The proxy is built either synchronously, asking the service for its manager at once, or
 * asynchronously, with the result reported through GetCashboxProxyCallback. A null required
 * argument raises NullPointerException before any service call. When the manager is missing,
 * methods log an error and fail their callback with a bind-failed ErrorMsg, or only log when they
 * have no callback. destory clears the shared instance, and static helpers detect an integrated
 * device and read its serial number.
 */
package com.torderel.cashbox.minisdk;

import android.content.Context;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.torderel.cashbox.minisdk.callback.GetCashboxProxyCallback;
import com.torderel.cashbox.minisdk.callback.IAuthCallback;
import com.torderel.cashbox.minisdk.callback.IFetchCardInfoCallback;
import com.torderel.cashbox.minisdk.callback.ITradeCallback;
import com.torderel.cashbox.minisdk.exception.ConfigErrorException;
import com.torderel.cashbox.minisdk.model.Config;
import com.torderel.cashbox.minisdk.model.ErrorMsg;
import com.torderel.cashbox.minisdk.model.ParcelableMap;
import com.torderel.cashbox.minisdk.model.TradingNo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CashboxProxy implements ICashbox {

    private static final String TAG = "CashboxProxy";
    /**
     * Manager that does the real work; null when the service handed none out, which every
     * forwarding method checks first.
     */
    private ICashbox mCashboxManager;
    /**
     * Kept so destory can shut the service down along with the singleton.
     */
    private ICashboxService mCashboxService;
    /**
     * Volatile so the unlocked null checks in both getInstance methods see a fully built proxy.
     */
    private static volatile CashboxProxy sInstance;

    /**
     * Result of asking a service for its manager asynchronously; the async getInstance implements
     * it, and its two methods set or clear sInstance.
     */
    interface GetCashboxManagerCallback {
        void getCashboxManagerSuccess(CashboxManager cashboxManager);

        void getCashoboxManagerFail();
    }

    /**
     * Used by the async getInstance once the manager has arrived; it asks the factory for a
     * service of its own rather than reusing the one that supplied the manager.
     */
    private CashboxProxy(Context context, CashboxManager cashboxManager) {
        super();
        this.mCashboxService = CashboxServiceFactory.getCashboxService(context);
        this.mCashboxManager = cashboxManager;
    }

    private CashboxProxy(Context context) {
        super();
        this.mCashboxService = CashboxServiceFactory.getCashboxService(context);
        // Used by the sync getInstance; the manager may come back null, and every method then logs
        // an error and fails its callback, until getInstance builds the proxy again.
        this.mCashboxManager = mCashboxService.getCashboxManager();
    }

    public static CashboxProxy getInstance(Context context) {
        if (!checkParams(context)) {
            throw new NullPointerException("params can't be null ,please check the params");
        }
        // Double-checked locking on the class; a proxy built before the service was reached is
        // built again.
        if (sInstance == null || sInstance.mCashboxManager == null) {
            synchronized (CashboxProxy.class) {
                if (sInstance == null || sInstance.mCashboxManager == null) {
                    sInstance = new CashboxProxy(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Async variant that completes through getCashboxProxyCallback instead of returning the proxy.
     */
    public static void getInstance(final Context context, final GetCashboxProxyCallback getCashboxProxyCallback) {
        if (!checkParams(context, getCashboxProxyCallback)) {
            throw new NullPointerException("params can't be null ,please check the params");
        }
        // Unlike the sync getInstance, an existing proxy is handed back even if its manager is
        // null. Until the success callback assigns sInstance, every call starts its own manager
        // request.
        if (sInstance == null) {
            synchronized (CashboxProxy.class) {
                if (sInstance == null) {
                    CashboxServiceFactory.getCashboxService(context).getCashboxManager(new
                            GetCashboxManagerCallback() {

                                @Override
                                public void getCashboxManagerSuccess(CashboxManager
                                                                             cashboxManager) {
                                    sInstance = new CashboxProxy(context, cashboxManager);
                                    getCashboxProxyCallback.getCashboxProxySuccess(sInstance);
                                }

                                @Override
                                public void getCashoboxManagerFail() {
                                    // Cleared on failure so that a later call starts a new
                                    // request.
                                    sInstance = null;
                                    getCashboxProxyCallback.getCashboxProxyFail();
                                }
                            });
                }
            }
        } else {
            getCashboxProxyCallback.getCashboxProxySuccess(sInstance);
        }
    }

    @Override
    public void initAppInfo(Config config) throws ConfigErrorException {
        if (!checkParams(config)) {
            throw new NullPointerException("params can't be null ,please check the params");
        }
        if (mCashboxManager != null) {
            mCashboxManager.initAppInfo(config);
        } else {
            Log.e(TAG, "get CashboxSevice error !!!");
        }
    }

    @Override
    public void initAppInfo(Config config, IAuthCallback authCallback) throws ConfigErrorException {
        // Only config is checked; authCallback is used directly when the manager is missing.
        if (!checkParams(config)) {
            throw new NullPointerException("params can't be null ,please check the params");
        }
        if (mCashboxManager != null) {
            mCashboxManager.initAppInfo(config, authCallback);
        } else {
            Log.e(TAG, "get CashboxSevice error !!!");
            authCallback.onAuthFail(notConnected());
        }
    }

    @Override
    public void authCashbox(IAuthCallback authCallback) throws ConfigErrorException {
        // No argument check here; a null authCallback reaches the manager as is.
        if (mCashboxManager != null) {
            mCashboxManager.authCashbox(authCallback);
        } else {
            Log.e(TAG, "get CashboxSevice error !!!");
            authCallback.onAuthFail(notConnected());
        }
    }

    @Override
    public void startTrading(PayType payType, String amount, String outTradeNo, String subject, SignType signType, String remark, ParcelableMap tradeMap,
                             ITradeCallback tradeCallback) throws ConfigErrorException {
        // payType, amount, outTradeNo, subject, signType and remark must be non-null; empty
        // strings pass, and tradeMap and tradeCallback are not checked.
        if (!checkParams(payType, amount, outTradeNo, subject, signType, remark)) {
            throw new NullPointerException("params can't be null ,please check the params");
        }
        if (mCashboxManager != null) {
            mCashboxManager.startTrading(payType, amount, outTradeNo, subject, signType, remark, tradeMap, tradeCallback);
        } else {
            Log.e(TAG, "get CashboxSevice error !!!");
            tradeCallback.onTradeFail(notConnected());
        }
    }

    @Override
    public void cancelTrading(String operatorId, String terminalId, String batchNo, SignType signType, TradingNo tradingNo,
                              ParcelableMap tradeMap, ITradeCallback tradeCallback) throws ConfigErrorException {
        if (!checkParams(operatorId, terminalId, batchNo, signType, tradingNo)) {
            throw new NullPointerException("params can't be null ,please check the params");
        }
        // At least one trade number must be non-null: cbTradeNo null with outTradeNo "A1" passes,
        // while both null throws. Empty strings count as present here, unlike in showTradeDetail.
        if (!checkParams(tradingNo.getCbTradeNo()) && !checkParams(tradingNo.getOutTradeNo())) {
            throw new NullPointerException("params can't be null ,please check the params");
        }
        if (mCashboxManager != null) {
            mCashboxManager.cancelTrading(operatorId, terminalId, batchNo, signType, tradingNo, tradeMap, tradeCallback);
        } else {
            Log.e(TAG, "get CashboxSevice error !!!");
            tradeCallback.onTradeFail(notConnected());
        }
    }

    @Override
    public void showTradeDetail(String transactionId, String outTradeNo, String cbTradeNo, SignType signType, String remark, ParcelableMap tradeMap)
            throws ConfigErrorException {
        if (!checkParams(transactionId, remark, signType)) {
            throw new NullPointerException("params can't be null ,please check the params");
        }
        // Here an empty string counts as missing: outTradeNo "" with cbTradeNo null throws, while
        // outTradeNo "A1" with cbTradeNo null passes.
        if (TextUtils.isEmpty(outTradeNo) && TextUtils.isEmpty(cbTradeNo)) {
            throw new NullPointerException("params can't be null ,please check the params");
        }
        if (mCashboxManager != null) {
            mCashboxManager.showTradeDetail(transactionId, outTradeNo, cbTradeNo, signType, remark, tradeMap);
        } else {
            Log.e(TAG, "get CashboxSevice error !!!");
        }
    }

    @Override
    public void fetchCardInfo(IFetchCardInfoCallback fetchCardInfoCallback) {
        if (mCashboxManager != null) {
            // A RemoteException from the manager is printed and not passed on; the callback is
            // failed only when there is no manager.
            try {
                mCashboxManager.fetchCardInfo(fetchCardInfoCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "fetch CardInfo error !!!");
            fetchCardInfoCallback.onFetchCardInfoFail(notConnected());
        }
    }

    @Override
    public void fetchM1CardInfo(int blockAddr, String blockKey, int valueAddr, String keyVale, IFetchCardInfoCallback fetchCardInfoCallback) throws RemoteException {
        if (mCashboxManager != null) {
            try {
                // Same pattern as fetchCardInfo; the M1 block arguments are passed on without any
                // check.
                mCashboxManager.fetchM1CardInfo(blockAddr, blockKey, valueAddr, keyVale, fetchCardInfoCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "fetch CardInfo error !!!");
            fetchCardInfoCallback.onFetchCardInfoFail(notConnected());
        }
    }

    @Override
    public void rebootPos() throws RemoteException {
        // Without a manager, rebootPos and shutdown have no callback to fail, so the request is
        // only logged.
        if (mCashboxManager != null) {
            try {
                mCashboxManager.rebootPos();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "rebootPos error !!!");
        }
    }

    @Override
    public void shutdown() throws RemoteException {
        if (mCashboxManager != null) {
            try {
                mCashboxManager.shutdown();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "shutdown error !!!");
        }
    }

    /**
     * Returns false at the first null and true otherwise, including when called with no arguments;
     * empty strings pass.
     */
    private static boolean checkParams(Object... params) {
        for (Object object : params) {
            if (object == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * 销毁CashboxProxy单例
     */
    public void destory() {
        // Clearing the shared instance makes the next getInstance build a new proxy and service;
        // this object itself keeps its manager reference.
        sInstance = null;
        mCashboxService.destory();
    }

    /**
     * 获取盒子Sn
     *
     * @param context
     */
    public static String getBoxSn(Context context) {
        // Off-device the literal string "false" is returned, so callers must compare against it.
        // On a device, a missing setting yields null from Settings.System.getString.
        if (isTorderelDevice()) {
            return Settings.System.getString(context.getContentResolver(), "mpos_sn");
        } else {
            return "false";
        }
    }

    /**
     * 判断是否是集成盒子
     */
    public static boolean isTorderelDevice() {
        // Starts false, so any reflection failure below prints the exception and leaves the answer
        // false.
        boolean torderelDevice = false;
        try {
            // SystemProperties is a hidden platform class, so it is reached by reflection.
            Class systemProperties = Class.forName("android.os.SystemProperties");
            if (systemProperties != null) {
                Method get = systemProperties.getMethod("getBoolean", String.class, boolean.class);
                if (get != null) {
                    // Reads the boolean property ro.torderel.device and defaults to false when it
                    // is unset.
                    torderelDevice = (boolean) get.invoke(null, "ro.torderel.device", false);
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return torderelDevice;
    }

    /**
     * The error a callback gets when the service was never reached.
     */
    private static ErrorMsg notConnected() {
        return new ErrorMsg(ErrorMsg.CODE_SERVICE_BIND_FAILED, "SDK服务初始化失败，不能连接到SDK服务");
    }
}
