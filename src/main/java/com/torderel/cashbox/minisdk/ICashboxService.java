package com.torderel.cashbox.minisdk;

/**
 * Reaches the payment service and hands out a CashboxManager over its binder.
 */
interface ICashboxService {

    /**
     * Returns at once; null when the service can't be had (yet).
     */
    ICashbox getCashboxManager();

    /**
     * The callback gets either getCashboxManagerSuccess or getCashoboxManagerFail.
     */
    void getCashboxManager(CashboxProxy.GetCashboxManagerCallback callback);

    void destory();
}
