/*
 * Collects a payment for an order through an external payment app and then records the result on
 * the server. The amount in fen and an HTML description arrive as intent extras; the amount is
 * shown in yuan and can be edited. Each payment button hands a transaction name, the amount as a
 * 12-digit fen string, and its own request code to the payment app. On RESULT_OK the returned
 * extras are packed into a PaidResult and posted with code "7088" on a worker thread. The outcome
 * comes back through the handler on the UI thread. If the server answers 0 or -3, the app logs in
 * with the stored credentials and posts once more; on success it shows a dialog, then returns the
 * PaidResult to the caller with RESULT_OK.
 */
package com.garrilin.czbbbstore.store;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrilin.czbbbstore.ApplicationTool;
import com.garrilin.czbbbstore.R;
import com.garrilin.czbbbstore.model.HttpResult;
import com.garrilin.czbbbstore.model.PaidResult;
import com.garrilin.czbbbstore.service.BizLogic;
import com.garrilin.czbbbstore.util.HlpUtils;

public class PayActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "打印机 客户端";
    private TextView wechatScannedPay_textView;
    private TextView bankPay_textView;
    private TextView alipay_textView;
    LinearLayout orderInfo_div;
    EditText payPrice_editText;
    /**
     * currentPayRequestCode and currentTransName remember the last payment choice so
     * doSavePaidResult2Server can start the same payment again.
     */
    int currentPayRequestCode;
    String currentTransName;
    String html;
    int price;
    TextView carPlateNO_textView;
    TextView price_textView;
    TextView singleBillName_textView;
    TextView tv_status;

    Dialog progressDialog;
    /**
     * These codes are the handler's message types: save succeeded, save failed with a message
     * string in obj, and repeat the save after a re-login with the PaidResult in obj.
     */
    final int msgSavePaidResult2ServerOk = 1001;
    final int msgSavePaidResult2ServerFail = 1002;

    final int msgReSavePaidResult2Server = 1005;
    // Set for the save that follows a re-login; that save logs in no more.
    boolean reSaving;


    /**
     * Package of the payment app; toPay checks it is installed and launches its MainActivity by
     * explicit component.
     */
    public static final String JcPayPackageName = "com.landicorp.android.shouyinbao";

    /**
     * Created on the UI thread with the activity, so messages sent from the worker thread in
     * savePaidResult2Server run their dialogs and the repeated save on the UI thread.
     */
    Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgReSavePaidResult2Server:
                    PaidResult pr = (PaidResult) msg.obj;
                    // Set just before calling savePaidResult2Server, which reads and clears it at
                    // once, so only this one repeated save skips the re-login.
                    reSaving = true;
                    savePaidResult2Server(pr);
                    break;
                case msgSavePaidResult2ServerOk:
                    PaidResult paidResult = (PaidResult) msg.obj;
                    showSavePaidResultOk(paidResult);
                    break;
                case msgSavePaidResult2ServerFail:
                    HlpUtils.showDailog(PayActivity.this, (String) msg.obj);
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_pay);
        initView();

        html = getIntent().getStringExtra("html");
        // The price extra is in fen and defaults to 0 when absent.
        price = getIntent().getIntExtra("price", 0);

        displayOrderInfo();

        bankPay_textView.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 2000);
    }

    private void initView() {
        orderInfo_div = (LinearLayout) findViewById(R.id.orderInfo_div);
//	   收款按钮
        bankPay_textView = (TextView) findViewById(R.id.bankPay_textView);
        bankPay_textView.setOnClickListener(this);
        alipay_textView = (TextView) findViewById(R.id.alipay_textView);
        alipay_textView.setOnClickListener(this);
        wechatScannedPay_textView = (TextView) findViewById(R.id.wechatScannedPay_textView);
        wechatScannedPay_textView.setOnClickListener(this);
//        收款金额
        payPrice_editText = (EditText) findViewById(R.id.payPrice_editText);

        carPlateNO_textView = (TextView) findViewById(R.id.carPlateNO_textView);
        price_textView = (TextView) findViewById(R.id.price_textView);

        ((Button) findViewById(R.id.btn_back)).setOnClickListener(this);

//        单号
        singleBillName_textView = (TextView) findViewById(R.id.singleBillName_textView);
//        状态
        tv_status = (TextView) findViewById(R.id.tv_status);
    }

    private void displayOrderInfo() {
        // Converts fen to yuan by dividing by 100, e.g. 1234 becomes "12.34"; the same text
        // pre-fills the editable amount that toPay later parses.
        price_textView.setText("" + price * 1.0 / 100);
        payPrice_editText.setText(price_textView.getText());
        carPlateNO_textView.setText(Html.fromHtml(html));

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                this.finish();
                break;
            case R.id.wechatScannedPay_textView:
                // Each request code is only passed to startActivityForResult; onActivityResult
                // does not tell them apart.
                toPay("微信支付", 1013);
                break;
            case R.id.alipay_textView:
                toPay("支付宝支付", 1015);
                break;
            case R.id.bankPay_textView:
                toPay("消费", 1021);
                break;
            default:
                break;
        }
    }

    protected void doSavePaidResult2Server() {
        toPay(currentTransName, currentPayRequestCode);
    }

    protected void showSavePaidResultOk(final PaidResult pr) {
        try {
            new AlertDialog.Builder(PayActivity.this)
                    .setMessage("收款成功，请点击“确定”继续下一步操作").setCancelable(true)
                    .setPositiveButton("确定",
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // The intent that started this activity is reused as the
                                    // result intent, so the caller receives its own extras back
                                    // along with paidResult.
                                    Intent i = getIntent();
                                    i.putExtra("paidResult", pr);
                                    setResult(RESULT_OK, i);
                                    PayActivity.this.finish();
                                }
                            }
                    ).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void toPay(String transName, int requestCode) {
        currentPayRequestCode = requestCode;
        currentTransName = transName;

        String amountStr = payPrice_editText.getText().toString().trim();
        if (amountStr.equals("")) {
            HlpUtils.showToast(getApplicationContext(), "请输入支付金额");
            return;
        }
        double tempAmount;
        try {
            tempAmount = Double.parseDouble(amountStr);
        } catch (NumberFormatException e) {
            HlpUtils.showToast(getApplicationContext(), "请输入正确的金额");
            return;
        }
        // Converts yuan to fen with rounding, so "12.34" (12.34*100 is just under 1234 as a
        // double) still becomes 1234 and not 1233.
        int amount = (int) Math.round(tempAmount * 100);

        // Zero and negative amounts are rejected.
        if (amount <= 0) {
            HlpUtils.showToast(getApplicationContext(), "请输入正确的金额");
            return;
        }

        // Stops before launching if the payment app's package is not on the device.
        if (!HlpUtils.isPkgInstalled(getApplicationContext(), JcPayPackageName)) {
            HlpUtils.showToast(getApplicationContext(), "本机未按照支付模块，无法正常支付");
            return;
        }

        Intent intent = new Intent();
        // 调用收银宝支付的 MainActivity，结果在 onActivityResult 中接收
        intent.setComponent(new ComponentName(JcPayPackageName, JcPayPackageName + ".MainActivity"));
        intent.putExtra("transName", transName);//交易名称
        intent.putExtra("amount", getAmountStr(amount));//交易金额，12位格式
        startActivityForResult(intent, requestCode);

    }


    //将金额（分）转换为所要求的格式，12位，前面补0
    private String getAmountStr(int amount) {
        // Pads the fen amount with twelve zeros and keeps the last 12 characters, e.g. 1234
        // becomes "000000001234".
        String str = "000000000000" + amount;
        str = str.substring(str.length() - 12);
        return str;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK and RESULT_CANCELED are handled; a cancel shows the app's "reason" extra
        // when it has one, and other result codes are ignored.
        switch (resultCode) {
            case RESULT_OK: {
                doPayResult(data);
                break;
            }
            case RESULT_CANCELED: {
                if (data != null) {
                    String reason = data.getStringExtra("reason");
                    if (null != reason)
                        HlpUtils.showToast(getApplicationContext(), reason);
                }
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    private void doPayResult(Intent data) {
        // Each field of the payment app's reply is read as a string extra and may be null if the
        // app leaves it out; data itself is used without a null check on RESULT_OK.
        String amount = data.getStringExtra("amount");
        String traceNo = data.getStringExtra("traceNo");
        String referenceNo = data.getStringExtra("referenceNo");
        String cardNo = data.getStringExtra("cardNo");
        String type = data.getStringExtra("type");
        String issue = data.getStringExtra("issue");
        String batchNo = data.getStringExtra("batchNo");
        String terminalId = data.getStringExtra("terminalId");
        String merchantId = data.getStringExtra("merchantId");
        String merchantName = data.getStringExtra("merchantName");
        String transactionNumber = data.getStringExtra("transactionNumber");
        String transmode = data.getStringExtra("transmode");
        PaidResult pr = new PaidResult(amount, traceNo, referenceNo, cardNo, type, issue, batchNo, terminalId, merchantId, merchantName, transactionNumber, transmode);

        pr.toString();

        savePaidResult2Server(pr);

    }

    private void savePaidResult2Server(final PaidResult pr) {
        // The flag is copied into a final local and cleared on the UI thread before the worker
        // starts, so the worker sees only the value meant for this save.
        final boolean reSaved = reSaving;
        reSaving = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // BizLogic calls block on the network, which is why they run on this new thread
                // and report back only through handler messages.
                BizLogic bizLogic = new BizLogic(PayActivity.this);
                try {
                    // ret 1 means saved. ret 0 and -3 lead to a login with the stored credentials,
                    // then the save is re-posted through the handler once. Any other answer, or an
                    // exception, is reported as a settlement failure.
                    HttpResult saveResult = bizLogic.GetResultObject(pr, "7088");
                    if ((saveResult != null) && (saveResult.getRet() == 1)) {
                        Message msg = handler.obtainMessage();
                        msg.what = msgSavePaidResult2ServerOk;
                        msg.obj = pr;
                        msg.sendToTarget();
                    } else if ((saveResult != null) && (saveResult.getRet() == 0) && !reSaved) {
                        // A successful login triggers one more save; another 0 or -3 then ends
                        // as a settlement failure.
                        HttpResult loginResult = bizLogic.login(ApplicationTool.getInstance().loginUserId, ApplicationTool.getInstance().LoginPassword);
                        if ((loginResult != null) && (loginResult.getRet() == 1)) {
                            handler.obtainMessage(msgReSavePaidResult2Server, pr).sendToTarget();
                        } else {
                            Message msg = handler.obtainMessage();
                            msg.what = msgSavePaidResult2ServerFail;
                            msg.obj = "支付已成功，但提交结算时失败，请在电脑系统上以极创支付手动结算";
                            msg.sendToTarget();
                        }

                    } else if ((saveResult != null) && (saveResult.getRet() == -3) && !reSaved) {
                        HttpResult loginResult = bizLogic.login(ApplicationTool.getInstance().loginUserId, ApplicationTool.getInstance().LoginPassword);
                        if ((loginResult != null) && (loginResult.getRet() == 1)) {
                            handler.obtainMessage(msgReSavePaidResult2Server, pr).sendToTarget();
                        } else {
                            Message msg = handler.obtainMessage();
                            msg.what = msgSavePaidResult2ServerFail;
                            msg.obj = "支付已成功，但提交结算时失败，请在电脑系统上以极创支付手动结算";
                            msg.sendToTarget();
                        }

                    } else {
                        Message msg = handler.obtainMessage();
                        msg.what = msgSavePaidResult2ServerFail;
                        msg.obj = "支付已成功，但提交结算时失败，请在电脑系统上以极创支付手动结算";
                        msg.sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = handler.obtainMessage();
                    msg.what = msgSavePaidResult2ServerFail;
                    msg.obj = "支付已成功，但提交结算时失败，请在电脑系统上以极创支付手动结算";
                    msg.sendToTarget();
                }


            }

        }).start();

    }

}
