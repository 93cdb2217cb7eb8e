/*
 * Android screen that shows a payment order handed in by the caller, lets the user pay it by card,
 * Alipay or WeChat QR code, and reports the outcome through setResult. onCreate reads the
 * "payOrder" and "valueCode" extras and fills the fields. On a cashbox device it also requests
 * method "40400" and passes the reply to pInfoServer.init as a sign-in. A payment button stores
 * payType, builds a BoxPayOrderInfo from the text fields and posts it as method "40230". The
 * server's reply then goes to pInfoServer.pay, and a success returns RESULT_OK through the
 * handler, while the back key or back button returns RESULT_CANCELED.
 */
package com.jc.pay.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrilin.czbbbstore.R;
import com.garrilin.czbbbstore.model.PaidResult;
import com.garrilin.czbbbstore.util.HlpUtils;
import com.torderel.cashbox.minisdk.CashboxProxy;
import com.torderel.cashbox.minisdk.PayType;
import com.jc.common.BaseServer;
import com.jc.common.ErrMsg;
import com.jc.common.ParamMap;
import com.jc.common.PayInfoServer;
import com.jc.common.callback.BaseCallback;
import com.jc.pay.model.BoxPayOrderInfo;
import com.jc.pay.model.PayConfig;
import com.jc.pay.model.PayOrder;

import java.util.HashMap;
import java.util.Map;

public class PayViewActivity extends Activity implements View.OnClickListener {

    PayInfoServer pInfoServer;
    Context context;
    /**
     * Read from the launching intent and copied unchanged into every result intent, on success and
     * on cancel alike.
     */
    String valueCode;
    PayOrder payOrder;
    /**
     * Set by onClick before the order is posted, but doPay reads it only when the server reply
     * arrives, so the value at that moment is the one used.
     */
    PayType payType;

    TextView tvViewTitle;
    EditText etOrderName, etOrderMoney, etOrderPay;

    RelativeLayout lyOrderPay;

    final int msgUpdateOrderPayOk = 1001;
    final int msgUpdateOrderPayFail = 1002;
    final int msgReUpdateOrderPay = 1005;

    /**
     * Built with no Looper argument during activity construction, so it is bound to the main
     * thread. A payment success from any thread therefore finishes the activity there.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgUpdateOrderPayOk:// 成功
                    // Reuses the launching intent as the result, so the caller also gets back its
                    // own extras. msg.obj must be a PaidResult or the cast throws.
                    Intent intent = getIntent();
                    PaidResult paidResult = (PaidResult) msg.obj;
                    intent.putExtra("paidResult", paidResult);
                    intent.putExtra("valueCode", valueCode);
                    PayViewActivity.this.setResult(RESULT_OK, intent);
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which otherwise makes the window feature request fail.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_pay_view);
        context = this;
        pInfoServer = new PayInfoServer(context);
        // initView must run first, because initData calls setMainView, which writes into the views
        // it looks up.
        initView();
        initData();
        // Sign-in is attempted only on a cashbox device. Elsewhere the screen still shows the
        // order, but payment is refused later.
        if (isTorderelDevice()) {
            getConfigData();
        }
    }

    /**
     * 重写该方法,捕获返回键事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns RESULT_CANCELED with valueCode. The method returns true for every key code,
        // so no key event reaches the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = getIntent();
            intent.putExtra("valueCode", valueCode);
            PayViewActivity.this.setResult(RESULT_CANCELED, intent);
            finish();
        }
        return true;
    }

    private boolean isTorderelDevice() {
        String boxSn = CashboxProxy.getBoxSn(context);
        // A device counts as a cashbox when the SDK returns a serial that is neither empty nor the
        // literal string "false".
        return !HlpUtils.isEmpty(boxSn) && !"false".equals(boxSn);
    }

    private void setOnClick(int viewId) {
        View view = findViewById(viewId);
        view.setOnClickListener(this);
    }

    private void initData() {
        Intent intent = getIntent();
        // The caller must supply this extra. setMainView dereferences payOrder and its
        // getPayType() with no null check.
        payOrder = (PayOrder) intent.getSerializableExtra("payOrder");
        valueCode = intent.getStringExtra("valueCode");
        setMainView(payOrder);
    }

    private void setMainView(PayOrder payOrder) {
        String title = payOrder.getTitle();
        tvViewTitle.setText(HlpUtils.isEmpty(title) ? "收款" : title);
        etOrderName.setText(payOrder.getServiceName());
        // The editable pay row is shown only for the input pay type. For other types getOrderPay
        // pays the order money.
        if (payOrder.getPayType().intValue() == PayOrder.PAY_TYPE_INPUT) {
            lyOrderPay.setVisibility(View.VISIBLE);
        } else {
            lyOrderPay.setVisibility(View.GONE);
        }

        // Amounts are held in hundredths, and a null amount counts as 0.
        Long orderMoney = payOrder.getOrderMoney() != null ? payOrder.getOrderMoney().longValue() : 0;
        Long orderAmount = payOrder.getOrderAmount() != null ? payOrder.getOrderAmount().longValue() : 0;

        // Divides by 100 for display. For example, 1250 becomes 12.5 and shows as "12.5", and a
        // null amount shows as "0.0".
        Double money = orderMoney * 1.0 / 100;
        Double pay = orderAmount * 1.0 / 100;
        etOrderMoney.setText(money.toString());
        etOrderPay.setText(pay.toString());
    }

    private void initView() {
        tvViewTitle = (TextView) findViewById(R.id.tv_view_title);

        etOrderName = (EditText) findViewById(R.id.et_ordername);
        etOrderMoney = (EditText) findViewById(R.id.et_ordermoney);
        etOrderPay = (EditText) findViewById(R.id.et_orderpay);

        lyOrderPay = (RelativeLayout) findViewById(R.id.ly_item_orderpay);

        setOnClick(R.id.btn_back);
        setOnClick(R.id.tv_pay_item_ali);
        setOnClick(R.id.tv_pay_item_wx);
        setOnClick(R.id.tv_pay_item_card);
    }

    private void getConfigData() {
        Map paramsMap = new HashMap();
        ParamMap paramMap = new ParamMap();
        // Sends an empty data map. The PayConfig reply is handed on to doSignIn.
        paramMap.setMethod("40400");
        paramMap.setData(paramsMap);
        paramMap.setTitle("签到");
        paramMap.setMessage("正在签到..");
        BaseServer<PayConfig> baseServer = new BaseServer<PayConfig>(PayViewActivity.this, paramMap, PayConfig.class) {

            @Override
            protected void onSuccess(final PayConfig data, final String msg) {
                // The reply is moved to the UI thread before it touches toasts or the payment
                // service.
                PayViewActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        doSignIn(data);
                    }
                });

            }

            @Override
            protected void onFail(final String errMsg) {
                PayViewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        HlpUtils.showToast(context, errMsg);
                    }
                });

            }
        };
        baseServer.init();
    }

    /**
     * Source fields come from the order passed in, but both amounts come from the text fields, so
     * edits made on screen are what gets posted.
     */
    private BoxPayOrderInfo getOrderPay() {
        BoxPayOrderInfo boxPayOrderInfo = new BoxPayOrderInfo();

        boxPayOrderInfo.setSourceName(payOrder.getServiceName());
        boxPayOrderInfo.setSourceType(payOrder.getServiceType());
        boxPayOrderInfo.setSourceId(payOrder.getServiceId());

        // A field that is empty or not a number gives no order (saveOrderPayData sends an empty one).
        Double money, pay;
        try {
            money = Double.parseDouble(etOrderMoney.getText().toString().trim());
            // An order of the input pay type pays the amount typed in its pay row.
            pay = payOrder.getPayType().intValue() == PayOrder.PAY_TYPE_INPUT
                    ? Double.parseDouble(etOrderPay.getText().toString().trim()) : money;
        } catch (NumberFormatException e) {
            return null;
        }
        // Converts back to hundredths with rounding rather than truncation, so 12.5 gives 1250
        // even when the double product lands a hair below a whole number.
        long amount = Math.round(money * 100);
        // 订单金额和实际支付金额相同，输入支付金额的订单除外
        boxPayOrderInfo.setOrderAmount(Math.round(pay * 100));
        boxPayOrderInfo.setOrderMoney(amount);

        return boxPayOrderInfo;
    }

    private void saveOrderPayData(BoxPayOrderInfo orderPay) {
        // Repeats the device check so that no order is posted where payment cannot follow.
        if (!isTorderelDevice()) {
            HlpUtils.showToast(context, "本机未按照支付模块，无法正常支付");
            return;
        }
        if (orderPay == null) {
            orderPay = new BoxPayOrderInfo();
        }
        ParamMap paramMap = new ParamMap();
        // The BoxPayOrderInfo returned by the server, not the one built locally, is what doPay
        // pays.
        paramMap.setMethod("40230");
        paramMap.setData(orderPay);
        paramMap.setTitle("加载中");
        paramMap.setMessage("正在加载数据..");
        BaseServer<BoxPayOrderInfo> baseServer = new BaseServer<BoxPayOrderInfo>(PayViewActivity.this, paramMap, BoxPayOrderInfo.class) {

            @Override
            protected void onSuccess(final BoxPayOrderInfo data, final String msg) {
                PayViewActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        doPay(data);
                    }
                });

            }

            @Override
            protected void onFail(final String errMsg) {
                PayViewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        HlpUtils.showToast(context, errMsg);
                    }
                });

            }
        };
        baseServer.init();
    }

    /**
     * Only reports the sign-in outcome as a toast. Nothing in this class waits for sign-in before
     * allowing payment.
     */
    private void doSignIn(PayConfig payConfig) {
        BaseCallback callback = new BaseCallback() {

            @Override
            public void onSuccess(Object signInInfo) {
                PayViewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        HlpUtils.showToast(context, "签到成功");
                    }
                });

            }

            @Override
            public void onFail(final ErrMsg errMsg) {
                PayViewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        HlpUtils.showToast(context, errMsg.getErrorMsg());
                    }
                });

            }
        };
        pInfoServer.init(payConfig, callback);
    }

    private void doPay(BoxPayOrderInfo orderPay) {
        BaseCallback callback = new BaseCallback() {

            @Override
            public void onSuccess(Object paidResult) {
                // Success goes through the handler so that result and finish run on the main
                // thread. Failure only shows a toast and leaves the screen open for another try.
                handler.obtainMessage(msgUpdateOrderPayOk, paidResult).sendToTarget();
            }

            @Override
            public void onFail(final ErrMsg errMsg) {
                PayViewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        HlpUtils.showToast(context, errMsg.getErrorMsg());
                    }
                });
            }
        };

        // Uses payType as it stands when the order reply arrives.
        pInfoServer.pay(orderPay, payType, callback);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Behaves like the hardware back key: cancel with valueCode and close.
            case R.id.btn_back:
                Intent intent = getIntent();
                intent.putExtra("valueCode", valueCode);
                PayViewActivity.this.setResult(RESULT_CANCELED, intent);
                finish();
                break;
            // The three payment buttons differ only in the PayType they store before taking the
            // same order path.
            case R.id.tv_pay_item_card:
                payType = PayType.TYPE_CARD;
                saveOrderPayData(getOrderPay());
                break;
            case R.id.tv_pay_item_ali:
                payType = PayType.TYPE_ALIPAY;
                saveOrderPayData(getOrderPay());
                break;
            case R.id.tv_pay_item_wx:
                payType = PayType.TYPE_WEIPAY_QRCODE;
                saveOrderPayData(getOrderPay());
                break;
            default:
                break;
        }
    }

}
