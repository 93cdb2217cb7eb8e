package com.zaldavia.gprinterlibrary.bean.testdata;

import java.util.List;

/**
 * A group of the receipt (e.g. services, parts) with its items.
 */
public class PrintingServiceListBean {
    private String divisionTitle;
    private String describe;
    private List<PrintingItemBean> dataList;

    public String getDivisionTitle() {
        return divisionTitle;
    }

    public String getDescribe() {
        return describe;
    }

    public List<PrintingItemBean> getDataList() {
        return dataList;
    }

    public static class PrintingItemBean {
        private String abbreviation;
        private String priceExplanation;

        public String getAbbreviation() {
            return abbreviation;
        }

        public String getPriceExplanation() {
            return priceExplanation;
        }
    }
}
