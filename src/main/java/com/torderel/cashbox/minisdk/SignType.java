package com.torderel.cashbox.minisdk;

/**
 * How a request is signed; getType() is the code sent to the payment service.
 */
public enum SignType {
    /**
     * MD5 is the only choice; its code 1 goes over the wire as signType.
     */
    TYPE_MD5(1);

    private int type;

    SignType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
