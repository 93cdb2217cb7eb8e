/*
 * Shows the store's paged list of users who sent consult messages, with pull-down to reload and
 * pull-up to load more. The first page loads on resume, on pull-down and on a ConsultIng=false
 * local broadcast. Later pages load through MyAsyncTask. Each load runs off the main thread,
 * writes the shared qaUserList and hasMore fields, saves the page through DBQandARegUserDao, and
 * posts a code to the handler. On the main thread the handler replaces the adapter's rows
 * (msgCodeGETUserOK), appends them (msgCodeAdd), shows an error, or sends the user to login. Each
 * row shows an unread badge from DBDao, a name, the last message, a time label from date2Str and
 * an avatar, and opens ChatActivity when tapped.
 */
package com.garrilin.czbbbstore.store;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garrilin.czbbbstore.ApplicationTool;
import com.garrilin.czbbbstore.Config;
import com.garrilin.czbbbstore.LruImageCache;
import com.garrilin.czbbbstore.R;
import com.garrilin.czbbbstore.dbhelper.DBDao;
import com.garrilin.czbbbstore.dbhelper.DBQandARegUserDao;
import com.garrilin.czbbbstore.model.HttpResult;
import com.garrilin.czbbbstore.model.QandARegUser;
import com.garrilin.czbbbstore.receiver.Logger;
import com.garrilin.czbbbstore.util.HlpUtils;
import com.garrilin.czbbbstore.util.Utils;
import com.garrilin.czbbbstore.view.BadgeView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatListActivity extends Activity {
	//界面控件
	PullToRefreshListView qaUserLv;
	/**
	 * Holds every row shown. It is cleared for a first page and grows with each appended page.
	 */
	BAdapater adapter;
	//数据对象相关
	List<QandARegUser> qaUserList;
	/**
	 * The next page to request. It resets to 1 on resume, on pull-down and on a new consult, and
	 * grows by one on pull-up.
	 */
	int pageNo = 1;
	/**
	 * A page with at least this many rows means more may follow. For example, 10 rows sets hasMore
	 * true and 7 sets it false.
	 */
	int pageSize = 10;
	/**
	 * Written by each successful load and read by MyAsyncTask, which skips the request when it is
	 * false.
	 */
	boolean hasMore = true;

	//消息代码
	public final int msgCodeGETUserOK = 871;
	public final int msgCodeGETUserFAIL = 872;
	public final int msgCodeGETUserLogin = 873;
	public final int msgCodeAdd = 878;

	Handler handler = new Handler()

	{
		// Every message, error or success, ends by hiding the loading dialog. hide rather than
		// dismiss keeps the dialog for the next show.
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
				case msgCodeAdd:
					addLists();
					break;
				case msgCodeGETUserOK:
					addlist();
					break;
				case msgCodeGETUserFAIL:
					String failMsg = (String) msg.obj;
					Utils.showToast(ChatListActivity.this, failMsg);
					break;
				case msgCodeGETUserLogin:
					Utils.showToast(ChatListActivity.this, "获取咨询列表失败，请重新登录！");
					// Ret 0 from either loader lands here: the activity sends the user to login
					// and closes itself.
					startActivity(new Intent(ChatListActivity.this, LoginActivity.class));
					finish();
					break;
			}
			Logger.d("mdebug", "progressDialog_getData.dismiss");
			progressDialog_getData.hide();

		}
	};
	//图片下载工具类
	private ImageLoader imageLoader;
	//日期处理
	Date today = HlpUtils.getTheDate(new Date());
	/**
	 * today and yesterDay are computed once when the activity is built, and date2Str compares
	 * against them.
	 */
	Date yesterDay = HlpUtils.getNextDate(today, -1);
	Dialog progressDialog_getData ;
	/**
	 * True only between onResume and onPause, and other classes can read it.
	 */
	public static boolean ChatListActivityIsOpen = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chatlist_activity1);
		// Added here and removed in onDestroy.
		ApplicationTool.getInstance().activitis.add(this);
		this.initLv();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The reload below always asks for page 1, so the page counter starts over too.
		pageNo = 1;

		this.getUserList(1);

		//注册广播接收器
		IntentFilter myIntentFilter = new IntentFilter(
				"com.garrilin.czbbbstore.receiver.MyReceiver");
		// Registered in onResume and removed in onPause, so new-consult broadcasts refresh the
		// list only while it is visible.
		LocalBroadcastManager.getInstance(this).registerReceiver(NewConsultReceiver, myIntentFilter);
		ChatListActivityIsOpen = true;
	}
	@Override
	protected void onPause() {
		super.onPause();
		ChatListActivityIsOpen = false;
		if (NewConsultReceiver != null)
		{
			LocalBroadcastManager.getInstance(this).unregisterReceiver(NewConsultReceiver);
		}


	}
	/**
	 * 广播接收对象
	 */
	private BroadcastReceiver NewConsultReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// The default is true, so a broadcast without the extra causes no refresh.
			Boolean consulting = intent.getBooleanExtra("ConsultIng", true);
			// 不在沟通状态下有新消息，重新查询列表，刷新视图
			if ( !consulting ) {
				pageNo = 1;
				getUserList(1);
				// getUserList runs in the background, so this runnable redraws from the list
				// already held. The new page is drawn again by addlist when msgCodeGETUserOK
				// arrives.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						adapter.cleandata();
						adapter.addQandARegUserInfos(qaUserList);
						adapter.notifyDataSetChanged();
						qaUserLv.onRefreshComplete();
					}
				});
			}
		}

	};

	void initLv() {
		// Created before the first onResume, so getUserList can always show it.
		progressDialog_getData = Utils.createLoadingDialog(this, "正在拼命加载数据...",0);
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		// The Volley queue and the shared LRU cache supply all avatars in the list.
		imageLoader = new ImageLoader(requestQueue, LruImageCache.instance());

		qaUserLv = (PullToRefreshListView) this
				.findViewById(R.id.lv_chat_list);
		qaUserLv.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.BOTH);
		adapter = new BAdapater(this);

		qaUserLv.setAdapter(adapter);
		qaUserLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				pageNo = 1;
				getUserList(1);

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The counter advances even when hasMore is false and no request is sent. A
				// pull-down or resume sets it back to 1.
				pageNo++;
				new MyAsyncTask().execute();
			}
		});

	}

	/**
	 * Replaces all rows with qaUserList, and is used for page 1.
	 */
	protected void addlist() {
		// 通知UI
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adapter.cleandata();
				adapter.addQandARegUserInfos(qaUserList);
				adapter.notifyDataSetChanged();
				qaUserLv.onRefreshComplete();
			}
		});
	}

	/**
	 * 加载新数据
	 */
	private void addLists() {
		// 通知UI
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adapter.addQandARegUserInfos(qaUserList);
				adapter.notifyDataSetChanged();
				qaUserLv.onRefreshComplete();
			}
		});
	}
	/**
	 * 取用户聊天列表
	 * 请求参数：storeId 门店id，pageNo 页码，pageSize 每页容量
	 */
	public void getUserList(final int pageNo) {
		// Any open dialog is dismissed first. Only a first-page load shows it again.
		if (progressDialog_getData != null) {
			progressDialog_getData.dismiss();
		}
		if (pageNo == 1) {
			progressDialog_getData.show();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> hashmap = new HashMap<>();
				try {
					// A missing userInfo throws here and is reported as a "查询出错" toast.
					hashmap.put("storeId", ApplicationTool.getInstance().userInfo.getStoreId());
					hashmap.put("pageNo", pageNo);
					hashmap.put("pageSize", pageSize);
					HttpResult result = ApplicationTool.getInstance().bl.GetResultMap(hashmap, "902");
					if (result.getRet() == 1) {
						// Whatever object the result holds is turned back into JSON text so it can
						// be parsed as a list of QandARegUser.
						String usersJson = JSON.toJSONString(JSON.toJSON(result.getData()));

						qaUserList = JSONArray.parseArray(usersJson, QandARegUser.class);
						if (qaUserList.size() >= pageSize) {
							hasMore = true;
						} else {
							hasMore = false;
						}
						// This checks the parameter, not the field. Every call in this class
						// passes 1, so this path always replaces the rows. The page is saved to
						// the local store after the handler is notified.
						if (pageNo > 1) {
							handler.sendEmptyMessage(msgCodeAdd);
						} else {
							handler.sendEmptyMessage(msgCodeGETUserOK);
						}
						//保存数据
						new DBQandARegUserDao(ChatListActivity.this.getApplicationContext()).saveList(qaUserList);
					} else if (result.getRet() == 0) {
						handler.sendEmptyMessage(msgCodeGETUserLogin);
					} else {
						handler.obtainMessage(msgCodeGETUserFAIL, "查询失败").sendToTarget();
					}
				} catch (Exception e) {
					handler.obtainMessage(msgCodeGETUserFAIL, "查询出错" + e.getMessage()).sendToTarget();
					e.printStackTrace();
				}
			}
		}).start();
	}

	class BAdapater extends BaseAdapter {
		//咨询用户数据集合
		List<QandARegUser> list;

		/**
		 * The context argument is not kept.
		 */
		public BAdapater(Context con) {
		}

		@Override
		public int getCount() {
			// The list exists only after the first add, so the count is 0 until then.
			return null != list ? list.size() : 0;
		}

		/**
		 * 追加数据
		 * @param users 要追加的咨询用户
		 */
		public void addQandARegUserInfos(List<QandARegUser> users) {
			if (null == list) {
				list = new ArrayList<QandARegUser>();
			}
			// A null or empty page still creates the list but adds no rows.
			if (users != null && users.size() > 0) {
				list.addAll(users);
			}

		}
		public void cleandata()
		{
			if(null == list)
			{
				return;
			}
			list.clear();
		}

		@Override
		public QandARegUser getItem(int position) {
			if (null != list && position > -1 && position < list.size()) {
				return list.get(position);
			} else {
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final QandARegUser qaRegUserinfo = list.get(position);
			View itemView;
			ViewHolder viewHolder;
			if (null == convertView) {
				itemView = getLayoutInflater().inflate(R.layout.userlist_item,
						null);
				viewHolder = new ViewHolder();
				viewHolder.tvUserlistName = (TextView) itemView
						.findViewById(R.id.tv_userlist_name);
				viewHolder.tvUserlistLasttime = (TextView) itemView
						.findViewById(R.id.tv_userlist_lasttime);
				viewHolder.tv_lastMsg = (TextView) itemView
						.findViewById(R.id.tv_lastMsg);
				viewHolder.nwimageview_userlist_logo = (NetworkImageView) itemView
						.findViewById(R.id.tv_userlist_logo);
				// The badge is attached to the avatar view once, when the row is inflated, and
				// reused with the recycled view.
				viewHolder.badge = new BadgeView(ChatListActivity.this, viewHolder.nwimageview_userlist_logo);
				itemView.setTag(viewHolder);
			} else {
				itemView = convertView;
				viewHolder = (ViewHolder) itemView.getTag();
			}

			// The badge number is the count DBDao returns for this user's id, read again each time
			// the row is bound.
			DBDao dao = new DBDao(ChatListActivity.this);
			long consulCount = dao.getCount(qaRegUserinfo.getRegUserId());

			if (consulCount != 0) {
				viewHolder.badge.setText(""+consulCount);
				viewHolder.badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
				viewHolder.badge.setTextColor(Color.WHITE);
				viewHolder.badge.setBadgeBackgroundColor(Color.RED);
				viewHolder.badge.setTextSize(10);
				viewHolder.badge.setBadgeMargin(0, 0);
				viewHolder.badge.show();
			}else {
				// Recycled rows must hide a badge left over from an earlier user.
				viewHolder.badge.hide();
			}

			if (qaRegUserinfo.getRegUserName() != null) {
				viewHolder.tvUserlistName.setText(qaRegUserinfo.getRegUserName());
			} else {
				viewHolder.tvUserlistName.setText("匿名用户");
			}
			viewHolder.tv_lastMsg.setText(qaRegUserinfo.getLastMsg());
			viewHolder.tvUserlistLasttime.setText(date2Str(qaRegUserinfo.getLastUpdateDate()));
			if(HlpUtils.isEmpty(qaRegUserinfo.getRegUserLogoUrl())){
				viewHolder.nwimageview_userlist_logo.setDefaultImageResId(R.drawable.icon_home_consult);
				viewHolder.nwimageview_userlist_logo.setImageUrl(Config.getInstance(getApplicationContext()).imgServer + "/"
						+ "chatDefaultLogo.png", imageLoader);
			}else if(qaRegUserinfo.getRegUserLogoUrl().startsWith("http://")){
				viewHolder.nwimageview_userlist_logo.setImageUrl(qaRegUserinfo.getRegUserLogoUrl(), imageLoader);
			}			else {
				viewHolder.nwimageview_userlist_logo.setImageUrl(Config.getInstance(getApplicationContext()).imgServer + "/"
						+ qaRegUserinfo.getRegUserLogoUrl(), imageLoader);
			}

			itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ChatListActivity.this,
							ChatActivity.class);
					// The list is read when the row is tapped, so the row opens whatever entry is
					// at this position then.
					intent.putExtra("QandARegUser", list.get(position));
					intent.putExtra("userId", list.get(position).getRegUserId());
					startActivity(intent);
				}
			});

			return itemView;
		}
	}

	class ViewHolder {
		TextView tvUserlistName;
		TextView tvUserlistLasttime;
		TextView tv_lastMsg;
		NetworkImageView nwimageview_userlist_logo;
		BadgeView badge;
	}
	/**
	 * A date at or after today uses the HHmm formatter, one at or after yesterDay shows "昨天", and
	 * anything earlier uses the MMdd formatter.
	 */
	private String date2Str(Date date) {
		if (date.getTime() >= today.getTime()) {
			return HlpUtils.datetimeFormatterHHmm.format(date);
		} else if (date.getTime() >= yesterDay.getTime()) {
			return "昨天";
		} else {
			return HlpUtils.datetimeFormatterMMdd.format(date);
		}
	}

	/**
	 * Loads the page after a pull-up. It waits one second, requests page pageNo only if hasMore,
	 * and appends the result through msgCodeAdd.
	 */
	public class MyAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// 模拟耗时
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			if (hasMore) {
				Map<String, Object> hashmap = new HashMap<>();
				try {
					hashmap.put("storeId", ApplicationTool.getInstance().userInfo.getStoreId());
					// Reads the field, which onPullUpToRefresh has already advanced.
					hashmap.put("pageNo", pageNo);
					hashmap.put("pageSize", pageSize);
					HttpResult result = ApplicationTool.getInstance().bl.GetResultMap(hashmap, "902");
					if (result.getRet() == 1) {
						String usersJson = JSON.toJSONString(JSON.toJSON(result.getData()));

						qaUserList = JSONArray.parseArray(usersJson, QandARegUser.class);
						if (qaUserList.size() >= pageSize) {
							hasMore = true;
						} else {
							hasMore = false;
						}
						// Every successful page goes to the append path, and the saved page
						// follows.
						handler.sendEmptyMessage(msgCodeAdd);
						//保存数据
						new DBQandARegUserDao(ChatListActivity.this.getApplicationContext()).saveList(qaUserList);
					} else if (result.getRet() == 0) {
						handler.sendEmptyMessage(msgCodeGETUserLogin);
						return null;
					} else {
						handler.obtainMessage(msgCodeGETUserFAIL, "查询失败").sendToTarget();
						return null;
					}
				} catch (Exception e) {
					handler.obtainMessage(msgCodeGETUserFAIL, "查询出错" + e.getMessage()).sendToTarget();
					e.printStackTrace();
					return null;
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Ends the pull-up indicator on every path, including when no request was made.
			super.onPostExecute(result);

			// 通知UI
			qaUserLv.onRefreshComplete();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the loading dialog together with the activity.
		progressDialog_getData.dismiss();
		ApplicationTool.getInstance().activitis.remove(this);
	}
}
