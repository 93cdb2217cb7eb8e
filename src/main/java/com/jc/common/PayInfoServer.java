/*
 * Bridges the app to the cashbox payment SDK. init registers the app and merchant with
 * CashboxProxy, and pay starts one trade and reports its outcome. Both methods answer only through
 * the given BaseCallback. They map SDK errors to ErrMsg with the SDK's code and text, and a
 * ConfigErrorException to a fixed code and message. init writes the static Config.config, which is
 * shared by every instance rather than held per object.
 */
package com.jc.common;

import android.content.Context;

import com.garrilin.czbbbstore.model.PaidResult;
import com.torderel.cashbox.minisdk.CashboxProxy;
import com.torderel.cashbox.minisdk.PayType;
import com.torderel.cashbox.minisdk.SignType;
import com.torderel.cashbox.minisdk.callback.IAuthCallback;
import com.torderel.cashbox.minisdk.callback.ITradeCallback;
import com.torderel.cashbox.minisdk.exception.ConfigErrorException;
import com.torderel.cashbox.minisdk.model.Config;
import com.torderel.cashbox.minisdk.model.ErrorMsg;
import com.torderel.cashbox.minisdk.model.ParcelableBitmap;
import com.torderel.cashbox.minisdk.model.ParcelableMap;
import com.torderel.cashbox.minisdk.model.PrintPreference;
import com.jc.common.callback.BaseCallback;
import com.jc.pay.model.BoxPayOrderInfo;
import com.jc.pay.model.PayConfig;

/**
 * Wraps the tordeRel cashbox SDK, turning its callbacks into BaseCallback results with ErrMsg on
 * failure.
 */
public class PayInfoServer {

    Context context;

    public PayInfoServer(Context context){
        this.context = context;
    }

    public void init(PayConfig config, final BaseCallback callback) {
        // Print settings are filled from PayConfig: store name as merchant name, user key as
        // operator number, and order title as order title.
        PrintPreference printPreference = new PrintPreference();
        printPreference.setDisplayTordeRelSaleSlip(0);
        printPreference.setMerchantName(config.getStoreName());
        printPreference.setOperatorNo(config.getUserKey());
        printPreference.setOrderTitle(config.getOrderTitle());

        // Assigns the static Config.config, so a later init replaces the settings for all
        // PayInfoServer instances; the merchant number is set on that same object right after.
        Config.config = new Config(config.getAppCode(), printPreference);
        Config.config.setIboxMchtNo(config.getMerchantNo());

        try {
            CashboxProxy.getInstance(context).initAppInfo(Config.config, new IAuthCallback() {

                @Override
                public void onAuthSuccess() {
                    // Auth success carries no data, so callers receive null.
                    callback.onSuccess(null);
                }

                @Override
                public void onAuthFail(ErrorMsg errorMsg) {
                    callback.onFail(new ErrMsg(errorMsg.getErrorCode(), errorMsg.getErrorMsg()));
                }
            });
        } catch (ConfigErrorException e) {
            e.printStackTrace();
            // A config error is reported with a fixed code rather than SDK details, so the caller
            // still gets onFail instead of an exception.
            callback.onFail(new ErrMsg("006", "操作频繁，请稍后再试"));
        }
    }

    public void pay(BoxPayOrderInfo orderInfo, PayType payType, final BaseCallback callback) {
        // Extra order fields travel to the SDK in this map under fixed key names; printOrder
        // repeats orderNo and subject is a fixed text.
        ParcelableMap parcelableMap = new ParcelableMap();
        parcelableMap.put("transactionId", orderInfo.getTransactionId());
        parcelableMap.put("orderNo", orderInfo.getOrderNo());
        parcelableMap.put("orderTime", orderInfo.getOrderTime());
        parcelableMap.put("callbackUrl", orderInfo.getCallbackUrl());
        parcelableMap.put("cutOffTime", orderInfo.getCutOffTime());
        parcelableMap.put("resv", orderInfo.getResv());

        // The sign is taken as already computed on the order and is sent with SignType.TYPE_MD5;
        // nothing here computes or checks it.
        String sign = orderInfo.getSign();

        // Concatenation with an empty string yields the amount's text form, for example 100
        // becomes "100".
        String orderAmount = orderInfo.getOrderAmount() + "";
        String outTradeNo = orderInfo.getOutTradeNo();
        // The transaction id goes both into the map and into startTrading as its own argument.
        String transactionId = orderInfo.getTransactionId();

        parcelableMap.put("printOrder", orderInfo.getOrderNo());
        parcelableMap.put("subject", "支付订单");

        try {
            CashboxProxy.getInstance(context).startTrading(payType, orderAmount, outTradeNo, transactionId, SignType.TYPE_MD5, sign, parcelableMap, new ITradeCallback() {

                @Override
                public void onTradeSuccess(ParcelableMap map) {
                    // Copies six fixed keys from the SDK result map into the PaidResult handed to
                    // the caller.
                    PaidResult result = new PaidResult();
                    result.setOutTradeNo(map.get("outTradeNo"));
                    result.setTradeType(map.get("tradeType"));
                    result.setPayType(map.get("payType"));
                    result.setAmount(map.get("amount"));
                    result.setCbTradeNo(map.get("cbTradeNo"));
                    result.setTransaction_time(map.get("transaction_time"));
                    callback.onSuccess(result);
                }

                @Override
                public void onTradeSuccessWithSign(ParcelableMap map, ParcelableBitmap bitmap) {
                    // Builds the same PaidResult as onTradeSuccess; the bitmap is not passed to
                    // the callback, so callers see both success paths alike.
                    PaidResult result = new PaidResult();
                    result.setOutTradeNo(map.get("outTradeNo"));
                    result.setTradeType(map.get("tradeType"));
                    result.setPayType(map.get("payType"));
                    result.setAmount(map.get("amount"));
                    result.setCbTradeNo(map.get("cbTradeNo"));
                    result.setTransaction_time(map.get("transaction_time"));

                    callback.onSuccess(result);
                }

                @Override
                public void onTradeFail(ErrorMsg errorMsg) {
                    callback.onFail(new ErrMsg(errorMsg.getErrorCode(), errorMsg.getErrorMsg()));
                }
            });
        } catch (ConfigErrorException e) {
            e.printStackTrace();
            // Same fallback as in init when startTrading throws ConfigErrorException.
            callback.onFail(new ErrMsg("006", "操作频繁，请稍后再试"));
        }
    }
}
