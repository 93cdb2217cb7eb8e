/*
 * Declares the calls an app makes to the cashbox: setup with a Config (optionally together with
 * sign-in), sign-in alone, starting, cancelling and showing trades, reading cards, and rebooting
 * or shutting down the device. Setup and trade calls declare ConfigErrorException, while card and
 * device calls declare RemoteException instead.
 */
package com.torderel.cashbox.minisdk;

import android.os.RemoteException;

import com.torderel.cashbox.minisdk.callback.IAuthCallback;
import com.torderel.cashbox.minisdk.callback.IFetchCardInfoCallback;
import com.torderel.cashbox.minisdk.callback.ITradeCallback;
import com.torderel.cashbox.minisdk.exception.ConfigErrorException;
import com.torderel.cashbox.minisdk.model.Config;
import com.torderel.cashbox.minisdk.model.ParcelableMap;
import com.torderel.cashbox.minisdk.model.TradingNo;

/**
 * What the app can ask of the cashbox; CashboxProxy checks the arguments and CashboxManager sends
 * them to the payment service.
 */
public interface ICashbox {

    void initAppInfo(Config config) throws ConfigErrorException;

    void initAppInfo(Config config, IAuthCallback authCallback) throws ConfigErrorException;

    void authCashbox(IAuthCallback authCallback) throws ConfigErrorException;

    /**
     * PayType and SignType are enums here, but the binder call carries only their int codes from
     * getType().
     */
    void startTrading(PayType payType, String amount, String outTradeNo, String subject, SignType signType, String remark,
                      ParcelableMap tradeMap, ITradeCallback tradeCallback) throws ConfigErrorException;

    /**
     * Takes one TradingNo where the binder call carries separate outTradeNo and cbTradeNo strings,
     * and lists its arguments in a different order from that call.
     */
    void cancelTrading(String operatorId, String terminalId, String batchNo, SignType signType, TradingNo tradingNo,
                       ParcelableMap tradeMap, ITradeCallback tradeCallback) throws ConfigErrorException;

    void showTradeDetail(String transactionId, String outTradeNo, String cbTradeNo, SignType signType, String remark,
                         ParcelableMap tradeMap) throws ConfigErrorException;

    void fetchCardInfo(IFetchCardInfoCallback fetchCardInfoCallback) throws RemoteException;

    void fetchM1CardInfo(int blockAddr, String blockKey, int valueAddr, String keyVale,
                         IFetchCardInfoCallback fetchCardInfoCallback) throws RemoteException;

    void rebootPos() throws RemoteException;

    void shutdown() throws RemoteException;
}
