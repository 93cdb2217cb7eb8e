/*
 * Exercises the login screen and what follows it. This covers account login for a role user and a
 * plain user, the remember-password choice, a refused web login, empty fields, the hidden server
 * field, weixin login, the forgot-password call and autologin from saved values. Each test gets a
 * fresh host with no login, and tearDown clears the stubbed weixin account before stopping it.
 * nextStarted, outOfLoginHours and assertTabs are static so the menu and main-screen tests reuse
 * them. Most tests click login, wait for the started intent with nextStarted and then build
 * MainNewActivity from it with open.
 */
package com.garrilin.czbbbstore.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.garrilin.czbbbstore.AppHost;
import com.garrilin.czbbbstore.ApplicationTool;
import com.garrilin.czbbbstore.Config;
import com.garrilin.czbbbstore.R;
import com.garrilin.czbbbstore.fragment.FeatureFragment;
import com.garrilin.czbbbstore.service.BizLogic;
import com.umeng.socialize.UMShareAPI;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        // Cleared so a weixin account stubbed by one test does not reach the next.
        UMShareAPI.setWeixinAccount(null);
        host.stop();
    }

    /** Runs the main looper until the activity starts another one, and gives that one's Intent. */
    static Intent nextStarted(final Activity activity) throws Exception {
        // A one-slot array is used because the lambda can only assign through an effectively final
        // reference. The loop stops at the first non-null intent, which getNextStartedActivity
        // also removes from the shadow's queue.
        final Intent[] next = new Intent[1];
        AppHost.waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The mnt server refuses every web login with the text BizLogic gives out of the login hours. */
    static void outOfLoginHours(AppHost host) {
        // Replaces the app's bl with an anonymous BizLogic whose mntlogin fails at once through
        // the LoginResult callback with that text. Every other method keeps BizLogic's own
        // behaviour.
        host.app.bl = new BizLogic(host.app) {
            @Override
            public void mntlogin(String userName, String password, LoginResult lr, int count) {
                lr.loginFail("不在登录时间内,请联系管理员");
            }
        };
    }

    private LoginActivity loginScreen(String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.userName_et)).setText(user);
        ((EditText) login.findViewById(R.id.password_et)).setText(password);
        return login;
    }

    /**
     * Asserts the target is MainNewActivity before building it, so a wrong target fails here
     * rather than as an odd screen later.
     */
    private MainNewActivity open(Intent started) {
        assertEquals(MainNewActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(MainNewActivity.class, started).setup().get();
    }

    /** The tabs, on FeatureFragment's page (the boss's) with the mnt session's cookie. */
    static void assertTabs(final MainNewActivity main) throws Exception {
        // Waits for the pager to turn visible, then checks the tab bar and the page index
        // directly.
        AppHost.waitUntil(() -> main.findViewById(R.id.viewpager).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_tab_layout).getVisibility());
        assertEquals(0, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        Fragment page = main.getSupportFragmentManager().getFragments().get(0);
        assertTrue(page instanceof FeatureFragment);
        final String url = page.getArguments().getString("mainUrl");
        assertEquals(Config.getInstance(main).mntserver + "/app/index/bossIndex.jsp", url);
        // Waits until the app holds an mnt cookie and the web cookie store has JSESSIONID with
        // that value for the page URL. String.valueOf turns a missing cookie into the text null,
        // so contains fails instead of throwing.
        AppHost.waitUntil(() -> ApplicationTool.getInstance().mntCookie != null
                && String.valueOf(CookieManager.getInstance().getCookie(url))
                .contains("JSESSIONID=" + ApplicationTool.getInstance().mntCookie.value()));
    }

    @Test
    public void launcherWithoutSavedLoginOpensLogin() throws Exception {
        Intent launch = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
        MainNewActivity main = open(launch);
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void accountLoginOpensTabsForARoleUserAndTheWebHomeOtherwise() throws Exception {
        // boss, a role user, is expected to end on the tabs; clerk, below, ends on the web home.
        LoginActivity login = loginScreen("boss", "boss123");
        login.findViewById(R.id.btn_login).performClick();
        assertTabs(open(nextStarted(login)));

        login = loginScreen("clerk", "clerk123");
        login.findViewById(R.id.btn_login).performClick();
        Intent started = nextStarted(login);
        assertEquals(MainNewActivity.class.getName(), started.getComponent().getClassName());
        // Only create is run for the clerk. The main web view must then be visible with the
        // appIndex home as its last loaded URL and the mnt session cookie set for it.
        MainNewActivity main = Robolectric.buildActivity(MainNewActivity.class, started).create().get();
        assertEquals(View.GONE, main.findViewById(R.id.viewpager).getVisibility());
        android.webkit.WebView web = main.findViewById(R.id.main_webView);
        assertEquals(View.VISIBLE, web.getVisibility());
        String home = Config.getInstance(host.app).mntserver + "/czbbb/appIndex/appIndex.jsp";
        assertEquals(home, shadowOf(web).getLastLoadedUrl());
        assertTrue(CookieManager.getInstance().getCookie(home)
                .contains("JSESSIONID=" + ApplicationTool.getInstance().mntCookie.value()));
    }

    @Test
    public void thePasswordIsSavedOnlyWhenRememberIsChecked() throws Exception {
        LoginActivity login = loginScreen("boss", "boss123");
        ((CheckBox) login.findViewById(R.id.cb_remeber)).setChecked(false);
        // With the box unchecked, nothing may be saved under keyLoginPassword once the main screen
        // starts.
        login.findViewById(R.id.btn_login).performClick();
        nextStarted(login);
        assertNull(host.app.spData.getStringValue("keyLoginPassword", null));

        login = loginScreen("boss", "boss123");
        CheckBox remember = login.findViewById(R.id.cb_remeber);
        // The fresh screen shows the box unchecked, matching the earlier choice; checking it must
        // save boss123.
        assertFalse(remember.isChecked());
        remember.setChecked(true);
        login.findViewById(R.id.btn_login).performClick();
        nextStarted(login);
        assertEquals("boss123", host.app.spData.getStringValue("keyLoginPassword", null));
    }

    @Test
    public void aRefusedWebLoginHidesTheDialog() throws Exception {
        outOfLoginHours(host);
        final LoginActivity login = loginScreen("boss", "boss123");
        login.findViewById(R.id.btn_login).performClick();
        // Waits for the refusal toast; after it the progress dialog must be closed and no screen
        // started.
        AppHost.waitUntil(() -> "不在登录时间内,请联系管理员".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.progressDialog.isShowing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void anEmptyFieldIsRefused() throws Exception {
        LoginActivity login = loginScreen("boss", "");
        login.findViewById(R.id.btn_login).performClick();
        // Idle lets any main-looper work from the click run before the toast text is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("帐号或者密码不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void elevenTapsOnTheLogoWithinFiveSecondsShowTheServerField() throws Exception {
        Config.getInstance(host.app).setIp("127.0.0.1", 1, "127.0.0.1", 1, "http");
        LoginActivity login = loginScreen("boss", "boss123");
        EditText server = login.findViewById(R.id.mode_et);
        // Ten taps leave the field hidden and the eleventh shows it. All taps run back to back,
        // well inside five seconds.
        for (int i = 0; i < 10; i++) {
            login.findViewById(R.id.logo_textView).performClick();
        }
        assertEquals(View.GONE, server.getVisibility());
        login.findViewById(R.id.logo_textView).performClick();
        assertEquals(View.VISIBLE, server.getVisibility());

        server.setText("127.0.0.1:" + host.server.getPort());
        login.findViewById(R.id.btn_login).performClick();
        open(nextStarted(login));
    }

    @Test
    public void weixinLoginOpensTheMainScreen() throws Exception {
        // A package with the weixin package name is installed and a union id is stubbed, so the
        // weixin button can complete while the login fields stay empty.
        PackageInfo weixin = new PackageInfo();
        weixin.packageName = "com.tencent.mm";
        shadowOf(host.app.getPackageManager()).installPackage(weixin);
        UMShareAPI.setWeixinAccount(Collections.singletonMap("unionid", "wx-union-boss"));

        LoginActivity login = loginScreen("", "");
        login.findViewById(R.id.weixin_login).performClick();
        assertTabs(open(nextStarted(login)));
        // The method is saved as WXlogin, the value MainNewActivityTest sets to drive a weixin
        // autologin.
        assertEquals("WXlogin", host.app.spData.getStringValue("LoginMethod", null));
    }

    @Test
    public void forgotPasswordDialsTheServicePhone() throws Exception {
        // ACTION_CALL needs CALL_PHONE, so the permission is granted first.
        shadowOf(host.app).grantPermissions(Manifest.permission.CALL_PHONE);
        LoginActivity login = loginScreen("", "");
        login.findViewById(R.id.forgetPwd).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The confirm is the alert_canfirm view inside the dialog's window, and it is clicked
        // directly.
        dialog.getWindow().findViewById(R.id.alert_canfirm).performClick();

        Intent call = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dialled number must be the service_phone string resource.
        assertEquals("tel:" + login.getString(R.string.service_phone), call.getDataString());
    }

    @Test
    public void autologinWithASavedAccountReachesTheMainScreen() throws Exception {
        // These are saved values of an account login with no user in memory, so building the main
        // screen alone must log in and show the tabs.
        host.app.spData.setStringValue("LoginMethod", "Account");
        host.app.spData.setStringValue("keyLoginUserId", "boss");
        host.app.spData.setStringValue("keyLoginPassword", "boss123");
        assertEquals(null, host.app.userInfo);
        assertTabs(Robolectric.buildActivity(MainNewActivity.class).setup().get());
        // the app's session renewal logs in with the same account
        assertEquals(1, host.app.autoLoginCzbbb().getRet().intValue());
    }
}
