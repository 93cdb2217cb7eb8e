/*
 * Base fragment that shows a web page in a SlideWebView inside a pull-to-refresh layout and logs
 * in again when the page sends it to the login screen. onCreateView inflates the layout once and
 * runs initView, initData and initListener in that order. initData sets up the web view, registers
 * the JavaScript bridge and installs HelloWebViewClient. When that client sees a login page it
 * calls reload(), which starts a BizLogic login. The login result is sent to the handler, which on
 * success sets the session cookie and loads mainUrl. progressDialog, retryTimes and mainUrl are
 * shared by these steps.
 */
package com.garrilin.czbbbstore.base;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.garrilin.czbbbstore.ApplicationTool;
import com.garrilin.czbbbstore.R;
import com.garrilin.czbbbstore.SpData;
import com.garrilin.czbbbstore.core.SourceJSApi;
import com.garrilin.czbbbstore.receiver.Logger;
import com.garrilin.czbbbstore.service.BizLogic;
import com.garrilin.czbbbstore.store.MainNewActivity;
import com.garrilin.czbbbstore.util.Utils;
import com.garrilin.czbbbstore.view.SlideWebView;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.HashMap;
import java.util.LinkedHashMap;

import okhttp3.Cookie;

public abstract class BaseFragment extends Fragment implements IUIOperation {

    /**
     * Set in onCreate by casting the host activity, so this fragment can only be placed in a
     * MainNewActivity.
     */
    public MainNewActivity mActivity;
    public SlideWebView webView;
    public View mRoot;
    public Dialog progressDialog;
    protected SmartRefreshLayout smartRefreshLayout;
    public String TAG = "mDebug_czbbbstore";
    public String mainUrl;
    public int t = 0;

    public RecognizerDialog mIatDialog;// 语音识别对象
    /**
     * A LinkedHashMap keeps its entries in insertion order, even though the field is typed as
     * HashMap.
     */
    public HashMap<String, String> mIatResults = new LinkedHashMap<>();

    public BaseFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (MainNewActivity) getActivity();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // This hint can arrive before the view exists, so webView may still be null. The script
        // calls reFlashPage only if the page defines it, so other pages are unaffected.
        if (isVisibleToUser&&webView !=null) {
            Logger.d(TAG,"setUserVisibleHint=="+isVisibleToUser);
            webView.loadUrl("javascript:window.reFlashPage&&window.reFlashPage()");
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView !=null){
            webView.loadUrl("javascript:window.reFlashPage&&window.reFlashPage()");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is kept across view recreation. A view can have only one parent, so when
        // the view is reused it is first detached from its old parent.
        if (mRoot==null) {
            mRoot = inflater.inflate(getLayoutRes(), null);
            // initView must assign webView and smartRefreshLayout before this point, because
            // initData and initListener skip them when they are null.
            initView();
            initData();
            initListener();
        } else {
            ViewGroup parent = (ViewGroup) mRoot.getParent();
            if (parent != null)
                parent.removeView(mRoot);
        }
        return mRoot;
    }

    @Override
    public void initData() {
        if (webView != null){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Remote debugging of web contents is turned on only when the app is built as
                // debuggable.
                WebView.setWebContentsDebuggingEnabled((getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            }
            ApplicationTool.getInstance().initWebviewSetiing(webView);

            // The bridge is registered twice as two separate instances, so page scripts can call
            // it as either window.czbbb or window.czb.
            webView.addJavascriptInterface(new SourceJSApi(getActivity(),webView,smartRefreshLayout), "czbbb");
            webView.addJavascriptInterface(new SourceJSApi(getActivity(), webView,smartRefreshLayout), "czb");
            webView.setWebViewClient(new HelloWebViewClient());
            // Only pull-down refresh is used; load-more is turned off.
            if (smartRefreshLayout !=null)
            smartRefreshLayout.setEnableLoadMore(false);
        }
    }

    @Override
    public void initListener() {
        if (smartRefreshLayout !=null)
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {

                // Pull-down reloads the page, and onPageFinished ends the refresh animation.
                webView.reload();
            }
        });
    }



     public class HelloWebViewClient extends WebViewClient {

         @Override
         public boolean shouldOverrideUrlLoading(WebView view, String url) {

             if (url != null) {
                 // Reaching the login page starts a new login. For example, the fourth login
                 // redirect in a row makes retryTimes 4, which posts msgLoginFail instead of
                 // logging in again.
                 if (url.contains("login.jsp")) {
                     retryTimes++;
                     if (retryTimes > 3) {
                     handler.sendEmptyMessage(msgLoginFail);;
                     }else {
                     reload();
                     }
                     return true;
                 } else if (url.toLowerCase().startsWith("tel:")) {
                     // 处理拨打电话
                     getActivity().runOnUiThread(new Runnable() {
                         @Override
                         public void run() {
                             Intent intent = new Intent(
                                     Intent.ACTION_DIAL, Uri
                                     .parse(url));
                             startActivity(intent);
                         }
                     });
                     return true;
                 } else if (url.toLowerCase().startsWith("http:")
                         || url.toLowerCase().startsWith("https:")
                         || url.toLowerCase().startsWith("file:")) {
                     // Returning false lets the WebView load http, https and file URLs itself.
                     return false;
                 } else if (url.toLowerCase().indexOf("://") > 0) {
                     // 拦截app协议的url进行处理
                     Intent intent = new Intent();
                     intent.setAction("android.intent.action.VIEW");
                     Uri uri = Uri.parse(url);
                     intent.setData(uri);
                     try {
                         getActivity().startActivity(intent);
                     } catch (ActivityNotFoundException e) {
                         // 没有能打开该协议的应用: 留在当前页面
                     }
                     return true;
                 }
             }

             return false; // 默认用WebView内部打开
         }

         @Override
         public void onPageStarted(WebView view, String url, Bitmap favicon) {
             super.onPageStarted(view, url, favicon);
             // The dialog is shown at each page start and is closed in onPageFinished or
             // onReceivedError.
             if (progressDialog != null && !progressDialog.isShowing())
                 progressDialog.show();
         }

         @Override
         public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

             // Cancelling rejects the certificate, so a page with an SSL error does not load.
             handler.cancel();

         }

         @Override
         public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
             // The web view is hidden on a load error, and the host activity's webViewError
             // decides what to show.
             webView.setVisibility(View.GONE);
             if (progressDialog != null && progressDialog.isShowing())
                 progressDialog.dismiss();

             webViewError(view,errorCode);
         }

         @Override
         public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Neither overload returns its own response here, so the base class's null result lets
            // the WebView load the request normally.
            return shouldInterceptRequest(view,request.getUrl().toString());
         }

         @Override
         public void onPageFinished(WebView view, String url) {
             super.onPageFinished(view, url);
             // retryTimes is reset only when a non-login page finishes, so a chain of login
             // redirects keeps counting.
             if (!url.contains("login.jsp"))
                 retryTimes = 0;

             if (progressDialog != null && progressDialog.isShowing())
                 progressDialog.dismiss();
             if (smartRefreshLayout!=null)
                 smartRefreshLayout.finishRefresh();
         }

     }

    public void webViewError(WebView view, int errorCode){

        mActivity.webViewError( view,  errorCode);

    }

     public class FragmentWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
             super.onProgressChanged(view, newProgress);

            // Progress is scaled to the screen width in pixels. For example, a width of 1080 at
            // 40% gives setProgress(432). At 100% the bar is set full and then hidden.
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int mScreenWidth = dm.widthPixels;

            if (newProgress == 100) {
                webView.getProgressbar().setProgress(mScreenWidth * newProgress / 100);
                if (webView.getProgressbar().getVisibility() != View.GONE) {
                    webView.getProgressbar().setVisibility(View.GONE);
                }

            } else {
                if (webView.getProgressbar().getVisibility() == View.GONE) {
                    webView.getProgressbar().setVisibility(View.VISIBLE);
                }
                webView.getProgressbar().setProgress(mScreenWidth * newProgress / 100);

            }
        }


    }
    /**
     * header刷新控制
     * @param refresh  0禁用刷新   1启用刷新
     */
    @JavascriptInterface
    public void refreshSwitch(final String refresh){
        // JavaScript bridge calls do not arrive on the UI thread, so the change is posted to it. A
        // value of "1" turns refresh on, any other non-null value turns it off, and null is
        // ignored.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (refresh != null && smartRefreshLayout != null) {
                    if ("1".equals(refresh)) {
                        smartRefreshLayout.setEnableRefresh(true);
                    } else {
                        smartRefreshLayout.setEnableRefresh(false);
                    }
                }
            }
        });
    }

    protected void setPageTitle(String content){

        TextView tvTitle = findView(R.id.tv_title);
        if (tvTitle != null){
            tvTitle.setText(content);
        }
    }


    protected <T> T findView(int resId) {
        // Unchecked cast: the caller's target type must match the view, or a ClassCastException is
        // thrown where the result is used. mRoot must already be inflated.
        return (T) mRoot.findViewById(resId);
    }



    protected void loadUrlWithCookie(String url) {
        // The page loads only when a cookie is stored. Otherwise reload() logs in again, and on
        // success mainUrl is loaded rather than url.
        setCookie(url);
    }

    private void setCookie(String url) {
        Cookie cookie = ApplicationTool.getInstance().mntCookie;
        if (cookie != null) {
            CookieManager cookieManager = CookieManager.getInstance();
            // For example, a cookie named s with value v on domain d becomes "s=v;
            // domain=d;path=/mnt".
            String cookieStr = cookie.name() + "=" + cookie.value() + "; domain=" + cookie.domain() + ";path=/mnt";
            cookieManager.setAcceptCookie(true);
            cookieManager.removeSessionCookie();//移除
            // All existing cookies are cleared first, so only this session cookie and the login
            // token remain for url.
            cookieManager.removeAllCookie();
            cookieManager.setCookie(url, cookieStr);
            if (ApplicationTool.getInstance().loginInfo != null) {
                cookieManager.setCookie(url, ApplicationTool.getInstance().loginInfo.getData().getToken());
            }
            // Cookies are synced to storage before the page load so that the request sends them.
            CookieSyncManager.createInstance(getActivity()).sync();
            webView.loadUrl(url);
        } else {
            reload();
        }
    }

    protected void reload() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        SpData spData = ApplicationTool.getInstance().spData;
        BizLogic bl = ApplicationTool.getInstance().bl;

       // If weiXinMap is set, login uses its unionid with type "WX". Otherwise it uses the saved
       // user id and password, and the password falls back to LoginPassword.
       if ( ApplicationTool.getInstance().weiXinMap != null) {
           bl.WXMntLogin(ApplicationTool.getInstance().weiXinMap.get("unionid"),"WX",  mntLoginResult, 0);
       }else {
           bl.mntlogin(spData.getStringValue("keyLoginUserId", null),spData.getStringValue("keyLoginPassword", ApplicationTool.getInstance().LoginPassword), mntLoginResult, 0);
       }
    }

    /**
     * Counts login-page redirects in a row; read by HelloWebViewClient.
     */
    int retryTimes = 0;
    /**
     * Both outcomes move UI work onto the main thread, either through the handler or through
     * runOnUiThread.
     */
    private BizLogic.LoginResult mntLoginResult = new BizLogic.LoginResult() {


        @Override
        public void loginOk() {

            handler.obtainMessage(msgLoginOk).sendToTarget();

        }

        @Override
        public void loginFail( String faildata) {
            // A non-null failure text is shown as is. A null one falls through to the generic
            // failure message.
            if (faildata != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.hide();
                        Utils.showToast(mActivity, faildata);

                    }
                });
            } else {
                handler.obtainMessage(msgLoginFail).sendToTarget();
            }

        }
    };

    protected final int msgLoginOk = 1010;
    protected final int msgLoginFail = 1011;
    /**
     * The no-argument Handler is bound to the looper of the thread that creates the fragment.
     * super.dispatchMessage runs first, then the switch on the message code.
     */
    protected Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case msgLoginOk:
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.hide();
                    // mainUrl must be set before login succeeds, because it is the page loaded
                    // with the new cookie.
                    loadUrlWithCookie(mainUrl);
                    break;

                case msgLoginFail:
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.hide();
                    Utils.showToast(getActivity().getApplicationContext(), "无法访问系统,请稍后再试");
                    break;
            }
        }
    };

    @Override
    public void onClick(View view) {

    }






    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog is closed if it is showing, and the reference is dropped in both cases.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            } else {
                progressDialog = null;
            }
        }

    }


}
