package com.zaldavia.gprinterlibrary.bean.testdata;

/**
 * The reply wrapping the receipt data: {"errorCode","errorMessage","result","returnObject"}.
 */
public class ResponseBean<T> {
    private String errorCode;
    private String errorMessage;
    private boolean result;
    private T returnObject;

    public T getReturnObject() {
        return returnObject;
    }
}
