/*
 * Takes payment for an order passed in by the launching Intent, hands the charge to an external
 * cashier app, and then records the payment. onCreate reads one of three extras (a product order,
 * a business order or a bill subject) and prefills the amount fields. A tap on a pay option checks
 * the amounts in fen and starts the cashier with startActivityForResult. The result comes back
 * through onActivityResult and doPayResult into doOrderPaid, which posts the updated order from a
 * background thread or returns the result to the caller. Outcomes reach the main thread as handler
 * messages; a failed update with ret 0 or -3 gets one re-login and one retry, guarded by
 * reUpdating.
 */
package com.jc.pay.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.garrilin.czbbbstore.ApplicationTool;
import com.garrilin.czbbbstore.R;
import com.garrilin.czbbbstore.model.HttpResult;
import com.garrilin.czbbbstore.model.PaidResult;
import com.garrilin.czbbbstore.service.BizLogic;
import com.garrilin.czbbbstore.util.HlpUtils;
import com.torderel.cashbox.minisdk.CashboxProxy;
import com.torderel.cashbox.minisdk.callback.IAuthCallback;
import com.torderel.cashbox.minisdk.exception.ConfigErrorException;
import com.torderel.cashbox.minisdk.model.Config;
import com.torderel.cashbox.minisdk.model.ErrorMsg;
import com.torderel.cashbox.minisdk.model.PrintPreference;
import com.torderel.print.PrintManager;
import com.jc.pay.model.BalanceBillSubject;
import com.jc.pay.model.BalanceSingleBill;
import com.jc.pay.model.BoxPayOrderInfo;
import com.jc.pay.model.BusinessOrderInfo;
import com.jc.pay.model.PaidModeInfo;
import com.jc.pay.model.ProductOrderInfo;

import java.util.ArrayList;
import java.util.List;

public class JcPayActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "打印机 客户端";
    private PrintManager mPrintManager;
    private PrintPreference printPreference;
    private String mAppCode = "YOUR_APP_CODE";
    private String mMerchantNo = "YOUR_MERCHANT_NO";
    public static String mMD5Key = "YOUR_MD5_KEY";
    private String mToken;
    private String mOutTradeNo;
    private String mCbOrderNo;

    ProductOrderInfo orderInfo;
    LinearLayout orderInfo_div;
    TextView price_textView;
    TextView carPlateNO_textView;
    EditText actualPrice_editText;
    EditText payPrice_editText;
    private TextView bankPay_textView;
    private TextView alipay_textView;
    private TextView wechatScannedPay_textView;
    /**
     * Message codes for handler; background threads post them with obtainMessage or
     * sendEmptyMessage, so all UI work on an outcome happens on the main thread.
     */
    final int msgUpdateOrderPayOk = 1001;
    final int msgUpdateOrderPayFail = 1002;
    final int msgReUpdateOrderPay = 1005;
    final int msgQueryOk = 1006;
    final int msgQueryFail = 1007;
    final int msgSaveSingleBillOk = 1008;
    final int msgSaveSingleBillFail = 1009;
    //内部类定义 服务用Handler
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The no-argument Handler is bound to the looper of the thread that builds the
            // activity, so these cases run on the main thread. Only these three codes have cases;
            // any other code, such as msgQueryFail, is received and ignored.
            switch (msg.what) {
                case msgUpdateOrderPayOk:

                    showUpdatePayOk();
                    break;
                case msgUpdateOrderPayFail:
                    HlpUtils.showDailog(JcPayActivity.this, (String) msg.obj);
                    break;
                case msgReUpdateOrderPay:
                    doReUpdateOrderPay();
                    break;

            }
        }
    };
    Dialog progressDialog;
    /**
     * Filled on the AsyncTask worker thread by requestOrderNo and requestOrderNo4SingleBill from
     * the server's data JSON; it is null until one of them succeeds.
     */
    BoxPayOrderInfo orderPreQuery = null;
    BusinessOrderInfo businessOrderInfo;
    TextView singleBillName_textView;
    TextView tv_status;
    BalanceBillSubject balanceBillSubject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_jc_pay);
        // initView must come before displayOrderInfo, which writes into the views it looks up.
        initView();
        initData();
        // Any of these extras may be absent. displayOrderInfo and toPay check orderInfo first, so
        // a product order takes precedence over a business order.
        orderInfo = (ProductOrderInfo) getIntent().getSerializableExtra("orderInfo");
        businessOrderInfo = (BusinessOrderInfo) getIntent().getSerializableExtra("businessOrderInfo");
        balanceBillSubject = (BalanceBillSubject) getIntent().getSerializableExtra("balanceBillSubject");
        displayOrderInfo();
        bankPay_textView.postDelayed(new Runnable() {
            @Override
            public void run() {

            }
        }, 2000);
    }


    private void initData() {
        // Config.config is a static that the cashbox SDK reads, so it is set before initAppInfo is
        // called.
        printPreference = new PrintPreference();
        printPreference.setMerchantName("merchantName");
        printPreference.setOperatorNo("001");
        Log.e(TAG, "initData--mMerchantNo=" + mMerchantNo);
        Config.config = new Config(mAppCode, printPreference);
        Config.config.setIboxMchtNo(mMerchantNo);
        try {
            // Sign-in is asynchronous. Each callback posts its toast through runOnUiThread, so the
            // toast does not depend on which thread the SDK calls back on.
            CashboxProxy.getInstance(this).initAppInfo(Config.config, new IAuthCallback() {
                public void onAuthSuccess() {
                    Log.d(TAG, "authSuccess");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "签到成功", Toast.LENGTH_LONG).show();
                        }
                    });
                }

                public void onAuthFail(final ErrorMsg errorMsg) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(), "签到失败:" + errorMsg.getErrorCode() + " ," + errorMsg.getErrorMsg(), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            });
        } catch (ConfigErrorException e) {
            // A ConfigErrorException is only logged; the activity stays open without sign-in.
            e.printStackTrace();
        }
    }

    private void initView() {

        // The print manager comes from a system service looked up by a custom name and cast, so it
        // is only as valid as the device's registration of that name.
        mPrintManager = (PrintManager) getSystemService("torderel_print");
        orderInfo_div = (LinearLayout) findViewById(R.id.orderInfo_div);
        bankPay_textView = (TextView) findViewById(R.id.bankPay_textView);
        // The three pay options and the back button share this activity as their click listener;
        // onClick tells them apart by view id.
        bankPay_textView.setOnClickListener(this);
        alipay_textView = (TextView) findViewById(R.id.alipay_textView);
        alipay_textView.setOnClickListener(this);
        wechatScannedPay_textView = (TextView) findViewById(R.id.wechatScannedPay_textView);
        wechatScannedPay_textView.setOnClickListener(this);
        payPrice_editText = (EditText) findViewById(R.id.payPrice_editText);
        actualPrice_editText = (EditText) findViewById(R.id.actualPrice_editText);
        carPlateNO_textView = (TextView) findViewById(R.id.carPlateNO_textView);
        price_textView = (TextView) findViewById(R.id.price_textView);
        findViewById(R.id.btn_back).setOnClickListener(this);
        singleBillName_textView = (TextView) findViewById(R.id.singleBillName_textView);
        tv_status = (TextView) findViewById(R.id.tv_status);
    }

    private void displayOrderInfo() {
        // Product order prices are yuan values shown as they are. Business order amounts are in
        // fen and are divided by 100 for display, e.g. orderMoney 1250 shows as 12.5.
        if (orderInfo != null) {
            price_textView.setText("" + orderInfo.getTotalPrice());
            carPlateNO_textView.setText(orderInfo.getCarPlateNo());
            // When the order is already partly paid, the agreed amount is locked and the pay field
            // is prefilled with only the unpaid remainder. Otherwise both fields start at the full
            // total.
            if (orderInfo.getPaidStatus() != null && orderInfo.getPaidStatus() > 0) {
                actualPrice_editText.setText("" + orderInfo.getPrice());
                actualPrice_editText.setEnabled(false);
                payPrice_editText.setText("" + orderInfo.getNoPaidPrice());
            } else {
                actualPrice_editText.setText("" + orderInfo.getTotalPrice());
                payPrice_editText.setText("" + orderInfo.getTotalPrice());
            }

        } else if (businessOrderInfo != null) {
            price_textView.setText(""+businessOrderInfo.getOrderMoney()*1.0/100);
            carPlateNO_textView.setText(businessOrderInfo.getServiceMemo());
            if (businessOrderInfo.getActualMoney() != null && businessOrderInfo.getActualMoney() > 0) {
                actualPrice_editText.setText(""+businessOrderInfo.getActualMoney()*1.0/100);
                actualPrice_editText.setEnabled(false);
                payPrice_editText.setText(""+businessOrderInfo.getUnpaidMoney()*1.0/100);
            } else {
                actualPrice_editText.setText(""+businessOrderInfo.getOrderMoney()*1.0/100);
                payPrice_editText.setText(""+businessOrderInfo.getOrderMoney()*1.0/100);
            }
        } else {
            // With no order the summary block is hidden but keeps its space, and the actual-amount
            // field is removed. toPay then applies no upper limit to the amount.
            orderInfo_div.setVisibility(View.INVISIBLE);
            if (balanceBillSubject != null) {
                singleBillName_textView.setText(balanceBillSubject.getBillSubjectName());
            }
            actualPrice_editText.setVisibility(View.GONE);
            tv_status.setText("");
        }

    }

    /**
     * 页面关闭
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("MainActivity", "onStart");
    }

    private void requestOrderNo(final String token, final String sourceId, final int orderAmount, final int orderMoney) {
        // An empty token returns before any dialog is shown, so nothing is requested.
        if (HlpUtils.isEmpty(token))
            return;
        new AsyncTask<String, String, String>() {
            ProgressDialog mProgressDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The dialog is cancelable, but the request keeps running; onPostExecute dismisses
                // the dialog whatever the outcome.
                mProgressDialog = ProgressDialog.show(JcPayActivity.this, "正在加载......", "获取支付信息");
                mProgressDialog.setCancelable(true);
            }

            @Override
            protected String doInBackground(String... params) {

                BizLogic bizLogic = new BizLogic(JcPayActivity.this);
                BoxPayOrderInfo info = new BoxPayOrderInfo();
                info.setToken(token);
                // Source type 1 is the only difference from requestOrderNo4SingleBill, which sends
                // 3.
                info.setSourceType(1);
                info.setSourceId(sourceId);
                info.setOrderAmount(orderAmount);
                info.setOrderMoney(orderMoney);
                try {
                    HttpResult result = bizLogic.GetResultObject(info, "40230");
                    if (result != null && result.getRet() == 1) {
                        String strJson = result.getData().toString();
                        orderPreQuery = JSON.parseObject(strJson, BoxPayOrderInfo.class);
                        if (orderPreQuery != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                        }

                    } else {
                        // The server's own message is used when present; otherwise a default
                        // load-failure text is sent.
                        handler.obtainMessage(msgQueryFail, (result != null && !HlpUtils.isEmpty(result.getMsg())) ? result.getMsg() : "加载失败").sendToTarget();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    handler.obtainMessage(msgQueryFail, "加载出错").sendToTarget();
                }
                return null;
            }


            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                mProgressDialog.dismiss();
            }
        }.execute();

    }

    private void requestOrderNo4SingleBill(final String token, final String sourceId, final int orderAmount, final int orderMoney) {
        if (HlpUtils.isEmpty(token))
            return;
        new AsyncTask<String, String, String>() {
            ProgressDialog mProgressDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mProgressDialog = ProgressDialog.show(JcPayActivity.this, "正在加载......", "获取支付信息");
                mProgressDialog.setCancelable(true);
            }

            @Override
            protected String doInBackground(String... params) {

                BizLogic bizLogic = new BizLogic(JcPayActivity.this);
                BoxPayOrderInfo info = new BoxPayOrderInfo();
                info.setToken(token);
                // Source type 3 marks the request as coming from a single bill; the rest matches
                // requestOrderNo.
                info.setSourceType(3);
                info.setSourceId(sourceId);
                info.setOrderAmount(orderAmount);
                info.setOrderMoney(orderMoney);
                try {
                    HttpResult result = bizLogic.GetResultObject(info, "40230");
                    if (result != null && result.getRet() == 1) {
                        String strJson = result.getData().toString();
                        orderPreQuery = JSON.parseObject(strJson, BoxPayOrderInfo.class);
                        if (orderPreQuery != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                }
                            });
                        }

                    } else {
                        handler.obtainMessage(msgQueryFail, (result != null && !HlpUtils.isEmpty(result.getMsg())) ? result.getMsg() : "加载失败").sendToTarget();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    handler.obtainMessage(msgQueryFail, "加载出错").sendToTarget();
                }
                return null;
            }


            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                mProgressDialog.dismiss();
            }
        }.execute();

    }

    /**
     * Expects msg.obj to be an HttpResult in both branches. On msgSaveSingleBillOk it reads the
     * saved bill and requests a pay order for it; on any other code it toasts the server message.
     */
    protected void doneSingleBill(Message msg) {
        HttpResult result = (HttpResult) msg.obj;
        if (msg.what == msgSaveSingleBillOk) {
            String strJson = result.getData().toString();
            BalanceSingleBill bill = JSON.parseObject(strJson, BalanceSingleBill.class);
            // The cast drops any fraction of a fen, e.g. payMoney 12.345 gives 1234. The same
            // value is sent as both amount and money.
            int payMoneyFen = (int) (bill.getPayMoney() * 100);
            requestOrderNo4SingleBill(mToken, bill.getId(), payMoneyFen, payMoneyFen);
        } else {

            HlpUtils.showToast(getApplicationContext(), result.getMsg());
        }
    }

    static final int PayTypeNone = 0;
    static final int PayTypeBankCard = 11;
    static final int PayTypeWechatScaned = 21;
    static final int PayTypeWechatScanedCancel = 23;
    static final int PayTypeBankCardCancel = 13;
    static final int PayTypeWechatScanPay = 41;
    static final int PayTypeAliPay = 31;
    int payType = PayTypeBankCard;
    /**
     * Both hold fen amounts captured by toPay and read later by doOrderPaid and
     * doBusinessOrderPaid after the cashier returns. toPay must therefore run before the result
     * arrives.
     */
    int actualPayMoney4OrderInfo = 0;
    int payMoneyNow = 0;

    @Override
    public void onClick(View v) {
        // Each pay option passes a transaction name and a request code to toPay. The code goes
        // back to onActivityResult, but doPayResult treats every code the same way.
        switch (v.getId()) {
            case R.id.bankPay_textView: {
                toPay("消费", 1021);
                break;
            }
            case R.id.wechatScannedPay_textView: {
                toPay("微信支付", 1013);
                break;
            }
            case R.id.alipay_textView: {
                toPay("支付宝支付", 1015);
                break;
            }
            case R.id.btn_back: {
                finish();
                break;
            }
        }
    }

    String currentTransName;
    int currentPayRequestCode;
    // The payment whose order update is retried after a re-login; the retry logs in no more.
    PaidResult currentPaidResult;
    /**
     * True only while the one retry after a re-login is in progress. doOrderPaid's threads check
     * it so a second failure does not log in again; toPay resets it for each new payment.
     */
    boolean reUpdating;

    protected void doReUpdateOrderPay() {
        // The flag is set before doOrderPaid starts its thread, so that thread sees true and
        // reports any further failure instead of looping.
        reUpdating = true;
        doOrderPaid(currentPaidResult);
    }

    protected void showUpdatePayOk() {
        try {
            // On confirmation the activity returns RESULT_OK with the Intent it was started with,
            // so the caller gets its own extras back. An exception from building or showing the
            // dialog is only logged, and the activity stays open.
            new AlertDialog.Builder(this).setMessage("更新订单支付状态成功").setCancelable(true).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    setResult(RESULT_OK, getIntent());
                    finish();
                }
            }).show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void toPay(String transName, int payRequestCode) {
        // The transaction name and request code are stored before validation, so they change even
        // when a check below rejects the input.
        currentPayRequestCode = payRequestCode;
        currentTransName = transName;
        reUpdating = false;

        String pricestr = payPrice_editText.getText().toString().trim();
        if (pricestr.equals("")) {
            HlpUtils.showToast(getApplicationContext(), "请输入支付金额");
            return;
        }
        // toFen returns -1 for text that is not a number, so the negative check rejects both bad
        // text and negative amounts. Zero passes.
        int payMoneyFen = toFen(pricestr);
        if (payMoneyFen < 0) {
            HlpUtils.showToast(getApplicationContext(), "请输入正确的金额");
            return;
        }
        payMoneyNow = payMoneyFen;
        if (orderInfo != null) {
            orderInfo.getId();
            String actualPriceStr = actualPrice_editText.getText().toString().trim();
            if (actualPriceStr.equals("")) {
                HlpUtils.showToast(getApplicationContext(), "请输入实收金额");
                return;
            }
            int actualPayMoney = actualPayMoney4OrderInfo = toFen(actualPriceStr);
            if (actualPayMoney < 0) {
                HlpUtils.showToast(getApplicationContext(), "请输入正确的金额");
                return;
            }
            // The cap is the unpaid price converted from yuan to fen when it is positive, and the
            // entered actual amount otherwise. For example, noPaidPrice 30.5 caps at 3050, so 31
            // (3100 fen) is refused.
            if (payMoneyFen > (orderInfo.getNoPaidPrice() != null && orderInfo.getNoPaidPrice() > 0 ? (int) Math.round(orderInfo.getNoPaidPrice() * 100) : actualPayMoney)) {
                HlpUtils.showToast(getApplicationContext(), "支付金额不能大于未支付金额");
                return;
            }

        } else if (businessOrderInfo != null) {
            businessOrderInfo.getId();
            String actualPriceStr = actualPrice_editText.getText().toString().trim();
            if (HlpUtils.isEmpty(actualPriceStr)) {
                HlpUtils.showToast(getApplicationContext(), "请输入实收金额");
                return;
            }
            int actualPayMoney = actualPayMoney4OrderInfo = toFen(actualPriceStr);
            if (actualPayMoney < 0) {
                HlpUtils.showToast(getApplicationContext(), "请输入正确的金额");
                return;
            }
            // unpaidMoney is already in fen, so it is compared without conversion. With no unpaid
            // amount recorded, the entered actual amount is the cap.
            if (payMoneyFen > (businessOrderInfo.getUnpaidMoney() != null && businessOrderInfo.getUnpaidMoney() > 0 ? businessOrderInfo.getUnpaidMoney().intValue() : actualPayMoney)) {
                HlpUtils.showToast(getApplicationContext(), "支付金额不能大于未支付金额");
                return;
            }

        }
        // The package is checked before the explicit Intent is built, so a missing cashier app
        // gives a toast instead of an ActivityNotFoundException from startActivityForResult.
        if (!HlpUtils.isPkgInstalled(getApplicationContext(), "com.landicorp.android.shouyinbao")) {
            HlpUtils.showToast(getApplicationContext(), "本机未按照支付模块，无法正常支付");
            return;
        }
        // 应用的包名
        String pkg = "com.landicorp.android.shouyinbao";
        // 应用的入口类
        String cls = "com.landicorp.android.shouyinbao.MainActivity";
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(pkg, cls));
        // 账单描述
        intent.putExtra("transName", transName);
        // 支付金额 单位：分 （以此金额为例：100元 = 10000分 = “000000010000”）
        // 金额参数为12位，不足12位，请在前面添0补齐12位
        intent.putExtra("amount", getAmountStr(payMoneyFen));
        // 打开收银宝支付界面（通过startActivityForResult的方式打开后，result的结果，会回调到本程序的onActivityResult接口）
        startActivityForResult(intent, payRequestCode);

    }

    /**
     * Starts the same cashier entry point, but with no amount. It sends only the transaction name
     * and one extra whose key and value are both chosen by the caller.
     */
    private void toPayCancel(String transName, int payRequestCode, String refNameKey, String refValueKey) {
        // 应用的包名
        String pkg = "com.landicorp.android.shouyinbao";
        // 应用的入口类
        String cls = "com.landicorp.android.shouyinbao.MainActivity";
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(pkg, cls));
        // 账单描述
        intent.putExtra("transName", transName);

        intent.putExtra(refNameKey, refValueKey);
        // 打开收银宝支付界面（通过startActivityForResult的方式打开后，result的结果，会回调到本程序的onActivityResult接口）
        startActivityForResult(intent, payRequestCode);
    }

    /**
     * The yuan text in fen, or -1 if it is not a number.
     */
    private static int toFen(String yuan) {
        try {
            // The amount is scaled and rounded to the nearest fen, e.g. "12.3" becomes 1230. An
            // empty string also throws NumberFormatException and gives -1.
            return (int) Math.round(Double.parseDouble(yuan) * 100);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * 规则是：如果参数长度小于12，则在前面用0补齐12位
     *
     * @param amountInt 本参数的单位是分，不是元 如：1元 = 100
     * @return 12位定长的String类型的数字
     */
    private String getAmountStr(int amountInt) {
        // Prefixes twelve zeros and keeps the last twelve characters, e.g. 1050 becomes
        // "000000001050".
        String amountStr = "000000000000" + amountInt;
        return amountStr.substring(amountStr.length() - 12);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any RESULT_OK is handled as a successful payment whatever the request code. A cancel
        // shows the cashier's reason when one is sent; other result codes are ignored.
        if (resultCode == RESULT_OK) {
            // 支付成功
            doPayResult(requestCode, intent);
        } else if (resultCode == RESULT_CANCELED) {
            // 支付失败
            if (intent != null) {
                String reason = intent.getStringExtra("reason");
                if (reason != null) {
                    HlpUtils.showToast(getApplicationContext(), reason);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    private void doPayResult(int requestCode, Intent intent) {

        // Every field is read as a string extra and may be null when the cashier does not send it.
        // amount keeps the 12-digit fen format that was sent.
        String amount = intent.getStringExtra("amount"); // 金额
        String traceNo = intent.getStringExtra("traceNo"); // 凭证号
        String referenceNo = intent.getStringExtra("referenceNo"); // 参考号
        String cardNo = intent.getStringExtra("cardNo"); // 卡号

        String type = intent.getStringExtra("type");
        String issue = intent.getStringExtra("issue"); // 发卡行

        String batchNo = intent.getStringExtra("batchNo"); // 批次号

        String terminalId = intent.getStringExtra("terminalId");
        String merchantId = intent.getStringExtra("merchantId");
        String merchantName = intent.getStringExtra("merchantName");
        String transactionNumber = intent.getStringExtra("transactionNumber");
        String transmode = intent.getStringExtra("transmode");
        // The constructor arguments follow this fixed order, so they must match PaidResult's
        // parameter order.
        PaidResult paidResult = new PaidResult(amount, traceNo, referenceNo, cardNo, type, issue, batchNo, terminalId, merchantId, merchantName, transactionNumber, transmode);
        paidResult.toString();
        //保存订单状态
        doOrderPaid(paidResult);

    }

    private void doOrderPaid(PaidResult paidResult) {
        // Saved first so that doReUpdateOrderPay can resend the same result after a re-login.
        currentPaidResult = paidResult;
        if (orderInfo == null) {
            if (businessOrderInfo != null) {
                doBusinessOrderPaid(paidResult);
            } else {
                // With no order to update, the payment details go back to the caller in the start
                // Intent under "paidResult", and the activity closes at once.
                getIntent().putExtra("paidResult", paidResult);
                setResult(RESULT_OK, getIntent());
                finish();
            }
            return;
        }
        // The amounts toPay stored in fen are turned back into yuan, e.g. 3050 becomes 30.5. The
        // order's list of payment modes is replaced by a single entry for this payment.
        orderInfo.setPrice(actualPayMoney4OrderInfo / 100d);
        orderInfo.setPaidType(5);
        List<PaidModeInfo> listInfo = new ArrayList<PaidModeInfo>();
        PaidModeInfo paidModeInfo = new PaidModeInfo();
        paidModeInfo.setPaidType(5);
        paidModeInfo.setPaidPrice(payMoneyNow / 100d);

        // The cashier's voucher number is preferred as the external trade number; the transaction
        // number is used when that is empty.
        if (!HlpUtils.isEmpty(paidResult.getTraceNo()))
            paidModeInfo.setServiceOutTradeNo(paidResult.getTraceNo());
        else
            paidModeInfo.setServiceOutTradeNo(paidResult.getTransactionNumber());
        listInfo.add(paidModeInfo);
        orderInfo.setPaidModeInfos(listInfo);
        new Thread(new Runnable() {
            @Override
            public void run() {
                BizLogic bizLogic = new BizLogic(JcPayActivity.this);
                try {
                    HttpResult result = bizLogic.GetResultObject(orderInfo, "20113");
                    // ret 1 means the update was saved. ret 0 and ret -3 each trigger one re-login
                    // with the stored credentials, and only outside a retry. Every other case,
                    // including a failed login or an exception, ends in a failure dialog, since by
                    // then the cashier has already taken the payment.
                    if (result != null && result.getRet() == 1) {
                        handler.obtainMessage(msgUpdateOrderPayOk).sendToTarget();
                    } else if (result != null && result.getRet() == 0 && !reUpdating) {
                        result = bizLogic.login(ApplicationTool.getInstance().loginUserId, ApplicationTool.getInstance().LoginPassword);
                        if (result != null && result.getRet() == 1) {
                            // Only a message is sent; the retry runs on the main thread through
                            // doReUpdateOrderPay, which sets reUpdating before calling doOrderPaid
                            // again.
                            handler.sendEmptyMessage(msgReUpdateOrderPay);
                        } else {
                            handler.obtainMessage(msgUpdateOrderPayFail, "支付已成功，但更新订单支付信息出错，可以在电脑端系统人工处理。").sendToTarget();
                        }

                    } else if (result != null && result.getRet() == -3 && !reUpdating) {
                        result = bizLogic.login(ApplicationTool.getInstance().loginUserId, ApplicationTool.getInstance().LoginPassword);
                        if (result != null && result.getRet() == 1) {
                            handler.sendEmptyMessage(msgReUpdateOrderPay);
                        } else {
                            handler.obtainMessage(msgUpdateOrderPayFail, "支付已成功，但更新订单支付信息出错，可以在电脑端系统人工处理。").sendToTarget();
                        }
                    } else {
                        handler.obtainMessage(msgUpdateOrderPayFail, "支付已成功，但更新订单支付信息出错，可以在电脑端系统人工处理。").sendToTarget();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    handler.obtainMessage(msgUpdateOrderPayFail, "支付已成功，但更新订单支付信息出错，可以从系统中进行。").sendToTarget();
                }
            }
        }).start();


    }

    private void doBusinessOrderPaid(PaidResult paidResult) {
        // The business order keeps fen amounts. The actual amount comes from toPay, and the paid
        // amount is parsed from the cashier's 12-digit string, e.g. "000000001050" gives 1050.
        businessOrderInfo.setActualMoney((long) actualPayMoney4OrderInfo);
        businessOrderInfo.setPayType(null);
        businessOrderInfo.setPayMoney(Long.parseLong(paidResult.getAmount()));
        // As in doOrderPaid, the voucher number is preferred and the transaction number is the
        // fallback.
        if (!HlpUtils.isEmpty(paidResult.getTraceNo()))
            businessOrderInfo.setServiceTradeNo(paidResult.getTraceNo());
        else
            businessOrderInfo.setServiceTradeNo(paidResult.getTransactionNumber());
        new Thread(new Runnable() {
            @Override
            public void run() {
                BizLogic bizLogic = new BizLogic(JcPayActivity.this);
                try {
                    // Same result handling as doOrderPaid: ret 1 succeeds, ret 0 or -3 gets one
                    // re-login and retry unless reUpdating is set, and anything else reports the
                    // failure. In the final branch the server message is added to the text.
                    HttpResult result = bizLogic.GetResultObject(businessOrderInfo, "9831");
                    if (result != null && result.getRet() == 1) {
                        handler.obtainMessage(msgUpdateOrderPayOk).sendToTarget();
                    } else if (result != null && result.getRet() == 0 && !reUpdating) {
                        result = bizLogic.login(ApplicationTool.getInstance().loginUserId, ApplicationTool.getInstance().LoginPassword);
                        if (result != null && result.getRet() == 1) {
                            handler.sendEmptyMessage(msgReUpdateOrderPay);
                        } else {
                            handler.obtainMessage(msgUpdateOrderPayFail, "支付已成功，但更新订单支付信息出错，可以在电脑端系统人工处理。").sendToTarget();
                        }

                    } else if (result != null && result.getRet() == -3 && !reUpdating) {
                        result = bizLogic.login(ApplicationTool.getInstance().loginUserId, ApplicationTool.getInstance().LoginPassword);
                        if (result != null && result.getRet() == 1) {
                            handler.sendEmptyMessage(msgReUpdateOrderPay);
                        } else {
                            handler.obtainMessage(msgUpdateOrderPayFail, "支付已成功，但更新订单支付信息出错，可以在电脑端系统人工处理。").sendToTarget();
                        }
                    } else {
                        handler.obtainMessage(msgUpdateOrderPayFail, "支付已成功!但更新订单支付信息出错，可以在电脑端系统人工处理;" +
                                result.getMsg()
                        ).sendToTarget();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    handler.obtainMessage(msgUpdateOrderPayFail, "支付已成功，但更新订单支付信息出错，可以从系统中进行。").sendToTarget();
                }
            }
        }).start();
    }


}
