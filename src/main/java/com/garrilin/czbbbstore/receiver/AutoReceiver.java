/*
 * Turns a "VIDEO_TIMER" broadcast into a system notification built from the intent extras: the
 * title, the formatted start time and the body. Tapping it opens ProductReportActivity on the
 * given report URL without a title bar. Other actions are ignored.
 */
package com.garrilin.czbbbstore.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garrilin.czbbbstore.R;
import com.garrilin.czbbbstore.store.ProductReportActivity;
import com.garrilin.czbbbstore.util.DateUtils;

public class AutoReceiver extends BroadcastReceiver {
    private static final int NOTIFICATION_FLAG = 1;

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals("VIDEO_TIMER")) {
            String title = intent.getStringExtra("title");
            String text = intent.getStringExtra("body");
            String location = intent.getStringExtra("location");
            String reportUrl = intent.getStringExtra("url");
            // beginDate defaults to 0 when the extra is absent, so in that case DateUtils formats
            // epoch time 0.
            String date = DateUtils.times(intent.getLongExtra("beginDate",0));
            Intent mainIntent = new Intent(context, ProductReportActivity.class);// 点击该通知后要跳转的Activity
            mainIntent.putExtra("reportUrl", reportUrl);
            mainIntent.putExtra("hasTitleBar",false);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
            // extras, so a tap opens the latest report URL.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notify=new Notification.Builder(context,"default")
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setTicker("TickerText:"+"您有新短消息，请注意查收！")
                    .setContentTitle(title)
                    .setContentText(date)
                    .setSubText(text)
                    .setContentIntent(pendingIntent)
                    .setNumber(1)
                    .build();
            notify.flags |= Notification.FLAG_AUTO_CANCEL;
            NotificationManager notifManager = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
            // The "default" channel must exist before notify on Android 8 and later. Creating it
            // again with the same id does not add a second channel.
            notifManager.createNotificationChannel(new NotificationChannel("default", "施工提醒", NotificationManager.IMPORTANCE_DEFAULT));
            // The fixed id 1 makes each new reminder replace the previous one instead of stacking.
            notifManager.notify(NOTIFICATION_FLAG, notify);
        }
    }
}
