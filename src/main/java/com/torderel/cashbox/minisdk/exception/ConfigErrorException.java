package com.torderel.cashbox.minisdk.exception;

/**
 * The payment service refused the app's Config (return code -1).
 */
public class ConfigErrorException extends Exception {

    /**
     * The message becomes the detail that getMessage() returns.
     */
    public ConfigErrorException(String message) {
        super(message);
    }
}
