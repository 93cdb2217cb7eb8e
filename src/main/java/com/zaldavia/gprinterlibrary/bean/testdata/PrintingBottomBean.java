package com.zaldavia.gprinterlibrary.bean.testdata;

/**
 * A line of the receipt's bottom part.
 */
public class PrintingBottomBean {
    private String title;
    private String context;
    private String extra;

    public String getTitle() {
        return title;
    }
}
