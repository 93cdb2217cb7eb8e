/*
 * Checks, under Robolectric, that QueryNewQandAService keeps one background poller thread across
 * repeated start commands, and that destroying the service lets that thread end.
 */
package com.garrilin.czbbbstore.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.content.Intent;

import com.garrilin.czbbbstore.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class QueryNewQandAServiceTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost().login("boss", "boss123");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void aSecondStartKeepsTheOnePollerAndDestroyEndsIt() throws Exception {
        ServiceController<QueryNewQandAService> service = Robolectric.buildService(QueryNewQandAService.class,
                new Intent().putExtra("currentConsult_userID", "R001")).create().startCommand(0, 1);
        // This is the thread from the first start command, kept so later checks can compare
        // against the same object.
        Thread poller = service.get().backThread;
        service.withIntent(new Intent().putExtra("currentConsult_userID", "R002")).startCommand(0, 2);
        // assertSame, not assertEquals: a second command with another user id must reuse the
        // running thread, not replace it.
        assertSame(poller, service.get().backThread);

        service.destroy();
        // Waits at most 15 seconds, so isAlive then tells whether destroy stopped the loop or the
        // join only timed out.
        poller.join(15000);
        assertFalse(poller.isAlive());
    }
}
