package com.garrilin.czbbbstore.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.garrilin.czbbbstore.AppHost;
import com.garrilin.czbbbstore.Config;
import com.garrilin.czbbbstore.R;
import com.garrilin.czbbbstore.qrcode.activity.CaptureActivity;
import com.garrilin.czbbbstore.store.ChatListActivity;
import com.garrilin.czbbbstore.store.LoginActivity;
import com.garrilin.czbbbstore.store.MainNewActivity;
import com.garrilin.czbbbstore.store.ProductReportActivity;
import com.garrilin.czbbbstore.store.WebLoadActivity;
import com.garrilin.czbbbstore.view.SlideWebView;
import com.jc.pay.ui.JcPayActivity;
import com.jc.pay.ui.PayMainActivity;
import com.kernal.plateid.activity.PlateidCameraActivity;
import com.kernal.smartvision.activity.SmartvisionCameraActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.umeng.socialize.UMShareAPI;
import com.zaldavia.gprinterlibrary.ui.GPrinterAct;
import com.zaldavia.gprinterlibrary.ui.PrinterSetUpAct;
import com.zaldavia.gprinterlibrary.utils.SharedUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/** SourceJSApi on a screen's web page, built as BaseFragment builds it; each bridge method called as the page calls it. */
@RunWith(RobolectricTestRunner.class)
public class SourceJSApiTest {

    private static final String CALLBACKS = "\"success\":\"ok\",\"fail\":\"no\",\"complete\":\"done\"";

    private AppHost host;
    private FragmentActivity activity;
    private SlideWebView webView;
    private SmartRefreshLayout refresh;
    private SourceJSApi api;
    private final List<String> pageCalls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        host = new AppHost().login("manager", "manager123");
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        webView = new SlideWebView(activity) {
            @Override
            public void loadUrl(String url) {
                pageCalls.add(url);
                super.loadUrl(url);
            }
        };
        refresh = new SmartRefreshLayout(activity);
        api = new SourceJSApi(activity, webView, refresh);
    }

    @After
    public void tearDown() {
        UMShareAPI.setWeixinAccount(null);
        host.stop();
    }

    private static String call(String data) {
        return "{" + CALLBACKS + ",\"data\":" + data + "}";
    }

    /** What the page was told since the last look. */
    private String told() {
        String calls = pageCalls.toString();
        pageCalls.clear();
        return calls;
    }

    private static void assertTold(String calls, String part) {
        assertTrue(calls, calls.contains(part));
    }

    /** What the page is told once the bridge's worker threads have answered. */
    private String toldLater() throws Exception {
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !pageCalls.isEmpty();
            }
        });
        return told();
    }

    private ShadowActivity.IntentForResult started(Class<?> screen) {
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(screen.getName(), next.intent.getComponent().getClassName());
        return next;
    }

    private Intent opened(Class<?> screen) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void valuesAndSettingsOfThePage() throws Exception {
        int versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        assertTrue(api.appVersion().contains("\"buildVersion\":\"" + versionCode + "\",\"isSupportSpeak\":\"1\""));

        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
        assertEquals("5", api.appNetwork());

        assertEquals(0, api.isPayDevice());
        ShadowSystemProperties.override("ro.torderel.device", "true");
        Settings.System.putString(activity.getContentResolver(), "mpos_sn", "SN0001");
        assertEquals(1, api.isPayDevice());

        api.refreshSwitch("0");
        assertFalse(refresh.isEnabled());
        api.refreshSwitch("1");
        assertTrue(refresh.isEnabled());
        api.setWebviewEnableSliding("1");
        assertTrue((Boolean) ReflectionHelpers.getField(webView, "enableSliding"));

        api.pasteboard("{\"data\":\"{\\\"copyContent\\\":\\\"LSVAU2180N2183294\\\"}\"}");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("LSVAU2180N2183294", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void screensThePageOpens() {
        api.reLaunch();
        opened(MainNewActivity.class);
        api.openUrl("http://127.0.0.1/a.jsp");
        Intent page = opened(ProductReportActivity.class);
        assertEquals("http://127.0.0.1/a.jsp", page.getStringExtra("reportUrl"));
        assertFalse(page.getBooleanExtra("hasTitleBar", true));
        api.openView("http://127.0.0.1/b.html");
        assertEquals("http://127.0.0.1/b.html", opened(WebLoadActivity.class).getStringExtra("url"));
        api.toChat();
        opened(ChatListActivity.class);

        api.setupPrinting("{\"paper\":\"58\"}");
        assertEquals("{\"paper\":\"58\"}", opened(PrinterSetUpAct.class).getStringExtra("extra_json"));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        SharedUtils.putString(activity, "setup_model_name", "佳博");
        SharedUtils.putString(activity, "sharedMacAddress", "GP-58 00:11:22:33:44:55");
        api.directPrinting("{\"rows\":[]}", 2);
        Intent print = opened(GPrinterAct.class);
        assertEquals("00:11:22:33:44:55", print.getStringExtra("extra_device_address"));
        assertEquals(2, print.getIntExtra("extra_counts", 0));

        shadowOf(webView).setCanGoBack(true);
        api.navigateBack();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        shadowOf(webView).setCanGoBack(false);
        api.nativeGoBack();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPageOpenedInWebLoadActivityHasTheBridge() {
        api.openView("http://127.0.0.1/b.html");
        WebLoadActivity view = Robolectric.buildActivity(WebLoadActivity.class, opened(WebLoadActivity.class)).setup().get();
        ShadowWebView page = shadowOf((WebView) view.findViewById(R.id.webview_question));
        assertTrue(page.getJavascriptInterface("czb") instanceof SourceJSApi);
        assertTrue(page.getJavascriptInterface("czbbb") instanceof SourceJSApi);
    }

    @Test
    public void otherScreensAnswerThePage() throws Exception {
        api.cameraTakePhoto(call("{\"quality\":80}"));
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream(); // the camera app's picture behind the Uri
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        shadowOf(activity.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(jpeg.toByteArray()));
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertTold(told(), "ok({\"result\":\"data:image/jpeg;base64,");

        api.scanCode(call("{}"));
        shadowOf(activity).receiveResult(started(CaptureActivity.class).intent, Activity.RESULT_OK,
                new Intent().putExtra("result", "uc:{\"cardNo\":\"8801\"}"));
        assertTold(told(), "ok({\"result\":\"uc:{\\\"cardNo\\\":\\\"8801\\\"}\"})");

        api.plateNoScan(call("{}"));
        shadowOf(activity).receiveResult(started(PlateidCameraActivity.class).intent, Activity.RESULT_OK,
                new Intent().putExtra("RecogResult", new String[]{"粤A12345"}));
        assertTold(told(), "ok({\"value\":\"粤A12345\"})");

        api.vinCodeScan(call("{}"));
        shadowOf(activity).receiveResult(started(SmartvisionCameraActivity.class).intent, Activity.RESULT_OK,
                new Intent().putExtra("RecogResult", "LSVAU2180N2183294"));
        assertTold(told(), "ok({\"value\":\"LSVAU2180N2183294\"})");

        api.toPay(call("{}"));
        ShadowActivity.IntentForResult pay = started(JcPayActivity.class);
        JcPayActivity free = Robolectric.buildActivity(JcPayActivity.class, pay.intent).setup().get();
        assertEquals(View.INVISIBLE, free.findViewById(R.id.orderInfo_div).getVisibility());
        assertEquals(View.VISIBLE, free.findViewById(R.id.payPrice_editText).getVisibility());
        shadowOf(activity).receiveResult(pay.intent, Activity.RESULT_OK, new Intent());
        assertTold(told(), "ok(null)");

        api.toMainPay(call("{}"));
        shadowOf(activity).receiveResult(started(PayMainActivity.class).intent, Activity.RESULT_CANCELED, null);
        assertTold(told(), "no(\"error\")");
    }

    @Test
    public void serverAndServicesAnswerThePage() throws Exception {
        api.appUpdate(null);
        assertEquals("发现新版本, 是否更新?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        String complete = api.reLogin("{" + CALLBACKS + ",\"code\":7}");
        assertTrue(complete, complete.contains("\"ret\":\"1\""));
        assertTold(told(), "ok(\"{\\\"ret\\\":1");

        api.openMiniProgram(call("{\"userName\":\"gh_store\",\"path\":\"pages/index\"}"));  // no WeChat app here
        assertTold(toldLater(), "no(\"跳转失败\")");
        PackageInfo weixin = new PackageInfo();
        weixin.packageName = UMShareAPI.WEIXIN_PACKAGE;
        shadowOf(activity.getPackageManager()).installPackage(weixin);
        UMShareAPI.setWeixinAccount(Collections.singletonMap("unionid", "wx-union-manager"));
        api.weiXinBind("{" + CALLBACKS + "}");
        String bound = toldLater();
        assertTold(bound, "ok(\"{");
        assertTold(bound, "\\\"unionid\\\":\\\"wx-union-manager\\\"");

        api.downloadImg(call("{\"imgUrl\":\"" + Config.getInstance(activity).imgServer + "/chatDefaultLogo.png\"}"));
        assertTold(toldLater(), "ok({\"path\":\"");

        api.shareMessage(call("{\"title\":\"门店活动\",\"content\":\"洗车五折\",\"img\":\"\",\"urls\":\"http://127.0.0.1/share\"}"));
        assertTold(toldLater(), "ok(null)");

        api.appLogout();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        opened(LoginActivity.class);
        assertTrue(host.app.spData.getBooleanValue("isLogOut", false));
        assertTrue(activity.isFinishing());
        AppHost.waitUntil(new Callable<Boolean>() { // the server's session ends too
            @Override
            public Boolean call() throws Exception {
                return host.app.bl.GetResult("128").getRet() == 0;
            }
        });
    }
}
