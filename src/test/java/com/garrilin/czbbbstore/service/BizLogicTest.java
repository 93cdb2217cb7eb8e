/*
 * Robolectric tests of the application's BizLogic against a local StoreServer. Each test starts
 * the server on a free port, and teardown stops it. setUp points both addresses in Config at that
 * server and grants the phone-state permission. Because bl is the application's own instance,
 * session state that BizLogic writes into ApplicationTool fields is visible to the assertions. The
 * tests cover login and its failure messages, the mnt session cookie, a failing WeChat bind,
 * requests chosen by numeric code, push info and logout, version-file parsing, and an upload with
 * progress reported through a Handler.
 */
package com.garrilin.czbbbstore.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garrilin.czbbbstore.ApplicationTool;
import com.garrilin.czbbbstore.Config;
import com.garrilin.czbbbstore.model.HttpResult;
import com.garrilin.czbbbstore.model.QandAInfo;
import com.garrilin.czbbbstore.model.QandARegUser;
import com.garrilin.czbbbstore.model.VersionInfo;
import com.garrilin.czbbbstore.util.HttpUtil;
import com.garrilin.stub.server.StoreServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BizLogicTest {

    private StoreServer server;
    private ApplicationTool app;
    private BizLogic bl;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; getPort returns the one actually bound.
        server = StoreServer.start(0);
        app = (ApplicationTool) RuntimeEnvironment.getApplication();
        // Granted before any call, since Robolectric otherwise reports the permission as denied.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Both server entries use the same host and port over plain http.
        Config.getInstance(app).setIp("127.0.0.1", server.getPort(), "127.0.0.1", server.getPort(), "http");
        bl = app.bl;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loginFillsTheSession() {
        HttpResult result = bl.login("boss", "boss123");

        // ret 1 is success; the session fields below are only expected after it.
        assertEquals(1, result.getRet().intValue());
        assertEquals("S001", app.userInfo.getStoreId());
        assertTrue(app.userInfo.getPermissionCodes().contains("shopownerBoss"));
        assertNotNull(app.loginInfo.getData().getToken());
        assertTrue(app.hasLoginned);
        assertTrue(app.spData.getBooleanValue("keyIsLoginedCzbbb", false));
    }

    @Test
    public void loginFailuresGiveTheirMessages() {
        HttpResult wrong = bl.login("boss", "nope");
        assertEquals("用户名或密码错误", wrong.getMsg());
        // The default here is true, so the assertion only passes if false was actually stored.
        assertFalse(app.spData.getBooleanValue("keyIsLoginedCzbbb", true));

        server.stop();
        // With the server stopped, the failure message for an unreachable server is expected
        // instead.
        assertEquals("无法与服务器通信，请稍后再试！", bl.login("boss", "boss123").getMsg());
    }

    @Test
    public void mntLoginKeepsTheMntSessionCookie() throws Exception {
        // The latch is released on both success and failure so await never waits for an outcome
        // already missed; ok records which one it was.
        final CountDownLatch done = new CountDownLatch(1);
        final boolean[] ok = new boolean[1];
        bl.mntlogin("boss", "boss123", new BizLogic.LoginResult() {
            @Override
            public void loginOk() {
                ok[0] = true;
                done.countDown();
            }

            @Override
            public void loginFail(String str) {
                done.countDown();
            }
        }, 0);
        // Caps the wait for the asynchronous login at 20 seconds.
        assertTrue(done.await(20, TimeUnit.SECONDS));

        assertTrue(ok[0]);
        assertEquals("JSESSIONID", app.mntCookie.name());
        // The kept cookie is the server's JSESSIONID, scoped to the /mnt path.
        assertEquals("/mnt", app.mntCookie.path());
        // the kept session opens the store's pages ("//" after /mnt as the screens join them)
        String home = HttpUtil.getUrl(Config.getInstance(app).mntserver + "/czbbb/appIndex/appIndex.jsp");
        assertTrue(home, home.contains("门店首页"));
    }

    @Test
    public void aWeixinBindWithoutAnAnswerFails() {
        Map<String, String> weixin = new HashMap<String, String>();
        weixin.put("unionid", "wx-union-new");
        Config.getInstance(app).server += "/none"; // a 404 page
        // Both a page that gives no bind answer and, below, a server that is down must yield ret
        // -1.
        assertEquals(-1, bl.weiXinBind(weixin).getRet().intValue());

        server.stop();
        assertEquals(-1, bl.weiXinBind(weixin).getRet().intValue());
    }

    @Test
    public void resultMethodsListAndUpdateWithinTheSession() throws Exception {
        Map<String, Object> query = new HashMap<String, Object>();
        query.put("storeId", "S001");
        query.put("pageNo", 1);
        query.put("pageSize", 10);
        // Before login the "902" list request gets ret 0, which shows the server needs a session.
        assertEquals(0, bl.GetResultMap(query, "902").getRet().intValue());

        bl.login("boss", "boss123");
        QandAInfo reply = new QandAInfo();
        reply.setRegUserId("R002");
        reply.setStoreId("S001");
        reply.setContent("可以的，九点到店");
        reply.setMsgType("0");
        // The reply posted with code "60" must then appear as R002's last message in the "902"
        // list.
        assertEquals(1, bl.GetResultObject(reply, "60").getRet().intValue());

        HttpResult list = bl.GetResultMap(query, "902");
        assertEquals(1, list.getRet().intValue());
        // getData is untyped, so it is serialized and parsed again to get a typed list.
        QandARegUser first = JSON.parseArray(JSON.toJSONString(list.getData()), QandARegUser.class).get(0);
        assertEquals("R002", first.getRegUserId());
        assertEquals("可以的，九点到店", first.getLastMsg());
    }

    @Test
    public void pushInfoAndLogoutReachTheServer() throws Exception {
        bl.login("boss", "boss123");
        // Within a session, pushInfo is expected to return null.
        assertNull(bl.pushInfo());
        assertEquals(1, bl.GetResult("128").getRet().intValue());

        bl.logout();

        // "128" goes from ret 1 to ret 0 after logout, which shows logout ended the server
        // session.
        assertEquals(0, bl.GetResult("128").getRet().intValue());
    }

    @Test
    public void versionFileIsParsed() throws Exception {
        // The version file is fetched from the first preferred base URL.
        VersionInfo info = bl.getVersionInfo(Config.getInstance(app).keyHttpUrlPref[0] + "/apks/storeVersion.txt");

        assertEquals("2", info.getVerCode());
        assertEquals("0", info.getVerType());
        assertTrue(info.getUrl().endsWith(".apk"));
    }

    @Test
    public void uploadFilePostsThePictureWithProgress() throws Exception {
        // no session yet: the servlet's ret 0 makes uploadFile log in again with the saved account
        app.loginUserId = "boss";
        // The saved account that uploadFile uses to log in again.
        app.LoginPassword = "boss123";
        File pic = File.createTempFile("car", ".jpg");
        byte[] bytes = new byte[50000];
        // A fixed seed makes the 50000 random bytes repeatable, and the stored copy is compared
        // byte for byte.
        new java.util.Random(7).nextBytes(bytes);
        Files.write(pic.toPath(), bytes);
        final List<Integer> progress = new ArrayList<Integer>();
        // Progress messages are posted to the main looper and only handled when it is idled.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                progress.add(msg.arg1);
            }
        };

        HttpResult result = bl.uploadFile("S001", Collections.singletonList(pic.getPath()), handler, 7);
        // Delivers the queued progress messages; upload is synchronous, so all of them are already
        // posted.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(result.getMsg(), 1, result.getRet().intValue());
        // The last update must be 100, and there must be intermediate ones before it.
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
        assertTrue(progress.size() > 1);
        // The returned url is relative to imgServer, so the file is fetched from there and
        // compared with the bytes that were sent.
        String url = ((JSONObject) result.getData()).getString("url");
        okhttp3.Response stored = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(Config.getInstance(app).imgServer + "/" + url).build()).execute();
        assertArrayEquals(bytes, stored.body().bytes());
    }
}
