package com.zaldavia.gprinterlibrary.bean;

/**
 * A Bluetooth device as listed on the setup screen.
 */
public class BluetootInfoBean {
    private String bluetootName;
    private String bluetootAddress;

    public String getBluetootName() {
        return bluetootName;
    }

    public void setBluetootName(String bluetootName) {
        this.bluetootName = bluetootName;
    }

    public String getBluetootAddress() {
        return bluetootAddress;
    }

    public void setBluetootAddress(String bluetootAddress) {
        this.bluetootAddress = bluetootAddress;
    }
}
