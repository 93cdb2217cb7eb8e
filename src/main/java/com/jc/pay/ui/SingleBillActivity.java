/*
 * Shows the store's bill subjects in a grid, sends the chosen or newly typed subject to
 * JcPayActivity for payment, and then records the paid amount as a single bill on the server.
 * Subjects load on a worker thread (code "7520"). A paid result switches the screen to the
 * note-and-submit panel. Submitting either updates the bill named by the payment result through
 * BaseServer (code "7514") or creates a new bill on a worker thread (code "7511"), logging in
 * again at most once when the server returns 0 or -3. Worker threads touch no views; they post
 * message codes to handler, which runs on the main thread and shows toasts, dialogs or the final
 * confirmation.
 */
package com.jc.pay.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garrilin.czbbbstore.ApplicationTool;
import com.garrilin.czbbbstore.R;
import com.garrilin.czbbbstore.model.HttpResult;
import com.garrilin.czbbbstore.model.PaidResult;
import com.garrilin.czbbbstore.service.BizLogic;
import com.garrilin.czbbbstore.util.HlpUtils;
import com.garrilin.czbbbstore.util.Utils;
import com.jc.common.BaseServer;
import com.jc.common.ParamMap;
import com.jc.pay.model.BalanceBillSubject;
import com.jc.pay.model.BalanceSingleBill;
import com.jc.pay.model.PaidModeInfo;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SingleBillActivity extends Activity implements View.OnClickListener {
	Context context;
	RelativeLayout type_div, submit_div;
	Button pubBack_button, newtype_button, submit_button;
	GridView type_gridView;
	EditText note_editText,newtype_editText;
	Dialog progressDialog;
	BAdapter adapter;
	/**
	 * Set by a grid tap or by doGetNewType before payment starts, then read by the create path to
	 * fill the bill's subject, type, subject id and store id.
	 */
	BalanceBillSubject currentType;
	/**
	 * Request code that onActivityResult matches to recognise the JcPayActivity result.
	 */
	final int requestCodePay = 1001;
	/**
	 * Message codes sent by queryTypes' worker thread and handled in handler.
	 */
	final int queryOK = 1007;
	final int queryFail = 1201;

	/**
	 * Message codes for the save outcome; msgReUpdateOrderPay asks handler to run the create path
	 * again after a successful re-login.
	 */
	final int msgSaveSingleBillOk = 1003;
	final int msgSaveSingleBillFail = 1004;
	final int msgReUpdateOrderPay = 1005;
	
	/**
	 * Null until JcPayActivity returns RESULT_OK with data; both submitSingleBill overloads read
	 * it with no null check.
	 */
	PaidResult paidResult = null;
	BalanceSingleBill balanceSingleBill;
	// Set for the save that follows a re-login; that save logs in no more.
	boolean reSaving;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_singlebill);
		// Adds this activity to the application-wide activity list; onDestroy removes it again.
		ApplicationTool.getInstance().activitis.add(this);
		context = this;
		initView();
		// The view argument is not read by queryTypes.
		queryTypes(type_div);
	}
	
	private void initView() {

		type_div = (RelativeLayout)findViewById(R.id.type_div);
		submit_div = (RelativeLayout)findViewById(R.id.submit_div);
		// The screen opens on the subject grid; the submit panel stays hidden until a payment
		// succeeds.
		type_div.setVisibility(View.VISIBLE);
		submit_div.setVisibility(View.GONE);
		
		submit_button=(Button)findViewById(R.id.submit_button);
		submit_button.setOnClickListener(this);
		
		newtype_button = (Button)findViewById(R.id.newtype_button);
		newtype_button.setOnClickListener(this);
		
		note_editText=(EditText)findViewById(R.id.note_editText);
		newtype_editText = (EditText)findViewById(R.id.newtype_editText);
		
		pubBack_button = (Button)findViewById(R.id.btn_back);
		pubBack_button.setOnClickListener(this);
		
		type_gridView = (GridView)findViewById(R.id.type_gridView);
		adapter = new BAdapter(this);
		type_gridView.setAdapter(adapter);
		type_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				currentType = adapter.getItem(position);
				
				Intent payIntent = new Intent(SingleBillActivity.this,JcPayActivity.class);
				payIntent.putExtra("balanceBillSubject", currentType);
				// The outcome returns through onActivityResult under requestCodePay.
				startActivityForResult(payIntent, requestCodePay);
				
			}
			
		});
	}
		
	/**
	 * Any result other than RESULT_OK with data, such as a cancelled payment, closes this screen
	 * as well.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == requestCodePay){
			if(resultCode == RESULT_OK && data != null){
				type_div.setVisibility(View.GONE);
				submit_div.setVisibility(View.VISIBLE);
				paidResult = (PaidResult)data.getSerializableExtra("paidResult");
			}else{
				finish();
			}
		}
	}
	
	public void queryTypes (View view){
		// Dismisses an earlier loading dialog first, so the field only ever tracks one live
		// dialog.
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
		progressDialog = Utils.createLoadingDialog(this, "正在加载......", 0);
		progressDialog.show();
		
		new Thread(new Runnable() {			
			@Override
			public void run() {
				// Starts as an empty HttpResult so each catch block has an object to carry its
				// message, since the assignment below never happens when the call throws.
				HttpResult result = new HttpResult();
				try {
					Map<String, Object> params = new HashMap<String, Object>();
					// Uses billType 0, the same type doGetNewType gives to new subjects.
					params.put("billType", 0);
					result = ApplicationTool.getInstance().bl.GetResultMap(params, "7520");
					
					// Only ret 1 counts as success; a null result reaches handler as null and
					// shows the generic toast.
					if(result!=null && result.getRet()==1){
						handler.obtainMessage(queryOK, result).sendToTarget();
					}else{
						handler.obtainMessage(queryFail, result).sendToTarget();
					}
				} catch (SocketException e) {
					
					e.printStackTrace();
					result.setMsg("网络通信失败");
					handler.obtainMessage(queryFail, result).sendToTarget();
				} catch (Exception  e) {
					result.setMsg("处理失败");
					handler.obtainMessage(queryFail, result).sendToTarget();
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	protected void displayType(Object obj) {
		
		HttpResult result = (HttpResult)obj;
		if(result!=null && result.getData() != null){
			// The data is parsed as a JSON array, and the parsed list replaces the adapter's
			// items; a null result or null data leaves the grid as it was.
			List<BalanceBillSubject> balanceBillSubjectList = JSON.parseArray(result.getData().toString(), BalanceBillSubject.class);
			adapter.setItems(balanceBillSubjectList);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Created as a field of the activity, so its messages run on the main thread. It overrides
	 * dispatchMessage instead of handleMessage, so only message codes reach this switch and
	 * Runnables posted to it are not run.
	 */
	Handler handler = new Handler(){
		
		public void dispatchMessage(Message msg) {
			switch(msg.what){
			case queryOK:
				if(progressDialog != null && progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				displayType(msg.obj);
				
				break;
				
			case queryFail:
				
				if(progressDialog != null && progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				HttpResult hr = (HttpResult)msg.obj;
				if(hr != null){
					Utils.showToast(SingleBillActivity.this, hr.getMsg());
				}else{
					Utils.showToast(SingleBillActivity.this, "查询失败");
				}
				break;
			case msgSaveSingleBillOk:
				showSaveSingleBillOk(msg);
				break;
			case msgSaveSingleBillFail:
				HlpUtils.showDailog(SingleBillActivity.this, (String)msg.obj);
				break;
				
			case msgReUpdateOrderPay:
				// Sets the flag before resubmitting so the next create attempt will not log in
				// again.
				reSaving = true;
				doSubmit();
			}
		};
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ApplicationTool.getInstance().activitis.remove(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
		case R.id.btn_back:
			finish();
			break;
			
		case R.id.newtype_button:
			doGetNewType();
			break;
			
			case R.id.submit_button:
				submitSingleBill();
			break;
		}
	}
	private void doGetNewType() {
		
		String type = newtype_editText.getText().toString();
		
		if(HlpUtils.isEmpty(type)){
			Utils.showToast(this,"请输入新收款类别");
			return;
		}
		// The new subject carries only a name and billType 0, so the bill built from it takes its
		// subject id and store id from this object's unset fields.
		BalanceBillSubject billSubject = new BalanceBillSubject();
		billSubject.setBillSubjectName(type);
		billSubject.setBillType(0);
		currentType = billSubject;
		Intent payIntent = new Intent(SingleBillActivity.this,JcPayActivity.class);
		payIntent.putExtra("balanceBillSubject", currentType);
		startActivityForResult(payIntent, requestCodePay);
		
	}

	/**
	 * Always takes the create path, even when the payment result names a bill to update.
	 */
	private void doSubmit() {
		
		submitSingleBill(note_editText.getText().toString());
	}
	/*
	 * 记收款账，成功
	 */
	protected void showSaveSingleBillOk(final Message msg) {
		// Read now: the looper recycles msg (obj = null) as soon as this returns.
		final Object saved = msg.obj;
		try {

			// Confirming puts the saved bill into this activity's launching intent and returns it
			// to the caller with RESULT_OK.
			new AlertDialog.Builder(this).setMessage("保存记一笔成功")
					.setCancelable(true).setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							getIntent().putExtra("balanceSingleBill", (BalanceSingleBill)saved);
							setResult(RESULT_OK, getIntent());
							finish();
						}
					}).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * 保存
	 */
	private void submitSingleBill() {

		String memoInfo = note_editText.getText().toString();
		// The payment app's result names no saved bill to update, so the bill is created (7511).
		if (HlpUtils.isEmpty(paidResult.getSourceId())) {
			submitSingleBill(memoInfo);
			return;
		}

		// Local variable shadows the field; the update sends only the bill id and the note.
		BalanceSingleBill balanceSingleBill = new BalanceSingleBill();
		balanceSingleBill.setId(paidResult.getSourceId());
		balanceSingleBill.setMemoInfo(memoInfo);
		
		ParamMap paramMap = new ParamMap();
		paramMap.setMethod("7514");
		paramMap.setData(balanceSingleBill);
		paramMap.setTitle("记一笔");
		paramMap.setMessage("正在保存数据..");
		
		new BaseServer<BalanceSingleBill>(SingleBillActivity.this, paramMap ,BalanceSingleBill.class) {

			@Override
			protected void onSuccess(final BalanceSingleBill data, String msg) {
				// Success goes through the same handler message as the create path, so both paths
				// end in the same confirmation dialog. A failure here only shows a toast: there is
				// no re-login and no retry.
				SingleBillActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						SingleBillActivity.this.handler.obtainMessage(msgSaveSingleBillOk, data).sendToTarget();
					}
				});
			}

			@Override
			protected void onFail(final String msg) {
				SingleBillActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						HlpUtils.showToast(SingleBillActivity.this.context, msg);
					}
				});
			}
		}.init();
	}
	/*
	 * 保存
	 */
	private void submitSingleBill(final String memoInfo) {

		final PaidResult pr = paidResult;
		// Copies the flag and clears it at once, so it applies to exactly one attempt.
		final boolean reSaved = reSaving;
		reSaving = false;
		final BalanceSingleBill bsb = new BalanceSingleBill();
		bsb.setMemoInfo(memoInfo);
		bsb.setAutoPay(1);
		bsb.setBillSubject(currentType.getBillSubjectName());
		bsb.setBillType(currentType.getBillType());
		bsb.setCreateDate(new Date());
		bsb.setCreatorId(ApplicationTool.getInstance().userInfo.getId());
		bsb.setCreatorName(ApplicationTool.getInstance().userInfo.getUserName());
		bsb.setPaidDate(new Date());
		bsb.setPaidStatus(1);
		List<PaidModeInfo> pmis = new ArrayList<PaidModeInfo>();
		PaidModeInfo pmi = new PaidModeInfo();
		int payType = 5;
		pmi.setPaidType(payType);
		// Amount arrives in minor units as an integer string and is divided by 100, e.g. "1250"
		// becomes 12.5. A non-numeric or null amount throws here on the UI thread, before any
		// request is sent.
		pmi.setPaidPrice(Integer.parseInt(pr.getAmount())/100d);
		// Prefers the trace number and falls back to the transaction number when the trace number
		// is empty.
		if(!HlpUtils.isEmpty(pr.getTraceNo())){
			pmi.setServiceOutTradeNo(pr.getTraceNo());
		}else{
			pmi.setServiceOutTradeNo(pr.getTransactionNumber());
		}
		pmis.add(pmi);
		// Bill total is copied from the parsed price so the bill and its single payment entry
		// agree; the same payType value goes on both.
		bsb.setPayMoney(pmi.getPaidPrice());
		bsb.setPayDate(new Date());
		bsb.setPayType(payType);
		bsb.setSubjectId(currentType.getId());
		bsb.setStoreId(currentType.getStoreId());
		bsb.setStatus(1);
		bsb.setPaidModeInfos(pmis);
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Each attempt creates its own BizLogic, whereas queryTypes uses the shared
				// instance from ApplicationTool.
				BizLogic bl = new BizLogic(SingleBillActivity.this);
				try {
					//创建收款账
					HttpResult result = bl.GetResultObject(bsb, "7511");
					if(result!=null && result.getRet()==1){
						// On ret 1 the returned data is parsed as the saved bill, and that bill is
						// what the confirmation dialog later returns.
						BalanceSingleBill billed = JSON.parseObject(result.getData().toString(), BalanceSingleBill.class);
						handler.obtainMessage(msgSaveSingleBillOk, billed).sendToTarget();
					}else if(result!=null && result.getRet() == 0 && !reSaved){
						//不成功，登陆再试
						HttpResult loginResult = bl.login( ApplicationTool.getInstance().loginUserId,  ApplicationTool.getInstance().LoginPassword );
						if(loginResult!=null && loginResult.getRet()==1){
							// A successful login starts one new save attempt; another 0 or -3
							// then ends as a failure.
							handler.sendEmptyMessage(msgReUpdateOrderPay);
						}else{
							handler.obtainMessage(msgSaveSingleBillFail,"支付已成功，但保存记一笔信息出错，可以在电脑端系统操作。").sendToTarget();
						}
						
					}else if(result!=null && result.getRet() == -3 && !reSaved){
						HttpResult loginResult = bl.login( ApplicationTool.getInstance().loginUserId,  ApplicationTool.getInstance().LoginPassword );
						if(loginResult!=null && loginResult.getRet()==1){
							handler.sendEmptyMessage(msgReUpdateOrderPay);
						}else{
							handler.obtainMessage(msgSaveSingleBillFail,"支付已成功，但保存记一笔信息出错，可以在电脑端系统操作。").sendToTarget();
						}
						
					}else{
						handler.obtainMessage(msgSaveSingleBillFail,"支付已成功，但保存记一笔信息出错，可以在电脑端系统操作。").sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.obtainMessage(msgSaveSingleBillFail,"支付已成功，但保存记一笔信息出错，可以从电脑端再操作。").sendToTarget();
				}
			}
		}).start();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e) {
		// With a payment result in hand, Back first starts a create-path save with an empty note.
		// The default handling still runs because super's return value is passed on.
		if(KeyEvent.KEYCODE_BACK == keyCode){
			if(paidResult!=null)
				submitSingleBill("");
		}
		
		return super.onKeyDown(keyCode, e);
	}

	/**
	 * Caches the label of a recycled grid cell so getView avoids repeated findViewById calls.
	 */
	class ViewHolder {
		TextView type_textView;
	}

	class BAdapter extends BaseAdapter {

		/**
		 * Null until setItems runs; getCount then reports 0, so the grid stays empty.
		 */
		List<BalanceBillSubject> items;
		private LayoutInflater mInflater = null;

		public BAdapter(Context context) {
			this.mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			if (items != null) {
				return items.size();
			}
			return 0;
		}

		public void setItems(List<BalanceBillSubject> items) {
			// Keeps the caller's list itself, so clearData empties that same list in place.
			this.items = items;
		}

		public void clearData() {
			if (items != null) {
				items.clear();
			}
		}

		@Override
		public BalanceBillSubject getItem(int position) {
			if (items != null) {
				return items.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates only when there is no cell to recycle; a reused cell gets its holder back
			// from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = this.mInflater.inflate(
						R.layout.activity_singlebill_adapter, null);
				holder.type_textView = (TextView) convertView
						.findViewById(R.id.type_textView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			BalanceBillSubject type = items.get(position);
			// A null subject leaves the recycled cell showing its previous text.
			if (type != null) {
				holder.type_textView.setText(type.getBillSubjectName());
			}
			return convertView;
		}
	}

}
