package com.torderel.cashbox.minisdk.model;

/**
 * The numbers of an earlier trade: the app's own (outTradeNo) and the cashbox's (cbTradeNo).
 */
public class TradingNo {

    private String outTradeNo;

    private String cbTradeNo;

    /**
     * Neither number is checked, and both stay fixed after construction because there are no
     * setters.
     */
    public TradingNo(String outTradeNo, String cbTradeNo) {
        this.outTradeNo = outTradeNo;
        this.cbTradeNo = cbTradeNo;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public String getCbTradeNo() {
        return cbTradeNo;
    }
}
