/*
 * Covers SingleBillActivity, which lists the bill subjects from the server, starts JcPayActivity
 * for the chosen subject and, once paid, saves a single bill with the typed note. The first test
 * runs the whole path through the pay screen and the stubbed payment app. The second feeds a
 * PaidResult straight into the bill screen and makes the save time out twice.
 */
package com.jc.pay.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.garrilin.czbbbstore.AppHost;
import com.garrilin.czbbbstore.R;
import com.garrilin.czbbbstore.model.PaidResult;
import com.jc.pay.model.BalanceBillSubject;
import com.jc.pay.model.BalanceSingleBill;
import com.torderel.cashbox.minisdk.CashboxProxy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SingleBillActivityTest {

    private AppHost host;

    @After
    public void tearDown() {
        CashboxProxy.getInstance(host.app).destory();
        host.stop();
    }

    @Test
    public void aPaidSubjectIsSavedAsASingleBillWithItsNote() throws Exception {
        host = new AppHost().login("boss", "boss123");
        final SingleBillActivity bill = Robolectric.buildActivity(SingleBillActivity.class,
                new Intent(host.app, SingleBillActivity.class)).setup().get();
        final GridView subjects = bill.findViewById(R.id.type_gridView);
        AppHost.waitUntil(() -> subjects.getAdapter().getCount() == 3); // 7520: the three subjects of bill type 0
        assertEquals("配件销售", ((BalanceBillSubject) subjects.getAdapter().getItem(1)).getBillSubjectName());

        // Position 1 is the second subject; the click starts the pay screen for a result, carrying
        // that subject, T2.
        subjects.performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult toPay = shadowOf(bill).getNextStartedActivityForResult();
        assertEquals("T2", ((BalanceBillSubject) toPay.intent.getSerializableExtra("balanceBillSubject")).getId());

        // The pay screen takes a free amount for the subject and asks the payment app for it.
        PackageInfo shouyinbao = new PackageInfo();
        // With this package installed, the pay screen's scanned pay starts the payment app for a
        // result.
        shouyinbao.packageName = "com.landicorp.android.shouyinbao";
        shadowOf(host.app.getPackageManager()).installPackage(shouyinbao);
        JcPayActivity pay = Robolectric.buildActivity(JcPayActivity.class, toPay.intent).setup().get();
        ((EditText) pay.findViewById(R.id.payPrice_editText)).setText("12.5");
        pay.findViewById(R.id.wechatScannedPay_textView).performClick();
        ShadowActivity.IntentForResult toApp = shadowOf(pay).getNextStartedActivityForResult();
        // 12.5 is sent in hundredths, 1250, left-padded with zeros to twelve digits: 000000001250.
        assertEquals("000000001250", toApp.intent.getStringExtra("amount"));
        shadowOf(pay).receiveResult(toApp.intent, Activity.RESULT_OK,
                new Intent().putExtra("amount", "000000001250").putExtra("transactionNumber", "WX-9"));
        // The result is already set once receiveResult returns, so no polling is needed here.
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        Intent paid = shadowOf(pay).getResultIntent();
        assertEquals("000000001250", ((PaidResult) paid.getSerializableExtra("paidResult")).getAmount());

        // Back on this screen the note panel shows; submitting saves the bill.
        shadowOf(bill).receiveResult(toPay.intent, Activity.RESULT_OK, paid);
        // The pay screen's result intent is handed back as it was, and the bill screen shows the
        // note panel once it gets the paid result.
        assertEquals(View.VISIBLE, bill.findViewById(R.id.submit_div).getVisibility());
        ((EditText) bill.findViewById(R.id.note_editText)).setText("两个雨刮");
        bill.findViewById(R.id.submit_button).performClick();
        AppHost.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "保存记一笔成功".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button closes the screen; the saved bill comes back in its result, with
        // 000000001250 read back as 12.5.
        AppHost.waitUntil(bill::isFinishing);
        BalanceSingleBill saved = (BalanceSingleBill) shadowOf(bill).getResultIntent().getSerializableExtra("balanceSingleBill");
        assertEquals("两个雨刮", saved.getMemoInfo());
        assertEquals(12.5, saved.getPayMoney(), 0.001);
        assertEquals("T2", saved.getSubjectId());
    }

    @Test
    public void aSaveAnsweredTimedOutAgainAfterANewLoginEndsAsAFailure() throws Exception {
        host = new AppHost().login("boss", "boss123");
        final SingleBillActivity bill = Robolectric.buildActivity(SingleBillActivity.class,
                new Intent(host.app, SingleBillActivity.class)).setup().get();
        final GridView subjects = bill.findViewById(R.id.type_gridView);
        AppHost.waitUntil(() -> subjects.getAdapter().getCount() == 3);
        // Subject 0 this time; the pay screen is skipped and a PaidResult of 1250 is given as its
        // answer.
        subjects.performItemClick(null, 0, 0);
        PaidResult paid = new PaidResult();
        paid.setAmount("1250");
        shadowOf(bill).receiveResult(shadowOf(bill).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("paidResult", paid));

        host.server.timeOuts.set(2); // the save, and the save after the new login
        // Clears earlier dialogs so the wait below can only see one raised by this save.
        ShadowAlertDialog.reset();
        bill.findViewById(R.id.submit_button).performClick();
        AppHost.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // With the save and its retry both timed out, the dialog reports that payment succeeded
        // but the bill was not saved, and points to doing it on the computer side.
        assertEquals("支付已成功，但保存记一笔信息出错，可以在电脑端系统操作。",
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }
}
