/*
 * Stand-in for the payment terminal's payment service (the cashbox system service the SDK reaches
 * through ICashboxManager). It keeps each package's Config and reads the card last put on its reader.
 * A trade is unpaid (the customer cancels) unless a test's own call to payNextTrade lets the next one
 * be paid.
 */
package com.torderel.stub;

import android.os.RemoteException;
import android.text.TextUtils;

import com.torderel.cashbox.minisdk.ICashboxManager;
import com.torderel.cashbox.minisdk.callback.AuthCallback;
import com.torderel.cashbox.minisdk.callback.FetchCardInfoCallback;
import com.torderel.cashbox.minisdk.callback.TradeCallback;
import com.torderel.cashbox.minisdk.model.Config;
import com.torderel.cashbox.minisdk.model.ErrorMsg;
import com.torderel.cashbox.minisdk.model.ParcelableMap;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PaymentService extends ICashboxManager.Stub {

    private static final int OK = 0;
    private static final int CONFIG_ERROR = -1;
    private static final int ILLEGAL_PARAMS = -2;

    private final Map<String, Config> mConfigs = new HashMap<>();
    private String mCard;
    private int mTradeCount;
    private boolean mPayNext;

    /**
     * Puts a card on the reader; fetchCardInfo reads it.
     */
    public void presentCard(String cardInfo) {
        mCard = cardInfo;
    }

    /**
     * Lets the next trade be paid; the trade uses the permission up.
     */
    public void payNextTrade() {
        mPayNext = true;
    }

    private int register(String packageName, Config config) {
        if (config == null || TextUtils.isEmpty(config.getAppCode())) {
            return CONFIG_ERROR;
        }
        mConfigs.put(packageName, config);
        return OK;
    }

    @Override
    public int initAppInfo(String packageName, Config config) {
        return register(packageName, config);
    }

    @Override
    public int initAppInfoWithAuth(String packageName, Config config, AuthCallback callback) throws RemoteException {
        int result = register(packageName, config);
        if (result == OK && callback != null) {
            callback.onAuthSuccess();
        }
        return result;
    }

    @Override
    public int authCashbox(String packageName, AuthCallback callback) throws RemoteException {
        if (!mConfigs.containsKey(packageName)) {
            return CONFIG_ERROR;
        }
        if (callback != null) {
            callback.onAuthSuccess();
        }
        return OK;
    }

    @Override
    public int startTrading(String packageName, int payType, String amount, String outTradeNo, String subject, int signType,
                            String remark, ParcelableMap tradeMap, TradeCallback callback) throws RemoteException {
        if (!mConfigs.containsKey(packageName)) {
            return CONFIG_ERROR;
        }
        if (!mPayNext) {
            if (callback != null) {
                callback.onTradeFail(new ErrorMsg(ErrorMsg.CODE_USR_CANCELED, "用户取消交易"));
            }
            return OK;
        }
        mPayNext = false;
        ParcelableMap result = new ParcelableMap();
        result.put(ParcelableMap.PARTNER_TRADE_NO, outTradeNo);
        result.put(ParcelableMap.TRANS_AMOUNT, amount);
        result.put(ParcelableMap.PAY_TYPE, String.valueOf(payType));
        result.put(ParcelableMap.CB_TRADE_NO, "CB" + now() + (++mTradeCount));
        result.put(ParcelableMap.TRANSACTION_TIME, now());
        if (callback != null) {
            callback.onTradeSuccess(result);
        }
        return OK;
    }

    @Override
    public int cancelTrading(String packageName, String operatorId, String outTradeNo, String cbTradeNo, String terminalId,
                             String batchNo, int signType, ParcelableMap tradeMap, TradeCallback callback) throws RemoteException {
        if (TextUtils.isEmpty(outTradeNo) && TextUtils.isEmpty(cbTradeNo)) {
            return ILLEGAL_PARAMS;
        }
        if (!mConfigs.containsKey(packageName)) {
            return CONFIG_ERROR;
        }
        ParcelableMap result = new ParcelableMap();
        result.put(ParcelableMap.PARTNER_TRADE_NO, outTradeNo);
        result.put(ParcelableMap.CB_TRADE_NO, cbTradeNo);
        result.put(ParcelableMap.TRANSACTION_TIME, now());
        if (callback != null) {
            callback.onTradeSuccess(result);
        }
        return OK;
    }

    @Override
    public int showTradeDetail(String packageName, String transactionId, String outTradeNo, String cbTradeNo, int signType,
                               String remark, ParcelableMap tradeMap) {
        if (TextUtils.isEmpty(outTradeNo) && TextUtils.isEmpty(cbTradeNo)) {
            return ILLEGAL_PARAMS;
        }
        return mConfigs.containsKey(packageName) ? OK : CONFIG_ERROR;
    }

    @Override
    public void fetchCardInfo(FetchCardInfoCallback callback) throws RemoteException {
        if (mCard != null) {
            callback.onFetchCardInfoSuccess(mCard);
        } else {
            callback.onFetchCardInfoFail(new ErrorMsg(ErrorMsg.CODE_UNKNOW_EXCEPTION, "no card"));
        }
    }

    @Override
    public void fetchM1CardInfo(int blockAddr, String blockKey, int valueAddr, String keyVale, FetchCardInfoCallback callback)
            throws RemoteException {
        fetchCardInfo(callback);
    }

    @Override
    public void rebootPos() {
    }

    @Override
    public void shutdown() {
    }

    private static String now() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }
}
