package com.jc.common;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.garrilin.czbbbstore.AppHost;
import com.jc.pay.model.PayConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class BaseServerTest {

    private AppHost host;

    @After
    public void tearDown() {
        // Stops what login started; every test assigns host before anything else.
        host.stop();
    }

    @Test
    public void eachServerSendsItsOwnRequestAndGivesItsType() throws Exception {
        host = new AppHost().login("boss", "boss123");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final Object[] answer = new Object[1];
        // Built with no ParamMap and no class: the default texts, and T is PayConfig.
        BaseServer<PayConfig> signIn = new BaseServer<PayConfig>(activity, "40400", new HashMap<String, Object>()) {
            protected void onSuccess(PayConfig config, String message) {
                answer[0] = config;
            }

            protected void onFail(String message) {
                answer[0] = "onFail: " + message;
            }
        };
        ParamMap subjects = new ParamMap();
        subjects.setMethod("7520");
        subjects.setData(new HashMap<String, Object>());
        // Built but never executed. It shows that creating a second server does not overwrite the
        // first one's method, data or result type.
        new BaseServer<PayConfig>(activity, subjects, PayConfig.class) { // built before the first one runs
            protected void onSuccess(PayConfig config, String message) {
            }

            protected void onFail(String message) {
            }
        };
        signIn.execute();
        // The callbacks arrive later, from the request, so the test polls. The array lets the
        // anonymous classes write a result the lambda can read.
        AppHost.waitUntil(() -> answer[0] != null);
        // A failure stores its message instead, so the assertion shows that text rather than
        // throwing a ClassCastException.
        assertEquals("示例汽车服务店", answer[0] instanceof PayConfig ? ((PayConfig) answer[0]).getStoreName() : answer[0]);
    }
}
