/*
 * Plain-Java counterpart of TradeCallback: the same three outcomes, with no RemoteException and no
 * Binder handling for callers.
 */
package com.torderel.cashbox.minisdk.callback;

import com.torderel.cashbox.minisdk.model.ErrorMsg;
import com.torderel.cashbox.minisdk.model.ParcelableBitmap;
import com.torderel.cashbox.minisdk.model.ParcelableMap;

public interface ITradeCallback {

    void onTradeSuccess(ParcelableMap tradeMap);

    void onTradeSuccessWithSign(ParcelableMap tradeMap, ParcelableBitmap signBitmap);

    void onTradeFail(ErrorMsg errorMsg);
}
