/*
 * Main screen after login, in one of two modes chosen from the user's permission codes. Users with
 * a shopownerBoss, customerManager or technician code get a four-fragment pager with a five-item
 * bottom tab bar and a message badge; everyone else gets a WebView that loads the home page with
 * the native session cookie copied into it. With no user info in initView, autologin runs and its
 * result comes back through the handler, which then calls init; otherwise initEvent calls init
 * directly. Background threads call BizLogic and post results through the handler, which turns
 * counts into JavaScript badge calls on the page. Broadcasts received while resumed refresh the
 * same counts.
 */
package com.garrilin.czbbbstore.store;

import android.Manifest;
import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.garrilin.czbbbstore.ApplicationTool;
import com.garrilin.czbbbstore.Config;
import com.garrilin.czbbbstore.R;
import com.garrilin.czbbbstore.base.WebBaseActivity;
import com.garrilin.czbbbstore.common.ActivityRequest;
import com.garrilin.czbbbstore.dbhelper.DBDao;
import com.garrilin.czbbbstore.fragment.ContactFragment;
import com.garrilin.czbbbstore.fragment.FeatureFragment;
import com.garrilin.czbbbstore.fragment.MineFragment;
import com.garrilin.czbbbstore.fragment.NewsFragment;
import com.garrilin.czbbbstore.model.HttpResult;
import com.garrilin.czbbbstore.model.StoreCarInform;
import com.garrilin.czbbbstore.model.StoreInfo;
import com.garrilin.czbbbstore.model.UserCardInfo2d;
import com.garrilin.czbbbstore.qrcode.activity.CaptureActivity;
import com.garrilin.czbbbstore.receiver.Logger;
import com.garrilin.czbbbstore.service.BizLogic;
import com.garrilin.czbbbstore.util.HlpUtils;
import com.garrilin.czbbbstore.util.ImageUtil;
import com.garrilin.czbbbstore.util.Utils;
import com.garrilin.czbbbstore.view.CustomViewPager;
import com.garrilin.czbbbstore.view.TabItem;
import com.kernal.plateid.CoreSetup;
import com.kernal.plateid.activity.PlateidCameraActivity;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.IOException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

public class MainNewActivity extends WebBaseActivity {
    /**
     * Message codes for the handler below; dispatchMessage picks its branch by value, so every
     * code it switches on must stay distinct from the others.
     */
    final int msgGetProductInfosAvailableMapOk = 13005;
    final int msgGetProductInfosAvailableMapError = 13006;

    final int msgGetReservationInfoCount4StoreOK = 1501;
    final int msgGetReservationInfoCount4StoreError = 1502;

    final int msgGetProductNewCountOK = 1503;
    final int msgGetProductNewCountError = 1504;

    /**
     * getYuyinPage is used as an activity request code in onActivityResult, not as a handler
     * message; hasNoMenuAuthority is a handler code whose obj is the String to toast.
     */
    final int getYuyinPage = 1505;
    final int hasNoMenuAuthority = 1506;

    private static final String TAG = "MainNewActivity";
    /**
     * Static, so shared by all instances: set true in onResume and false in onPause.
     */
    public static boolean isForeground = false;
    /**
     * One of the two actions MessageReceiver handles on the local broadcast manager.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.garrilin.czbbbstore.store.MainNewActivity";
    public static final String ACTION_EXIT = "com.garrilin.zcbbbstore.store.MainActivity.ACTION_EXIT";
    public static final String PERM_PRIVATE = "com.garrilin.zcbbbstore.store.PRIVATE";

    ImageView refresh_button;
    ImageView scan_button;

    StoreInfo store;

    /**
     * Written by the background thread in GetProductInfosAvailableMap4Store and read on the main
     * thread once msgGetProductInfosAvailableMapOk arrives.
     */
    StoreCarInform carInform;
    private String cookieString;
    DBDao db;
    String homeUrl = null;
    private ImageView menubutton;
    private RelativeLayout ly_bar;
    private LinearLayout ll_tab;
    private CustomViewPager viewpager;
    private TabItem tt_features, tt_news, tt_jieche, tt_contants, tt_mine;
    private TabItem[] tabItems;
    private TabItem mCurrentTab;
    private List<Fragment> fragments;
    /**
     * mTitles, mIconsNormal and mIconsSelected are read by the same index as tabItems (five
     * entries), but fragments has only four. The middle tab (index 2) has no page and opens the
     * plate camera, so the tabs after it map to pager index 2 (contacts) and 3 (mine).
     */
    private String[] mTitles = new String[]{"功能", "消息", "一键接车", "联系人", "我的"};
    private int[] mIconsNormal = new int[]{R.drawable.icon_tab_01, R.drawable.icon_tab_03, R.drawable.icon_tab_05,
            R.drawable.icon_tab_04, R.drawable.icon_tab_02};
    private int[] mIconsSelected = new int[]{R.drawable.icon_tab_01_selected, R.drawable.icon_tab_03_selected,
            R.drawable.icon_tab_05, R.drawable.icon_tab_04_selected, R.drawable.icon_tab_02_selected};

    /**
     * Bound to the news tab in initView; shows number once a background fetch finishes.
     */
    private Badge badge;
    /**
     * Written on background threads and read inside runOnUiThread to set the badge.
     */
    private int number = 0;
    private MessageReceiver mMessageReceiver;
    /**
     * Role flags filled by init; onResume and MessageReceiver use them to choose between the badge
     * refresh and the web-page badge refresh.
     */
    private boolean shopownerBoss;
    private boolean customerManager;
    private boolean technician;

    /**
     * Receives the result of the native re-login started by reload.
     */
    private BizLogic.LoginResult mntLoginResult = new BizLogic.LoginResult() {
        @Override
        public void loginOk() {
            // Posting to the handler runs the page load on the thread that created the handler.
            handler.obtainMessage(msgLoginOk).sendToTarget();
        }

        // A non-null failure text is toasted and the dialog hidden, and the user stays here. Only
        // a null text forces the user to LoginActivity through msgLoginFail.
        @Override
        public void loginFail(final String faildata) {
            if (faildata != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Utils.showToast(getApplicationContext(), faildata);
                    }
                });

            } else {
                handler.obtainMessage(msgLoginFail).sendToTarget();
            }

        }
    };

    /**
     * Counts login-page redirects caught in HelloWebViewClient since the last page that loaded;
     * see shouldOverrideUrlLoading.
     */
    int retryTimes = 0;

    final int msgLoginOk = 1010;
    final int msgLoginFail = 1011;
    final int autoLoginOK = 1007;
    final int autologinFail = 1008;

    /**
     * Created while the activity is constructed, so the no-argument constructor binds it to the
     * main looper. super.dispatchMessage runs first, so a message's callback or handleMessage is
     * still honoured before the switch. Codes with no case, such as the two count error codes, do
     * nothing here.
     */
    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case msgGetProductInfosAvailableMapOk:
                    if (carInform != null) {
                        // The total from the parsed StoreCarInform becomes the page's "infoRemind"
                        // badge.
                        setJSBadge("infoRemind", carInform.getTotalCount());
                    }
                    break;

                case msgGetProductInfosAvailableMapError:
                    Utils.showToast(MainNewActivity.this,"" + msg.obj);
                    break;

                case msgGetReservationInfoCount4StoreOK:
                    if (msg.obj != null) {
                        setJSBadge("bookOrder", (Integer) msg.obj);
                    }
                    break;

                case msgGetProductNewCountOK:
                    if (msg.obj != null) {
                        // obj is result.getData() from getProductNewCount, so this cast needs the
                        // server's data to be an Integer.
                        setJSBadge("orderListView", (Integer) msg.obj);
                    }
                    break;
                case msgLoginOk:
                    loadUrlWithCookie(homeUrl);
                    break;
                // Reached from mntLoginResult with a null failure text, or from HelloWebViewClient
                // after more than three login-page redirects.
                case msgLoginFail:
                    Intent intent = new Intent(MainNewActivity.this, LoginActivity.class);
                    startActivity(intent);
                    MainNewActivity.this.finish();
                    break;
                // init dereferences userInfo, so the login that posted this must have filled it.
                // Push is resumed before init.
                case autoLoginOK:   //自动登录成功
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (JPushInterface.isPushStopped(getApplicationContext())) {
                        JPushInterface.resumePush(getApplicationContext());
                    }
                    init();
                    break;
                // Sent by every failing branch of autologin, including a missing login method or
                // an explicit logout.
                case autologinFail: //自动登录失败
                    Intent loginIntent = new Intent(MainNewActivity.this, LoginActivity.class);
                    startActivity(loginIntent);
                    MainNewActivity.this.finish();
                    break;
                case hasNoMenuAuthority:    //没有权限
                    String alertMsg = (String) msg.obj;
                    HlpUtils.showToast(getApplicationContext(), alertMsg);
                    break;
            }
        }
    };




    @Override
    protected void initView() {
        super.initView();
        // Page used by the web mode and by every re-login reload.
        homeUrl = Config.getInstance(getApplicationContext()).mntserver + "/czbbb/appIndex/appIndex.jsp";
        // The rest of initView goes on while the login runs; init comes later through autoLoginOK
        // or autologinFail.
        if (ApplicationTool.getInstance().userInfo == null) {
            autologin();
        }
        refresh_button = findView(R.id.refresh_button);
        refresh_button.setOnClickListener(this);
        menubutton = findView(R.id.menu_button);
        menubutton.setOnClickListener(this);
        webView = findView(R.id.main_webView);
        scan_button = findView(R.id.scan_button);
        scan_button.setOnClickListener(this);
        ly_bar = findView(R.id.ly_bar_main);
        db = new DBDao(this);
        ll_tab = findView(R.id.ll_tab_layout);
        viewpager = findView(R.id.viewpager);
        tt_features = findView(R.id.tt_features);
        tt_news = findView(R.id.tt_news);
        tt_jieche = findView(R.id.tt_jieche);
        tt_contants = findView(R.id.tt_friends);
        tt_mine = findView(R.id.tt_mine);
        //消息角标
        badge = new QBadgeView(MainNewActivity.this)
                .setBadgeGravity(Gravity.END | Gravity.TOP)
                .setGravityOffset(9, 3, true)
                .bindTarget(tt_news);
        // Order must match mTitles and the icon arrays.
        tabItems = new TabItem[]{tt_features, tt_news, tt_jieche, tt_contants, tt_mine};
        fragments = new ArrayList<>();
        fragments.add(new FeatureFragment());
        fragments.add(new NewsFragment());
        fragments.add(new ContactFragment());
        fragments.add(new MineFragment());
        // With five titles, 5 % 2 is 1 and 5 / 2 is 2, so only index 2 (tt_jieche) gets the 45x47
        // dp icon and 1 dp gap. Its selected colour equals the normal grey, so it never looks
        // selected.
        for (int i = 0; i < mTitles.length; i++) {
            viewpager.setCurrentItem(i, false);
            tabItems[i].setTextAndIcon(mTitles[i], mIconsNormal[i], mIconsSelected[i]);
            tabItems[i].setTabNormalColor(Color.parseColor("#afaba4"));
            tabItems[i].setTabSelectedColor(Color.parseColor("#ff7d00"));
            tabItems[i].setPaddingBetweenTextAndIcon(HlpUtils.dip2px(MainNewActivity.this, 2));
            //设置中间图标
            if (mTitles.length % 2 != 0) {
                if (i == mTitles.length / 2) {
                    tabItems[i].setPaddingBetweenTextAndIcon(HlpUtils.dip2px(MainNewActivity.this, 1));
                    tabItems[i].setTabSelectedColor(Color.parseColor("#afaba4"));
                    tabItems[i].setIconSize(HlpUtils.dip2px(MainNewActivity.this, 45), HlpUtils.dip2px(MainNewActivity.this, 47));
                }
            }
        }
        // mCurrentTab is the item onClick deselects before selecting the tapped one.
        mCurrentTab = tabItems[0];
        mCurrentTab.setTabSelected(true);
        // Swipes are off, so only tab clicks in onClick change the page.
        viewpager.setPagingEnabled(false);
        // The adapter hands out the same instances kept in fragments, so the arguments init puts
        // on fragments.get(0) are the ones FeatureFragment carries.
        viewpager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
    }

    /**
     * Precondition: userInfo is non-null; permissionCodes comes from it. The flags are reset first
     * so a repeated call cannot keep a role from an earlier user.
     */
    private void init() {
        permissionCodes = ApplicationTool.getInstance().userInfo.getPermissionCodes();
        shopownerBoss = false;
        customerManager = false;
        technician = false;
        for (String p : permissionCodes) {
            if ("shopownerBoss".equals(p)) {
                shopownerBoss = true;
            }
            if ("customerManager".equals(p)) {
                customerManager = true;
            }
            if ("technician".equals(p)) {
                technician = true;
            }

        }
        // Priority is boss, then manager, then technician. For example, codes ["technician",
        // "shopownerBoss"] give bossIndex.jsp.
        if (shopownerBoss || customerManager || technician) {
            if (shopownerBoss) {
                Bundle bundle = new Bundle();
                bundle.putString("mainUrl", Config.getInstance(MainNewActivity.this).mntserver + "/app/index/bossIndex.jsp");
                fragments.get(0).setArguments(bundle);
            } else if (customerManager) {
                Bundle bundle = new Bundle();
                bundle.putString("mainUrl", Config.getInstance(MainNewActivity.this).mntserver + "/app/index/managerIndex.jsp");
                fragments.get(0).setArguments(bundle);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("mainUrl", Config.getInstance(MainNewActivity.this).mntserver + "/app/index/technicianIndex.jsp");
                fragments.get(0).setArguments(bundle);
            }

            // The message count is fetched off the main thread, and the badge is set back on it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    number = ApplicationTool.getInstance().bl.getMessageNumber();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            badge.setBadgeNumber(number);
                        }
                    });
                }
            }).start();
            // Role mode: the pager and tabs replace the title bar and WebView.
            viewpager.setVisibility(View.VISIBLE);
            ll_tab.setVisibility(View.VISIBLE);
            ly_bar.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            ApplicationTool.isUpdate = false;
            jsApi.appUpdate(null);
            fixDirPath();

        } else {
            // Web mode: store info decides the scan button, then the WebView clients are set
            // before the cookie load starts.
            viewpager.setVisibility(View.GONE);
            ll_tab.setVisibility(View.GONE);
            ly_bar.setVisibility(View.VISIBLE);
            webView.setVisibility(View.VISIBLE);
            getStoreInfo();
            ApplicationTool.isUpdate = false;
            jsApi.appUpdate(null);
            fixDirPath();
            initWebView();
            loadUrlWithCookie(homeUrl);
        }
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        // initWebView sets this client again in web mode, along with the chrome client for the
        // progress bar.
        webView.setWebViewClient(new HelloWebViewClient());
        /*******已登录时直接初始化******/
        if (ApplicationTool.getInstance().userInfo != null) {
            init();
        }
    }

    @Override
    protected void initOnClick() {
        super.initOnClick();
        // All five tabs share onClick, which tells them apart by view id.
        for (int i = 0; i < mTitles.length; i++) {
            tabItems[i].setOnClickListener(this);
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.main_new;
    }


    /**
     * Keeps session loss, phone links and app-specific schemes inside native handling; http, https
     * and file pages load in the WebView.
     */
    public class HelloWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url != null) {
                // Any navigation to the login page means the web session was lost. It triggers a
                // native re-login, which reloads homeUrl on success. After more than 3 attempts
                // (the fourth), the user is sent to LoginActivity. retryTimes is reset when a page
                // other than the login page finishes loading.
                if (url.contains("login.jsp")) {//如果是跳到登录页面，重新重登录
                    retryTimes++;
                    if (retryTimes > 3) {
                        handler.sendEmptyMessage(msgLoginFail);
                    } else {
                        reload();
                    }

                    return true;
                } else if (url.toLowerCase().startsWith("tel:")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
                                int hasPhonePermission = ActivityCompat.checkSelfPermission(MainNewActivity.this,
                                        Manifest.permission.CALL_PHONE);
                                if (hasPhonePermission != PackageManager.PERMISSION_GRANTED) {
                                    requestPermissions(PERMISSION, 3);
                                } else {
                                    startActivity(callIntent);
                                }

                            } else {
                                Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
                                startActivity(callIntent);
                            }


                        }
                    });

                    return true;
                } else if (!url.toLowerCase().startsWith("http:") && !url.toLowerCase().startsWith("https:") && !url.toLowerCase().startsWith("file:") && url.toLowerCase().indexOf("://") > 0) {//如果是自定义协议,系统外部程序响应该uri
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    try {
                        MainNewActivity.this.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // no installed app handles this scheme: the page stays as it is
                    }
                    return true;
                }

            }

            // false lets the WebView load the URL itself.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }

        }


        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler sslErrorHandler, SslError sslError) {


            // Cancelling the handler stops the load, so a page whose certificate check fails is
            // not shown.
            sslErrorHandler.cancel();
        }


        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The WebView is hidden on a load error. It is not shown again in this class; the
            // error view is left to webViewError.
            webView.setVisibility(View.GONE);
            webViewError(view, errorCode);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The retry counter restarts only after a page other than login.jsp finishes.
            if (!url.contains("login.jsp")) {
                retryTimes = 0;
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Creates the image directory from ImageUtil when it is missing; the mkdirs result is not
     * checked.
     */
    public void fixDirPath() {
        String dirPath = ImageUtil.getDirPath();
        File file = new File(dirPath);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Every home-page load goes through here; setCookie also performs the loadUrl.
     */
    protected void loadUrlWithCookie(String url) {

        setCookie(url);
    }

    /**
     * With no native cookie, reload logs in natively instead, and loginOk brings control back here
     * through msgLoginOk.
     */
    private void setCookie(String url) {
        Cookie cookie = ApplicationTool.getInstance().mntCookie;
        if (cookie != null) {
            CookieManager cookieManager = CookieManager.getInstance();
                /* 获取Cookies,并设置Cookies*/
            cookieString = cookie.name() + "=" + cookie.value() + "; domain=" + cookie.domain() + ";path=/mnt";
            cookieManager.setAcceptCookie(true);
            // Old WebView cookies are cleared first, so only this session's cookie and the token
            // string remain for the page.
            cookieManager.removeSessionCookie();
            cookieManager.removeAllCookie();
            cookieManager.setCookie(url, cookieString);
            // The token string is set as a second cookie for the same URL; loginInfo and its data
            // must be non-null here.
            cookieManager.setCookie(url, ApplicationTool.getInstance().loginInfo.getData().getToken());
            // Syncs the cookie store before the load so the first request carries the cookies.
            CookieSyncManager.createInstance(MainNewActivity.this).sync();
            /*开始加载Url*/
            webView.loadUrl(url);
        } else {
            reload();
        }
    }

    /**
     * The WeChat unionid login is preferred whenever a WeChat map is stored. Otherwise the stored
     * id and password are used (this session's password when none is stored). Results come back
     * through mntLoginResult.
     */
    private void reload() {
        if (progressDialog != null && !progressDialog.isShowing()) {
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
     * Sets a chrome client that scales the custom progress bar by screen width, and the
     * URL-handling client.
     */
    private void initWebView() {

        WebChromeClient webChromeClient = new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                int width = getResources().getDisplayMetrics().widthPixels;

                //进度条
                if (newProgress == 100) {

                    // Progress is scaled to pixel width: with a width of 1080 and progress 40,
                    // 1080 * 40 / 100 = 432. At 100 the bar is filled, then hidden.
                    webView.getProgressbar().setProgress(width * newProgress / 100);

                    if (webView.getProgressbar().getVisibility() != View.GONE) {
                        webView.getProgressbar().setVisibility(View.GONE);
                    }
                } else {
                    if (webView.getProgressbar().getVisibility() == View.GONE) {
                        webView.getProgressbar().setVisibility(View.VISIBLE);
                    }
                    webView.getProgressbar().setProgress(width * newProgress / 100);

                }
            }


        };

        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(new HelloWebViewClient());
    }


    /**
     * 自动登录
     */
    public void autologin() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        String loginMethod = ApplicationTool.getInstance().spData.getStringValue("LoginMethod", "");
        // An empty method or a saved logout skips login and goes straight to LoginActivity.
        if ("".equals(loginMethod) || ApplicationTool.getInstance().spData.getBooleanValue("isLogOut", false)) {
            handler.obtainMessage(autologinFail).sendToTarget();
        } else if ("WXlogin".equals(loginMethod)) {
            // Without the WeChat client the WeChat path cannot run, so it fails right away after a
            // toast.
            if (!UMShareAPI.get(MainNewActivity.this).isInstall(MainNewActivity.this, SHARE_MEDIA.WEIXIN)) {
                HlpUtils.showToast(MainNewActivity.this, "检测到未未安装微信客户端请先安装微信客户端");
                handler.obtainMessage(autologinFail).sendToTarget();
                return;
            }
            UMShareAPI.get(MainNewActivity.this).getPlatformInfo(MainNewActivity.this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
                @Override
                public void onStart(SHARE_MEDIA share_media) {

                }

                @Override
                public void onComplete(SHARE_MEDIA share_media, int action, final Map<String, String> map) {
                    // The existing dialog is swapped for a new loading dialog; when none exists,
                    // no dialog is shown.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                        progressDialog = Utils.createLoadingDialog(MainNewActivity.this, "正在登陆", 0);
                        progressDialog.show();
                    }
                    // Stored so that reload later re-logs in by the map's unionid.
                    ApplicationTool.getInstance().weiXinMap = map;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                HttpResult result = ApplicationTool.getInstance().bl.weixinLogin(map);
                                if (result != null) {
                                    if (result.getRet() == 1) {
                                        // pushInfo runs before autoLoginOK, so it is done before
                                        // init starts.
                                        ApplicationTool.getInstance().bl.pushInfo();
                                        handler.obtainMessage(autoLoginOK).sendToTarget();
                                    } else {
                                        handler.obtainMessage(autologinFail).sendToTarget();
                                    }
                                } else {
                                    handler.obtainMessage(autologinFail).sendToTarget();
                                }
                            } catch (SocketException e) {
                                e.printStackTrace();
                                handler.obtainMessage(autologinFail).sendToTarget();
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                                handler.obtainMessage(autologinFail).sendToTarget();
                            }
                        }
                    }).start();
                }

                // WeChat errors and cancellation fall back to LoginActivity, as a failed login does.
                @Override
                public void onError(SHARE_MEDIA share_media, int action, Throwable throwable) {
                    handler.obtainMessage(autologinFail).sendToTarget();
                }

                @Override
                public void onCancel(SHARE_MEDIA share_media, int action) {
                    handler.obtainMessage(autologinFail).sendToTarget();
                }
            });
        } else {
            // Both credentials must be present. They are copied into ApplicationTool so reload can
            // fall back to LoginPassword.
            if (userLoginId != null && userLoginPassword != null) {
                ApplicationTool.getInstance().loginUserId = userLoginId;
                ApplicationTool.getInstance().LoginPassword = userLoginPassword;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            HttpResult result = ApplicationTool.getInstance().bl.login(userLoginId, userLoginPassword);
                            if (result != null) {
                                if (result.getRet() == 1) {
                                    ApplicationTool.getInstance().bl.pushInfo();
                                    handler.obtainMessage(autoLoginOK).sendToTarget();
                                } else {
                                    handler.obtainMessage(autologinFail).sendToTarget();

                                }
                            } else {
                                handler.obtainMessage(autologinFail).sendToTarget();
                            }

                        } catch (Exception e) {

                            handler.obtainMessage(autologinFail).sendToTarget();
                        }
                    }
                }).start();
            } else {
                handler.obtainMessage(autologinFail).sendToTarget();
            }
        }


    }


    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
        registerMessageReceiver();
        if (ApplicationTool.getInstance().userInfo != null) {
            if (shopownerBoss || customerManager || technician) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        number = ApplicationTool.getInstance().bl.getMessageNumber();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The page's reFlashPage is called only if it exists, thanks to
                                // the && guard.
                                webView.loadUrl("javascript:window.reFlashPage&&window.reFlashPage();");
                                badge.setBadgeNumber(number);
                            }
                        });
                    }
                }).start();

            } else {
                refreshInformTip();
            }
        }


    }

    /**
     * Three badge sources: the local unread count, read at once on the calling thread, and two
     * network counts, which arrive later through the handler.
     */
    public void refreshInformTip() {


        getUnread();

        GetProductInfosAvailableMap4Store();


        getProductNewCount();
    }

    /**
     * Counts the local DB rows for the user's store and narrows the long to int for the
     * "customAdvice" badge.
     */
    private void getUnread() {
        long count = db.getAllCount(ApplicationTool.getInstance().userInfo.getStoreId());
        setJSBadge("customAdvice", (int) count);
    }

    /**
     * For id "bookOrder" and num 3 this loads
     * javascript:window.setInfoNum&&window.setInfoNum("bookOrder",3); the guard makes it a no-op
     * on a page without setInfoNum. A null num is written as null, and id is inserted unescaped.
     */
    protected void setJSBadge(String id, Integer num) {
        String js = "javascript:window.setInfoNum&&window.setInfoNum(\"" + id + "\"," + num + ");";
        webView.loadUrl(js);
    }

    /**
     * Called on each onResume. The local receiver is paired with onPause, which unregisters it.
     * plateEventReceiver is a system-wide registration made on the first resume and kept while
     * the plate camera is in front; onDestroy unregisters it.
     */
    public void registerMessageReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        filter.addAction("com.garrilin.czbbbstore.receiver.MyReceiver");

        if (mMessageReceiver == null) {
            mMessageReceiver = new MessageReceiver();
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);
        if (!plateEventRegistered) {
            registerReceiver(plateEventReceiver, new IntentFilter("inputPlateidEvent"));
            plateEventRegistered = true;
        }
    }

    public void unregisterMessageReceiver() {

    }

    /**
     * Set after the first registration so plateEventReceiver is registered once per instance and
     * unregistered in onDestroy only when set.
     */
    private boolean plateEventRegistered;
    /**
     * On an "inputPlateidEvent" broadcast, opens ManuallyInputActivity from the receiving context.
     */
    private BroadcastReceiver plateEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent inputIntent = new Intent(context, ManuallyInputActivity.class);
            context.startActivity(inputIntent);
        }
    };

    /**
     * MESSAGE_RECEIVED_ACTION refreshes counts just as onResume does; the MyReceiver action
     * refreshes only the local unread badge.
     */
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                if (ApplicationTool.getInstance().userInfo != null) {
                    if (shopownerBoss || customerManager || technician) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                number = ApplicationTool.getInstance().bl.getMessageNumber();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        badge.setBadgeNumber(number);

                                    }
                                });
                            }
                        }).start();

                    } else {
                        refreshInformTip();
                    }
                }


            } else if ("com.garrilin.czbbbstore.receiver.MyReceiver".equals(intent.getAction())) {
                Logger.d(TAG, "MyReceiver_RECEIVED_ACTION----------");
                getUnread();
            }
        }
    }


    /**
     * Request "2015" is sent with an empty map on a new thread. On ret 1 the data goes to the
     * handler as the new-order badge. An IOException is only printed; a null result throws
     * NullPointerException at getRet and ends in the second catch.
     */
    public void getProductNewCount() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, Object> bizDataMap = new HashMap<String, Object>();
                    // The empty map still has to be passed; GetResultMap takes it as its business
                    // data.
                    HttpResult result = ApplicationTool.getInstance().bl.GetResultMap(bizDataMap, "2015");
                    if (result.getRet() == 1) {
                        handler.obtainMessage(msgGetProductNewCountOK, result.getData()).sendToTarget();
                    } else {
                        handler.obtainMessage(msgGetProductNewCountError, result.getMsg()).sendToTarget();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    System.out.println(e.toString());
                    handler.obtainMessage(msgGetReservationInfoCount4StoreError, e.toString()).sendToTarget();
                }
            }
        }).start();
    }


    /**
     * Fetches request "128" on a new thread. The data is serialized back to JSON and re-parsed so
     * fastjson maps it onto StoreCarInform. Failures are toasted through
     * msgGetProductInfosAvailableMapError, except an IOException, which is only printed.
     */
    public void GetProductInfosAvailableMap4Store() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {


                    HttpResult result = ApplicationTool.getInstance().bl.GetResult("128");
                    if (result.getRet() == 1) {
                        String jsonStr = JSON.toJSONString(result.getData());
                        carInform = JSON.parseObject(jsonStr, StoreCarInform.class);
                        handler.obtainMessage(msgGetProductInfosAvailableMapOk).sendToTarget();

                    } else {
                        handler.obtainMessage(msgGetProductInfosAvailableMapError, result.getMsg()).sendToTarget();
                    }


                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    System.out.println(e.toString());
                    handler.obtainMessage(msgGetProductInfosAvailableMapError, e.toString()).sendToTarget();
                }
            }
        }).start();

    }

    /**
     * The scan button shows only when the store extension's hasUc2d is "1". Otherwise the refresh
     * button is aligned to the right edge, taking the scan button's place.
     */
    private void getStoreInfo() {
        store = ApplicationTool.getInstance().userInfo.getStoreInfo();
        if (store != null && store.getStoreInfoExt() != null && "1".equals(store.getStoreInfoExt().getHasUc2d())) {
            scan_button.setVisibility(View.VISIBLE);
        } else {
            scan_button.setVisibility(View.GONE);
            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) refresh_button.getLayoutParams();
            rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.menu_button:
                Intent intent = new Intent(this, LeftMenuActivity.class);
                intent.putExtra("store", store);
                // The scene transition is used only above KITKAT, that is API 21 and later.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(MainNewActivity.this).toBundle());
                } else {
                    startActivity(intent);
                }
                break;
            case R.id.tt_features:  //功能
                viewpager.setCurrentItem(0, true);
                mCurrentTab.setTabSelected(false);
                tt_features.setTabSelected(true);
                mCurrentTab = tt_features;
                break;
            case R.id.tt_news:  //消息
                viewpager.setCurrentItem(1, true);
                mCurrentTab.setTabSelected(false);
                tt_news.setTabSelected(true);
                mCurrentTab = tt_news;
                break;
            // The middle tab changes neither the page nor the selection; it only starts the
            // camera.
            case R.id.tt_jieche:
                onScanCarPlate();
                break;
            case R.id.tt_friends:   //联系人
                viewpager.setCurrentItem(2, true);
                mCurrentTab.setTabSelected(false);
                tt_contants.setTabSelected(true);
                mCurrentTab = tt_contants;
                break;
            case R.id.tt_mine:  //我的
                viewpager.setCurrentItem(3, true);
                mCurrentTab.setTabSelected(false);
                tt_mine.setTabSelected(true);
                mCurrentTab = tt_mine;
                break;
            case R.id.refresh_button:
                loadUrlWithCookie(homeUrl);
                break;

            case R.id.scan_button:
                // On API 23 and later every permission in PERMISSION must be granted, or they are
                // requested with code 2 and no scan starts. The scan result comes back under
                // request code 1802.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!checkPermissionAllGranted(PERMISSION, this)) {
                        requestPermissions(PERMISSION, 2);
                    } else {
                        Intent in_qr = new Intent(MainNewActivity.this, CaptureActivity.class);
                        startActivityForResult(in_qr, 1802);
                    }
                } else {
                    Intent in_qr = new Intent(MainNewActivity.this, CaptureActivity.class);
                    startActivityForResult(in_qr, 1802);
                }
                break;
        }
    }


    /**
     * Starts the plate camera in recognition mode rather than photo mode. The first recognized
     * string becomes the carPlate query: ["ABC123"] gives scanCarPlate.jsp?carPlate=ABC123. An
     * empty or missing result still opens the page, with carPlate=null. Exceptions while starting
     * are only printed.
     */
    public void onScanCarPlate() {

        try {

            final String path = Config.getInstance(MainNewActivity.this).mntserver + "/czbbb/member-m/scanCarPlate.jsp";
            Intent intent = new Intent(MainNewActivity.this, PlateidCameraActivity.class);
            CoreSetup coreSetup = new CoreSetup();
            coreSetup.takePicMode = false;
            intent.putExtra("coreSetup", coreSetup);

            ActivityRequest activityRequest = new ActivityRequest(MainNewActivity.this);
            activityRequest.startForResult(intent, new ActivityRequest.Callback() {
                @Override
                public void onActivityResult(int resultCode, Intent data) {
                    if (data != null && resultCode == RESULT_OK) {
                        String[] result = data.getStringArrayExtra("RecogResult");
                        String carPlate = null;
                        if (result != null && result[0] != null && !"".equals(result[0])) {
                            carPlate = result[0];  //车牌
                        }
                        //车牌获取，跳转
                        final String url = path + "?carPlate=" + carPlate;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                Intent intent = new Intent(MainNewActivity.this, ProductReportActivity.class);
                                intent.putExtra("reportUrl", url);
                                intent.putExtra("hasTitleBar", false);
                                startActivity(intent);

                            }
                        });

                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
        if (mMessageReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        unregisterMessageReceiver();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (plateEventRegistered) {
            unregisterReceiver(plateEventReceiver);
        }
        if (webView != null) {
            webView.removeAllViews();
            try {
                webView.destroy();
            } catch (Throwable ex) {

            }

            webView = null;
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1802 && resultCode == RESULT_OK) {
            String result = data.getExtras().getString("result");
            if (!HlpUtils.isEmpty(result)) {
                if (result.toLowerCase().startsWith("uc:")) {
                    String userCardInfo = result.substring(3);
                    UserCardInfo2d userCardInfo2d = null;
                    try {
                        userCardInfo2d = JSON.parseObject(userCardInfo, UserCardInfo2d.class);
                    } catch (JSONException e) {
                        // not a member card's JSON: nothing to open
                    }

                    if (userCardInfo2d != null) {
                        toStoreMember(userCardInfo2d);
                    }
                }
            }
        }
        // A voice-search result carries the page URL to open in the "url" extra.
        if (requestCode == getYuyinPage && resultCode == RESULT_OK) {   //语音搜索结果
            String reportUrl = data.getStringExtra("url");
            toIntendPage(reportUrl);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Opens the store-member page for the scanned card; storeId 7 and cardSn 100 give
     * storeMemberList.jsp?storeId=7&cardSnRelated=100 after the server prefix.
     */
    public void toStoreMember(UserCardInfo2d userCardInfo2d) {
        Intent intent = new Intent(this, ProductReportActivity.class);
        intent.putExtra("reportUrl", Config.getInstance(getApplicationContext()).mntserver
                + "czbbb/member-m/storeMemberList.jsp?storeId="
                + userCardInfo2d.getStoreId()
                + "&cardSnRelated="
                + userCardInfo2d.getCardSn());
        intent.putExtra("titleName", "会员信息");
        intent.putExtra("hasTitleBar", false);
        startActivity(intent);
    }
    public void toIntendPage(String reportUrl) {
        Intent intent = new Intent(this, ProductReportActivity.class);
        intent.putExtra("reportUrl", reportUrl);
        intent.putExtra("hasTitleBar", false);
        startActivity(intent);
    }

    @JavascriptInterface
    public void refreshSwitch(String url) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();

                return true;
            } else {
                finish();
            }

        }
        return super.onKeyDown(keyCode, event);
    }
}
