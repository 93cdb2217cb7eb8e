/*
 * Common set-up for the web screens. It keeps each screen in ApplicationTool's list for its
 * lifetime, reads the saved login id and password, builds the loading dialog and wires the WebView
 * to both bridges.
 */
package com.garrilin.czbbbstore.base;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.garrilin.czbbbstore.ApplicationTool;
import com.garrilin.czbbbstore.SpData;
import com.garrilin.czbbbstore.core.SourceJSApi;
import com.garrilin.czbbbstore.util.Utils;
import com.garrilin.czbbbstore.view.SlideWebView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.List;

/**
 * Base of the store's web screens: onCreate sets getLayoutRes(), then calls initView, initEvent and
 * initOnClick in that order. The page reaches SourceJSApi as "czb" and the screen's own bridge
 * methods as "czbbb".
 */
public abstract class WebBaseActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Checked together by checkPermissionAllGranted; one missing grant makes it return false.
     */
    public static final String[] PERMISSION = {Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Subclasses must assign webView (and smartRefreshLayout) in initView, because initEvent reads
     * them right after; left null, the bridges are not added.
     */
    protected SlideWebView webView;
    protected Dialog progressDialog;
    protected SourceJSApi jsApi;
    protected SmartRefreshLayout smartRefreshLayout;
    protected String userLoginId;
    protected String userLoginPassword;
    protected List<String> permissionCodes;
    protected String ocrFieldId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationTool.getInstance().activitis.add(this);
        // Must precede initView, since subclasses look up their views through findView.
        setContentView(getLayoutRes());
        initView();
        initEvent();
        initOnClick();
    }

    protected abstract int getLayoutRes();

    protected void initView() {
        SpData spData = ApplicationTool.getInstance().spData;
        // Null when nothing was saved under these keys.
        userLoginId = spData.getStringValue("keyLoginUserId", null);
        userLoginPassword = spData.getStringValue("keyLoginPassword", null);
        // Only created here; onDestroy dismisses it if it is still showing.
        progressDialog = Utils.createLoadingDialog(this, "正在加载", 0);
    }

    protected void initEvent() {
        // Built even when webView is null, with whatever smartRefreshLayout holds at this point.
        jsApi = new SourceJSApi(this, webView, smartRefreshLayout);
        if (webView != null) {
            ApplicationTool.getInstance().initWebviewSetiing(webView);
            webView.addJavascriptInterface(jsApi, "czb");
            // The activity itself is exposed, so only its methods marked for JavaScript are
            // reachable from the page.
            webView.addJavascriptInterface(this, "czbbb");
        }
    }

    protected void initOnClick() {
    }

    @SuppressWarnings("unchecked")
    protected <T> T findView(int id) {
        // Unchecked cast: a wrong type only shows as a ClassCastException where the caller assigns
        // the result.
        return (T) findViewById(id);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Takes a View so a layout can name it in android:onClick.
     */
    public void finish(View v) {
        finish();
    }

    /** The page failed to load and its WebView is hidden: offers to load it again. */
    protected void webViewError(final WebView view, int errorCode) {
        new AlertDialog.Builder(this).setMessage("页面加载失败(" + errorCode + ")")
                .setPositiveButton("重新加载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Made visible before reloading so the new load is seen; cancelling leaves
                        // the WebView hidden.
                        view.setVisibility(View.VISIBLE);
                        view.reload();
                    }
                }).setNegativeButton("取消", null).show();
    }

    /**
     * Stops at the first permission not granted; an empty array gives true.
     */
    public static boolean checkPermissionAllGranted(String[] perms, Context ctx) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(ctx, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        ApplicationTool.getInstance().activitis.remove(this);
        // Dismissed before the window goes away, so the dialog does not outlive its activity.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
