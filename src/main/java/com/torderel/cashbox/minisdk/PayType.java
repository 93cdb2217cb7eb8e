package com.torderel.cashbox.minisdk;

/**
 * How a trade is paid; getType() is the code sent to the payment service.
 */
public enum PayType {
    /**
     * Codes 1 to 3 go over the wire as payType; changing one changes what the service receives.
     */
    TYPE_CARD(1),
    TYPE_ALIPAY(2),
    TYPE_WEIPAY_QRCODE(3);

    private int type;

    PayType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
