package com.garrilin.czbbbstore.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.garrilin.czbbbstore.AppHost;
import com.garrilin.czbbbstore.R;
import com.garrilin.czbbbstore.dbhelper.DBDao;
import com.garrilin.czbbbstore.dbhelper.DBQandARegUserDao;
import com.garrilin.czbbbstore.model.QandAInfo;
import com.garrilin.czbbbstore.model.QandARegUser;
import com.garrilin.czbbbstore.receiver.MyReceiver;
import com.garrilin.czbbbstore.service.NoticeManager;
import com.garrilin.czbbbstore.service.QueryNewQandAService;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost().login("boss", "boss123");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * A fresh row is built from the adapter, so it reflects the current data even without a layout
     * pass.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The BadgeView sits beside the logo in the frame it puts around it. */
    private static TextView badge(View row) {
        return (TextView) ((ViewGroup) row.findViewById(R.id.tv_userlist_logo).getParent()).getChildAt(1);
    }

    @Test
    public void chatOpenedByUserIdOnlyTakesTheCachedCustomer() {
        QandARegUser cached = new QandARegUser();
        cached.setRegUserId("R001");
        cached.setRegUserName("陈先生");
        cached.setLastMsg("保养大概多少钱？");
        // Only the local cache holds this customer, and the Intent below carries just the id, so
        // title and last message must come from the cache.
        new DBQandARegUserDao(host.app).save(cached);

        // as a consult notification opens it (MyReceiver, NoticeManager)
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent(host.app, ChatActivity.class).putExtra("userId", "R001")).setup().get();
        assertEquals("陈先生", ((TextView) chat.findViewById(R.id.chat_title)).getText().toString());
        assertEquals("保养大概多少钱？", ((ListView) chat.findViewById(R.id.chat_messages)).getAdapter().getItem(0));
    }

    @Test
    public void aConsultNotificationShowsTheMessageAndOpensItsChat() {
        QandAInfo consult = new QandAInfo();
        consult.setRegUserId("R001");
        consult.setContent("在吗");
        NoticeManager.addNotification(host.app, consult);
        // The same object is reused for a second customer; notification 0 must end up showing the
        // later consult and opening R002.
        consult.setRegUserId("R002");
        consult.setContent("明天上午可以洗车吗");
        NoticeManager.addNotification(host.app, consult);

        NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(0);
        // The notification's channel must exist, or Android 8 and later would not show it.
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        assertEquals("明天上午可以洗车吗", shadowOf(notification).getContentText().toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("R002", open.getStringExtra("userId"));
    }

    /** Waits until the list shows these consult users, in this order. */
    private static void waitForRows(final ListView list, final String... userIds) throws Exception {
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Ids are joined with spaces so that both order and count matter; an extra or
                // reordered row fails.
                StringBuilder shown = new StringBuilder();
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    shown.append(((QandARegUser) list.getAdapter().getItem(i)).getRegUserId()).append(' ');
                }
                return shown.toString().equals(String.join(" ", userIds) + " ");
            }
        });
    }

    @Test
    public void pullingUpAddsTheNextPageAfterTheFirst() throws Exception {
        ActivityController<ChatListActivity> controller = Robolectric.buildActivity(ChatListActivity.class);
        // Set before setup so the first load already uses one-row pages; the two cached customers
        // then span two pages.
        controller.get().pageSize = 1;
        ChatListActivity listScreen = controller.setup().get();
        PullToRefreshListView pull = (PullToRefreshListView) listScreen.findViewById(R.id.lv_chat_list);
        ListView list = pull.getRefreshableView();
        waitForRows(list, "R001");
        ReflectionHelpers.callInstanceMethod(pull, "onEndReached"); // scrolled to the last row
        waitForRows(list, "R001", "R002");

        // a new consult reloads the first page; pulling up then adds the second again
        LocalBroadcastManager.getInstance(host.app).sendBroadcast(
                new Intent(MyReceiver.MyReceiver_RECEIVED_ACTION).putExtra("ConsultIng", false));
        // The reload keeps only page one, so the next pull-up must ask for page two again instead
        // of appending a third page.
        waitForRows(list, "R001");
        ReflectionHelpers.callInstanceMethod(pull, "onEndReached");
        waitForRows(list, "R001", "R002");
    }

    @Test
    public void chatListShowsUnreadBadgesAndTheReplyBecomesTheLastMessage() throws Exception {
        QandAInfo unread = new QandAInfo();
        unread.setId("Q9");
        unread.setRegUserId("R001");
        unread.setStoreId("S001");
        unread.setContent("在吗");
        unread.setSentDate(new Date());
        // One unread consult stored for R001 gives that row badge 1; R002 has none, so its badge
        // stays hidden.
        new DBDao(host.app).save(unread);

        ActivityController<ChatListActivity> controller = Robolectric.buildActivity(ChatListActivity.class).setup();
        ChatListActivity listScreen = controller.get();
        final ListView list = ((PullToRefreshListView) listScreen.findViewById(R.id.lv_chat_list)).getRefreshableView();
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 2;
            }
        });
        View first = row(list, 0);
        assertEquals("陈先生", ((TextView) first.findViewById(R.id.tv_userlist_name)).getText().toString());
        assertEquals("保养大概多少钱？", ((TextView) first.findViewById(R.id.tv_lastMsg)).getText().toString());
        assertEquals(View.VISIBLE, badge(first).getVisibility());
        assertEquals("1", badge(first).getText().toString());
        assertEquals(View.GONE, badge(row(list, 1)).getVisibility());

        first.performClick();
        Intent open = shadowOf(listScreen).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("R001", open.getStringExtra("userId"));
        assertEquals("R001", ((QandARegUser) open.getSerializableExtra("QandARegUser")).getRegUserId());

        // Paused as when the chat covers the list; the resume below must refresh the list's last
        // messages.
        controller.pause();
        final ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        // Opening the chat marks R001's stored consults as read.
        assertEquals(0, new DBDao(host.app).getCount("R001"));
        Intent polling = shadowOf(chat).getNextStartedService();
        assertEquals(QueryNewQandAService.class.getName(), polling.getComponent().getClassName());
        assertEquals("R001", polling.getStringExtra("currentConsult_userID"));
        final ListAdapter messages = ((ListView) chat.findViewById(R.id.chat_messages)).getAdapter();
        assertEquals("保养大概多少钱？", messages.getItem(0));
        // The stored consult is reused with new text; ConsultIng true with new_consult as JSON
        // appends it to the open chat right away.
        unread.setContent("能预约明天吗");
        LocalBroadcastManager.getInstance(host.app).sendBroadcast(new Intent(MyReceiver.MyReceiver_RECEIVED_ACTION)
                .putExtra("ConsultIng", true).putExtra("ChatActivity.new_consult", JSON.toJSONString(unread)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("能预约明天吗", messages.getItem(1));

        ((EditText) chat.findViewById(R.id.chat_reply)).setText("您好，小保养 300 元");
        chat.findViewById(R.id.chat_send).performClick();
        // Sending goes through the server, so wait for the echo row, which is shown as the store's
        // own message.
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return messages.getCount() == 3;
            }
        });
        assertEquals("我: 您好，小保养 300 元", messages.getItem(2));

        // a consult of another customer is kept for that customer's row
        unread.setRegUserId("R002");
        LocalBroadcastManager.getInstance(host.app).sendBroadcast(new Intent(MyReceiver.MyReceiver_RECEIVED_ACTION)
                .putExtra("ConsultIng", true).putExtra("ChatActivity.new_consult", JSON.toJSONString(unread)));
        shadowOf(Looper.getMainLooper()).idle();
        // The open chat of R001 gains nothing, and the consult is stored as unread for R002.
        assertEquals(3, messages.getCount());
        assertEquals(1, new DBDao(host.app).getCount("R002"));

        // Resuming the list reloads it, so R001's row now shows the reply just sent.
        controller.resume();
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 2
                        && "您好，小保养 300 元".equals(((TextView) row(list, 0).findViewById(R.id.tv_lastMsg)).getText().toString());
            }
        });
    }
}
