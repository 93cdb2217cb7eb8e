package com.garrilin.czbbbstore;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garrilin.czbbbstore.service.BizLogic;
import com.garrilin.czbbbstore.store.LoginActivity;
import com.garrilin.stub.server.StoreServer;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part in the app's tests: the stand-in store server on a free loopback port, the app
 * pointed at it through Config's setting, the permissions a user grants, and waiting for the app's
 * worker threads while the main looper runs.
 */
public final class AppHost {

    public final StoreServer server;
    public final ApplicationTool app;

    public AppHost() throws java.io.IOException {
        // Each test gets a new application and storage folders, but FileProvider keeps the roots it
        // first read, and LocalBroadcastManager the receivers of earlier tests' screens.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new java.util.HashMap<>());
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        server = StoreServer.start(0);
        app = (ApplicationTool) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(LoginActivity.SIM_PERMISSION);
        Config.getInstance(app).setIp("127.0.0.1", server.getPort(), "127.0.0.1", server.getPort(), "http");
    }

    /** Logs in through the app's BizLogic, web session included, as the login screen does. */
    public AppHost login(String user, String password) throws Exception {
        assertTrue(app.bl.login(user, password).getRet() == 1);
        app.loginUserId = user;
        app.LoginPassword = password;
        app.spData.setStringValue("keyLoginUserId", user);
        app.spData.setStringValue("keyLoginPassword", password);
        app.spData.setStringValue("LoginMethod", "Account");
        final CountDownLatch done = new CountDownLatch(1);
        app.bl.mntlogin(user, password, new BizLogic.LoginResult() {
            @Override
            public void loginOk() {
                done.countDown();
            }

            @Override
            public void loginFail(String faildata) {
            }
        }, 0);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return this;
    }

    /** Runs the main looper until the condition holds (worker threads post their results to it). */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    public void stop() {
        server.stop();
    }
}
