/*
 * Checks PayActivity's bank payment through an external payment app. setUp logs in as boss and
 * installs a package under PayActivity.JcPayPackageName so that app is present. One test follows
 * the request and the returned answer through the success dialog to the activity's result, and the
 * other refuses an amount that is not a number.
 */
package com.garrilin.czbbbstore.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.EditText;

import com.garrilin.czbbbstore.AppHost;
import com.garrilin.czbbbstore.R;
import com.garrilin.czbbbstore.model.PaidResult;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost().login("boss", "boss123");
        PackageInfo payApp = new PackageInfo();
        payApp.packageName = PayActivity.JcPayPackageName;
        shadowOf(host.app.getPackageManager()).installPackage(payApp);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void thePaymentAppsAnswerIsRecordedAndReturned() throws Exception {
        // The start intent carries the plate text and price 1050.
        Intent start = new Intent(host.app, PayActivity.class).putExtra("html", "粤A12345").putExtra("price", 1050);
        final PayActivity pay = Robolectric.buildActivity(PayActivity.class, start).setup().get();
        pay.findViewById(R.id.bankPay_textView).performClick();
        ShadowActivity.IntentForResult request = shadowOf(pay).getNextStartedActivityForResult();
        // The request names the payment package's MainActivity as an explicit component.
        assertEquals(PayActivity.JcPayPackageName + ".MainActivity", request.intent.getComponent().getClassName());
        // The amount goes out as 12 digits padded on the left with zeros, so 1050 becomes
        // 000000001050.
        assertEquals("000000001050", request.intent.getStringExtra("amount"));
        assertEquals("消费", request.intent.getStringExtra("transName"));

        // The answer echoes the amount with a trace number and merchant id, and the success dialog
        // appears later, so it is waited for.
        shadowOf(pay).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra("amount", "000000001050").putExtra("traceNo", "000123").putExtra("merchantId", "M0001"));
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof AlertDialog;
            }
        });
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("收款成功，请点击“确定”继续下一步操作", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Confirming the dialog must finish the activity with RESULT_OK and a PaidResult carrying
        // the answer's trace number.
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        assertEquals("000123", ((PaidResult) shadowOf(pay).getResultIntent().getSerializableExtra("paidResult")).getTraceNo());
        assertEquals(true, pay.isFinishing());
    }

    @Test
    public void anAmountThatIsNoNumberIsRefused() {
        Intent start = new Intent(host.app, PayActivity.class).putExtra("html", "粤A12345").putExtra("price", 1050);
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, start).setup().get();
        ((EditText) pay.findViewById(R.id.payPrice_editText)).setText(".");
        pay.findViewById(R.id.bankPay_textView).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("请输入正确的金额", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(pay).getNextStartedActivityForResult());
    }
}
