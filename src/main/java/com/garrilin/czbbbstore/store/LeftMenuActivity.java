/*
 * Shows a side menu screen by overriding the WebBaseActivity hooks initView, initEvent and
 * getLayoutRes: these inflate activity_leftmenu_new, bind the menu rows and read the store passed
 * in the "store" extra. Clicks on the rows all arrive in onClick. Store info opens
 * ShopInfoActivity with that store and help opens HelpActivity. The update and logout rows are
 * handed to the inherited jsApi, and the menu button or a touch on win_div closes the screen. On
 * destroy it dismisses any progress dialog and removes itself from ApplicationTool's activitis
 * list.
 */
package com.garrilin.czbbbstore.store;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrilin.czbbbstore.ApplicationTool;
import com.garrilin.czbbbstore.R;
import com.garrilin.czbbbstore.base.WebBaseActivity;
import com.garrilin.czbbbstore.model.StoreInfo;
import com.garrilin.czbbbstore.util.HlpUtils;

public class LeftMenuActivity extends WebBaseActivity {

	Dialog progressDialog;
	RelativeLayout shopInfo_relativelayout; // 店铺信息
	RelativeLayout newedition_relativelayout; // 最新版本
	RelativeLayout help_relativelayout; // 使用帮助
	RelativeLayout exit_relativelayout; // 退出登录

	TextView versionnumber_textview;
	ImageView menu_button;

	LinearLayout win_div;

	/**
	 * Set in initEvent from the "store" extra and forwarded unchanged by toShopInfo; if the caller
	 * omitted the extra it is null and is forwarded as null.
	 */
	StoreInfo storeInfo;

	@Override
	protected void initView() {
		super.initView();

		shopInfo_relativelayout = (RelativeLayout) findViewById(R.id.shopInfo_relativelayout);
		newedition_relativelayout = (RelativeLayout) findViewById(R.id.newedition_relativelayout);
		help_relativelayout = (RelativeLayout) findViewById(R.id.help_relativelayout);
		exit_relativelayout = (RelativeLayout) findViewById(R.id.exit_relativelayout);
		menu_button = (ImageView) findViewById(R.id.menu_button);
		versionnumber_textview = (TextView) findViewById(R.id.versionnumber_textview);
		versionnumber_textview.setText(HlpUtils.getSystemBuilds(this));

		// The four rows and the menu button share this activity as their listener, and onClick
		// tells them apart by view id.
		shopInfo_relativelayout.setOnClickListener(this);
		newedition_relativelayout.setOnClickListener(this);
		help_relativelayout.setOnClickListener(this);
		exit_relativelayout.setOnClickListener(this);
		menu_button.setOnClickListener(this);

		// touching outside the menu closes it
		win_div = (LinearLayout) findViewById(R.id.win_div);
		win_div.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				finish();
				// Returning true consumes the touch, so nothing beneath win_div receives it while
				// the screen finishes.
				return true;
			}
		});

	}

	@Override
	protected void initEvent() {
		super.initEvent();

		storeInfo = (StoreInfo) getIntent().getSerializableExtra("store");

	}

	@Override
	protected int getLayoutRes() {
		return R.layout.activity_leftmenu_new;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		// Removes this screen from the shared list that KickedOutActivity.exitApp walks, so that
		// walk never meets this destroyed activity.
		ApplicationTool.getInstance().activitis.remove(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.shopInfo_relativelayout:
				this.toShopInfo();
				break;
			case R.id.newedition_relativelayout:
				// Update and logout are delegated to the jsApi object inherited from
				// WebBaseActivity; appUpdate receives null as its argument here.
				jsApi.appUpdate(null);
				break;
			case R.id.help_relativelayout:
				this.toHelp();
				break;
			case R.id.exit_relativelayout:
				jsApi.appLogout();
				break;
			case R.id.menu_button:
				finish();
				break;
			default:
				break;
		}
	}

	// 店铺信息
	public void toShopInfo() {
		// The store goes through a Bundle under the same "store" key that this activity read it
		// from.
		Intent intent = new Intent(this, ShopInfoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("store", storeInfo);
		intent.putExtras(bundle);
		startActivity(intent);
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}


	public void toHelp() {

		Intent intent = new Intent(this, HelpActivity.class);
		startActivity(intent);


	}


}
