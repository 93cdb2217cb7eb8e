/*
 * Drives OrderListActivity under Robolectric against an AppHost that is logged in and backed by
 * its in-process server, covering paging, the suspended tab, handing a tapped order to
 * JcPayActivity and reloading on resume. The three static helpers unwrap the list's
 * HeaderViewListAdapter, so counts and indexes cover order rows only. Each test sets pageSize to 1
 * between create and start, so the first load fetches one order and the second order needs page 2.
 * Worker-thread results are awaited with AppHost.waitUntil, while untilPosted waits without
 * letting the main looper handle them.
 */
package com.jc.pay.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garrilin.czbbbstore.AppHost;
import com.garrilin.czbbbstore.R;
import com.garrilin.pulltorefreshlistview.PullRefreshAndLoadMoreListView;
import com.jc.pay.model.ProductOrderInfo;
import com.torderel.cashbox.minisdk.CashboxProxy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OrderListActivityTest {

    private AppHost host;

    @After
    public void tearDown() {
        // CashboxProxy is reached through the static getInstance, so it is destroyed here to keep
        // one test's proxy out of the next.
        CashboxProxy.getInstance(host.app).destory();
        host.stop();
    }

    /**
     * The list view wraps its adapter with header and footer views; the wrapped adapter holds only
     * the ProductOrderInfo rows, so row 0 is the first order.
     */
    private static android.widget.Adapter orders(OrderListActivity list) {
        return ((HeaderViewListAdapter) list.orderInfo_undone_listView.getAdapter()).getWrappedAdapter();
    }

    private static int rows(OrderListActivity list) {
        return orders(list).getCount();
    }

    private static ProductOrderInfo row(OrderListActivity list, int i) {
        return (ProductOrderInfo) orders(list).getItem(i);
    }

    @Test
    public void listsPagesFiltersByTabAndPaysATappedOrderThroughThePaymentApp() throws Exception {
        host = new AppHost().login("boss", "boss123");
        ActivityController<OrderListActivity> c = Robolectric.buildActivity(OrderListActivity.class,
                new Intent(host.app, OrderListActivity.class)).create();
        final OrderListActivity list = c.get();
        list.pageSize = 1; // one order a page, so the second unpaid order is on page 2
        c.start().resume().visible();
        AppHost.waitUntil(() -> rows(list) == 1);
        assertEquals("XS20261210001", row(list, 0).getOrderSn());

        // Scrolling to the end of the list asks for the next page.
        scrollToTheEnd(list.orderInfo_undone_listView);
        AppHost.waitUntil(() -> rows(list) == 2);
        // One scroll moves to page 2 and appends its order after the page-1 one, giving two rows.
        assertEquals(2, list.pageNo);
        assertEquals("XS20261210002", row(list, 1).getOrderSn());

        // The suspended tab lists only the suspended order.
        list.findViewById(R.id.suspend_textView).performClick();
        // The id check tells the suspended order apart from the first unpaid one, since both
        // states show a single row.
        AppHost.waitUntil(() -> rows(list) == 1 && "PO3".equals(row(list, 0).getId()));

        // Tapping the order opens the pay screen with it.
        list.orderInfo_undone_listView.getAdapter().getView(1, null, list.orderInfo_undone_listView).performClick();
        ShadowActivity.IntentForResult toPay = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(JcPayActivity.class.getName(), toPay.intent.getComponent().getClassName());
        assertEquals("PO3", ((ProductOrderInfo) toPay.intent.getSerializableExtra("orderInfo")).getId());

        // With the payment app's package installed, the bank pay click starts that app's
        // MainActivity for a result.
        PackageInfo shouyinbao = new PackageInfo();
        shouyinbao.packageName = "com.landicorp.android.shouyinbao";
        shadowOf(host.app.getPackageManager()).installPackage(shouyinbao);
        final JcPayActivity pay = Robolectric.buildActivity(JcPayActivity.class, toPay.intent).setup().get();
        pay.findViewById(R.id.bankPay_textView).performClick();
        ShadowActivity.IntentForResult toApp = shadowOf(pay).getNextStartedActivityForResult();
        assertEquals("com.landicorp.android.shouyinbao.MainActivity", toApp.intent.getComponent().getClassName());
        // The amount goes out as twelve zero-padded digits, as in the single-bill test where 12.5
        // becomes 000000001250.
        assertEquals("000000004500", toApp.intent.getStringExtra("amount"));

        // The payment app answers; the order's payment goes to the server (20113).
        shadowOf(pay).receiveResult(toApp.intent, Activity.RESULT_OK, new Intent()
                .putExtra("amount", "000000004500").putExtra("traceNo", "000321").putExtra("transactionNumber", "T1"));
        // Polled because the status update runs off the main thread; pressing this dialog's
        // positive button is what finishes the pay screen with RESULT_OK.
        AppHost.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "更新订单支付状态成功".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        AlertDialog ok = ShadowAlertDialog.getLatestAlertDialog();
        ok.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.waitUntil(pay::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());

        // Reads the order back through the business layer with the suspended tab's filter, status
        // 0 and suspendedStatus 1, to see the server stored it as paid: paidStatus 2 and nothing
        // left unpaid.
        Map<String, Object> q = new HashMap<>();
        q.put("status", 0);
        q.put("suspendedStatus", 1);
        JSONObject paid = JSON.parseArray(host.app.bl.GetResultMap(q, "2012").getData().toString()).getJSONObject(0);
        assertEquals(2, paid.getIntValue("paidStatus"));
        assertEquals(0.0, paid.getDoubleValue("noPaidPrice"), 0.001);
    }

    /** Scrolls the list to its end, which asks for the next page. */
    static void scrollToTheEnd(PullRefreshAndLoadMoreListView view) {
        // Touch scroll, then a frame where items 0 to 2 of 3 are all on screen, then idle: a drag
        // that ends with the last item visible.
        view.onScrollStateChanged(view, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        view.onScroll(view, 0, 3, 3);
        view.onScrollStateChanged(view, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Waits, without running the main looper, until a worker thread has posted this message to the handler. */
    static void untilPosted(Handler handler, int what) throws InterruptedException {
        // Gives up without failing after 200 tries of 25 ms, about five seconds; the caller's next
        // assertion shows whether the message arrived.
        for (int i = 0; i < 200 && !handler.hasMessages(what); i++) {
            Thread.sleep(25);
        }
    }

    @Test
    public void comingBackReloadsPageOneWhichReplacesTheRowsOnTheMainThread() throws Exception {
        host = new AppHost().login("boss", "boss123");
        ActivityController<OrderListActivity> c = Robolectric.buildActivity(OrderListActivity.class,
                new Intent(host.app, OrderListActivity.class)).create();
        final OrderListActivity list = c.get();
        list.pageSize = 1;
        c.start().resume().visible();
        AppHost.waitUntil(() -> rows(list) == 1);
        scrollToTheEnd(list.orderInfo_undone_listView);
        AppHost.waitUntil(() -> rows(list) == 2);

        c.pause().resume(); // back from another screen, such as the bill pay one
        // The reload's result is now queued under msgQueryOk but not yet handled, which is the
        // moment the next line checks.
        untilPosted(list.handler, list.msgQueryOk);
        assertEquals(2, rows(list)); // the shown rows change only on the main thread
        // Once handled, page 1 replaces both rows with its single order, PO1, instead of being
        // added to them.
        AppHost.waitUntil(() -> rows(list) == 1 && "PO1".equals(row(list, 0).getId()));

        host.server.timeOuts.set(2); // the query, and the query after the new login
        c.pause().resume();
        // With the query and its retry after the new login both timing out, the load ends in this
        // failure toast.
        AppHost.waitUntil(() -> "加载失败:登录已超时，请重新登录".equals(ShadowToast.getTextOfLatestToast()));

        // The suspended order is finished elsewhere: page 1 of its tab comes back empty.
        list.findViewById(R.id.suspend_textView).performClick();
        AppHost.waitUntil(() -> rows(list) == 1);
        ((JSONObject) ReflectionHelpers.getField(host.server, "db")).getJSONArray("productOrders").getJSONObject(2).put("status", 1);
        // The server's productOrders entry at index 2 was set to status 1 just above, directly in
        // its db field, so the suspended tab's page 1 comes back empty and the reload clears the
        // one row shown.
        c.pause().resume();
        AppHost.waitUntil(() -> rows(list) == 0);
    }
}
