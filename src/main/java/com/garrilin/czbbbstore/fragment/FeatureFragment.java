/*
 * Shows the page named by the mainUrl argument in a WebView and keeps a store-level message count
 * on that page current. While the fragment is resumed, a local broadcast receiver is registered.
 * Each matching broadcast counts the consultmessage rows for the logged-in user's store through
 * DBDao and passes the number to the page's setInfoNum script. The receiver is removed on pause,
 * and the WebView is torn down on destroy.
 */
package com.garrilin.czbbbstore.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garrilin.czbbbstore.ApplicationTool;
import com.garrilin.czbbbstore.R;
import com.garrilin.czbbbstore.base.BaseFragment;
import com.garrilin.czbbbstore.dbhelper.DBDao;

public class FeatureFragment extends BaseFragment {

    @Override
    public int getLayoutRes() {
        return R.layout.main_fragment;
    }

    @Override
    public void initView() {
        // The fragment must be created with arguments carrying "mainUrl"; with no arguments
        // bundle, this line throws.
        mainUrl = getArguments().getString("mainUrl");
        webView = findView(R.id.fg_webview);
        smartRefreshLayout = findView(R.id.fg_smartRL);
        webView.setWebChromeClient(new FragmentWebChromeClient());
        webView.setWebViewClient(new HelloWebViewClient());
        initListener();
    }


    @Override
    public void onResume() {
        super.onResume();
        //接收系统消息推送
        IntentFilter mainFragmentFilter = new IntentFilter(
                "com.garrilin.czbbbstore.receiver.MyReceiver");
        // Registering here and unregistering in onPause pairs each registration with one removal,
        // so counts are pushed only between resume and pause.
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(
                mFragmentBroadcastReceiver, mainFragmentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mFragmentBroadcastReceiver != null) { //关闭系统消息推送监听
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mFragmentBroadcastReceiver);
        }
    }

    private BroadcastReceiver mFragmentBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if("com.garrilin.czbbbstore.receiver.MyReceiver".equals(intent.getAction())){
                // Counts by store id, not by user, so every message stored for the store is
                // included.
                long customAdviceNum = new DBDao(mActivity).getAllCount(ApplicationTool.getInstance().userInfo.getStoreId());
                // The && guard calls setInfoNum only if the page defines it; with 3 stored rows,
                // the URL ends in setInfoNum("customAdvice",3);.
                String url = "javascript:window.setInfoNum&&window.setInfoNum(\"customAdvice\","+customAdviceNum+");";
                webView.loadUrl(url);
            }
        }
    };

    @Override
    public void initData() {
        super.initData();
        loadUrlWithCookie(mainUrl);
    }

    @Override
    public void initListener() {
        super.initListener();
    }

    //记得及时将WebView destroy掉
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.removeAllViews();
            // Any error from destroy is swallowed, so the reference is still cleared below.
            try{
                webView.destroy();
            } catch (Throwable e){

            }
            webView =null;
        }
    }
}
