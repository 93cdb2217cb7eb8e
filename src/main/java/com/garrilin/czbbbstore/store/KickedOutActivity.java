/*
 * Shows a dialog that cannot be cancelled and carries a forced-offline message. Before showing it,
 * the code calls clearStroeInfo(0) when mntCookie is set, stops JPush delivery and deletes the
 * WeChat authorization through UMShareAPI. Pressing the dialog's button finishes the activities
 * tracked in ApplicationTool's activitis list, empties that list and opens LoginActivity as this
 * screen closes.
 */
package com.garrilin.czbbbstore.store;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.garrilin.czbbbstore.ApplicationTool;
import com.garrilin.czbbbstore.R;
import com.garrilin.czbbbstore.common.MyUMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class KickedOutActivity extends Activity {
    /**
     * Holds the dialog now on screen, so a later showTip call can dismiss it before building its
     * replacement.
     */
    private AlertDialog tipDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_kickedout);
    }

    @Override
    protected void onStart() {
        super.onStart();
        String content = getIntent().getStringExtra("content");
        // The message comes from the "content" extra; when it is absent, a default forced-offline
        // notice is shown. Running in onStart repeats the cleanup and dialog each time the screen
        // returns to the foreground; the new dialog replaces the one shown before.
        showTip(content == null ? "你的账号已在其他设备登录，你被迫下线" : content);
    }

    private void showTip(String content) {
        // Only the store cleanup depends on mntCookie; stopping push and deleting the WeChat
        // authorization run every time.
        if (ApplicationTool.getInstance().mntCookie != null) {
            ApplicationTool.getInstance().clearStroeInfo(0);
        }
        JPushInterface.stopPush(getApplicationContext());
        UMShareAPI.get(KickedOutActivity.this).deleteOauth(KickedOutActivity.this, SHARE_MEDIA.WEIXIN, new MyUMAuthListener());

        // Any exception from building or showing the dialog is only printed, which leaves the
        // screen with no dialog and no way to reach exitApp.
        try {
            if (tipDialog != null) {
                tipDialog.dismiss();
            }
            // Not cancelable, so the back key and outside taps cannot close it and the button is
            // the only exit.
            tipDialog = new AlertDialog.Builder(this)
                    .setMessage(content)
                    .setCancelable(false)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            exitApp();
                        }
                    })
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void exitApp() {
        // Skips null entries and activities already finishing, then clears the list so it keeps no
        // references to closed screens.
        if (ApplicationTool.getInstance().activitis.size() > 0) {
            for (Activity act : ApplicationTool.getInstance().activitis) {
                if (act != null && !act.isFinishing()) {
                    act.finish();
                }
            }
            ApplicationTool.getInstance().activitis.clear();
        }
        // Login is started before this activity finishes, so the login screen becomes the screen
        // the user sees.
        startActivity(new Intent(KickedOutActivity.this, LoginActivity.class));
        finish();
    }
}
