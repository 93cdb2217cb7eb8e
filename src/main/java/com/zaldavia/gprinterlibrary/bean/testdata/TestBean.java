package com.zaldavia.gprinterlibrary.bean.testdata;

import java.util.List;

/**
 * The receipt: title lines, service groups and bottom lines.
 */
public class TestBean {
    private List<PrintingTopBean> top;
    private List<PrintingServiceListBean> serviceList;
    private List<PrintingBottomBean> bottom;

    public List<PrintingTopBean> getTop() {
        return top;
    }

    public List<PrintingServiceListBean> getServiceList() {
        return serviceList;
    }

    public List<PrintingBottomBean> getBottom() {
        return bottom;
    }
}
