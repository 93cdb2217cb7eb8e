/*
 * Tests MyReceiver by sending it broadcasts shaped like JPush ones, with an AppHost that is
 * already logged in. A registration broadcast must store its id. Opened notifications must start
 * pages chosen by msgType: 1 opens ProductReportActivity and 2 opens WebLoadActivity. A received
 * msgType 0 message must open KickedOutActivity, whose OK button returns to login and clears the
 * login flag. A msgType 5 consult must be stored in DBDao and rebroadcast locally while
 * MainNewActivity reports it is in the foreground. The push helper builds the nested payload, and
 * teardown resets shared static state.
 */
package com.garrilin.czbbbstore.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSONObject;
import com.garrilin.czbbbstore.AppHost;
import com.garrilin.czbbbstore.Config;
import com.garrilin.czbbbstore.R;
import com.garrilin.czbbbstore.dbhelper.DBDao;
import com.garrilin.czbbbstore.store.KickedOutActivity;
import com.garrilin.czbbbstore.store.LoginActivity;
import com.garrilin.czbbbstore.store.MainNewActivity;
import com.garrilin.czbbbstore.store.ProductReportActivity;
import com.garrilin.czbbbstore.store.WebLoadActivity;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Pushes arrive as the JPush service's broadcasts to the app's MyReceiver. */
@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest {

    /**
     * Logged-in host; its app field is the application that sends broadcasts and records started
     * activities.
     */
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        // Every test starts from a session logged in as boss.
        host = new AppHost().login("boss", "boss123");
    }

    @After
    public void tearDown() {
        // isForeground is static, so it must be reset here or the consult test's true value would
        // leak into later tests.
        MainNewActivity.isForeground = false;
        host.stop();
    }

    /**
     * The message JSON is serialized into a string under "data", and that outer JSON is serialized
     * again into the EXTRA string; the receiver has to unwrap both levels. msgContent is "push "
     * plus the id, which the kick-out test checks.
     */
    private void push(String action, String id, int msgType, String msgRef) {
        JSONObject message = new JSONObject();
        message.put("id", id);
        message.put("msgType", msgType);
        message.put("msgRef", msgRef);
        message.put("msgContent", "push " + id);
        JSONObject extra = new JSONObject();
        extra.put("data", message.toJSONString());
        host.app.sendBroadcast(new Intent(action).addCategory("com.garrilin.czbbbstore")
                .putExtra("cn.jpush.android.EXTRA", extra.toJSONString()));
        // Idling delivers the queued broadcast before the helper returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent started() {
        // getNextStartedActivity removes what it returns, so each call yields the next activity in
        // order.
        return shadowOf(host.app).getNextStartedActivity();
    }

    @Test
    public void registrationIsKeptAndOpenedNotificationsOpenTheirPages() {
        host.app.sendBroadcast(new Intent("cn.jpush.android.intent.REGISTRATION")
                .putExtra("cn.jpush.android.REGISTRATION_ID", "1a0018970a"));
        shadowOf(Looper.getMainLooper()).idle();
        // The id is stored under the "registrationID" key of spData.
        assertEquals("1a0018970a", host.app.spData.getStringValue("registrationID", null));

        String mnt = Config.getInstance(host.app).mntserver;
        // msgType 1 with a report URL; the URL must reach "reportUrl" unchanged.
        push("cn.jpush.android.intent.NOTIFICATION_OPENED", "M1", 1, mnt + "czbbb/report.jsp?id=7&logo=0");
        Intent report = started();
        assertEquals(ProductReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(mnt + "czbbb/report.jsp?id=7&logo=0", report.getStringExtra("reportUrl"));

        push("cn.jpush.android.intent.NOTIFICATION_OPENED", "M2", 2, mnt + "app/news/news.jsp?logo=1");
        Intent page = started();
        assertEquals(WebLoadActivity.class.getName(), page.getComponent().getClassName());
        // The activity is built from the started intent to prove the URL travels through to the
        // WebView, not just into the intent.
        WebLoadActivity web = Robolectric.buildActivity(WebLoadActivity.class, page).setup().get();
        assertEquals(mnt + "app/news/news.jsp?logo=1",
                shadowOf((android.webkit.WebView) web.findViewById(R.id.webview_question)).getLastLoadedUrl());
    }

    @Test
    public void kickOutShowsItsContentAndOkReturnsToLogin() throws Exception {
        push("cn.jpush.android.intent.MESSAGE_RECEIVED", "M5", 0, "");
        // Polls rather than relying on the idle inside push, because the kick-out activity may be
        // started only after that idle returns.
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(host.app).peekNextStartedActivity() != null;
            }
        });
        Intent kicked = started();
        assertEquals(KickedOutActivity.class.getName(), kicked.getComponent().getClassName());
        // The content extra is the pushed msgContent, "push M5".
        assertEquals("push M5", kicked.getStringExtra("content"));

        KickedOutActivity screen = Robolectric.buildActivity(KickedOutActivity.class, kicked).setup().get();
        // The dialog appears during setup and shows the same content.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("push M5", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Pressing OK must start LoginActivity and leave hasLoginned false.
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertFalse(host.app.hasLoginned);
    }

    @Test
    public void consultIsSavedAndBroadcastWhileTheMainScreenIsShown() throws Exception {
        // A one-element array lets the anonymous receiver hand its intent back to the test.
        final Intent[] local = new Intent[1];
        LocalBroadcastManager.getInstance(host.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                local[0] = intent;
            }
        }, new IntentFilter("com.garrilin.czbbbstore.receiver.MyReceiver"));
        // Set before the push, since the local rebroadcast is expected only while the main screen
        // is in the foreground.
        MainNewActivity.isForeground = true;

        push("cn.jpush.android.intent.MESSAGE_RECEIVED", "M6", 5, "");
        // The local broadcast may arrive after push returns, so the test waits for it.
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return local[0] != null;
            }
        });
        // The push payload names no user, so the expected R001 is not copied from it; ConsultIng
        // defaults to true here, so only a stored false passes.
        assertEquals("R001", local[0].getStringExtra("userId"));
        assertFalse(local[0].getBooleanExtra("ConsultIng", true));
        // One unread row for R001 shows the consult was also saved.
        assertEquals(1, new DBDao(host.app).getCount("R001"));
    }
}
