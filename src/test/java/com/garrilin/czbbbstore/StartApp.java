package com.garrilin.czbbbstore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrilin.stub.server.StoreServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a device would (README: "Start"): the stand-in store server on a loopback port
 * (-Dport, default 8090), the app pointed at it through Config's setting, the manifest's launcher
 * activity launched, and each screen the app opens in turn; prints what the last screen shows.
 * Its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StoreServer server = StoreServer.start(Integer.getInteger("port", 8090));
        try {
            ApplicationTool app = (ApplicationTool) RuntimeEnvironment.getApplication();
            Config.getInstance(app).setIp("127.0.0.1", server.getPort(), "127.0.0.1", server.getPort(), "http");
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity screen = null;
            for (; intent != null; intent = shadowOf(app).getNextStartedActivity()) {
                screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class), intent).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
            }
            System.out.println("Screen: " + screen.getClass().getName());
            print(screen.getWindow().getDecorView());
        } finally {
            server.stop();
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() != View.NO_ID && view.getResources() != null) {
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            try {
                System.out.println(view.getResources().getResourceEntryName(view.getId()) + text);
            } catch (RuntimeException noName) {
                // a view id made at run time has no name
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
