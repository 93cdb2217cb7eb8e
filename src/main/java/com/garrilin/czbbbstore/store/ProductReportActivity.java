/*
 * Shows a web page in a WebView, hands it the saved login cookie, and exposes @JavascriptInterface
 * methods the page calls to copy text, toggle pull-to-refresh, pay, bind WeChat, navigate and
 * close. Every load starts at loadUrlWithCookie: with a stored cookie it sets cookies and loads
 * the URL, otherwise reload() logs in and mntLoginResult posts to handler, which retries the load.
 * HelloWebViewClient sends redirects to login.jsp back into that login path, counting them in
 * retryTimes, and hands tel: and other-scheme links to other apps. Activities started for files,
 * payment or recognition report back through onActivityResult, which mostly answers the page by
 * loading a javascript: URL.
 */
package com.garrilin.czbbbstore.store;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.AuthTask;
import com.garrilin.czbbbstore.ApplicationTool;
import com.garrilin.czbbbstore.R;
import com.garrilin.czbbbstore.base.WebBaseActivity;
import com.garrilin.czbbbstore.common.MyUMAuthListener;
import com.garrilin.czbbbstore.model.HttpResult;
import com.garrilin.czbbbstore.model.PaidResult;
import com.garrilin.czbbbstore.model.ReLonginInfo;
import com.garrilin.czbbbstore.receiver.Logger;
import com.garrilin.czbbbstore.service.BizLogic;
import com.garrilin.czbbbstore.util.AjaxUtil;
import com.garrilin.czbbbstore.util.HlpUtils;
import com.garrilin.czbbbstore.util.ImageUtil;
import com.garrilin.czbbbstore.util.ReWebChomeClient;
import com.garrilin.czbbbstore.util.Utils;
import com.garrilin.czbbbstore.view.TitleBarView;
import com.jc.pay.model.PayOrder;
import com.jc.pay.ui.PayViewActivity;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;

import org.json.JSONObject;

/**
 * Implements OpenFileChooserCallBack so a chrome client can pass an upload callback in; that path
 * goes through showOptions and returns in onActivityResult under REQUEST_CODE_PICK_IMAGE or
 * REQUEST_CODE_IMAGE_CAPTURE.
 */
public class ProductReportActivity extends WebBaseActivity implements ReWebChomeClient.OpenFileChooserCallBack {

    private static String TAG = "ProductReportActivity";

    //浏览图片类型标记
    private static final int FILECHOOSER_RESULTCODE = 1;

    /**
     * Request codes for the gallery and camera picks started by showOptions; onActivityResult
     * handles both in one branch.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 1810;
    private static final int REQUEST_CODE_IMAGE_CAPTURE = 1811;

    /**
     * Request code for PayViewActivity. It shares its value with msgLoginFail, but one is a
     * request code and the other a handler message, so they never meet.
     */
    private static final int requestCodeJcPay = 1002;
    /**
     * Single-Uri callback from openFileChooserCallBack; ReOnCancelListener clears it, and so does
     * a pick whose file cannot be found.
     */
    private ValueCallback<Uri> mUploadMsg;
    String reportUrl;


    /**
     * Intent last started from showOptions, kept so ImageUtil.retrievePath can read the result
     * against it.
     */
    private Intent mSourceIntent;
    /**
     * mUploadMessage is filled by the openFileChooser overloads and mUploadCallbackAboveL by
     * onShowFileChooser; both are answered under FILECHOOSER_RESULTCODE.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    /**
     * File the camera apps are told to write to, set by take(); handed back to the page when a
     * chooser result carries no data URI.
     */
    private Uri imageUri;

    /**
     * Request code whose result carries a URL to load in this WebView.
     */
    final int getYuyinPage = 1505;
    /**
     * Set by openUrl for a yuyin URL; with yuyinParam it makes the next back key call voice_back
     * on the page instead of navigating.
     */
    private boolean isyuyin = false;
    boolean hasTitleBar = true;

    TitleBarView barView;

    public static boolean isRefreshEnable;


    /**
     * Text after the last '=' of the yuyin URL, passed back to voice_back.
     */
    private StringBuilder yuyinParam;


    @Override
    protected void initView() {
        // The base class runs first, then the views are bound; reportUrl stays null if the extra
        // is missing, and the title bar shows unless the extra is false.
        super.initView();
        webView = findView(R.id.webview_question);
        barView = findView(R.id.ly_bar);
        smartRefreshLayout = findView(R.id.smart_rlp);
        Intent intent = getIntent();
        if (intent != null) {
            hasTitleBar = intent.getBooleanExtra("hasTitleBar", true);
            reportUrl = intent.getStringExtra("reportUrl");
            barView.setVisibility(hasTitleBar ? View.VISIBLE : View.GONE);
        }
    }


    @Override
    protected void initEvent() {
        super.initEvent();
        // Both clients are attached before the first load so that its callbacks reach them.
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(new HelloWebViewClient());
        // Only pull-to-refresh is used; load-more is switched off.
        smartRefreshLayout.setEnableLoadMore(false);

        // Either loads at once with the stored cookie or starts a login first.
        loadUrlWithCookie(reportUrl);

    }

    @Override
    protected void initOnClick() {
        super.initOnClick();
        // A title bar click acts as back: step through web history, then finish.
        barView.setOnClickListener(this);
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // onPageFinished calls finishRefresh, which ends this refresh spinner.
                webView.reload();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ly_bar:
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
        }
    }

    /**
     * WebChromeClient
     */
    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // The value is scaled to screen pixels, multiplying before dividing so integer math
            // keeps precision: width 1080 and progress 40 give 1080*40/100 = 432, while 40/100
            // first would give 0. At 100 the full width is set and the bar hidden.
            int width = getResources().getDisplayMetrics().widthPixels;
            if (newProgress == 100) {// 加载完成
                webView.getProgressbar().setProgress(width * newProgress / 100);
                if (webView.getProgressbar().getVisibility() != View.GONE)
                    webView.getProgressbar().setVisibility(View.GONE);
            } else {
                if (webView.getProgressbar().getVisibility() == View.GONE) {
                    webView.getProgressbar().setVisibility(View.VISIBLE);
                }
                webView.getProgressbar().setProgress(width * newProgress / 100);
            }
        }

        //通过该方法来分配顶部标题
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // The page's document title becomes the title bar text.
            barView.setTitleValue(title);
        }


        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // The array callback is stored for onActivityResultAboveL and the chooser opened;
            // returning true tells the WebView this app will answer the callback.
            mUploadCallbackAboveL = filePathCallback;
            take();
            return true;
        }

        // The three overloads behave alike: each stores the single-Uri callback and opens the same
        // chooser, ignoring the accept type and capture hints.
        public void openFileChooser(ValueCallback<Uri> filePathCallback) {
            mUploadMessage = filePathCallback;
            take();
        }

        public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType) {
            mUploadMessage = filePathCallback;
            take();
        }

        public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
            mUploadMessage = filePathCallback;
            take();
        }

    };

    @JavascriptInterface
    public void pasteboard(String jsonStr) {
        try {
            // The payload is JSON read as ReLonginInfo, whose data is itself a JSON string holding
            // copyContent; any parse or clipboard error is only printed and nothing is copied.
            ReLonginInfo loginInfo = JSON.parseObject(jsonStr, ReLonginInfo.class);
            String data = loginInfo.getData();
            JSONObject jsonObject = new JSONObject(data);
            final String copyContent = jsonObject.getString("copyContent");
            ClipboardManager systemService = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("Label", copyContent);
            systemService.setPrimaryClip(clipData);
            // Bridge methods run off the UI thread, so the toast is posted to it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    HlpUtils.showToast(getApplicationContext(), "复制成功");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * "1" enables pull-to-refresh, any other non-null value disables it, and null leaves it
     * unchanged; the change runs on the UI thread.
     */
    @JavascriptInterface
    public void refreshSwitch(final String refresh) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (refresh != null) {
                    if ("1".equals(refresh)) {
                        smartRefreshLayout.setEnableRefresh(true);
                    } else {
                        smartRefreshLayout.setEnableRefresh(false);
                    }
                }
            }
        });

    }

    /**
     * Created without a looper, so it is bound to the thread that builds the activity, the main
     * thread; login callbacks post here to touch views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgLoginOk:
                    // After a successful login the cookie now exists, so this loads the page,
                    // shows the web view and shows the loading dialog if it is hidden.
                    loadUrlWithCookie(reportUrl);
                    webView.setVisibility(View.VISIBLE);
                    if (progressDialog != null && !progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                    break;
                case msgLoginFail:
                    // A login failure with no message dismisses the dialog, shows a toast and
                    // closes the activity.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    HlpUtils.showToast(getApplicationContext(), "无法登录系统,请稍后再试");
                    ProductReportActivity.this.finish();
                    break;
                case hasNoMenuAuthority:
                    // These two messages carry a String in obj: a message to show, or a URL to
                    // load.
                    String alertMsg = (String) msg.obj;
                    HlpUtils.showToast(getApplicationContext(), alertMsg);
                    break;
                case forwardUrl:
                    String url = (String) msg.obj;
                    webView.loadUrl(url);
                    break;
            }
        }
    };

    final int msgLoginOk = 1001;
    final int msgLoginFail = 1002;
    final int forwardUrl = 100;
    /**
     * Counts consecutive redirects to login.jsp; onPageFinished resets it on any other page, and
     * the fourth redirect in a row ends in msgLoginFail.
     */
    int retryTimes = 0; // 重新登陆的最大次数是3次 (页面加载成功后重新计数)
    final int hasNoMenuAuthority = 1506;

    /**
     * Creates the loading dialog once and shows it, then logs in again: with the WeChat unionid
     * when weiXinMap is set, otherwise with userLoginId and userLoginPassword, or the app-wide
     * LoginPassword when that is null. The result arrives in mntLoginResult.
     */
    private void reload() {
        if (progressDialog == null) {
            progressDialog = Utils.createLoadingDialog(this, "正在加载...", 0);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        BizLogic bl = ApplicationTool.getInstance().bl;
        if (ApplicationTool.getInstance().weiXinMap != null) {
            bl.WXMntLogin(ApplicationTool.getInstance().weiXinMap.get("unionid"), "WX", mntLoginResult, 0);
        } else {
            bl.mntlogin(userLoginId, userLoginPassword != null ? userLoginPassword : ApplicationTool.getInstance().LoginPassword, mntLoginResult, 0);
        }
    }


    /**
     * Both callbacks move UI work to the main thread, through handler or runOnUiThread.
     */
    private BizLogic.LoginResult mntLoginResult = new BizLogic.LoginResult() {
        @Override
        public void loginOk() {
            handler.obtainMessage(msgLoginOk).sendToTarget();
        }

        @Override
        public void loginFail(final String faildata) {

            // A non-null message keeps the activity open and shows the message over a visible web
            // view; null posts msgLoginFail, which closes the activity.
            if (faildata != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        webView.setVisibility(View.VISIBLE);
                        Utils.showToast(getApplicationContext(), faildata);
                    }
                });
            } else {
                handler.obtainMessage(msgLoginFail).sendToTarget();
            }

        }
    };


    /**
     * All work, including the load itself, happens in setCookie.
     */
    public void loadUrlWithCookie(String url) {
        setCookie(url);
    }

    CookieSyncManager cookieSyncManager;

    public void setCookie(String url) {
        // Without a stored cookie nothing is set; reload() logs in and msgLoginOk calls back here.
        Cookie ck = ApplicationTool.getInstance().mntCookie;
        if (null != ck) {
            if (cookieSyncManager == null) {
                cookieSyncManager = CookieSyncManager.createInstance(this);
            }
            CookieManager cookieManager = CookieManager.getInstance();
            // The cookie string is built by hand: name n, value v and domain d give "n=v;
            // domain=d;path=/mnt".
            String cookieStr = ck.name() + "=" + ck.value() + "; domain=" + ck.domain() + ";path=/mnt";


            cookieManager.setAcceptCookie(true);
            // Every existing cookie is cleared before the new ones are set, so only this session's
            // cookie and token remain; clearing after setting would remove them too.
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieManager.setCookie(url, cookieStr);
            // The token is set as a second cookie string for the same URL; this needs loginInfo
            // and its data to be present.
            cookieManager.setCookie(url, ApplicationTool.getInstance().loginInfo.getData().getToken());
            // The cookies are synced before loadUrl so the request carries them.
            cookieSyncManager.sync();
            webView.loadUrl(url);
        } else {
            reload();
        }
    }

    /**
     * 调用微信或支付宝支付
     */
    @JavascriptInterface
    public void payFor(String jsonStr) {
        JSONObject jsonObject;
        try {
            // Same wrapping as pasteboard: ReLonginInfo whose data is a JSON string; a bad payload
            // returns silently.
            ReLonginInfo loginInfo = JSON.parseObject(jsonStr, ReLonginInfo.class);
            String data = loginInfo.getData();
            jsonObject = new JSONObject(data);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            // The server-side call turns the order into payment parameters; payType "1" sends a
            // WeChat PayReq built from the returned JSON fields, and any other value uses Alipay.
            String params = ApplicationTool.getInstance().bl.payALiWX(jsonObject);//获取支付宝或者微信的参数
            if ("1".equals(jsonObject.getString("payType"))) {
                //创建微信支付
                JSONObject json = new JSONObject(params);
                PayReq request = new PayReq();
                // The returned JSON is also kept on ApplicationTool.
                ApplicationTool.getInstance().jsonObject = json;
                request.appId = json.getString("appid");
                request.partnerId = json.getString("partnerid");
                request.prepayId = json.getString("prepayid");
                request.packageValue = json.getString("package");
                request.nonceStr = json.getString("noncestr");
                request.timeStamp = json.getString("timestamp");
                request.sign = json.getString("sign");

                ApplicationTool.getInstance().msgApi.sendReq(request);
            } else {
                // authV2 returns the result map directly; this bridge method runs off the UI
                // thread.
                Map<String, String> result = new AuthTask(this).authV2(params, true);
                String aliPayResultStr = result.get("result");
                // An empty result string skips the check; a non-empty one is verified by
                // checkALiData, and any answer other than "true" throws into the catch below,
                // which only logs.
                if (0 < aliPayResultStr.length()) {
                    final String returnStr = ApplicationTool.getInstance().bl.checkALiData(aliPayResultStr);
                    if ("true".equals(returnStr)) {
                        Logger.d(TAG, "支付成功");
                    } else {
                        throw new Exception("支付宝返回信息异常");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d(TAG, "支付异常=" + e.getMessage().toString());
        }
    }


    /**
     * h5调用客户端关闭当前页面
     */
    @JavascriptInterface
    public void nativeCloseWindow() {
        // finish must run on the UI thread, not the bridge thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProductReportActivity.this.finish();
            }
        });

    }

    @Override
    public void finish(View v) {
        finish();
    }

    /**
     * h5调用客户端返回上一页
     */
    @JavascriptInterface
    public void nativeGoBack() {
        // Same order as the title bar click: web history first, then finish.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    ProductReportActivity.this.finish();
                }
            }
        });
    }

    /**
     * 微信绑定
     * java客户端调用微信登录
     */
    @JavascriptInterface
    public void weiXinBind(final String jsonStr) {
        try {
            ReLonginInfo loginInfo = JSON.parseObject(jsonStr, ReLonginInfo.class);
            // AjaxUtil ties the page's request to this WebView; its success and fail calls are how
            // the page learns the outcome.
            final AjaxUtil ajaxUtil = new AjaxUtil(webView, loginInfo, this);
            UMShareAPI mShareAPI = UMShareAPI.get(this);
            // Without WeChat installed the user only gets a toast and the page gets no answer.
            if (!mShareAPI.isInstall(this, SHARE_MEDIA.WEIXIN)) {//判断是否安装微信客户端了
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        HlpUtils.showToast(ProductReportActivity.this, "检测到未未安装微信客户端请先安装微信客户端");
                    }
                });
                return;
            }
            // Stored authorization is deleted before getPlatformInfo requests the user info again.
            mShareAPI.deleteOauth(this, SHARE_MEDIA.WEIXIN, new MyUMAuthListener());
            mShareAPI.getPlatformInfo(this, SHARE_MEDIA.WEIXIN, new MyUMAuthListener() {
                @Override
                public void onComplete(SHARE_MEDIA share_media, int action, final Map<String, String> map) {
                    // The bind request is a network call, so it runs on its own thread; ret 1
                    // means success and sends the data as JSON, anything else sends the message to
                    // fail.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            HttpResult result = new BizLogic(ProductReportActivity.this).weiXinBind(map);
                            if (1 == result.getRet()) {
                                ajaxUtil.success(JSON.toJSONString(result.getData()));
                            } else {
                                ajaxUtil.fail(result.getMsg());//返回错误信息
                            }
                        }
                    }).start();
                }

                @Override
                public void onError(SHARE_MEDIA share_media, int action, Throwable throwable) {
                    Toast.makeText(ProductReportActivity.this, "微信绑定失败" + throwable.getMessage(), Toast.LENGTH_LONG).show();
                    ajaxUtil.fail(throwable.getMessage());//返回错误信息
                }

                @Override
                public void onCancel(SHARE_MEDIA share_media, int action) {
                    Toast.makeText(ProductReportActivity.this, "微信授权取消", Toast.LENGTH_LONG).show();
                    ajaxUtil.fail("用户取消");//返回错误信息
                }
            });
        } catch (Exception e) {
            Logger.d(TAG, e.toString());
            e.printStackTrace();
        }
    }


    @JavascriptInterface
    public void toJcPay(String jsonStr, final String valueCode) {
        // An empty payload gets only a toast. Otherwise it becomes a PayOrder and goes with
        // valueCode to PayViewActivity, which returns valueCode so the result can be matched to
        // the page's request.
        if (HlpUtils.isEmpty(jsonStr)) {
            HlpUtils.showToast(getApplicationContext(), "支付参数不能为空");
            return;
        }
        final PayOrder payOrder = JSON.parseObject(jsonStr, PayOrder.class);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(ProductReportActivity.this, PayViewActivity.class);
                intent.putExtra("payOrder", payOrder);
                intent.putExtra("valueCode", valueCode);
                startActivityForResult(intent, requestCodeJcPay);
            }
        });
    }


    @Override
    public void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType) {
        // Stores the single-Uri callback and lets the user choose gallery or camera.
        mUploadMsg = uploadMsg;
        showOptions();
    }

    /**
     * Dialog对话框取消
     */
    private class ReOnCancelListener implements DialogInterface.OnCancelListener {

        @Override
        public void onCancel(DialogInterface dialog) {
            if (mUploadMsg != null) {
                mUploadMsg.onReceiveValue(null);
                mUploadMsg = null;
            }
        }
    }


    public class HelloWebViewClient extends WebViewClient {
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            super.shouldInterceptRequest(view, url);
            return super.shouldInterceptRequest(view, url);
        }

        /**
         * Returning true means this code handled the URL and the WebView does not load it; false
         * lets the WebView load it.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {

            if (url != null) {
                // A redirect to login.jsp means the session ended: the view is hidden and login
                // retried. With retryTimes at 3 the next redirect makes 4 > 3, and msgLoginFail
                // closes the activity.
                if (url.contains("login.jsp")) {
                    webView.setVisibility(View.GONE);
                    retryTimes = retryTimes + 1;
                    if (retryTimes > 3) {
                        handler.sendEmptyMessage(msgLoginFail);
                    } else {
                        reload();
                    }
                    return true;
                } else if (url.startsWith("tel:")) {// 呼叫服务电话
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // ACTION_DIAL only opens the dialer with the number filled in.
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                            startActivity(intent);
                        }
                    });
                    return true;
                } else if (!url.toLowerCase().startsWith("http:")&& !url.toLowerCase().startsWith("https:") && !url.toLowerCase().startsWith("file:") && (url.toLowerCase().indexOf("://") > 0)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // 没有能打开该协议的应用: 留在当前页面
                    }
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // A page other than login.jsp resets the retry counter.
            if (!url.contains("login.jsp")) {
                retryTimes = 0;
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                // hide rather than dismiss, so reload() can show the same dialog again.
                progressDialog.hide();
            }
            if (!webView.getSettings().getLoadsImagesAutomatically()) {
                webView.getSettings().setLoadsImagesAutomatically(true);
            }
            // Ends the pull-to-refresh spinner started in onRefresh.
            smartRefreshLayout.finishRefresh();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // On any SSL error the load is cancelled and the page is not shown.
            handler.cancel();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The view is hidden and blanked before webViewError shows the error for this code.
            webView.setVisibility(View.GONE);
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webViewError(view, errorCode);
        }
    }

    /**
     * Only answers the array callback, and only for FILECHOOSER_RESULTCODE. A null intent with
     * RESULT_OK means the camera wrote to imageUri; with data, a clip list gives one URI per item,
     * but a data string replaces it with one URI.
     */
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {

        if (requestCode != FILECHOOSER_RESULTCODE || mUploadCallbackAboveL == null) {
            return;
        }
        Uri[] results = null;
        if (resultCode == RESULT_OK) {
            if (intent == null) {
                results = new Uri[]{imageUri};
            } else {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        Uri uri = item.getUri();
                        results[i] = uri;
                    }
                }
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        }
        if (results != null) {
            mUploadCallbackAboveL.onReceiveValue(results);
            mUploadCallbackAboveL = null;
        } else {
            // No URIs and RESULT_OK still returns imageUri; any other result code passes null,
            // which tells the WebView nothing was chosen. The callback is cleared either way so a
            // later chooser can set it.
            results = resultCode == RESULT_OK ? new Uri[]{imageUri} : null;
            mUploadCallbackAboveL.onReceiveValue(results);
            mUploadCallbackAboveL = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded first so the WeChat authorization started in weiXinBind can finish.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        Uri uri = null;
        switch (requestCode) {
            case REQUEST_CODE_IMAGE_CAPTURE:
            case REQUEST_CODE_PICK_IMAGE:
                try {
                    // A result with no pending callback is dropped.
                    if (mUploadMsg == null) {
                        return;
                    }
                    // The path is resolved from the intent that was started plus the returned
                    // data; a missing file answers null and clears the callback.
                    String filePath = ImageUtil.retrievePath(ProductReportActivity.this, mSourceIntent, data);
                    if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
                        File file = new File(filePath);
                        uri = Uri.fromFile(file);
                        mUploadMsg.onReceiveValue(uri);
                    } else {
                        mUploadMsg.onReceiveValue(null);
                        mUploadMsg = null;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1801:
                // The plate number returns to the page with ocrFieldId; the "window.x&&" guard
                // makes the call do nothing when the page lacks the function.
                if (resultCode == RESULT_OK) {
                    String carNum = data.getStringExtra("carNo");
                    webView.loadUrl("javascript:window.ocrCallback&&window.ocrCallback('" + ocrFieldId + "','" + carNum + "');");
                }
                break;
            case requestCodeJcPay:
                // RESULT_OK sends the PaidResult as JSON plus valueCode to onSuccess;
                // RESULT_CANCELED sends a fixed cancel message to onFail; other codes send
                // nothing.
                if (resultCode == RESULT_OK){
                    PaidResult paidResult = (PaidResult) data.getSerializableExtra("paidResult");
                    String valueCode = data.getStringExtra("valueCode");
                    webView.loadUrl("javascript:window.czbbb&&czbbb.onSuccess&&czbbb.onSuccess('" + JSON.toJSONString(paidResult) + "','" + valueCode + "');");
                } else if (resultCode == RESULT_CANCELED){
                    String valueCode = data.getStringExtra("valueCode");
                    webView.loadUrl("javascript:window.czbbb&&czbbb.onFail&&czbbb.onFail('交易取消','" + valueCode + "');");
                }
                break;
            case 1803:
                // The recognized VIN goes to the page's vinCodeCallback.
                if (resultCode == RESULT_OK) {
                    String vinCode = data.getStringExtra("recogResultString");
                    webView.loadUrl("javascript:window.vinCodeCallback&&window.vinCodeCallback('" + vinCode + "');");
                }
                break;
            case getYuyinPage:
                if (resultCode == RESULT_OK) {
                    // The returned URL is loaded in this WebView.
                    String pageUrl = data.getStringExtra("url");
                    webView.loadUrl(pageUrl);
                }
                break;
            case 1804:
                if (resultCode == RESULT_OK) {
                    String allData = data.getStringExtra("recogResult");
                    Logger.d("zsf", allData);
                    // Comma-separated "label:value" fields are matched to the eleven keys by
                    // position, so at least eleven fields are expected. "x:ABC" stores "ABC"; a
                    // field with no colon or more than one stores "". The map goes to the page as
                    // JSON.
                    String[] allDataList = allData.split(",");
                    Map<String, String> jsonMap = new HashMap<>();
                    String[] key = new String[]{"carNum", "carType", "memberName", "address", "carName",
                            "vehicleIdNumber", "engineNumber", "registerDate", "awardDate", "natureOfUse",
                            "isCopy"};
                    for (int i = 0; i < key.length; i++) {
                        String field = allDataList[i];
                        String[] documentInf = field.split(":");
                        if (documentInf.length == 2) {
                            jsonMap.put(key[i], documentInf[1]);
                        } else {
                            jsonMap.put(key[i], "");
                        }
                    }
                    webView.loadUrl("javascript:window.driveCardCallback&&window.driveCardCallback('" + JSON.toJSONString(jsonMap) + "');");

                }
                break;
            case FILECHOOSER_RESULTCODE:
                // The array callback has priority; the single-Uri callback gets the data URI, or
                // imageUri when none came back.
                if (mUploadMessage == null && mUploadCallbackAboveL == null) {
                    return;
                }
                if (data != null && resultCode == RESULT_OK) {
                    uri = data.getData();
                }
                if (mUploadCallbackAboveL != null) {
                    onActivityResultAboveL(requestCode, resultCode, data);
                } else if (mUploadMessage != null) {
                    Log.e("result", uri + "");
                    if (uri == null) {
                        mUploadMessage.onReceiveValue(imageUri);
                        mUploadMessage = null;
                        Log.e("imageUri", imageUri + "");
                    } else {
                        mUploadMessage.onReceiveValue(uri);
                        mUploadMessage = null;
                    }
                }
                break;
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_help;
    }

    //分部调用照片和拍照，可以调用照片也可以调用拍照
    private void take() {
        // Builds a new file path in the public Pictures/MyApp folder, named IMG_ plus the current
        // milliseconds plus .jpg, for camera apps to write into.
        File imageStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MyApp");
        if (!imageStorageDir.exists()) {
            imageStorageDir.mkdirs();
        }
        File file = new File(imageStorageDir + File.separator + "IMG_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
        imageUri = Uri.fromFile(file);

        final List<Intent> cameraIntents = new ArrayList<Intent>();
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = getPackageManager();
        // Each camera activity gets its own explicit intent aimed at imageUri, so the chooser
        // lists every camera app beside the gallery.
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent i = new Intent(captureIntent);
            i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            i.setPackage(packageName);
            i.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            cameraIntents.add(i);
        }

        final Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
        galleryIntent.setType("image/*");
        // The chooser offers the image picker plus the camera intents; its result returns under
        // FILECHOOSER_RESULTCODE.
        final Intent chooserIntent = Intent.createChooser(galleryIntent, "Image Chooser");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));
        startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE);

    }


    @JavascriptInterface
    public void openUrl(final String url) {
        Logger.d(TAG, "product++" + url);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Routed by substring in this order, so a URL with both yuyin and appIndex takes
                // the yuyin branch. For yuyin, the text after the last '=' is kept: "...?p=abc"
                // gives "abc".
                if (url.contains("yuyin")) {
                    isyuyin = true;
                    int lastEquals = url.lastIndexOf("=");
                    yuyinParam = new StringBuilder(url.substring(lastEquals + 1));
                    webView.loadUrl(url);
                } else if (url.contains("appIndex")) {
                    ProductReportActivity.this.finish();
                } else if (url.contains("customer_advisory")) {
                    // Customer advisory opens the chat list and closes this page.
                    Intent intent = new Intent(ProductReportActivity.this, ChatListActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    webView.loadUrl(url);
                }
            }
        });
    }

    @JavascriptInterface
    public void openView(final String url) {
        Logger.d(TAG, "openView--" + url);
        // Opens the URL in a new WebLoadActivity instead of this WebView.
        Intent in = new Intent(this, WebLoadActivity.class);
        in.putExtra("url", url);
        this.startActivity(in);
    }

    @JavascriptInterface
    public void closeWindowCallback(String isTrue) {
        if (isTrue.equals("false")) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing the dialog here keeps it from outliving the destroyed activity's window.
        if (progressDialog != null){
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // In yuyin mode the first back press calls voice_back once and clears the flag; after
            // that the back press walks web history, and with none left finishes.
            if (isyuyin && yuyinParam != null) {
                isyuyin = false;
                webView.loadUrl("javascript:voice_back('" + yuyinParam + "');");
                return true;

            } else if (webView.canGoBack()) {
                webView.goBack();
                return true;
            } else {
                this.finish();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Item 0 picks from the gallery and any other item takes a picture; cancelling goes to
     * ReOnCancelListener, and a choice returns in onActivityResult.
     */
    public void showOptions() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setOnCancelListener(new ReOnCancelListener());
        builder.setTitle(R.string.options);
        builder.setItems(R.array.options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        mSourceIntent = ImageUtil.choosePicture();
                        startActivityForResult(mSourceIntent, REQUEST_CODE_PICK_IMAGE);
                        break;
                    default:
                        mSourceIntent = ImageUtil.takeBigPicture();
                        startActivityForResult(mSourceIntent, REQUEST_CODE_IMAGE_CAPTURE);
                        break;
                }
            }
        });
        builder.show();
    }

    private File createImageFile() {
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory()+"/","tmp.png");
        if (!mediaStorageDir.exists()) {
            try {
                mediaStorageDir.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return mediaStorageDir;
    }

}
