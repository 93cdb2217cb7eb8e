/*
 * Reports whether a CashboxProxy was obtained; the failure method carries no reason.
 */
package com.torderel.cashbox.minisdk.callback;

import com.torderel.cashbox.minisdk.CashboxProxy;

public interface GetCashboxProxyCallback {

    void getCashboxProxySuccess(CashboxProxy cashboxProxy);

    void getCashboxProxyFail();
}
