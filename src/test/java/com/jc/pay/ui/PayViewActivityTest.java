/*
 * Runs PayViewActivity as on a payment terminal, set up by onATerminal: logged in, device property
 * on, a box serial number stored and the stub PaymentService registered as the cashbox binder. The
 * screen signs in to the cashbox once created, and each pay-item tap asks the server for a pay
 * order and then starts a trade. Without payNextTrade the stub's trade ends with a cancel message,
 * as the first tap shows; a paid trade finishes the screen with RESULT_OK and a PaidResult.
 */
package com.jc.pay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.garrilin.czbbbstore.AppHost;
import com.garrilin.czbbbstore.R;
import com.garrilin.czbbbstore.model.PaidResult;
import com.jc.pay.model.PayOrder;
import com.torderel.cashbox.minisdk.CashboxProxy;
import com.torderel.cashbox.minisdk.ICashboxManager;
import com.torderel.cashbox.minisdk.PayType;
import com.torderel.stub.PaymentService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayViewActivityTest {

    /**
     * Set in onATerminal and read by tearDown to release the cashbox proxy and stop the server.
     */
    private AppHost host;

    @After
    public void tearDown() {
        CashboxProxy.getInstance(host.app).destory();
        host.stop();
    }

    /** The terminal: its device property, its serial number and its payment service. */
    private PaymentService onATerminal() throws Exception {
        host = new AppHost().login("boss", "boss123");
        // CashboxProxyTest shows the cashbox code counts as on a terminal only with this property
        // true, and takes the box serial number from the mpos_sn setting.
        ShadowSystemProperties.override("ro.torderel.device", "true");
        Settings.System.putString(host.app.getContentResolver(), "mpos_sn", "SN0001");
        PaymentService cashbox = new PaymentService();
        // Registered through the shadow under the cashbox service name, so the proxy binds to this
        // stub in process.
        ShadowServiceManager.addBinderService("torderel_cashbox", ICashboxManager.class, cashbox);
        return cashbox;
    }

    @Test
    public void onATerminalSignsInAndPaysThePageOrderThroughTheCashbox() throws Exception {
        PaymentService cashbox = onATerminal();

        // As a report page asks for it (ProductReportActivity.toJcPay).
        PayOrder order = JSON.parseObject("{\"title\":\"收款\",\"serviceName\":\"洗车\",\"serviceType\":1,"
                + "\"serviceId\":\"PO1\",\"payType\":0,\"orderMoney\":1999,\"orderAmount\":1999}", PayOrder.class);
        final Activity view = Robolectric.buildActivity(PayViewActivity.class, new Intent(host.app, PayViewActivity.class)
                .putExtra("payOrder", order).putExtra("valueCode", "v7")).setup().get();
        AppHost.waitUntil(() -> "签到成功".equals(ShadowToast.getTextOfLatestToast())); // 40400, then initAppInfo

        // Nobody pays: the terminal's message is shown and the screen stays open, with no result.
        view.findViewById(R.id.tv_pay_item_ali).performClick(); // 40230, then startTrading
        AppHost.waitUntil(() -> "用户取消交易".equals(ShadowToast.getTextOfLatestToast()));
        // A failed trade leaves the screen open with no result, so another pay item can be tapped,
        // as below.
        assertFalse(view.isFinishing());
        assertNull(shadowOf(view).getResultIntent());

        cashbox.payNextTrade();
        view.findViewById(R.id.tv_pay_item_ali).performClick();
        AppHost.waitUntil(view::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(view).getResultCode());
        Intent result = shadowOf(view).getResultIntent();
        // valueCode v7 from the request extra comes back in the result, and the paid amount is the
        // order's 1999 unchanged.
        assertEquals("v7", result.getStringExtra("valueCode"));
        PaidResult paid = (PaidResult) result.getSerializableExtra("paidResult");
        assertEquals("1999", paid.getAmount());
        assertEquals(String.valueOf(PayType.TYPE_ALIPAY.getType()), paid.getPayType());
        assertTrue(paid.getOutTradeNo().startsWith("S001BOX")); // the server's pay order was paid
    }

    @Test
    public void anOrderOfTheInputPayTypePaysTheTypedAmount() throws Exception {
        PaymentService cashbox = onATerminal();
        PayOrder order = JSON.parseObject("{\"serviceName\":\"洗车\",\"serviceType\":1,\"serviceId\":\"PO1\","
                + "\"payType\":1,\"orderMoney\":1999,\"orderAmount\":1999}", PayOrder.class);
        final Activity view = Robolectric.buildActivity(PayViewActivity.class,
                new Intent(host.app, PayViewActivity.class).putExtra("payOrder", order)).setup().get();
        AppHost.waitUntil(() -> "签到成功".equals(ShadowToast.getTextOfLatestToast()));

        EditText pay = view.findViewById(R.id.et_orderpay);
        pay.setText("."); // no number: no order, which the server refuses
        view.findViewById(R.id.tv_pay_item_ali).performClick();
        AppHost.waitUntil(() -> "支付金额不正确".equals(ShadowToast.getTextOfLatestToast()));
        pay.setText("10");
        cashbox.payNextTrade();
        view.findViewById(R.id.tv_pay_item_ali).performClick();
        AppHost.waitUntil(view::isFinishing);
        // The typed 10 is paid as 1000, a hundred times the typed figure, instead of the order's
        // 1999, since payType 1 takes the amount from the input.
        assertEquals("1000", ((PaidResult) shadowOf(view).getResultIntent().getSerializableExtra("paidResult")).getAmount());
    }
}
