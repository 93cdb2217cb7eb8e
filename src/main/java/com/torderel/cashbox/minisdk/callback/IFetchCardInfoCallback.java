/*
 * Plain-Java counterpart of FetchCardInfoCallback, with the same two methods but no
 * RemoteException.
 */
package com.torderel.cashbox.minisdk.callback;

import com.torderel.cashbox.minisdk.model.ErrorMsg;

public interface IFetchCardInfoCallback {

    void onFetchCardInfoSuccess(String cardInfo);

    void onFetchCardInfoFail(ErrorMsg errorMsg);
}
