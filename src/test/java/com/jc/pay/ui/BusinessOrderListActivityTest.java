package com.jc.pay.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.garrilin.czbbbstore.AppHost;
import com.garrilin.czbbbstore.R;
import com.jc.pay.model.BusinessOrderInfo;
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

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BusinessOrderListActivityTest {

    private AppHost host;

    @After
    public void tearDown() {
        // Releases the cashbox proxy obtained for this app before the server stops.
        CashboxProxy.getInstance(host.app).destory();
        host.stop();
    }

    /** The order numbers the list shows, once its query has come back. */
    private static String shown(BusinessOrderListActivity list) {
        // The list has a header, so its adapter is a HeaderViewListAdapter. The wrapped adapter
        // holds only the orders, so its index is one less than the ListView position.
        Adapter orders = ((HeaderViewListAdapter) list.orderInfo_undone_listView.getAdapter()).getWrappedAdapter();
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < orders.getCount(); i++) {
            s.append(((BusinessOrderInfo) orders.getItem(i)).getOrderSn()).append(' ');
        }
        // An empty list gives "".
        return s.toString().trim();
    }

    private static void showsAfter(final BusinessOrderListActivity list, int tab, final String orderSns) throws Exception {
        list.findViewById(tab).performClick();
        // The tab's query answers on another thread, so this polls until the rows match rather
        // than asserting at once.
        AppHost.waitUntil(() -> orderSns.equals(shown(list)));
    }

    @Test
    public void tabsFilterAndAnUnpaidOrderIsPaidThroughThePaymentApp() throws Exception {
        host = new AppHost().login("boss", "boss123");
        final BusinessOrderListActivity list = Robolectric.buildActivity(BusinessOrderListActivity.class,
                new Intent(host.app, BusinessOrderListActivity.class)).setup().get();
        // The screen opens on the same two orders the doing tab shows again at the end.
        AppHost.waitUntil(() -> "YW20261210001 YW20261211002".equals(shown(list)));
        showsAfter(list, R.id.done_textView, "YW20261208003");
        showsAfter(list, R.id.canceled_textView, "YW20261207004");
        showsAfter(list, R.id.doing_textView, "YW20261210001 YW20261211002");

        // Tapping the second unpaid order (row 2 after the list's header) opens the pay screen with it.
        ListView rows = list.orderInfo_undone_listView;
        rows.performItemClick(null, 2, 2);
        ShadowActivity.IntentForResult toPay = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(JcPayActivity.class.getName(), toPay.intent.getComponent().getClassName());
        assertEquals("BO2", ((BusinessOrderInfo) toPay.intent.getSerializableExtra("businessOrderInfo")).getId());

        // The pay screen sends payments to the app of this package, so it is installed in the
        // shadow package manager first.
        PackageInfo shouyinbao = new PackageInfo();
        shouyinbao.packageName = "com.landicorp.android.shouyinbao";
        shadowOf(host.app.getPackageManager()).installPackage(shouyinbao);
        final JcPayActivity pay = Robolectric.buildActivity(JcPayActivity.class, toPay.intent).setup().get();
        pay.findViewById(R.id.alipay_textView).performClick();
        ShadowActivity.IntentForResult toApp = shadowOf(pay).getNextStartedActivityForResult();
        assertEquals("支付宝支付", toApp.intent.getStringExtra("transName"));
        // The unpaid 199.00 goes out in fen, 19900, zero-padded to 12 digits.
        assertEquals("000000019900", toApp.intent.getStringExtra("amount"));

        // The payment app answers; the payment is recorded on the server (9831).
        shadowOf(pay).receiveResult(toApp.intent, Activity.RESULT_OK,
                new Intent().putExtra("amount", "000000019900").putExtra("transactionNumber", "ALI-77"));
        AppHost.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "更新订单支付状态成功".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // OK on the success dialog finishes the pay screen with RESULT_OK.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.waitUntil(pay::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());

        // Asks the server directly (9820, orderStatus 1). BO2 has nothing left unpaid and carries
        // the payment app's transactionNumber as its trade number.
        JSONArray paid = JSON.parseArray(host.app.bl.GetResultMap(
                Collections.<String, Object>singletonMap("orderStatus", 1), "9820").getData().toString());
        assertEquals("BO2", paid.getJSONObject(0).getString("id"));
        assertEquals(0, paid.getJSONObject(0).getIntValue("unpaidMoney"));
        assertEquals("ALI-77", paid.getJSONObject(0).getString("serviceTradeNo"));
    }

    @Test
    public void comingBackReloadsPageOneWhichReplacesTheRowsOnTheMainThread() throws Exception {
        host = new AppHost().login("boss", "boss123");
        ActivityController<BusinessOrderListActivity> c = Robolectric.buildActivity(BusinessOrderListActivity.class,
                new Intent(host.app, BusinessOrderListActivity.class)).create();
        final BusinessOrderListActivity list = c.get();
        // Set between create and start, so the first query already asks for one row a page.
        list.pageSize = 1;
        c.start().resume().visible();
        AppHost.waitUntil(() -> "YW20261210001".equals(shown(list)));
        OrderListActivityTest.scrollToTheEnd(list.orderInfo_undone_listView);
        AppHost.waitUntil(() -> "YW20261210001 YW20261211002".equals(shown(list)));

        c.pause().resume(); // back from another screen
        // untilPosted leaves the main looper alone. The page-1 result is queued but not handled,
        // so the old two rows still show.
        OrderListActivityTest.untilPosted(list.handler, list.msgQueryOk);
        assertEquals("YW20261210001 YW20261211002", shown(list)); // the shown rows change only on the main thread
        AppHost.waitUntil(() -> "YW20261210001".equals(shown(list)));

        host.server.timeOuts.set(2); // the query, and the query after the new login
        c.pause().resume();
        // After two timed-out answers the reload gives up and shows the server's message as a
        // toast.
        AppHost.waitUntil(() -> "加载失败:登录已超时，请重新登录".equals(ShadowToast.getTextOfLatestToast()));

        // A row without a status shows no state.
        BusinessOrderInfo noStatus = JSON.parseObject("{\"orderSn\":\"YW9\",\"orderMoney\":100,\"createdDate\":\"2026-12-12 10:00:00\"}",
                BusinessOrderInfo.class);
        // Adds a row straight to the adapter, with no query.
        BaseAdapter orders = (BaseAdapter) ((HeaderViewListAdapter) list.orderInfo_undone_listView.getAdapter()).getWrappedAdapter();
        ((BusinessOrderListActivity.BAdapater) orders).addOrderInfos(Collections.singletonList(noStatus));
        // The failed reload left one row, so the added one is at index 1.
        assertEquals(View.GONE, orders.getView(1, null, list.orderInfo_undone_listView).findViewById(R.id.state_textView).getVisibility());
    }
}
