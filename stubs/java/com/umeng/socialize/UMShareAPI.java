// Stand-in for Umeng's sign-in service, com.umeng.socialize.UMShareAPI (WeChat sign-in through
// Umeng). No sign-in server is here: isInstall asks the PackageManager for the WeChat app;
// getPlatformInfo answers onComplete with the WeChat account the host set with setWeixinAccount
// (a test or the host's part), else onCancel; deleteOauth answers onComplete. Answers are posted
// to the main thread, as the real service answers after its own screens.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {

    public static final String WEIXIN_PACKAGE = "com.tencent.mm";
    static final int ACTION_AUTHORIZE = 0;
    static final int ACTION_DELETE = 1;
    static final int ACTION_GET_PROFILE = 2;

    private static UMShareAPI instance;
    private static Map<String, String> weixinAccount;

    private final Handler main = new Handler(Looper.getMainLooper());
    private UMShareConfig config = new UMShareConfig();

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /** The WeChat account the host signs in with (keys unionid, openid, name, ...); null: none. */
    public static synchronized void setWeixinAccount(Map<String, String> account) {
        weixinAccount = account == null ? null : new HashMap<>(account);
    }

    /**
     * This is never read here. In Umeng it makes getPlatformInfo authorize first.
     */
    public void setShareConfig(UMShareConfig config) {
        this.config = config;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        try {
            activity.getPackageManager().getPackageInfo(WEIXIN_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        final Map<String, String> account;
        synchronized (UMShareAPI.class) {
            account = weixinAccount == null ? null : new HashMap<>(weixinAccount);
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                if (account != null && platform == SHARE_MEDIA.WEIXIN) {
                    listener.onComplete(platform, ACTION_GET_PROFILE, account);
                } else {
                    listener.onCancel(platform, ACTION_GET_PROFILE);
                }
            }
        });
    }

    public void deleteOauth(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, ACTION_DELETE, new HashMap<String, String>());
            }
        });
    }

    /**
     * This is empty here. Umeng needs this call to finish answers coming back from WeChat.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
