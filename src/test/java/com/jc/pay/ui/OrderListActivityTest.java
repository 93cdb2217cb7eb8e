package com.jc.pay.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garrilin.czbbbstore.AppHost;
import com.garrilin.czbbbstore.R;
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

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OrderListActivityTest {

    private AppHost host;

    @After
    public void tearDown() {
        CashboxProxy.getInstance(host.app).destory();
        host.stop();
    }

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
        AbsListView view = list.orderInfo_undone_listView;
        list.orderInfo_undone_listView.onScrollStateChanged(view, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        list.orderInfo_undone_listView.onScroll(view, 0, 3, 3);
        list.orderInfo_undone_listView.onScrollStateChanged(view, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        AppHost.waitUntil(() -> rows(list) == 2);
        assertEquals(2, list.pageNo);
        assertEquals("XS20261210002", row(list, 1).getOrderSn());

        // The suspended tab lists only the suspended order.
        list.findViewById(R.id.suspend_textView).performClick();
        AppHost.waitUntil(() -> rows(list) == 1 && "PO3".equals(row(list, 0).getId()));

        // Tapping the order opens the pay screen with it.
        list.orderInfo_undone_listView.getAdapter().getView(1, null, view).performClick();
        ShadowActivity.IntentForResult toPay = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(JcPayActivity.class.getName(), toPay.intent.getComponent().getClassName());
        assertEquals("PO3", ((ProductOrderInfo) toPay.intent.getSerializableExtra("orderInfo")).getId());

        PackageInfo shouyinbao = new PackageInfo();
        shouyinbao.packageName = "com.landicorp.android.shouyinbao";
        shadowOf(host.app.getPackageManager()).installPackage(shouyinbao);
        final JcPayActivity pay = Robolectric.buildActivity(JcPayActivity.class, toPay.intent).setup().get();
        pay.findViewById(R.id.bankPay_textView).performClick();
        ShadowActivity.IntentForResult toApp = shadowOf(pay).getNextStartedActivityForResult();
        assertEquals("com.landicorp.android.shouyinbao.MainActivity", toApp.intent.getComponent().getClassName());
        assertEquals("000000004500", toApp.intent.getStringExtra("amount"));

        // The payment app answers; the order's payment goes to the server (20113).
        shadowOf(pay).receiveResult(toApp.intent, Activity.RESULT_OK, new Intent()
                .putExtra("amount", "000000004500").putExtra("traceNo", "000321").putExtra("transactionNumber", "T1"));
        AppHost.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "更新订单支付状态成功".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        AlertDialog ok = ShadowAlertDialog.getLatestAlertDialog();
        ok.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.waitUntil(pay::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());

        Map<String, Object> q = new HashMap<>();
        q.put("status", 0);
        q.put("suspendedStatus", 1);
        JSONObject paid = JSON.parseArray(host.app.bl.GetResultMap(q, "2012").getData().toString()).getJSONObject(0);
        assertEquals(2, paid.getIntValue("paidStatus"));
        assertEquals(0.0, paid.getDoubleValue("noPaidPrice"), 0.001);
    }
}
