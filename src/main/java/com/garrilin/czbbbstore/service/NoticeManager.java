/*
 * Shows a status-bar notification for a new consult message and clears it again. Tapping the
 * notification opens ChatActivity for the message's sender. addNotification and removeNotification
 * share notification id 0, so a newer message replaces the one on screen, and a cancel removes
 * whichever is showing. On Android O and later the notification also needs the "consult" channel,
 * which addNotification creates before it posts.
 */
package com.garrilin.czbbbstore.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.garrilin.czbbbstore.R;
import com.garrilin.czbbbstore.model.OrderInfo;
import com.garrilin.czbbbstore.model.QandAInfo;
import com.garrilin.czbbbstore.store.ChatActivity;

public class NoticeManager {
    /**
     * 添加消息通知栏通知
     *
     * @param qaInfo 新消息
     */
    public static void addNotification(Context context, QandAInfo qaInfo) {

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);// 获取系统服务
        Notification notification = new Notification();// 创建通知
        notification.icon = R.drawable.newlogo48;// 设置状态栏中的小图片
        notification.tickerText = "掌上车店商家端";// 设置在状态栏显示的通知提示内容
        notification.defaults = Notification.DEFAULT_SOUND;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.audioStreamType = android.media.AudioManager.STREAM_NOTIFICATION;
        Intent notificationIntent = new Intent(context, ChatActivity.class);// 点击该通知后要跳转的Activity
        notificationIntent.putExtra("userId", qaInfo.getRegUserId());// 要打开的聊天对象
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent slot, so its userId
        // extra always becomes the latest sender's id. FLAG_ONE_SHOT lets it fire only once.
        PendingIntent contentItent = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);// 创建PendingIntent对象
        notification.contentIntent = contentItent;
        notification.extras.putCharSequence(Notification.EXTRA_TEXT, qaInfo.getContent());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("consult", "咨询消息", NotificationManager.IMPORTANCE_DEFAULT));
            // recoverBuilder copies the fields set above into a Builder so the channel id can be
            // added. Without a channel, O and later would not show the notification.
            notification = Notification.Builder.recoverBuilder(context, notification).setChannelId("consult").build();
        }
        manager.notify(0, notification);
    }
    public static void addOrderNotification(Context context, OrderInfo orderInfo) {

    }
    /**
     * 清除消息通知栏通知
     */
    public static void removeNotification(Context context) {

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 0 matches the id used in addNotification.
        manager.cancel(0);

    }
}
