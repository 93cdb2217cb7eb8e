/*
 * Checks that PayMainActivity shows the logged-in user's store and user names, that each of its
 * three entries starts its own screen, and that without a user it asks for a login and closes when
 * that is cancelled.
 */
package com.jc.pay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.garrilin.czbbbstore.AppHost;
import com.garrilin.czbbbstore.R;
import com.garrilin.czbbbstore.store.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PayMainActivityTest {

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Clicks the entry and returns the class of the activity it started; getNextStartedActivity
     * takes that intent off the queue, so each call sees only its own click.
     */
    private static String opens(Activity main, int entry) {
        main.findViewById(entry).performClick();
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void showsTheUserAndItsThreeEntriesOpenTheirScreens() throws Exception {
        host = new AppHost().login("boss", "boss123");
        // Robolectric's setup runs create through resume and visible, so the name views are filled
        // before they are read.
        Activity main = Robolectric.buildActivity(PayMainActivity.class, new Intent(host.app, PayMainActivity.class)).setup().get();
        assertEquals(host.app.userInfo.getStoreName(), ((TextView) main.findViewById(R.id.storeName_textView)).getText().toString());
        assertEquals(host.app.userInfo.getUserName(), ((TextView) main.findViewById(R.id.userName_textView)).getText().toString());
        assertEquals(OrderListActivity.class.getName(), opens(main, R.id.order_textView));
        assertEquals(SingleBillActivity.class.getName(), opens(main, R.id.singleBill_textView));
        assertEquals(BusinessOrderListActivity.class.getName(), opens(main, R.id.other_textView));

        // Logged out, the screen asks for a login and closes when none is made.
        host.app.userInfo = null;
        // Built after userInfo is cleared, so this screen finds no user and starts LoginActivity
        // for a result.
        Activity loggedOut = Robolectric.buildActivity(PayMainActivity.class, new Intent(host.app, PayMainActivity.class)).setup().get();
        ShadowActivity.IntentForResult login = shadowOf(loggedOut).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // A cancelled login with no data intent is enough to make the screen finish.
        shadowOf(loggedOut).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertTrue(loggedOut.isFinishing());
    }
}
