package com.jc.pay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.garrilin.czbbbstore.AppHost;
import com.garrilin.czbbbstore.R;
import com.jc.pay.model.BusinessOrderInfo;
import com.jc.pay.model.ProductOrderInfo;
import com.torderel.cashbox.minisdk.CashboxProxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JcPayActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Every test here ends at the payment app, so its package is installed before each one.
     */
    @Before
    public void installPaymentApp() {
        PackageInfo shouyinbao = new PackageInfo();
        shouyinbao.packageName = "com.landicorp.android.shouyinbao";
        shadowOf(app.getPackageManager()).installPackage(shouyinbao);
    }

    @After
    public void tearDown() {
        CashboxProxy.getInstance(app).destory();
    }

    /** Types the amount, presses bank-card pay and gives the "amount" sent to the payment app, or null if none was started. */
    private static String pay(Activity pay, String amount) {
        ((EditText) pay.findViewById(R.id.payPrice_editText)).setText(amount);
        pay.findViewById(R.id.bankPay_textView).performClick();
        // Runs the posted work so the toast for a refused amount exists before it is read.
        shadowOf(Looper.getMainLooper()).idle(); // the app's toasts are posted
        Intent started = shadowOf(pay).getNextStartedActivity();
        // getNextStartedActivity consumes the intent, so each call sees only the one its own click
        // started. Null means the amount was refused before the app was started.
        return started == null ? null : started.getStringExtra("amount");
    }

    @Test
    public void amountIsCheckedAgainstTheUnpaidAmountAndSentInFen() {
        ProductOrderInfo order = new ProductOrderInfo();
        order.setId("PO9");
        order.setTotalPrice(1.0);
        order.setPrice(1.0);
        order.setPaidStatus(1);
        // Prefilled into the amount field, and the most that may be paid.
        order.setNoPaidPrice(0.29);
        Activity pay = Robolectric.buildActivity(JcPayActivity.class,
                new Intent(app, JcPayActivity.class).putExtra("orderInfo", order)).setup().get();
        assertEquals("0.29", ((EditText) pay.findViewById(R.id.payPrice_editText)).getText().toString());

        assertNull(pay(pay, ""));
        assertEquals("请输入支付金额", ShadowToast.getTextOfLatestToast());
        assertNull(pay(pay, "."));
        assertEquals("请输入正确的金额", ShadowToast.getTextOfLatestToast());
        // 0.3 is above the 0.29 unpaid, so it is refused.
        assertNull(pay(pay, "0.3"));
        assertEquals("支付金额不能大于未支付金额", ShadowToast.getTextOfLatestToast());
        // 0.29 becomes 29 fen, padded to 12 digits.
        assertEquals("000000000029", pay(pay, "0.29"));
    }

    @Test
    public void freeAmountScreenOpensWithoutAnOrder() {
        Activity pay = Robolectric.buildActivity(JcPayActivity.class, new Intent(app, JcPayActivity.class)).setup().get();
        // With no order the order panel is hidden and there is no unpaid limit. 10 goes out as
        // 1000 fen.
        assertEquals(View.INVISIBLE, pay.findViewById(R.id.orderInfo_div).getVisibility());
        assertEquals("000000001000", pay(pay, "10"));
    }

    /** Pays 100.00 by bank card and waits for the dialog on the order's update. */
    private static String paid(JcPayActivity pay) throws Exception {
        // Clears earlier dialogs so the wait below sees only this payment's.
        ShadowAlertDialog.reset();
        ((EditText) pay.findViewById(R.id.payPrice_editText)).setText("100");
        pay.findViewById(R.id.bankPay_textView).performClick();
        // The payment app's answer: 100.00 paid, as 10000 fen.
        shadowOf(pay).receiveResult(shadowOf(pay).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("amount", "000000010000").putExtra("transactionNumber", "C1"));
        AppHost.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertNull(shadowOf(pay).getNextStartedActivityForResult()); // the customer is not charged again
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void anUpdateAnsweredTimedOutIsSentOnceMoreAfterANewLogin() throws Exception {
        AppHost host = new AppHost().login("boss", "boss123");
        try {
            BusinessOrderInfo order = JSON.parseObject("{\"id\":\"BO1\",\"orderStatus\":0,\"orderMoney\":35000,"
                    + "\"unpaidMoney\":35000}", BusinessOrderInfo.class);
            JcPayActivity pay = Robolectric.buildActivity(JcPayActivity.class,
                    new Intent(app, JcPayActivity.class).putExtra("businessOrderInfo", order)).setup().get();
            // One timed-out answer: the app logs in again and resends the update, which succeeds.
            host.server.timeOuts.set(1);
            assertEquals("更新订单支付状态成功", paid(pay));
            // Two timed-out answers: the resend fails too. The payment stands and only the update
            // is reported as failed.
            host.server.timeOuts.set(2);
            assertTrue(paid(pay).startsWith("支付已成功!但更新订单支付信息出错"));
        } finally {
            host.stop();
        }
    }
}
