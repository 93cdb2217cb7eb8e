/*
 * Hosts a SlideWebView that loads the address returned by pageUrl, which by default is the "url"
 * extra and which subclasses such as HelpActivity override. onCreate wires the title bar,
 * JavaScript bridges and clients before loading, and the back key walks the page history before
 * leaving the activity.
 */
package com.garrilin.czbbbstore.store;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import com.garrilin.czbbbstore.ApplicationTool;
import com.garrilin.czbbbstore.R;
import com.garrilin.czbbbstore.core.SourceJSApi;
import com.garrilin.czbbbstore.util.ReWebChomeClient;
import com.garrilin.czbbbstore.view.SlideWebView;
import com.garrilin.czbbbstore.view.TitleBarView;

/**
 * Shows the page of the "url" extra; the title bar shows the page's title and goes back.
 */
public class WebLoadActivity extends FragmentActivity {

    protected SlideWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        TitleBarView barView = (TitleBarView) findViewById(R.id.ly_bar);
        // A click anywhere on the title bar finishes the activity.
        barView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = (SlideWebView) findViewById(R.id.webview_question);
        ApplicationTool.getInstance().initWebviewSetiing(webView);
        // The bridge is added under two JavaScript names, each with its own SourceJSApi instance,
        // so page scripts can call either czbbb or czb.
        webView.addJavascriptInterface(new SourceJSApi(this, webView), "czbbb");
        webView.addJavascriptInterface(new SourceJSApi(this, webView), "czb");
        // Setting a plain WebViewClient makes links load inside this WebView instead of being
        // handed to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new ReWebChomeClient(null, this, barView));
        // Loading happens last, after the bridges and clients are set, so the first page already
        // has them.
        webView.loadUrl(pageUrl());
    }

    protected String pageUrl() {
        // Returns null when the intent carries no "url" extra.
        return getIntent().getStringExtra("url");
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the WebView's history and closes the activity only when no
        // earlier page remains.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
