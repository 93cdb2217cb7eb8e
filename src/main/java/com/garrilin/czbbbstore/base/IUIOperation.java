/*
 * Screen setup contract: layout resource, then view, data and listener setup, plus clicks.
 */
package com.garrilin.czbbbstore.base;

import android.view.View;

public interface IUIOperation extends View.OnClickListener {

    int getLayoutRes();

    void initView();

    void initData();

    void initListener();

}
