/*
 * Shows a shop's orders in a pull-to-refresh, load-more list, filtered by an order status picked
 * with three tab labels (0 awaiting payment, 1 paid, -1 cancelled). Every load runs through
 * QueryDataTask, which posts pageNo, pageSize and currentOrderStatus to backend call "9820",
 * parses the rows, and hands them to the Handler. The Handler replaces or appends rows in
 * BAdapater on the main thread. The fields pageNo, currentOrderStatus, hasMoreData and reQuerying
 * are shared by the UI thread and the task's background thread. Tapping an unpaid order opens
 * JcPayActivity, and long-pressing one asks to cancel it.
 */
package com.jc.pay.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garrilin.czbbbstore.ApplicationTool;
import com.garrilin.czbbbstore.R;
import com.garrilin.czbbbstore.model.HttpResult;
import com.garrilin.czbbbstore.service.BizLogic;
import com.garrilin.czbbbstore.store.LoginActivity;
import com.garrilin.czbbbstore.util.HlpUtils;
import com.garrilin.czbbbstore.util.Utils;
import com.garrilin.pulltorefreshlistview.PullRefreshAndLoadMoreListView;
import com.garrilin.pulltorefreshlistview.PullToRefreshListView;
import com.jc.pay.model.BusinessOrderInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 店铺订单列表
 */
public class BusinessOrderListActivity extends Activity implements View.OnClickListener {
	/**
	 * Shown only by onResume, and dismissed by the Handler after it handles any message, whether
	 * success or failure.
	 */
	Dialog progressDialog;
	Dialog progressDialog_getData;
	/**
	 * Updated after each non-empty page: true when the page came back full, false when it held
	 * fewer rows than pageSize. It gates onLoadMore.
	 */
	boolean hasMoreData = true;
	/**
	 * One-based page index. Refresh, tab change, resume and return from payment all set it back to
	 * 1.
	 */
	int pageNo=1;
	int pageSize=30;
	TextView doing_textView,done_textView,canceled_textView;
	/**进行中订单列表**/
	PullRefreshAndLoadMoreListView orderInfo_undone_listView;
	TextView orderInfo_undone_null_textview;   //列表空白
	private BAdapater adapter;
	/**
	 * Sent with every query. It starts as 0 by int default, so the first load asks for orders
	 * awaiting payment before any tab is highlighted.
	 */
	int currentOrderStatus;
	List<BusinessOrderInfo> UnDoneOrderList;

	/**
	 * These codes are Message.what values for the Handler only. They are a separate space from the
	 * activity request codes below, even where the numbers match.
	 */
	final int msgQueryOk = 1001;
	final int msgQueryFail = 1002;
	final int msgCancelOk = 1003;
	final int msgCancelFail = 1004;
	/**
	 * Built on the main thread with the no-argument constructor, so its messages run there. This
	 * is the only place where the background query's results touch the adapter and views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case msgQueryOk:
				// msg.obj may be null when the server returned no rows; addOrderInfos tolerates
				// that. The first page (arg1) replaces the old rows.
				UnDoneOrderList = (List<BusinessOrderInfo>) msg.obj;
				if(msg.arg1==1){
					adapter.clearData();
				}
				adapter.addOrderInfos(UnDoneOrderList);
				// The blank text appears when no rows remain after the update, for example when
				// page 1 of a status has no orders.
				if(adapter.getCount()==0){
					orderInfo_undone_null_textview.setVisibility(View.VISIBLE);
				}else{
					orderInfo_undone_null_textview.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
				break;
			case msgQueryFail:
				HlpUtils.showToast(BusinessOrderListActivity.this, (String) msg.obj);
				break;
			case msgCancelOk:
				refreshData(currentOrderStatus);
				break;
			case msgCancelFail:
				HlpUtils.showToast(getApplicationContext(), (String) msg.obj);
				break;
			default:
				break;
			}
			// Runs after every message type, so a failed load also clears the loading dialog.
			if(progressDialog!=null&&progressDialog.isShowing()){
				progressDialog.dismiss();
			}
		}
	};
	final String opQuery = "1";
	// Set for the query that follows a re-login; that query logs in no more.
	boolean reQuerying;
	/**
	 * Request codes that tell onActivityResult whether payment or login has returned.
	 */
	final int requestCodePay = 1001;
	final int requestCodeLogin = 1002;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题
		setContentView(R.layout.activity_biz_orderlist);
		ApplicationTool.getInstance().activitis.add(this);
		initView();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The check runs on every resume, so returning from login or payment reloads the first
		// page; a failed login closes this screen in onActivityResult.
		if(!ApplicationTool.getInstance().hasLoginned){
			Intent i=new Intent(BusinessOrderListActivity.this,LoginActivity.class);
			startActivityForResult(i, requestCodeLogin);
		}else {
			progressDialog = Utils.createLoadingDialog(this, "正在加载数据...", 0);
			progressDialog.show();
			pageNo=1;
			queryData();
		}
	}
	private void initView() {
		doing_textView=(TextView)findViewById(R.id.doing_textView);
		doing_textView.setOnClickListener(this);
		done_textView=(TextView)findViewById(R.id.done_textView);
		done_textView.setOnClickListener(this);
		canceled_textView=(TextView)findViewById(R.id.canceled_textView);
		canceled_textView.setOnClickListener(this);

		//===========进行中订单
		orderInfo_undone_listView=(PullRefreshAndLoadMoreListView)findViewById(R.id.orderInfo_undone_listView);
		orderInfo_undone_null_textview=(TextView)findViewById(R.id.orderInfo_undone_null_textview);
		adapter = new BAdapater(this);
		orderInfo_undone_listView.setAdapter(adapter);
		orderInfo_undone_listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull-down always restarts at page 1. The Handler sees arg1 == 1 and clears the
				// old rows before adding.
				pageNo=1;
				queryData();
			}
		});
		orderInfo_undone_listView.setOnLoadMoreListener(new PullRefreshAndLoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Once a short page has arrived, a pull-up loads nothing; the scroll listener
				// below closes the load-more footer instead.
				if(hasMoreData){
					pageNo++;
					queryData();
				}
			}
		});
		orderInfo_undone_listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(scrollState == SCROLL_STATE_IDLE && !hasMoreData){
					orderInfo_undone_listView.onLoadMoreComplete();
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		orderInfo_undone_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The list reports positions one past the adapter index, so position 0 is not an
				// order and position 1 maps to index 0.
				int i=position-1;
				if (i > -1 && i < adapter.getCount()) {
					BusinessOrderInfo oi = adapter.getItem(i);
					// The null check comes first because the status is compared as an Integer and
					// unboxing null would throw. Only status 0 (awaiting payment) opens payment.
					if(oi.getOrderStatus()!=null&&oi.getOrderStatus()==0){
						Intent intent=new Intent(BusinessOrderListActivity.this,JcPayActivity.class);
						intent.putExtra("businessOrderInfo",oi);
						startActivityForResult(intent,requestCodePay);
					}
				}
			}
		});
		orderInfo_undone_listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
										   long id) {
				// Same position offset and status rule as a tap. Returning true consumes the long
				// press, so the tap handler does not also fire.
				int i = position - 1;
				if (i > -1 && i < adapter.getCount()) {
					BusinessOrderInfo oi = adapter.getItem(i);
					if(oi.getOrderStatus()!=null&&oi.getOrderStatus()==0){
						doCancel(oi);
					}
				}
				return true;
			}
		});
		Button btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * Asks for confirmation, naming the order by its service memo, and starts doCancelThread only
	 * on the positive button.
	 */
	protected void doCancel(final BusinessOrderInfo oi) {
		new AlertDialog.Builder(BusinessOrderListActivity.this)
				.setMessage("确定取消当前记录吗？"+oi.getServiceMemo())
				.setCancelable(true)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								dialog.dismiss();
								doCancelThread(oi);
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								dialog.dismiss();
							}
						}).show();
	}
	private void doCancelThread(final BusinessOrderInfo oi) {
		new Thread(new Runnable(){
			@Override
			public void run() {
			}
		}).start();
	}
	@Override
	public void onClick(View v) {
		// Each tab label maps to the status code it filters on: 0, 1 or -1.
		switch (v.getId()) {
		case R.id.doing_textView:// 待付款
			refreshData(0);
			break;
		case R.id.done_textView:// 已付款
			refreshData(1);
			break;
		case R.id.canceled_textView:// 已取消
			refreshData(-1);
			break;
		}
	}
	/**
	 * Clears and redraws the list at once so rows of the old status do not stay while the new page
	 * loads. Unlike onResume, no loading dialog is shown here.
	 */
	private void refreshData(int orderStatus) {
		adapter.clearData();
		adapter.notifyDataSetChanged();
		pageNo=1;
		currentOrderStatus=orderStatus;
		
		// All three tabs are reset first; exactly one is then highlighted. Any status other than 0
		// or 1 lights the cancelled tab.
		doing_textView.setBackgroundColor(getResources().getColor(R.color.color_trans));
		doing_textView.setTextColor(getResources().getColor(R.color.font_black));
		done_textView.setBackgroundColor(getResources().getColor(R.color.color_trans));
		done_textView.setTextColor(getResources().getColor(R.color.font_black));
		canceled_textView.setBackgroundColor(getResources().getColor(R.color.color_trans));
		canceled_textView.setTextColor(getResources().getColor(R.color.font_black));
		
		if(currentOrderStatus==0){
			doing_textView.setBackgroundColor(getResources().getColor(R.color.color_orange_yellow));
			doing_textView.setTextColor(getResources().getColor(R.color.color_white));
		}else if(currentOrderStatus==1){
			done_textView.setBackgroundColor(getResources().getColor(R.color.color_orange_yellow));
			done_textView.setTextColor(getResources().getColor(R.color.color_white));
		}else{
			canceled_textView.setBackgroundColor(getResources().getColor(R.color.color_orange_yellow));
			canceled_textView.setTextColor(getResources().getColor(R.color.color_white));
		}
		queryData();
	}
	public void finish(View v) {
		finish();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ApplicationTool.getInstance().activitis.remove(this);
	}
	private void queryData() {
		QueryDataTask queryDataTask = new QueryDataTask();
		queryDataTask.execute(opQuery);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only the page is reset here; onResume runs after this result and reloads page 1.
		if(requestCode==requestCodePay){
			pageNo=1;//这里要刷新列表数据
		}
		if(requestCode==requestCodeLogin){
			// Leaving login without RESULT_OK closes this screen; otherwise onResume never gets
			// past the login redirect.
			if(resultCode!=RESULT_OK){
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	class QueryDataTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params) {
			// Reads and clears the flag together, so only the query that directly follows a
			// re-login skips logging in again.
			boolean reQueried=reQuerying;
			reQuerying=false;
			BizLogic logic=new BizLogic(BusinessOrderListActivity.this);
			HttpResult hr=null;
			Map<String,Object> postkvs=new HashMap<>();
			postkvs.put("pageNo",pageNo);
			postkvs.put("pageSize",pageSize);
			postkvs.put("orderStatus",currentOrderStatus);
			postkvs.put("getCount",1);
			try {
				hr=logic.GetResultObject(postkvs,"9820");
				// A ret of 1 means success, and the data is parsed as a JSON array of orders.
				if(hr!=null&&hr.getRet()==1){
					List<BusinessOrderInfo> boi= JSON.parseArray(hr.getData().toString(),BusinessOrderInfo.class);
					if(boi!=null&&boi.size()>0){
						// The page number goes with the page, so that page 1 replaces the list on
						// the main thread instead of appending.
						handler.obtainMessage(msgQueryOk, pageNo, 0, boi).sendToTarget();
						// With pageSize 30, a page of 30 rows keeps hasMoreData true, while a page
						// of 12 sets it false.
						if(boi.size()<pageSize){
							hasMoreData = false;
						}else{
							hasMoreData = true;
						}
					}else{
						// An empty or null page is still reported as success, so a first page with
						// no rows clears stale rows and shows the blank text.
						handler.obtainMessage(msgQueryOk, pageNo, 0, boi).sendToTarget();
					}
				}else if(hr!=null&&hr.getRet()==0&&!reQueried){
					ApplicationTool instance=ApplicationTool.getInstance();
					// A ret of 0 or -3 triggers a fresh login with the stored credentials and then
					// one new query with the same pageNo and status; a 0 or -3 to that query ends
					// as a failure.
					if(logic.login(instance.loginUserId, instance.LoginPassword).getRet()==1){
						reQuerying=true;
						// The retry is a separate QueryDataTask. This task still returns and runs
						// onPostExecute, so the refresh indicators can stop before the retry's
						// rows arrive.
						queryData();
					}else{
						handler.obtainMessage(msgQueryFail, "会话超时，但重新失败").sendToTarget();
					}
				}else if(hr!=null&&hr.getRet()==-3&&!reQueried){
					ApplicationTool instance=ApplicationTool.getInstance();
					if(logic.login(instance.loginUserId, instance.LoginPassword).getRet()==1){
						reQuerying=true;
						queryData();
					}else{
						handler.obtainMessage(msgQueryFail, "当前用户被踢出，但重新登录失败").sendToTarget();
					}
				}else{
					// When hr is null or carries no message, only the prefix is shown.
					String errormsg="";
					if(hr!=null&&!HlpUtils.isEmpty(hr.getMsg())){
						errormsg=hr.getMsg();
					}
					handler.obtainMessage(msgQueryFail, "加载失败:"+errormsg).sendToTarget();
				}
			} catch (Exception e) {
				// Any exception, including a JSON parse error or a null data field, is reported as
				// the same generic load error.
				e.printStackTrace();
				handler.obtainMessage(msgQueryFail, "加载出错").sendToTarget();
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Both indicators are closed whichever gesture started the load, and whatever the
			// result was.
			orderInfo_undone_listView.onRefreshComplete();
			orderInfo_undone_listView.onLoadMoreComplete();
		}
	}

	/**
	 * Holds the rows for the current status. The list is created on the first non-null add, and
	 * clearData empties it in place instead of dropping it.
	 */
	class BAdapater extends BaseAdapter {
		private LayoutInflater mInflater = null;
		List<BusinessOrderInfo> items;

		public BAdapater(Context context) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			if(items!=null){
				return items.size();
			}else{
				return 0;
			}
		}
		/**
		 * Stores the given list itself as the row source.
		 */
		public void setItems(List<BusinessOrderInfo> items){
			this.items=items;
		}
		public void addOrderInfos(List<BusinessOrderInfo> ois){
			if(ois==null){
				return;
			}
			if(items==null){
				items=new ArrayList<>();
			}
			items.addAll(ois);
		}
		public void clearData(){
			if(items!=null){
				items.clear();
			}
		}
		@Override
		public BusinessOrderInfo getItem(int position) {
			if(items!=null){
				return items.get(position);
			}else{
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			View view = null;
			// A recycled row keeps its ViewHolder in the view tag, so each row layout's lookups
			// run only once.
			if (convertView == null) {
				holder = new ViewHolder();
				view = mInflater
						.inflate(R.layout.activity_biz_orderlist_adapter, null);
				holder.carNo_textView = (TextView) view
						.findViewById(R.id.carNo_textView);
				holder.money_textView = (TextView) view
						.findViewById(R.id.money_textView);
				holder.date_textView = (TextView) view
						.findViewById(R.id.date_textView);
				holder.state_textView = (TextView) view
						.findViewById(R.id.state_textView);
				holder.orderNo_textView = (TextView) view
						.findViewById(R.id.orderNo_textView);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			// No null check is needed: the list calls getView only for positions below getCount,
			// and a count above 0 means items exists.
			BusinessOrderInfo oi= items.get(position);
			if (!HlpUtils.isEmpty(oi.getServiceMemo())) {
				holder.carNo_textView.setText(oi.getServiceMemo());
			} else {
				holder.carNo_textView.setText("无车牌信息");
			}
			// Visibility is reset on every bind, because a recycled row may have been hidden for
			// an order with no status or an unknown one.
			holder.state_textView.setVisibility(View.VISIBLE);
			// A missing status shows no state, as the click handlers expect.
			if(oi.getOrderStatus()==null){
				holder.state_textView.setVisibility(View.GONE);
			}else if(oi.getOrderStatus()==0){
				holder.state_textView.setText("    待付款");
			}else if(oi.getOrderStatus()==1){
				holder.state_textView.setText("    已完成");
			}else if(oi.getOrderStatus()==-1){
				holder.state_textView.setText("    已取消");
			}else{
				holder.state_textView.setVisibility(View.GONE);
			}
			holder.date_textView.setText("下单日期："+ HlpUtils.datetimeFormatters.format(oi.getCreatedDate()));
			// The amount is held in hundredths: 1250 displays as "订单总价：12.5". Because this is
			// double concatenation, the trailing zero is dropped.
			holder.money_textView.setText("订单总价："+oi.getOrderMoney() * 1.0 / 100);
			holder.orderNo_textView.setText("订  单  号："
					+ oi.getOrderSn());
			return view;
		}
	}
	/**
	 * Caches one row's five text views so getView can rebind them without searching the layout.
	 */
	class ViewHolder {
		TextView carNo_textView;// 车牌号
		TextView money_textView;// 金额
		TextView date_textView;// 日期
		TextView state_textView;// 状态
		TextView orderNo_textView;// 订单号
	}
}
