/*
 * Tests the app's receiver for the "VIDEO_TIMER" broadcast. The broadcast is limited to the app's
 * own package, and idling the main looper delivers it. The test checks that a single notification
 * with id 1 exists, on the "default" channel, with the broadcast's title. Its content intent must
 * open ProductReportActivity with the broadcast's url as "reportUrl". A second broadcast must
 * replace that notification and carry its own url.
 */
package com.garrilin.czbbbstore.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.garrilin.czbbbstore.store.ProductReportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AutoReceiverTest {

    @Test
    public void videoTimerPostsANotificationThatOpensTheReport() {
        Context app = RuntimeEnvironment.getApplication();
        // setPackage keeps delivery to this app's receivers; body and beginDate are sent but not
        // asserted.
        app.sendBroadcast(new Intent("VIDEO_TIMER").setPackage(app.getPackageName())
                .putExtra("title", "施工视频").putExtra("body", "粤A12345 洗车")
                .putExtra("url", "http://127.0.0.1/mnt/czbbb/video.jsp?id=3").putExtra("beginDate", 1765600000000L));
        // Robolectric queues broadcast delivery on the main looper, so nothing is posted until it
        // is idled.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        assertNotNull(manager.getNotificationChannel("default"));
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("施工视频", shadowOf(notification).getContentTitle().toString());
        // getSavedIntent exposes the Intent wrapped inside the notification's PendingIntent.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ProductReportActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("http://127.0.0.1/mnt/czbbb/video.jsp?id=3", open.getStringExtra("reportUrl"));

        // the next timer's notification opens its own report
        app.sendBroadcast(new Intent("VIDEO_TIMER").setPackage(app.getPackageName())
                .putExtra("title", "施工视频").putExtra("url", "http://127.0.0.1/mnt/czbbb/video.jsp?id=4"));
        shadowOf(Looper.getMainLooper()).idle();
        // Still id 1, so the second notification replaced the first; if the PendingIntent kept the
        // first intent's extras, this would read id=3.
        open = shadowOf(shadowOf(manager).getNotification(1).contentIntent).getSavedIntent();
        assertEquals("http://127.0.0.1/mnt/czbbb/video.jsp?id=4", open.getStringExtra("reportUrl"));
    }
}
