/*
 * Handles JPush broadcasts. The "data" field of the JSON extra is parsed into appMessageInfo, and
 * then the action decides what happens. A registration stores the push ID. A received message or
 * notification is routed by message type, either to a bare refresh broadcast or to ProcessInfo,
 * which opens pages, speaks text, checks a logout or fetches a consultation. An opened
 * notification launches the matching screen. count drives the launcher badge, while appMessageInfo
 * and qa are fields shared with the background threads started here.
 */
package com.garrilin.czbbbstore.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.garrilin.czbbbstore.ApplicationTool;
import com.garrilin.czbbbstore.R;
import com.garrilin.czbbbstore.dbhelper.DBDao;
import com.garrilin.czbbbstore.model.AppMessageInfo;
import com.garrilin.czbbbstore.model.HttpResult;
import com.garrilin.czbbbstore.model.QandAInfo;
import com.garrilin.czbbbstore.store.ChatActivity;
import com.garrilin.czbbbstore.store.ChatListActivity;
import com.garrilin.czbbbstore.store.LoginActivity;
import com.garrilin.czbbbstore.store.MainNewActivity;
import com.garrilin.czbbbstore.store.ProductReportActivity;
import com.garrilin.czbbbstore.store.WebLoadActivity;
import com.garrilin.czbbbstore.util.BadgeUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {// 全局的广播
    /**
     * Action of the local broadcasts carrying consultation updates; the ConsultIng extra tells the
     * two kinds apart.
     */
    public static final String MyReceiver_RECEIVED_ACTION = "com.garrilin.czbbbstore.receiver.MyReceiver";
	private final String TAG = "mDebug_czbbbstore";
    /**
     * Raised by one per received notification and lowered by one per opened notification, then
     * passed to BadgeUtil.
     */
    private int count = 0;//消息条目
    /**
     * Set from the push extra at the start of onReceive. If the extra is absent or fails to parse,
     * it keeps whatever value it held before.
     */
    private AppMessageInfo appMessageInfo;
    /**
     * Consultation fetched by the type 5 thread, used to build the local broadcast or the database
     * row.
     */
    private QandAInfo qa;
	@Override
	public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        try {
            String extra = bundle.getString("cn.jpush.android.EXTRA");
            Logger.d(TAG, "附加消息extra=====" + extra);
            if (extra != null) {
                try {
                    JSONObject jsonObject = new JSONObject(extra);
                    // The payload sits under key "data" inside the JSON string extra, as in
                    // {"data":{...}}. Only that inner object is mapped to AppMessageInfo.
                    String data = jsonObject.getString("data");
                    Logger.d(TAG, "附加消息解析结果=====" + data);
                    appMessageInfo = JSON.parseObject(data, AppMessageInfo.class);
                } catch (Exception e) {
                    // A malformed payload is only logged; the action handling below still runs.
                    Logger.w(TAG,"推送数据格式有误");
                }
            }
            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
                // Stored under "registrationID" in spData, so the device's push ID can be read
                // later.
                ApplicationTool.getInstance().spData.setStringValue("registrationID", regId);
            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                Logger.d(TAG, "接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
                // Type 2 only pings MainNewActivity here. When the notification is opened, the
                // same type goes to ProcessInfo, which opens a page.
                if (appMessageInfo.getMsgType() == 2) {
                    processCustomMessage(context, bundle);
                } else {
                    ProcessInfo(context, bundle);
                }

            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                Logger.d(TAG, "接收到推送下来的通知的ID: " + bundle.getInt("cn.jpush.android.NOTIFICATION_ID"));
                if (appMessageInfo.getMsgType() == 2) {
                    processCustomMessage(context, bundle);
                } else {
                    ProcessInfo(context, bundle);
                }
                // Counted after routing, so each delivered notification adds one to the badge
                // whatever its type.
                ++count;
                BadgeUtil.setBadgeCount(context, count, R.drawable.ic_launcher);

            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                Logger.d(TAG, "用户点击打开了通知");
                int msgtype = appMessageInfo.getMsgType();
                // On open, types 0 to 2 reuse ProcessInfo, so type 0 runs the logout check and
                // types 1 and 2 open their page. Type 3 opens a page instead of speaking, and type
                // 5 opens the chat with the sender.
                switch (msgtype) {
                    case 0:
                    case 1:
                    case 2:
                        ProcessInfo(context, bundle);
                        break;
                    case 3:
                        // msgRef picks the screen. For example, "...&logo=0" opens
                        // ProductReportActivity without a title bar, and "...&logo=1" opens
                        // WebLoadActivity. logo=0 is tested first, and a link with neither opens
                        // nothing.
                        if(appMessageInfo.getMsgRef().contains("logo=0")){
                            Intent newIntent = new Intent(context, ProductReportActivity.class);
                            newIntent.putExtra("reportUrl", appMessageInfo.getMsgRef());
                            newIntent.putExtra("hasTitleBar", false);
                            // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a
                            // receiver's non-activity context.
                            newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(newIntent);
                        }else if(appMessageInfo.getMsgRef().contains("logo=1")){
                            Intent newIntent  = new Intent(context,WebLoadActivity.class);
                            //设置url
                            newIntent.putExtra("url", appMessageInfo.getMsgRef());
                            newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(newIntent);
                        }
                        break;
                    case 5:
                        Intent newIntent = new Intent(context, ChatActivity.class);
                        newIntent.putExtra("userId", appMessageInfo.getCreatedUser());
                        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(newIntent);
                        break;
                    default:
                        break;
                }
                //点击一次后角标需要减一
                --count;
                // The decrement runs for every opened notification, even when no screen was
                // launched.
                BadgeUtil.setBadgeCount(context, count, R.drawable.ic_launcher);

            } else if (!"cn.jpush.android.intent.CONNECTION".equals(intent.getAction())
                    && "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
                // Only the rich-push callback action reaches this log line; other actions fall
                // through silently.
                Logger.d(TAG, "未知意图 -----" + intent.getAction());
            }
        } catch (Exception e) {
            Logger.w(TAG, e.getMessage().toString());
        }
	}

    //处理通知的类型
    private void ProcessInfo(final Context context, Bundle bundle) {
        // Does nothing when appMessageInfo is null.
        if (appMessageInfo != null) {
            Logger.d(TAG, "消息类型" + appMessageInfo.getMsgType());
            switch (appMessageInfo.getMsgType()) {
                case 0://登出消息
                    // The check is skipped while the login screen is open. Otherwise it runs on a
                    // new thread, and the kicked-out dialog shows only if getCheckPushValid
                    // returns true for the message id.
                    if (!LoginActivity.LOGINAVTIVITYISOPEN) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (ApplicationTool.getInstance().bl.getCheckPushValid(appMessageInfo.getId())) {//有效消息
                                    ApplicationTool.getInstance().showKickedOutDialog(appMessageInfo.getMsgContent());
                                }
                            }
                        }).start();

                    }
                    break;
                case 1:
                case 2:
                    // Same logo=0 / logo=1 routing as on open, so a received type 1 or 2 push
                    // opens its page at once, without a tap.
                    if(appMessageInfo.getMsgRef().contains("logo=0")){
                        Intent newIntent = new Intent(context, ProductReportActivity.class);
                        newIntent.putExtra("reportUrl", appMessageInfo.getMsgRef());
                        newIntent.putExtra("hasTitleBar", false);
                        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(newIntent);
                    }else if(appMessageInfo.getMsgRef().contains("logo=1")){
                        Intent newIntent  = new Intent(context,WebLoadActivity.class);
                        newIntent.putExtra("url", appMessageInfo.getMsgRef());
                        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(newIntent);
                    }
                    break;
                case 3://语音消息提示
                    // msgContent is handed to the shared textToSpeechDemo helper.
                    ApplicationTool.getInstance().textToSpeechDemo.notifyNewMessage(appMessageInfo.getMsgContent());
                    break;
                case 5://在线咨询消息
                    // The work runs on its own thread, where it calls bl.GetResultMap; any
                    // exception there is printed and dropped.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                HashMap<String, Object> params = new HashMap<>();
                                // Request "69" is sent with no parameters. The result is used only
                                // when getRet() is 1 and the data is not null.
                                HttpResult ret = ApplicationTool.getInstance().bl.GetResultMap(params, "69");
                                if (ret != null) {
                                    if (ret.getRet() == 1) {
                                        if (ret.getData() == null)
                                            return;
                                        qa = JSON.parseObject(ret.getData().toString(), QandAInfo.class);
                                        // An open chat window gets the full consultation as JSON.
                                        // Failing that, if the main or chat-list screen is
                                        // showing, the consultation is saved with DBDao and only
                                        // storeId and userId are broadcast. With none of these
                                        // screens open, it is neither saved nor sent.
                                        if (ChatActivity.ChatActivityIsOpen) {//有关联的聊天界面就在关联的聊天界面显示
                                            //把消息发送给一条聊天窗口
                                            Intent intent = new Intent(MyReceiver_RECEIVED_ACTION);
                                            intent.putExtra("ConsultIng", true);//标记为有打开的聊天窗口
                                            intent.putExtra("ChatActivity.new_consult", JSON.toJSONString(qa));//把消息透传到挂起的窗口中去
                                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                        } else if (MainNewActivity.isForeground || ChatListActivity.ChatListActivityIsOpen) {
                                            //存到数据库中去
                                            new DBDao(context).save(qa);
                                            Intent intent = new Intent(MyReceiver_RECEIVED_ACTION);
                                            intent.putExtra("ConsultIng", false);//标记为没有关联的打开的聊天窗口
                                            intent.putExtra("storeId", qa.getStoreId());
                                            intent.putExtra("userId", qa.getRegUserId());
                                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                    break;
                default:
                    break;
            }
        }
    }

    private void processCustomMessage(Context context, Bundle bundle) {
        // The broadcast carries no extras, only its action string, and nothing is sent while
        // MainNewActivity is in the background.
        if (MainNewActivity.isForeground) {//只有在前台才发送
            Intent intent = new Intent("com.garrilin.czbbbstore.store.MainNewActivity");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }


}
