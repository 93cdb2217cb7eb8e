/*
 * Chooses the service backend: a new IntegratedCashboxService when isTorderelDevice is true,
 * otherwise MobileCashboxService.getInstance.
 */
package com.torderel.cashbox.minisdk;

import android.content.Context;

class CashboxServiceFactory {
    public static ICashboxService getCashboxService(Context context) {
        if (CashboxProxy.isTorderelDevice()) {
            return new IntegratedCashboxService(context);
        } else {
            return MobileCashboxService.getInstance(context);
        }
    }
}
