/*
 * Client-side adapter that turns each ICashbox call into a binder call on the ICashboxManager
 * service, tagging most requests with the caller's package name. Caller callbacks are wrapped in
 * AIDL stubs that forward every event unchanged, so results reach the app through its own
 * interfaces. Integer return codes from the service are mapped to exceptions. -1 always becomes
 * ConfigErrorException, and for cancel and detail requests -2 becomes IllegalArgumentException. A
 * RemoteException is printed and, where a callback exists, reported to it as a disconnect error.
 * initAppInfo with auth and startTrading also tear down the CashboxProxy singleton so the next
 * getInstance rebuilds it.
 */
package com.torderel.cashbox.minisdk;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.torderel.cashbox.minisdk.callback.AuthCallback;
import com.torderel.cashbox.minisdk.callback.FetchCardInfoCallback;
import com.torderel.cashbox.minisdk.callback.IAuthCallback;
import com.torderel.cashbox.minisdk.callback.IFetchCardInfoCallback;
import com.torderel.cashbox.minisdk.callback.ITradeCallback;
import com.torderel.cashbox.minisdk.callback.TradeCallback;
import com.torderel.cashbox.minisdk.exception.ConfigErrorException;
import com.torderel.cashbox.minisdk.model.Config;
import com.torderel.cashbox.minisdk.model.ErrorMsg;
import com.torderel.cashbox.minisdk.model.ParcelableBitmap;
import com.torderel.cashbox.minisdk.model.ParcelableMap;
import com.torderel.cashbox.minisdk.model.TradingNo;

public class CashboxManager implements ICashbox {
    static String TAG = CashboxManager.class.getSimpleName();

    /**
     * Binder proxy for the cashbox service, supplied by the caller; every method dereferences it
     * without a null check.
     */
    private ICashboxManager mBoxManagerService;
    /**
     * Sent as the first argument of the init, auth, trade and detail calls; the card, reboot and
     * shutdown calls send no package name.
     */
    private String mPackageName;
    private Context mContext;

    private static final int CHECK_SUCCESS = 0;
    /**
     * Service return value for a rejected Config; every method that checks a return code maps it
     * to ConfigErrorException.
     */
    private static final int CONFIG_ERROR_CODE = -1;
    /**
     * Service return value for bad arguments; only cancelTrading and showTradeDetail check it,
     * turning it into IllegalArgumentException.
     */
    private static final int ILLEGAL_PARAMS_CODE = -2;

    /**
     * 初始化CashboxManager
     *
     * @param mContext
     * @param mBoxManagerService
     */
    public CashboxManager(Context mContext, ICashboxManager mBoxManagerService) {
        this.mContext = mContext;
        this.mBoxManagerService = mBoxManagerService;
        // Read once at construction and reused for every call; a null mContext fails here with
        // NullPointerException.
        this.mPackageName = mContext.getApplicationContext().getPackageName();
    }

    /**
     * 初始化config信息
     *
     * @param config
     * @throws ConfigErrorException
     */
    @Override
    public void initAppInfo(Config config) throws ConfigErrorException{
        try {
            // The ConfigErrorException thrown inside this try is not a RemoteException, so it
            // leaves the method; only binder failures are caught below, and the same holds for
            // every method here.
            if(mBoxManagerService.initAppInfo(mPackageName, config) == CONFIG_ERROR_CODE){
                throw new ConfigErrorException("Config Error please check the Config of AppCode&&UserId");
            }
        } catch (RemoteException e) {
            // A binder failure here is only printed; the caller gets neither an exception nor a
            // callback, since this overload has none.
            e.printStackTrace();
        }
    }
    /**
     * 初始化config信息
     *
     * @param config
     * @throws ConfigErrorException
     */
    @Override
    public void initAppInfo(Config config, final IAuthCallback authCallback) throws ConfigErrorException{
        try {
            // The stub is what crosses the binder so the service can report the auth outcome; each
            // of its methods forwards straight to the caller's authCallback, which must be
            // non-null by the time the service calls back.
            if(mBoxManagerService.initAppInfoWithAuth(mPackageName, config, new AuthCallback.Stub() {
                @Override
                public void onAuthSuccess() throws RemoteException {
                    authCallback.onAuthSuccess();
                }

                @Override
                public void onAuthFail(ErrorMsg errorMsg) throws RemoteException {
                    authCallback.onAuthFail(errorMsg);
                }
            })== CONFIG_ERROR_CODE){
                throw new ConfigErrorException("Config Error please check the Config of AppCode&&UserId");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            // Drops the CashboxProxy singleton and destroys its service before reporting, so the
            // next CashboxProxy.getInstance builds a fresh proxy instead of reusing the broken
            // one.
            CashboxProxy.getInstance(mContext).destory();
            authCallback.onAuthFail(disconnected());
        }
    }
    /**
     * 鉴权，只做鉴权使用
     *
     * @param authCallback
     * @throws ConfigErrorException
     */
    @Override
    public void authCashbox(final IAuthCallback authCallback) throws ConfigErrorException{
        try{
            // Same forwarding stub as initAppInfo with auth, but a binder failure here leaves the
            // CashboxProxy singleton in place and only fails the callback.
            if(mBoxManagerService.authCashbox(mPackageName, new AuthCallback.Stub() {
                @Override
                public void onAuthSuccess() throws RemoteException {
                    authCallback.onAuthSuccess();
                }

                @Override
                public void onAuthFail(ErrorMsg errorMsg) throws RemoteException {
                    authCallback.onAuthFail(errorMsg);
                }
            })== CONFIG_ERROR_CODE){
                throw new ConfigErrorException("Config Error please check the Config of AppCode&&UserId");
            }
        } catch (RemoteException e){
            e.printStackTrace();
            authCallback.onAuthFail(disconnected());
        }
    }

    /**
     * 发起交易，主动发起交易。
     *
     * @param payType      交易的类型
     * @param amount       交易的金额
     * @param outTradeNo   外部交易号
     * @param subject      订单标题信息
     * @param signType     签购单联数
     * @param remark       预留字段 用于传递其他信息
     * @param tradeMap     交易信息
     * @param tradeCallback
     * @throws ConfigErrorException
     */
    @Override
    public void startTrading(PayType payType, String amount,String outTradeNo, String subject,SignType signType, String remark,
                             ParcelableMap tradeMap,final ITradeCallback tradeCallback) throws ConfigErrorException{
        try{
            // payType and signType are sent as their getType values, so both must be non-null;
            // CashboxProxy checks them before calling in.
            if(mBoxManagerService.startTrading(mPackageName,payType.getType(),amount,outTradeNo,subject,signType.getType(),
                    remark,tradeMap,new TradeCallback.Stub() {
                        @Override
                        public void onTradeSuccess(ParcelableMap parcelableMap) throws RemoteException {
                            tradeCallback.onTradeSuccess(parcelableMap);
                        }

                        @Override
                        public void onTradeSuccessWithSign(ParcelableMap parcelableMap, ParcelableBitmap parcelableBitmap) throws RemoteException {
                            tradeCallback.onTradeSuccessWithSign(parcelableMap, parcelableBitmap);
                        }

                        @Override
                        public void onTradeFail(ErrorMsg errorMsg) throws RemoteException {
                            tradeCallback.onTradeFail(errorMsg);
                        }
                    })== CONFIG_ERROR_CODE){
                throw new ConfigErrorException("Config Error please check the Config of AppCode&&UserId");
            }
        } catch (RemoteException e){
            e.printStackTrace();
            // Tears down the singleton as initAppInfo with auth does, so the next getInstance
            // builds a new proxy before the callback hears of the failure.
            CashboxProxy.getInstance(mContext).destory();
            tradeCallback.onTradeFail(disconnected());
        }
    }

    /**
     * 撤销交易
     *
     * @param operatorId    商户操作员号
     * @param terminalId    终端号
     * @param batchNo       批次号
     * @param signType      签购单联数
     * @param tradingNo     原交易单号
     * @param tradeMap      交易信息
     * @param tradeCallback 交易回调信息
     * @throws ConfigErrorException
     */
    @Override
    public void cancelTrading(String operatorId, String terminalId, String batchNo, SignType signType,
                              TradingNo tradingNo,ParcelableMap tradeMap,
                              final ITradeCallback tradeCallback) throws ConfigErrorException {
        try{
            // The TradingNo is split into its outTradeNo and cbTradeNo, which the service takes
            // before terminalId and batchNo, an order different from this method's parameters. The
            // return code is kept in a local so both error codes can be tested.
            int returnCode = mBoxManagerService.cancelTrading(mPackageName,operatorId,tradingNo.getOutTradeNo(),tradingNo.getCbTradeNo(),
                    terminalId,batchNo,signType.getType(),tradeMap,new TradeCallback.Stub() {
                        @Override
                        public void onTradeSuccess(ParcelableMap parcelableMap) throws RemoteException {
                            tradeCallback.onTradeSuccess(parcelableMap);
                        }

                        @Override
                        public void onTradeSuccessWithSign(ParcelableMap parcelableMap, ParcelableBitmap parcelableBitmap) throws RemoteException {
                            tradeCallback.onTradeSuccessWithSign(parcelableMap, parcelableBitmap);
                        }

                        @Override
                        public void onTradeFail(ErrorMsg errorMsg) throws RemoteException {
                            tradeCallback.onTradeFail(errorMsg);
                        }
                    });
            if(returnCode == CONFIG_ERROR_CODE){
                throw new ConfigErrorException("Config Error please check the Config of AppCode&&UserId");
            }else if(returnCode == ILLEGAL_PARAMS_CODE){
                // Thrown outside the catch below, so it reaches the caller; this method does not
                // call the trade callback for either error code.
                throw new IllegalArgumentException("please check the cancelTradingParams is right ? ");
            }
        } catch (RemoteException e){
            e.printStackTrace();
            // No singleton teardown here, unlike startTrading; only the callback learns of the
            // failure.
            tradeCallback.onTradeFail(disconnected());
        }


    }

    /**
     * 盒子订单详情
     *
     * @param transactionId
     * @param outTradeNo     外部交易单号
     * @param cbTradeNo      交易单号 与outTradeNo二者选其一
     * @param signType       签购单联数
     * @param remark         预留字段 用于传递其他信息
     * @param tradeMap       交易信息
     * @throws ConfigErrorException
     */
    @Override
    public void showTradeDetail(String transactionId, String outTradeNo, String cbTradeNo, SignType signType, String remark, ParcelableMap tradeMap) throws ConfigErrorException{
        try{
            
            Log.d(TAG,"transactionId="+transactionId+"   additionalMap="+tradeMap);

            // The service only returns a code and takes no callback, so a binder failure below is
            // printed and otherwise invisible to the caller.
            int returnCode = mBoxManagerService.showTradeDetail(mPackageName,transactionId,outTradeNo,cbTradeNo,signType.getType(),
                    remark,tradeMap);
            if(returnCode == CONFIG_ERROR_CODE){
                throw new ConfigErrorException("Config Error please check the Config of AppCode&&UserId");
            }else if(returnCode == ILLEGAL_PARAMS_CODE){
                throw new IllegalArgumentException("please check the cancelTradingParams is right ? ");
            }
        } catch (RemoteException e){
            e.printStackTrace();
        }

    }


    /**
     * 获取卡信息
     *
     * @param fetchCardInfoCallback
     */
    @Override
    public void fetchCardInfo(final IFetchCardInfoCallback fetchCardInfoCallback) {
        try{
            // The stub forwards the card info string or the ErrorMsg exactly as the service
            // delivers it.
            mBoxManagerService.fetchCardInfo(new FetchCardInfoCallback.Stub() {
                @Override
                public void onFetchCardInfoSuccess(String cardInfo) throws RemoteException {
                    fetchCardInfoCallback.onFetchCardInfoSuccess(cardInfo);
                }

                @Override
                public void onFetchCardInfoFail(ErrorMsg errorMsg) throws RemoteException {
                    fetchCardInfoCallback.onFetchCardInfoFail(errorMsg);
                }
            });
        } catch (RemoteException e){
            e.printStackTrace();
            fetchCardInfoCallback.onFetchCardInfoFail(disconnected());
        }

    }

    @Override
    public void fetchM1CardInfo(int blockAddr, String blockKey, int valueAddr, String keyVale, final IFetchCardInfoCallback fetchCardInfoCallback) throws RemoteException {
        try{
            // Block and value addresses and keys go to the service unchanged; this method neither
            // checks nor converts them.
            mBoxManagerService.fetchM1CardInfo(blockAddr,blockKey,valueAddr,keyVale,new FetchCardInfoCallback.Stub() {
                @Override
                public void onFetchCardInfoSuccess(String cardInfo) throws RemoteException {
                    fetchCardInfoCallback.onFetchCardInfoSuccess(cardInfo);
                }

                @Override
                public void onFetchCardInfoFail(ErrorMsg errorMsg) throws RemoteException {
                    fetchCardInfoCallback.onFetchCardInfoFail(errorMsg);
                }
            });
        } catch (RemoteException e){
            e.printStackTrace();
            fetchCardInfoCallback.onFetchCardInfoFail(disconnected());
        }
    }

    /**
     * 重启POS
     *
     * @throws RemoteException
     */
    @Override
    public void rebootPos() throws RemoteException {
        // RemoteException is declared but caught here, so callers of rebootPos and shutdown never
        // receive it from this class.
        try{
            mBoxManagerService.rebootPos();
        } catch(RemoteException e){
            e.printStackTrace();
        }

    }

    @Override
    public void shutdown() throws RemoteException {
        try{
            mBoxManagerService.shutdown();
        } catch(RemoteException e){
            e.printStackTrace();
        }
    }

    /**
     * The error a callback gets when a binder call to the service fails.
     */
    private static ErrorMsg disconnected() {
        return new ErrorMsg(ErrorMsg.CODE_SERVICE_BIND_DISCONNECT, "与SDK服务断开连接");
    }
}
