/*
 * Polls the server for new consult messages every five seconds on one background thread and
 * reports each one by local broadcast. onStartCommand registers commandReceiver for the exit
 * broadcast and passes its own start Intent to it, so both routes can stop the service or set the
 * open chat's user id. It also stores the application context in the static context field, which
 * the handler and the broadcasts use. A message from the user whose chat is in the foreground is
 * broadcast with its JSON and ConsultIng=true, without being stored. Any other message is saved
 * through DBDao and broadcast with ConsultIng=false and its store and user ids. When the loop
 * leaves through its push-setting check, it posts msgQuit so the handler clears backThread.
 */
package com.garrilin.czbbbstore.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.garrilin.czbbbstore.ApplicationTool;
import com.garrilin.czbbbstore.dbhelper.DBDao;
import com.garrilin.czbbbstore.model.HttpResult;
import com.garrilin.czbbbstore.model.QandAInfo;
import com.garrilin.czbbbstore.receiver.Logger;
import com.garrilin.czbbbstore.store.ChatActivity;
import com.garrilin.czbbbstore.util.HlpUtils;
import com.garrilin.czbbbstore.util.Utils;

import java.util.HashMap;

/**
 * 查询新消息的后台Service
 */
public class QueryNewQandAService extends Service {
    public static final String TAG = QueryNewQandAService.class.getSimpleName();
    /**
     * 新消息广播
     */
    public final static String ACTION_NEW_CONSULT = "com.garrilin.zcbbbstore.service.QueryNewQandAService.NEW_CONSULT";
    /**
     * Cleared by commandReceiver on a stop command and by onDestroy. The polling loop checks it only
     * after each query finishes, so one more request may still run after the stop.
     */
    private Boolean isContinue = true;
    // 应用上下文
    static Context context;

    /**
     * Replaced only by a non-null "currentConsult_userID" extra. While ChatActivity is in the
     * foreground, messages from this id skip the local store.
     */
    private String currentConsult_userID = "";

    /**
     * Codes the polling thread posts to the handler, which runs on the thread that created the
     * service and shows toasts there.
     */
    static final int msgQuit = 0;
    static final int msgRequery = 1;

    Thread backThread = null;

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case QueryNewQandAService.msgQuit:
                    // Clearing the reference lets the next onStartCommand start a fresh thread.
                    backThread = null;
                    if (context != null) {
                        HlpUtils.showToastLong(context, "退出了定时查询");
                    }
                    break;
                case QueryNewQandAService.msgRequery:
                    if (context != null) {
                        HlpUtils.showToast(context, "定时查询");
                    }
                    break;
            }
        }
    };

    /* 广播接受者 */
    private BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // One Intent may carry both a stop command and a user id. The id below is still
            // applied after a stop.
            String cmd = intent.getStringExtra("CMD");
            if (cmd != null && cmd.length() > 0
                    && cmd.equals("CMD_STOP_SERVICE")) {
                isContinue = false;
                QueryNewQandAService.this.stopSelf();
            }

            String consult_userID = intent.getStringExtra("currentConsult_userID");
            if (consult_userID != null) {
                currentConsult_userID = consult_userID;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        IntentFilter intentFilter = new IntentFilter("com.garrilin.zcbbbstore.store.MainActivity.ACTION_EXIT");
        // The filter matches only the exit action, and the permission argument admits only senders
        // that hold that permission.
        registerReceiver(commandReceiver, intentFilter,
                "com.garrilin.zcbbbstore.store.PRIVATE", null);
        // The start Intent carries the same commands as the broadcast: ChatActivity starts the service
        // with the open chat's user id, before this receiver could hear a broadcast of it.
        if (intent != null) {
            commandReceiver.onReceive(this, intent);
        }
        Logger.d("zsf", "我是server1");
        context = this.getApplicationContext();
        // One polling thread per service: a later start only passes on its commands.
        if (backThread != null && backThread.isAlive()) {
            // The earlier steps have already run, so a repeat start can still pass a new user id
            // or a stop to a running loop.
            return super.onStartCommand(intent, flags, startId);
        }
        backThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // 循环查询新消息
                while (true) {
                    try {
                        Logger.d("zsf", "我是server2");

                        HashMap<String, Object> params = new HashMap<String, Object>();
                        // The request takes an empty parameter map. A null result or any ret other
                        // than 1 or -3 just waits for the next round.
                        HttpResult result = ApplicationTool.getInstance().bl
                                .GetResultMap(params, "69");
                        if (result != null) {
                            // ret=1 查询到数据
                            if (result.getRet() == 1
                                    && result.getData() != null) {

                                // Both branches broadcast ACTION_NEW_CONSULT. Listeners tell them
                                // apart by the ConsultIng extra.
                                QandAInfo data = JSON.parseObject(result.getData().toString(), QandAInfo.class);
                                // 正在沟通的人的消息本地库不存
                                if (Utils.isRunningForeground(QueryNewQandAService.this.getApplicationContext(),
                                        ChatActivity.class.getName()) && data != null
                                        && data.getRegUserId().equals(currentConsult_userID)) {
                                    Intent i = new Intent(QueryNewQandAService.ACTION_NEW_CONSULT);
                                    i.putExtra("ConsultIng", true);
                                    i.putExtra("ChatActivity.new_consult", JSON.toJSONString(data));
                                    LocalBroadcastManager.getInstance(QueryNewQandAService.context).sendBroadcast(i);
                                } else {

                                    // 本地库保存新消息
                                    new DBDao(QueryNewQandAService.this.getApplicationContext()).save(data);
                                    Intent i = new Intent(QueryNewQandAService.ACTION_NEW_CONSULT);
                                    i.putExtra("ConsultIng", false);
                                    i.putExtra("storeId", data.getStoreId());
                                    i.putExtra("userId", data.getRegUserId());
                                    LocalBroadcastManager.getInstance(QueryNewQandAService.context).sendBroadcast(i);
                                }
                            } else if (result.getRet() == -3) {
                                return;
                            }

                        }

                    } catch (Exception e) {
                        // Any failure in the request or parsing is only logged, and the loop goes
                        // on to its exit checks and the next round.
                        e.printStackTrace();
                    }

                    // Returning here also skips msgQuit, so the "退出了定时查询" toast is shown only when
                    // push is off or user info is gone.
                    if (!isContinue) {
                        return;
                    }
                    // Polling continues only while a user is logged in and their push setting is
                    // exactly "1".
                    if (ApplicationTool.getInstance().userInfo == null
                            || !"1".equals(ApplicationTool.getInstance().userInfo.getIsPush())) {
                        break;
                    }

                    // 每次查询后暂停5秒
                    try {
                        // An interrupt cuts the wait short but does not end the loop.
                        Thread.sleep(5 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Posted after each wait, so the handler shows a "定时查询" toast about every five
                    // seconds.
                    handler.sendEmptyMessage(msgRequery);
                }
                handler.sendEmptyMessage(msgQuit);
            }
        });
        backThread.start();
        // Both paths return the base class's default start mode.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The loop sees this only after its current request, and then returns without posting
        // msgQuit.
        isContinue = false;
        unregisterReceiver(commandReceiver);
    }
}
