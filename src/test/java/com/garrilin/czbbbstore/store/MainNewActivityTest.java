/*
 * Tests the main screen after login. This covers tab switching and the unread badge, and car
 * reception by plate camera or by manual plate entry into the report page. It also covers the
 * member QR code, the lifetime of the plate broadcast receiver, a cancelled weixin autologin,
 * links no app handles, and logging in again when a web page lands on the login page. setUp builds
 * a host with no login plus the plate page prefix, and main logs a user in and builds the
 * activity. assertReport is the shared end check for every route that opens ProductReportActivity.
 */
package com.garrilin.czbbbstore.store;

import static com.garrilin.czbbbstore.store.LoginActivityTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.inputmethodservice.Keyboard;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.viewpager.widget.ViewPager;

import com.garrilin.czbbbstore.AppHost;
import com.garrilin.czbbbstore.Config;
import com.garrilin.czbbbstore.R;
import com.garrilin.czbbbstore.fragment.FeatureFragment;
import com.garrilin.czbbbstore.qrcode.activity.CaptureActivity;
import com.garrilin.czbbbstore.view.XKeyboardView;
import com.kernal.plateid.CoreSetup;
import com.kernal.plateid.activity.PlateidCameraActivity;
import com.umeng.socialize.UMShareAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainNewActivityTest {

    private AppHost host;
    private String plateUrl;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // A plate's report URL is this prefix plus the plate text, with no encoding.
        plateUrl = Config.getInstance(host.app).mntserver + "/czbbb/member-m/scanCarPlate.jsp?carPlate=";
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private MainNewActivity main(String user, String password) throws Exception {
        host.login(user, password);
        return Robolectric.buildActivity(MainNewActivity.class).setup().get();
    }

    /**
     * Each report must carry the exact URL and ask for no title bar; the default true makes a
     * missing extra fail.
     */
    private static void assertReport(Intent report, String url) {
        assertEquals(ProductReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(url, report.getStringExtra("reportUrl"));
        assertFalse(report.getBooleanExtra("hasTitleBar", true));
    }

    @Test
    public void tabsSwitchPagesAndTheNewsTabShowsTheMessageCount() throws Exception {
        MainNewActivity main = main("boss", "boss123");
        ViewPager pager = main.findViewById(R.id.viewpager);
        int[] tabs = {R.id.tt_news, R.id.tt_friends, R.id.tt_mine, R.id.tt_features};
        // Clicking news, friends, mine and features in turn must show pages 1, 2, 3 and 0, since
        // (i + 1) % 4 maps i = 3 back to 0.
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            assertEquals((i + 1) % 4, pager.getCurrentItem());
        }
        // method 2100: store.json holds two unread messages of module 1
        View news = main.findViewById(R.id.tt_news);
        // The badge is the second child of the news tab's parent. Its private number field is read
        // by reflection and waited for, because the count is not there at once.
        final View badge = ((ViewGroup) news.getParent()).getChildAt(1);
        AppHost.waitUntil(() -> (int) ReflectionHelpers.getField(badge, "number") == 2);
    }

    @Test
    public void oneKeyCarReceptionOpensThePlatePage() throws Exception {
        MainNewActivity main = main("boss", "boss123");
        // The quick reception button keeps the pager on page 0 and starts the plate camera for a
        // result, with takePicMode false in the passed CoreSetup.
        main.findViewById(R.id.tt_jieche).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PlateidCameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        assertFalse(((CoreSetup) camera.intent.getSerializableExtra("coreSetup")).takePicMode);

        // Returning one recognised plate must open that plate's report.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("RecogResult", new String[]{"粤A12345"}));
        assertReport(nextStarted(main), plateUrl + "粤A12345");
    }

    @Test
    public void manualPlateEntryTypesThePlateAndReceivesTheCar() throws Exception {
        MainNewActivity main = main("boss", "boss123");
        // The plate camera's broadcast. Android hands a receiver the context it was registered on
        // (here the activity); Robolectric's sendBroadcast hands the activity's base ContextImpl,
        // so the host delivers it as Android does.
        Intent event = new Intent("inputPlateidEvent");
        for (BroadcastReceiver receiver : shadowOf(host.app).getReceiversForIntent(event)) {
            receiver.onReceive(main, event);
        }
        Intent started = nextStarted(main);
        assertEquals(ManuallyInputActivity.class.getName(), started.getComponent().getClassName());

        ManuallyInputActivity input = Robolectric.buildActivity(ManuallyInputActivity.class, started).setup().get();
        XKeyboardView keyboard = input.findViewById(R.id.xkey_boar);
        // Types A12345 by finding, for each character, the keys whose label equals it. Each
        // matching key's first code and its code list are passed to onKey, as a tap would.
        for (char c : "A12345".toCharArray()) {
            for (Keyboard.Key key : keyboard.getKeyboard().getKeys()) {
                if (String.valueOf(c).equals(String.valueOf(key.label))) {
                    keyboard.onKey(key.codes[0], key.codes);
                }
            }
        }
        input.findViewById(R.id.btn_jieche).performClick();
        assertReport(nextStarted(input), plateUrl + "粤A12345"); // the store's default prefix 粤
    }

    @Test
    public void memberQrCodeOpensTheMemberPage() throws Exception {
        shadowOf(host.app).grantPermissions(Manifest.permission.CALL_PHONE);
        MainNewActivity main = main("clerk", "clerk123");
        View scan = main.findViewById(R.id.scan_button);
        assertEquals(View.VISIBLE, scan.getVisibility());
        scan.performClick();
        ShadowActivity.IntentForResult capture = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), capture.intent.getComponent().getClassName());

        // The scanned text is uc: followed by JSON, and storeId S001 with cardSn 7 must become
        // storeId=S001&cardSnRelated=7 in the member list URL.
        shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK,
                new Intent().putExtra("result", "uc:{\"storeId\":\"S001\",\"cardSn\":7}"));
        Intent report = nextStarted(main);
        assertReport(report, Config.getInstance(host.app).mntserver
                + "czbbb/member-m/storeMemberList.jsp?storeId=S001&cardSnRelated=7");
        assertEquals("会员信息", report.getStringExtra("titleName"));
    }

    @Test
    public void thePlateReceiverIsRegisteredOnceAndReleasedAtDestroy() throws Exception {
        host.login("boss", "boss123");
        ActivityController<MainNewActivity> main = Robolectric.buildActivity(MainNewActivity.class).setup();
        // Two pause/resume rounds must leave exactly one receiver for inputPlateidEvent, and
        // destroy must leave none.
        main.pause().resume().pause().resume();
        Intent event = new Intent("inputPlateidEvent");
        assertEquals(1, shadowOf(host.app).getReceiversForIntent(event).size());
        main.pause().stop().destroy();
        assertEquals(0, shadowOf(host.app).getReceiversForIntent(event).size());
    }

    @Test
    public void aCancelledWeixinAutologinOpensLogin() throws Exception {
        // Installing the weixin package makes weixin present for the autologin that the saved
        // method asks for.
        PackageInfo weixin = new PackageInfo();
        weixin.packageName = UMShareAPI.WEIXIN_PACKAGE;
        shadowOf(host.app.getPackageManager()).installPackage(weixin);
        host.app.spData.setStringValue("LoginMethod", "WXlogin"); // no WeChat account: the user cancels
        MainNewActivity main = Robolectric.buildActivity(MainNewActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void aLinkToASchemeNoAppHandlesStaysOnThePage() throws Exception {
        MainNewActivity main = main("boss", "boss123");
        shadowOf(host.app).checkActivities(true);
        WebView home = main.findViewById(R.id.main_webView);
        WebView tab = ((FeatureFragment) main.getSupportFragmentManager().getFragments().get(0)).webView;
        for (WebView web : new WebView[]{home, tab}) {
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://dl/business"));
        }
    }

    /** Four session losses, each after a page loaded: each time the page logs in again and reloads. */
    @Test
    public void eachLoginPageAfterALoadedPageLogsInAgain() throws Exception {
        MainNewActivity main = main("boss", "boss123");
        FeatureFragment tab = (FeatureFragment) main.getSupportFragmentManager().getFragments().get(0);
        String loginPage = Config.getInstance(host.app).mntserver + "/login.jsp";
        // The tab's web view and the main web view are tried in turn, each paired with the page it
        // must return to.
        WebView[] webs = {tab.webView, main.findViewById(R.id.main_webView)};
        String[] pages = {tab.mainUrl, Config.getInstance(host.app).mntserver + "/czbbb/appIndex/appIndex.jsp"};
        for (int k = 0; k < webs.length; k++) {
            final WebView web = webs[k];
            final String page = pages[k];
            WebViewClient client = shadowOf(web).getWebViewClient();
            for (int i = 0; i < 4; i++) {
                // Each round blanks the view, hands the client the login page and waits until the
                // view reloads its own page. It then reports that page as finished, so the next
                // loss again follows a loaded page.
                web.loadUrl("about:blank");
                client.shouldOverrideUrlLoading(web, loginPage);
                AppHost.waitUntil(() -> page.equals(shadowOf(web).getLastLoadedUrl()));
                client.onPageFinished(web, page);
            }
        }
    }

    @Test
    public void aRefusedReloginHidesTheDialog() throws Exception {
        MainNewActivity main = main("clerk", "clerk123");
        // bl is swapped only after the clerk is logged in, so just the re-login is refused.
        LoginActivityTest.outOfLoginHours(host);
        WebView web = main.findViewById(R.id.main_webView);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, Config.getInstance(host.app).mntserver + "/login.jsp");
        // After idling, the refusal toast must be shown and the latest dialog must be closed.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("不在登录时间内,请联系管理员", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
