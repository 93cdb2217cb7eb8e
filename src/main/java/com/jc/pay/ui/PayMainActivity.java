/*
 * Entry screen of the payment section, showing the store and user name and opening the order list,
 * single bill and business order list screens. onResume checks the shared user info each time the
 * screen appears. When none exists it starts LoginActivity for a result, and any result other than
 * OK closes this screen.
 */
package com.jc.pay.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrilin.czbbbstore.ApplicationTool;
import com.garrilin.czbbbstore.R;
import com.garrilin.czbbbstore.model.StoreUserInfo;
import com.garrilin.czbbbstore.store.LoginActivity;

public class PayMainActivity extends Activity implements View.OnClickListener {
	ImageView exit_imageView;
	TextView storeName_textView;
	TextView userName_textView;
	TextView order_textView;
	TextView singleBill_textView;
	TextView other_textView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pay_main);
		// Added to the app-wide activity list here and removed in onDestroy, so it is tracked only
		// while it exists.
		ApplicationTool.getInstance().activitis.add(this);
		initView();
	}

	private void initView() {
		storeName_textView = (TextView) findViewById(R.id.storeName_textView);
		userName_textView = (TextView) findViewById(R.id.userName_textView);

		order_textView = (TextView) findViewById(R.id.order_textView);
		order_textView.setOnClickListener(this);

		singleBill_textView = (TextView) findViewById(R.id.singleBill_textView);
		singleBill_textView.setOnClickListener(this);

		other_textView = (TextView) findViewById(R.id.other_textView);
		other_textView.setOnClickListener(this);
		
		exit_imageView = (ImageView)findViewById(R.id.exit_imageView);
		exit_imageView.setOnClickListener(this);
	}
	
	final int requestCodePay = 1001;
	final int requestCodeLogin = 1002;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == requestCodeLogin) {
			// Reached after the login screen started by onResume. Leaving it without success
			// finishes this screen instead of showing an empty header.
			if (resultCode != RESULT_OK) {
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StoreUserInfo userInfo = ApplicationTool.getInstance().userInfo;
		// The header is refreshed on every resume, so it also reflects a login completed just
		// before returning.
		if(userInfo!=null){
			storeName_textView.setText(userInfo.getStoreName());
			userName_textView.setText(userInfo.getUserName());
		}else{
			Intent intent = new Intent(this, LoginActivity.class);
			startActivityForResult(intent, requestCodeLogin);
		}
	}
	
	public void finish(View v){
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ApplicationTool.getInstance().activitis.remove(this);
	}

	@Override
	public void onClick(View v) {
		// The exit icon only finishes this screen; the other three views each open one screen with
		// a plain startActivity and expect no result.
		switch (v.getId()) {
		case R.id.exit_imageView:
			finish();
			break;
		case R.id.order_textView:
			toOrderPay();
			break;
		case R.id.singleBill_textView:
			toSinglePay();
			break;
		case R.id.other_textView:
			toOtherPay();
			break;
		}
	}
	
	private void toOtherPay(){
		Intent intent = new Intent(this,BusinessOrderListActivity.class);
		startActivity(intent);
	}
	
	private void toSinglePay(){
		Intent intent = new Intent(this,SingleBillActivity.class);
		startActivity(intent);
	}
	
	private void toOrderPay(){
		Intent intent = new Intent(this,OrderListActivity.class);
		startActivity(intent);
	}
}
