/*
 * Checks that broadcasts and push intents reach the screens that listen for them. A local consult
 * broadcast must refresh the open chat list, and a custom push must make the news fragment's web
 * view call its reload hook. Logout must send a later start to login, and an opened consult
 * notification must start the chat. Each test runs on a host logged in as boss in setUp and
 * stopped in tearDown. push builds the intents MyReceiver reads, and waitFor alternates
 * main-looper idling with real sleeps so work finishing off the main thread has time to post back.
 */
package com.garrilin.czbbbstore.store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garrilin.czbbbstore.AppHost;
import com.garrilin.czbbbstore.R;
import com.garrilin.czbbbstore.fragment.NewsFragment;
import com.garrilin.czbbbstore.model.QandAInfo;
import com.garrilin.czbbbstore.receiver.MyReceiver;

import java.time.Duration;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Values sent under one name must reach the part that listens for them. */
@RunWith(RobolectricTestRunner.class)
public class BroadcastWiringTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost().login("boss", "boss123");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void aConsultBroadcastRefreshesTheOpenChatList() throws Exception {
        final ChatListActivity list = Robolectric.buildActivity(ChatListActivity.class).setup().get();
        // The adapter sits on the inner ListView, so it is taken from the pull-to-refresh wrapper.
        final android.widget.ListView rows = ((com.handmark.pulltorefresh.library.PullToRefreshListView)
                list.findViewById(R.id.lv_chat_list)).getRefreshableView();
        // The list counts as ready once the adapter holds two chats and a row with a last-message
        // view exists; only then can the later text change be observed.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getAdapter().getCount() == 2
                        && list.findViewById(R.id.tv_lastMsg) != null;
            }
        });
        QandAInfo reply = new QandAInfo();
        reply.setRegUserId("R002");
        reply.setStoreId("S001");
        reply.setContent("可以，上午九点后");
        reply.setSentDate(new Date());
        reply.setMsgType("0");
        // Stores the reply through host.app.bl with code "60", and ret 1 is required before
        // broadcasting, so the refreshed list has this content to show.
        assertEquals(1, host.app.bl.GetResultObject(reply, "60").getRet().intValue());

        // Sent with ConsultIng false under the receiver's action; the list must reload and show
        // the reply text as its last message.
        LocalBroadcastManager.getInstance(host.app).sendBroadcast(
                new Intent(MyReceiver.MyReceiver_RECEIVED_ACTION).putExtra("ConsultIng", false));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "可以，上午九点后".equals(((TextView) list.findViewById(R.id.tv_lastMsg)).getText().toString());
            }
        });
    }

    @Test
    public void aCustomPushReloadsTheNewsPage() throws Exception {
        MainNewActivity main = Robolectric.buildActivity(MainNewActivity.class).setup().get();
        NewsFragment news = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof NewsFragment) {
                news = (NewsFragment) f;
            }
        }
        // Loading a blank page first means the last loaded URL afterwards can only come from the
        // push handling.
        news.webView.loadUrl("about:blank");
        // The push is delivered with the main screen marked as foreground through this static
        // flag.
        MainNewActivity.isForeground = true;
        // onReceive is called directly with a msgType 2 push and an empty creator; idle then runs
        // anything queued on the main looper before the URL is read.
        new MyReceiver().onReceive(host.app, push("cn.jpush.android.intent.MESSAGE_RECEIVED", 2, ""));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("javascript:window.reFlashPage&&window.reFlashPage()", shadowOf(news.webView).getLastLoadedUrl());
    }

    @Test
    public void afterLogoutANewStartShowsLogin() throws Exception {
        LeftMenuActivity menu = Robolectric.buildActivity(LeftMenuActivity.class,
                new Intent().putExtra("store", host.app.userInfo.getStoreInfo())).setup().get();
        // Logout is a click followed by the confirm dialog's positive button, and the idle lets
        // the dialog appear before it is fetched.
        menu.findViewById(R.id.exit_relativelayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());

        // A fresh main screen built after logout must itself start LoginActivity, so nothing left
        // from the boss login keeps the user in.
        MainNewActivity start = Robolectric.buildActivity(MainNewActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void openingAConsultNotificationOpensTheChat() {
        // With msgType 5 and creator R001, opening the notification must start ChatActivity with
        // R001 as its userId extra.
        new MyReceiver().onReceive(host.app, push("cn.jpush.android.intent.NOTIFICATION_OPENED", 5, "R001"));

        Intent chat = shadowOf(host.app).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("R001", chat.getStringExtra("userId"));
    }

    /**
     * Builds a JSON object whose data field is itself a JSON string quoted by JSONObject.quote.
     * For msgType 5 and creator R001, the inner text is
     * {"id":"M9","msgType":5,"msgRef":"","msgContent":"","createdUser":"R001"}, with msgType
     * written as a bare number.
     */
    private static Intent push(String action, int msgType, String createdUser) {
        String data = "{\"id\":\"M9\",\"msgType\":" + msgType + ",\"msgRef\":\"\",\"msgContent\":\"\",\"createdUser\":\""
                + createdUser + "\"}";
        return new Intent(action).putExtra("cn.jpush.android.EXTRA", "{\"data\":" + org.json.JSONObject.quote(data) + "}");
    }

    /**
     * Polls up to 200 times, each round advancing the paused main looper by 20 ms and then
     * sleeping 30 ms. It gives up after about 6 seconds of real sleep and 4 seconds of looper
     * clock.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            Thread.sleep(30);
        }
        throw new AssertionError("timed out");
    }
}
