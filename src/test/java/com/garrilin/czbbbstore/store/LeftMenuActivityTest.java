/*
 * Drives the left menu as a clerk reaches it. setUp logs in, builds the main screen, clicks its
 * menu button and builds LeftMenuActivity from the exact intent that click started. The tests
 * click menu rows and check the shop screen, the version-update dialog, the help page URL, logout
 * with its confirm dialog, and another user's login after logout. open is the shared step from a
 * menu click to the screen it starts.
 */
package com.garrilin.czbbbstore.store;

import static com.garrilin.czbbbstore.store.LoginActivityTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.garrilin.czbbbstore.AppHost;
import com.garrilin.czbbbstore.Config;
import com.garrilin.czbbbstore.R;
import com.garrilin.czbbbstore.util.HttpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LeftMenuActivityTest {

    private AppHost host;
    private LeftMenuActivity menu;

    /** The menu as the main screen (web home of a user without a role) opens it. */
    @Before
    public void setUp() throws Exception {
        host = new AppHost().login("clerk", "clerk123");
        MainNewActivity main = Robolectric.buildActivity(MainNewActivity.class).setup().get();
        main.findViewById(R.id.menu_button).performClick();
        // Building the menu from the intent the main screen really sent keeps whatever extras it
        // carries, which a blank intent would lose.
        Intent started = nextStarted(main);
        assertEquals(LeftMenuActivity.class.getName(), started.getComponent().getClassName());
        menu = Robolectric.buildActivity(LeftMenuActivity.class, started).setup().get();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Clicks a row, asserts the next started activity is the expected class and builds it from
     * that intent. The raw Class cast is needed because T has no Activity bound here, and the
     * result is cast back unchecked.
     */
    private <T> T open(int item, Class<T> screen) throws Exception {
        menu.findViewById(item).performClick();
        Intent started = nextStarted(menu);
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return (T) Robolectric.buildActivity((Class) screen, started).setup().get();
    }

    @Test
    public void shopInfoShowsTheStore() throws Exception {
        ShopInfoActivity shop = open(R.id.shopInfo_relativelayout, ShopInfoActivity.class);
        assertEquals("示例汽车服务店", ((TextView) shop.findViewById(R.id.shop_name)).getText().toString());
    }

    @Test
    public void versionCheckFetchesTheVersionFile() throws Exception {
        // The dialog from before the click is remembered so an earlier dialog cannot pass; the new
        // one must be a different object and be showing.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        menu.findViewById(R.id.newedition_relativelayout).performClick();
        // store.json's version 1 is newer than this build's (the manifest declares none: 0)
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(offer != before && offer.isShowing());
        assertEquals("发现新版本, 是否更新?", shadowOf(offer).getMessage().toString());
    }

    @Test
    public void helpShowsTheHelpPage() throws Exception {
        HelpActivity help = open(R.id.help_relativelayout, HelpActivity.class);
        // The help URL is the mnt server address plus /app/help/help.jsp, read as the web view's
        // last loaded URL.
        assertEquals(Config.getInstance(host.app).mntserver + "/app/help/help.jsp",
                shadowOf((WebView) help.findViewById(R.id.webview_question)).getLastLoadedUrl());
    }

    @Test
    public void logoutReturnsToLoginAndEndsTheServerSession() throws Exception {
        menu.findViewById(R.id.exit_relativelayout).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After confirming, LoginActivity must start and the menu must be finishing.
        assertEquals(LoginActivity.class.getName(), nextStarted(menu).getComponent().getClassName());
        assertTrue(menu.isFinishing());
        // Logout work is not checked at once; the test polls until call "128" answers ret 0.
        AppHost.waitUntil(() -> host.app.bl.GetResult("128").getRet() == 0);
    }

    @Test
    public void anotherUserLoggingInAfterLogoutGetsHisOwnWebSession() throws Exception {
        menu.findViewById(R.id.exit_relativelayout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, nextStarted(menu)).setup().get();
        // Waiting for the same ret 0 before the new login keeps the end of the clerk's session
        // from overlapping it.
        AppHost.waitUntil(() -> host.app.bl.GetResult("128").getRet() == 0);
        ((EditText) login.findViewById(R.id.userName_et)).setText("tech");
        ((EditText) login.findViewById(R.id.password_et)).setText("tech123");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(MainNewActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        // Fetches test.jsp over HTTP and expects it to show the tech account's name, so the web
        // session must belong to tech and not to clerk.
        assertTrue(HttpUtil.getUrl(Config.getInstance(host.app).mntserver + "test.jsp").contains("张技师"));
    }
}
