package com.garrilin.czbbbstore.store;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.garrilin.czbbbstore.ApplicationTool;
import com.garrilin.czbbbstore.R;
import com.garrilin.czbbbstore.dbhelper.DBDao;
import com.garrilin.czbbbstore.dbhelper.DBQandARegUserDao;
import com.garrilin.czbbbstore.model.HttpResult;
import com.garrilin.czbbbstore.model.QandAInfo;
import com.garrilin.czbbbstore.model.QandARegUser;
import com.garrilin.czbbbstore.receiver.MyReceiver;
import com.garrilin.czbbbstore.service.QueryNewQandAService;
import com.garrilin.czbbbstore.util.HlpUtils;

import java.util.Date;

/**
 * The consult with one customer: their last message, those that arrive while it is open, and a
 * reply box that sends the store's answer (server method 60).
 */
public class ChatActivity extends Activity {

    /**
     * Static. It is true only between onResume and onPause of this screen and can be read from
     * anywhere in the process.
     */
    public static boolean ChatActivityIsOpen = false;

    private String userId;
    private ArrayAdapter<String> messages;
    private EditText replyText;

    private final BroadcastReceiver consultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String consult = intent.getStringExtra("ChatActivity.new_consult");
            if (consult == null) {
                return;
            }
            QandAInfo info = JSON.parseObject(consult, QandAInfo.class);
            // Messages from this customer are shown; those from others are saved through DBDao
            // instead.
            if (userId.equals(info.getRegUserId())) {
                messages.add(info.getContent());
            } else {
                new DBDao(context).save(info);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        QandARegUser regUser = (QandARegUser) getIntent().getSerializableExtra("QandARegUser");
        userId = getIntent().getStringExtra("userId");
        // The "userId" extra wins. The id comes from the QandARegUser only when no "userId" was
        // given, and the record is looked up by id only when none was passed.
        if (userId == null && regUser != null) {
            userId = regUser.getRegUserId();
        } else if (regUser == null) {
            regUser = new DBQandARegUserDao(this).getQandARegUserByUserId(userId);
        }
        messages = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.chat_messages)).setAdapter(messages);
        replyText = (EditText) findViewById(R.id.chat_reply);
        TextView title = (TextView) findViewById(R.id.chat_title);
        if (regUser != null) {
            title.setText(HlpUtils.isEmpty(regUser.getRegUserName()) ? "匿名用户" : regUser.getRegUserName());
            if (!HlpUtils.isEmpty(regUser.getLastMsg())) {
                messages.add(regUser.getLastMsg());
            }
        }
        findViewById(R.id.chat_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so a reply of only spaces is never sent.
                send(replyText.getText().toString().trim());
            }
        });
        new DBDao(this).delete(userId);
        IntentFilter filter = new IntentFilter(MyReceiver.MyReceiver_RECEIVED_ACTION);
        filter.addAction(QueryNewQandAService.ACTION_NEW_CONSULT);
        LocalBroadcastManager.getInstance(this).registerReceiver(consultReceiver, filter);
        // Tells the service which customer's consult is open, under "currentConsult_userID".
        startService(new Intent(this, QueryNewQandAService.class).putExtra("currentConsult_userID", userId));
    }

    private void send(final String content) {
        if (content.length() == 0) {
            return;
        }
        final QandAInfo reply = new QandAInfo();
        reply.setRegUserId(userId);
        // Requires ApplicationTool's userInfo to be set, since its store and user ids are read
        // here.
        reply.setStoreId(ApplicationTool.getInstance().userInfo.getStoreId());
        reply.setStoreUserId(ApplicationTool.getInstance().userInfo.getId());
        reply.setContent(content);
        reply.setSentDate(new Date());
        reply.setMsgType("0");
        // The server call runs off the main thread. The list and the text box are touched only
        // back on it, through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpResult sent;
                try {
                    sent = ApplicationTool.getInstance().bl.GetResultObject(reply, "60");
                } catch (Exception e) {
                    sent = null;
                }
                final HttpResult result = sent;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // getRet() is checked for null first because unboxing a null Integer
                        // throws. Only 1 counts as sent, and on failure the text box keeps the
                        // reply.
                        if (result != null && result.getRet() != null && result.getRet() == 1) {
                            messages.add("我: " + content);
                            replyText.setText("");
                        } else {
                            // With no response at all, the toast shows the prefix alone.
                            HlpUtils.showToast(ChatActivity.this, "发送失败：" + (result == null ? "" : result.getMsg()));
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ChatActivityIsOpen = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared on pause, not on destroy, so a screen covering this one counts as closed.
        ChatActivityIsOpen = false;
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(consultReceiver);
        // Only receivers holding PERM_PRIVATE get this; the "CMD" extra asks them to stop the
        // service.
        sendBroadcast(new Intent(MainNewActivity.ACTION_EXIT).putExtra("CMD", "CMD_STOP_SERVICE"),
                MainNewActivity.PERM_PRIVATE);
        super.onDestroy();
    }
}
