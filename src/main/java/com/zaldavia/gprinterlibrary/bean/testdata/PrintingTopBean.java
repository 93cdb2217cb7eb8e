package com.zaldavia.gprinterlibrary.bean.testdata;

/**
 * A line of the receipt's top part.
 */
public class PrintingTopBean {
    private String title;
    private String context;
    private String extra;

    public String getTitle() {
        return title;
    }
}
