/*
 * Shows a paged list of unfinished orders, filtered by whether the car job is in progress or
 * suspended, with pull-to-refresh and scroll-to-load-more. Each load goes through queryData, which
 * starts a QueryDataTask. On a background thread the task builds the request from the shared
 * fields pageNo, pageSize and isDoing, parses the reply into ProductOrderInfo objects and posts
 * them to the handler, which fills BAdapater on the main thread. onResume sends the user to login
 * first when no session exists; otherwise it reloads from page 1. Separately, onCreate starts a
 * thread that fetches version info and lets the handler offer an update.
 */
package com.jc.pay.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garrilin.czbbbstore.ApplicationTool;
import com.garrilin.czbbbstore.Config;
import com.garrilin.czbbbstore.R;
import com.garrilin.czbbbstore.model.HttpResult;
import com.garrilin.czbbbstore.model.VersionInfo;
import com.garrilin.czbbbstore.service.BizLogic;
import com.garrilin.czbbbstore.store.LoginActivity;
import com.garrilin.czbbbstore.util.HlpUtils;
import com.garrilin.czbbbstore.util.HttpUtil;
import com.garrilin.czbbbstore.util.NewVersionUtil;
import com.garrilin.czbbbstore.util.Utils;
import com.garrilin.pulltorefreshlistview.PullRefreshAndLoadMoreListView;
import com.garrilin.pulltorefreshlistview.PullToRefreshListView;
import com.jc.pay.model.ProductOrderInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 待支付订单列表
 */
public class OrderListActivity extends Activity implements View.OnClickListener {
	TextView billPay_button;
	TextView cancelPay_button;
	
	TextView doing_textView;
	TextView suspend_textView;
	
	PullRefreshAndLoadMoreListView orderInfo_undone_listView;
	private BAdapater adapter;
	List<ProductOrderInfo> UnDoneOrderList;
	TextView orderInfo_undone_null_textview;

	/**
	 * Updated only when a non-empty page arrives: false once a page has fewer than pageSize rows.
	 * Load-more only advances pageNo while it is true.
	 */
	boolean hasMoreData = true;
	/**
	 * 1-based page number. Refresh, tab switches and onResume reset it to 1, and load-more
	 * increments it. It travels as arg1 of the result message so the handler can tell a first page
	 * from later ones.
	 */
	int pageNo = 1;
	int pageSize = 30;
	
	/**
	 * Chooses suspendedStatus in the request: 0 when true, 1 when false.
	 */
	boolean isDoing = true;//true=正在洗修车 false=暂停
	
	/**
	 * Shown by onResume and dismissed by the handler after whatever message it handles next.
	 */
	Dialog progressDialog ;
	Dialog progressDialog_getData;
	
	final int msgQueryOk = 1001;
	final int msgQueryFail = 1002;
	
	final int msgGetNewVersionOk = 13001;
	final int msgGetNewVersionError = 13002;
	
	/**
	 * Built as an activity field, so it uses the main thread's looper and every case may touch
	 * views safely.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case msgQueryOk:
				// The page is appended, not set; the first page (arg1) replaces the old rows.
				UnDoneOrderList = (List<ProductOrderInfo>) msg.obj;
				if (msg.arg1 == 1) {
					adapter.clearData();
				}
				// A second full page of 30 rows after the first gives 60 rows; a null list is
				// ignored by addOrderInfos.
				adapter.addOrderInfos(UnDoneOrderList);
				
				// The empty-list hint depends on the adapter's total, not on the page just
				// received.
				if (adapter.getCount() == 0) {
					orderInfo_undone_null_textview.setVisibility(View.VISIBLE);
				} else {
					orderInfo_undone_null_textview.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
				break;
			case msgQueryFail:
				HlpUtils.showToast(OrderListActivity.this, (String) msg.obj);
				break;
				case msgGetNewVersionOk:
				VersionInfo info = (VersionInfo)msg.obj;
				NewVersionUtil nvu = new NewVersionUtil(OrderListActivity.this, info);
				try {
					// An update is offered only when the server code parses and exceeds the
					// installed one; for example "12" against 11 calls procVersion. A parse
					// failure is caught and nothing is shown.
					int newVerCode = Integer.parseInt(info.getVerCode());
					if(newVerCode > Utils.getVerCode(OrderListActivity.this)){
						nvu.procVersion(false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				break;
				
			case msgGetNewVersionError:
				break;
				
			}
			
			// Runs after every case, including the version messages, so the first message to
			// arrive closes the loading dialog.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	};

	@SuppressLint("InflateParams")
	class BAdapater extends BaseAdapter {
		private LayoutInflater mInflater = null;
		List<ProductOrderInfo> items;

		public BAdapater(Context context) {
			this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return items != null ? items.size() : 0;
		}

		public void setItems(List<ProductOrderInfo> items) {
			this.items = items;
		}

		/**
		 * Appends rather than replaces; callers clear first when page 1 arrives.
		 */
		public void addOrderInfos(List<ProductOrderInfo> items) {
			if (items == null)
				return;
			if (this.items == null) {
				this.items = new ArrayList<ProductOrderInfo>();
			}
			this.items.addAll(items);
		}
		
		/**
		 * Empties the existing list in place and keeps the same list object.
		 */
		public void clearData(){
			if(items != null){
				items.clear();
			}
		}

		@Override
		public ProductOrderInfo getItem(int position) {
			return items != null ? items.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row only when no recycled view exists; otherwise it reuses the ViewHolder
			// stored in the view's tag, which avoids repeated findViewById calls.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.activity_pay_orderlist_adapter, null);
				holder.carNo_textView =(TextView) convertView.findViewById(R.id.carNo_textView);
				holder.money_textView =(TextView) convertView.findViewById(R.id.money_textView);
				holder.date_textView =(TextView) convertView.findViewById(R.id.date_textView);
				holder.state_textView =(TextView) convertView.findViewById(R.id.state_textView);
				holder.orderNo_textView =(TextView) convertView.findViewById(R.id.orderNo_textView);
				convertView.setTag(holder);
			}else {
				holder=(ViewHolder)convertView.getTag();
			}
			final ProductOrderInfo orderInfo = items.get(position);
			//车牌号以空格 ·  分割
			if(orderInfo.getCarPlateNo() != null){
				String cpn = orderInfo.getCarPlateNo();
				// Plates shorter than 7 characters count as missing. A 7-character "AB12345" is
				// shown as "AB · 12345".
				if(cpn.length() < 7){
					holder.carNo_textView.setText("无车牌信息");
				}else{
					String  platePrefix= cpn.substring(0, 2);
					String plateRest = cpn.substring(2, cpn.length());
					holder.carNo_textView.setText(platePrefix+" · "+plateRest);
				}
			}else{
				holder.carNo_textView.setText("无车牌信息");
			}
			
			
			holder.date_textView.setText("下单日期："+HlpUtils.datetimeFormatters.format(orderInfo.getOrderDate()));
			holder.money_textView.setText("订单总价："+orderInfo.getPrice());
			holder.orderNo_textView.setText("订  单  号："+orderInfo.getOrderSn());
			// Opens JcPayActivity with this row's order. When the user comes back, onResume
			// reloads from page 1.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(OrderListActivity.this,JcPayActivity.class);
					intent.putExtra("orderInfo", orderInfo);//传递ProductOrderInfo参数
					startActivityForResult(intent, requestCodePay);
				}
			});
			return convertView;
		}
	}
	
	class ViewHolder{
		TextView carNo_textView;
		TextView money_textView;
		TextView date_textView;
		TextView state_textView;
		TextView orderNo_textView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android rejects the window feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pay_orderlist);
		// Registers in the app-wide activity list; onDestroy removes it again.
		ApplicationTool.getInstance().activitis.add(this);
		initView();
		updateNewVersion();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen. Without a login it waits for LoginActivity's
		// result; otherwise it shows the dialog and reloads page 1.
		if (!ApplicationTool.getInstance().hasLoginned) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivityForResult(intent, requestCodeLogin);
		} else {
			progressDialog = Utils.createLoadingDialog(this, "正在加载数据...", 0);
			progressDialog.show();
			pageNo = 1;
			queryData();
		}
	}
	
	private void initView(){
		
		billPay_button = (TextView)findViewById(R.id.billPay_button);
		cancelPay_button = (TextView)findViewById(R.id.cancelPay_button);
		billPay_button.setOnClickListener(this);
		cancelPay_button.setOnClickListener(this);
		
		doing_textView = (TextView)findViewById(R.id.doing_textView);
		doing_textView.setOnClickListener(this);
		suspend_textView = (TextView)findViewById(R.id.suspend_textView);
		suspend_textView.setOnClickListener(this);
		
		orderInfo_undone_listView = (PullRefreshAndLoadMoreListView) findViewById(R.id.orderInfo_undone_listView);
		orderInfo_undone_null_textview = (TextView)findViewById(R.id.orderInfo_undone_null_textview);
		adapter = new BAdapater(OrderListActivity.this);
		orderInfo_undone_listView.setAdapter(adapter);
		
		orderInfo_undone_listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull-down always restarts at page 1, so the handler clears the old rows before
				// adding new ones.
				pageNo = 1;// 重新刷新应该将页面变价为首页
				queryData();
			}
		});
		
		orderInfo_undone_listView.setOnLoadMoreListener(new PullRefreshAndLoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Once a short page has set hasMoreData to false, further load-more gestures
				// request nothing.
				if (hasMoreData) {
					pageNo++;
					queryData();
				}
			}
		});

		orderInfo_undone_listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					// When scrolling stops and no data remains, the list is told load-more has
					// finished so its footer can be hidden.
					if (!hasMoreData) {
						// 如果没有数据了，则由PullRefreshAndLoadMoreListView
						// 处理成footer消失，并显示没有数据的提示
						orderInfo_undone_listView.onLoadMoreComplete();
						return;
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		// back按钮
		Button btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OrderListActivity.this.finish();
			}
		});
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.billPay_button:
			toBillPay();
			break;
		case R.id.doing_textView:
			refreshData(true);
			break;
		case R.id.suspend_textView:
			refreshData(false);
			break;
		}
	}
	
	/**
	 * Clears the visible rows at once so the other tab's orders do not linger, highlights the
	 * chosen tab, stores the filter in isDoing and reloads from page 1.
	 */
	private void refreshData(boolean isDoing){
		adapter.clearData();
		adapter.notifyDataSetChanged();
		
		this.isDoing = isDoing;
		if(isDoing){
			doing_textView.setBackgroundColor(getResources().getColor(R.color.color_orange_yellow));
			doing_textView.setTextColor(getResources().getColor(R.color.color_white));
			
			suspend_textView.setBackgroundColor(getResources().getColor(R.color.color_trans));
			suspend_textView.setTextColor(getResources().getColor(R.color.font_black));
		}else{
			doing_textView.setBackgroundColor(getResources().getColor(R.color.color_trans));
			doing_textView.setTextColor(getResources().getColor(R.color.font_black));
			
			suspend_textView.setBackgroundColor(getResources().getColor(R.color.color_orange_yellow));
			suspend_textView.setTextColor(getResources().getColor(R.color.color_white));
		}
		pageNo = 1;
		queryData();
	}
	
	
	private void toBillPay(){
		Intent intent = new Intent(this,SingleBillActivity.class);
		startActivity(intent);
	}
	
	final int requestCodePay = 1001;
	final int requestCodeLogin = 1002;
	
	public void finish(View v){
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ApplicationTool.getInstance().activitis.remove(this);
	}
	
	final String opQuery = "1";
	// Set for the query that follows a re-login; that query logs in no more.
	boolean reQuerying;
	/**
	 * Each call starts a new task; earlier tasks keep running and post their own results.
	 */
	private void queryData(){
		QueryDataTask task = new QueryDataTask();
		task.execute(opQuery);
	}
	
	class QueryDataTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Reads and resets the flag in one step so only this task treats itself as the retry
			// after a re-login.
			boolean reQueried = reQuerying;
			reQuerying = false;
			BizLogic bizLogic = new BizLogic(OrderListActivity.this);
			Map<String, Object> mapPrams = new HashMap<String, Object>();
			mapPrams.put("pageNo", pageNo);
			mapPrams.put("pageSize", pageSize);
			mapPrams.put("status", 0);// 这里仅查询未完结的订单
			
			int suspendedStatus = 0;//正在洗的车
			if(!isDoing){
				suspendedStatus = 1;//暂停的车
			}
			mapPrams.put("suspendedStatus", suspendedStatus);
			mapPrams.put("getCount", 1);//查询salerOrder数量
			try {
				HttpResult result = bizLogic.GetResultObject(mapPrams, "2012");
				if(result != null && result.getRet()==1){
					List<ProductOrderInfo> tmpOrderInfos;
					String datastr = result.getData().toString();
					tmpOrderInfos = JSON.parseArray(datastr, ProductOrderInfo.class);
					
					// Example: with pageSize 30, a reply of 12 rows sets hasMoreData to false and
					// one of 30 sets it to true.
					if (tmpOrderInfos != null && tmpOrderInfos.size() > 0){
						handler.obtainMessage(msgQueryOk, pageNo, 0, tmpOrderInfos).sendToTarget();
						if (tmpOrderInfos.size() < pageSize) {
							hasMoreData = false;
						}else{
							hasMoreData = true;
						}
					}else{
						// An empty or null page is still posted. On page 1 the handler clears the
						// rows and shows the empty hint.
						handler.obtainMessage(msgQueryOk, pageNo, 0, tmpOrderInfos).sendToTarget();
					}
				}else if(result != null && result.getRet()==0 && !reQueried){//会话超时，重新登录
					ApplicationTool application = ApplicationTool.getInstance();
					HttpResult loginResult = bizLogic.login(application.loginUserId, application.LoginPassword);
					// After a new login, the same page is queried once again with a new task; this
					// task still ends its refresh state in onPostExecute.
					if(loginResult.getRet()==1){
						reQuerying = true;
						queryData();
					}else{
						handler.obtainMessage(msgQueryFail,"会话超时，但重新失败").sendToTarget();
					}
				}else if(result != null && result.getRet()==-3 && !reQueried){//当前用户被踢出
					ApplicationTool application = ApplicationTool.getInstance();
					HttpResult loginResult = bizLogic.login(application.loginUserId, application.LoginPassword);
					if(loginResult.getRet()==1){
						reQuerying = true;
						queryData();
					}else{
						handler.obtainMessage(msgQueryFail,"当前用户被踢出，但重新登录失败").sendToTarget();
					}
				}else{
					// The server message is appended when present; otherwise only the fixed prefix
					// is shown.
					String errMsg = "";
					if(result != null && !HlpUtils.isEmpty(result.getMsg())){
						errMsg = result.getMsg();
					}
					handler.obtainMessage(msgQueryFail,"加载失败:"+errMsg).sendToTarget();
				}
			} catch (Exception e) {
				// Any exception, including a JSON parse failure, becomes a generic error toast.
				e.printStackTrace();
				handler.obtainMessage(msgQueryFail, "加载出错").sendToTarget();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Runs after every outcome, ending both the pull-refresh and load-more indicators.
			orderInfo_undone_listView.onRefreshComplete();
			orderInfo_undone_listView.onLoadMoreComplete();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == requestCodePay){
			// onResume follows this callback and also resets the page before reloading.
			pageNo = 1;
		}
		if(requestCode == requestCodeLogin){
			// A cancelled or failed login closes this screen; after a success, the following
			// onResume loads the data.
			if(resultCode != RESULT_OK){
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	

	/**
	 * Runs off the main thread because it performs network calls, and reports back only through
	 * the handler.
	 */
	protected void updateNewVersion() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Config config = Config.getInstance(getApplicationContext());
				String[] urls = config.keyHttpUrlPref;
				boolean suc = false;
				// 依次尝试各个接口地址，取到版本信息即停止
				for (String url : urls) {
					try {
						url += "/apks/storeVersion.txt";
						VersionInfo info = getVersionInfo(url);
						if (info != null) {
							handler.obtainMessage(msgGetNewVersionOk, info).sendToTarget();
							suc = true;
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (!suc) {
					handler.sendEmptyMessage(msgGetNewVersionError);
				}
			}
		}).start();
	}
	
	/**
	 * 获取最新版本信息
	 */
	public VersionInfo getVersionInfo(String url) throws Exception {
		String json;
		// Any fetch or parse failure is swallowed and replaced by one generic exception; a
		// successful fetch whose parse yields null returns null.
		try {
			json = HttpUtil.getUrl(url);
			return JSON.parseObject(json, VersionInfo.class);
		} catch (Exception e) {
		}
		throw new Exception("获取最新版本信息出错！");
	}
}
