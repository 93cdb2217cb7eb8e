/*
 * Runs the store's sign-in screen: account/password login, WEIXIN login through the UMeng SDK, a
 * dialog that calls support for a forgotten password, and a hidden field that picks the server
 * address. Both login paths make their network calls on a plain background Thread and keep the
 * reply in the shared httpResult field. They report back by posting loginOK or loginFail to a
 * Handler on the main thread. On Android M and later each click action may first ask for runtime
 * permissions, and onRequestPermissionsResult resumes that action by its request code.
 */
package com.garrilin.czbbbstore.store;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.garrilin.czbbbstore.ApplicationTool;
import com.garrilin.czbbbstore.Config;
import com.garrilin.czbbbstore.R;
import com.garrilin.czbbbstore.SpData;
import com.garrilin.czbbbstore.base.WebBaseActivity;
import com.garrilin.czbbbstore.model.HttpResult;
import com.garrilin.czbbbstore.model.StoreUserInfo;
import com.garrilin.czbbbstore.receiver.Logger;
import com.garrilin.czbbbstore.service.BizLogic;
import com.garrilin.czbbbstore.util.CheckPermission;
import com.garrilin.czbbbstore.util.HlpUtils;
import com.garrilin.czbbbstore.util.NetStateUtils;
import com.garrilin.czbbbstore.util.Utils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Date;
import java.util.Map;

public class LoginActivity extends Activity implements View.OnClickListener{
    private static String TAG=LoginActivity.class.getSimpleName();
	/**
	 * Set true in onResume and false in onPause, so it is true only while this screen is in the
	 * foreground.
	 */
	public static boolean LOGINAVTIVITYISOPEN = false;
	EditText mode_et;
	String userName;
	String password;
	Dialog progressDialog;
	private SpData sp;
	EditText userNameEt;
	EditText passwordEt;
	private CheckBox cb;
	private Button btnLogin;
	private TextView app_version;
	TextView logo_textView;
	private Button btnForgetPwd;
	private static final String PACKAGE_URL_SCHEME = "package:";
	AlertDialog startDialog;
	/**
	 * Written by the login worker threads and read by the Handler when it shows a failure message,
	 * so it holds whichever reply came last.
	 */
	HttpResult httpResult;
	private UMShareAPI umShareAPI;

	private CheckPermission checkPermission;
	/**
	 * Checked before account login, WEIXIN login and the forgot-password dialog; the request code
	 * passed with it decides which action resumes once the permissions are granted.
	 */
	public static final String[] SIM_PERMISSION ={Manifest.permission.READ_PHONE_STATE,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA};
	/**
	 * Request codes that onRequestPermissionsResult matches to resume forgetPwd, login or WEIXIN
	 * authorization; they must stay distinct.
	 */
	private final int CALL_PHONE_PERMISSION = 0;
	private final int LOGIN_PERMISSION = 1;
	private final int WXLOGIN_PERMISSION = 2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
		// isNeedAuthOnGetUserInfo(true) makes getPlatformInfo run authorization when it fetches
		// user info; the config is applied once here, before any click can call it.
		UMShareConfig config =new UMShareConfig();
		config.isNeedAuthOnGetUserInfo(true);
		umShareAPI = UMShareAPI.get(this);
		umShareAPI.setShareConfig(config);
        // Registered in the app-wide activity list; onDestroy removes it again.
        ApplicationTool.getInstance().activitis.add(this);
        // initView must run first: initData and initonClick use the views and the sp reference it
        // assigns.
        initView();
		initData();
		initonClick();
    }
	private void initView(){
		modeEtView = findViewById(R.id.mode_et_view);
		btnForgetPwd = (Button)findViewById(R.id.forgetPwd);
		userNameEt = (EditText)findViewById(R.id.userName_et);
		passwordEt = (EditText)findViewById(R.id.password_et);
		cb = (CheckBox)findViewById(R.id.cb_remeber);
		mode_et  = (EditText)findViewById(R.id.mode_et);
		app_version = (TextView)findViewById(R.id.tv_version_name);
		logo_textView = (TextView)findViewById(R.id.logo_textView);
		btnLogin = (Button)findViewById(R.id.btn_login);
		sp = ApplicationTool.getInstance().spData;
	}
	private View modeEtView;
	private void initData(){
		app_version.setText(HlpUtils.getSystemBuilds(this));
		checkPermission = new CheckPermission(this);
		// Prefills the fields from SpData, so the checkbox state shown is the one saved by the
		// last successful account login.
		FillUserinfo();
	}
	private void initonClick(){
		findViewById(R.id.weixin_login).setOnClickListener(this);
		btnForgetPwd.setOnClickListener(this);
		logo_textView.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
	}
	/**
	 * 根据隐藏输入框设置服务器地址，可写成 host 或 host:port
	 */
	private void saveIp(){
		String ipset = mode_et.getText().toString().trim();
		Config config = Config.getInstance(getApplicationContext());
		if (HlpUtils.isEmpty(ipset)) {
			// An empty field selects the default HTTPS server on port 443; any other value selects
			// plain http.
			config.setIp("www.store.example",443, "www.store.example", 443, "https");
		}
		else if("2".equals(ipset)){
			config.setIp("203.0.113.10",8080,"203.0.113.10",8080,"http");
		}else{
			int index = ipset.indexOf(":");
			if(index > 0){
				String ip = ipset.substring(0,index);
				int port = ipset.substring(index+1).matches("\\d{1,5}") ? Integer.parseInt(ipset.substring(index+1)) : 80;
				config.setIp(ip,port,ip,port,"http");
			}else{
				config.setIp(ipset,80,ipset,80,"http");
			}
		}
	}
	public	void login(){
		userName = userNameEt.getText().toString();
        password = passwordEt.getText().toString();
        // The server is switched before the request starts, so the login below already goes to the
        // chosen address.
        if(hasShowMode){
        	saveIp();
		}
		if(password.equals("")||userName.equals("")){
			Utils.showToast(this, "帐号或者密码不能为空");
			return;
		}
		if(progressDialog!=null){
			progressDialog.dismiss();
		}
		progressDialog = Utils.createLoadingDialog(this,"正在登录",0);
		progressDialog.show();
		// The typed credentials are kept in ApplicationTool before the outcome is known.
		ApplicationTool. getInstance().loginUserId = userName;
		ApplicationTool. getInstance().LoginPassword = password;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Blocking network call; it runs off the main thread, and every outcome
					// reaches the UI through handler or runOnUiThread.
					httpResult = ApplicationTool.getInstance().bl.login(userName,password);
					if(httpResult != null){
						if(httpResult.getRet().intValue()==1){
							// The credentials are saved only after the server returns ret 1, so a
							// failed attempt leaves the stored values unchanged.
							remenber();
							sp.setStringValue("LoginMethod","Account");
							ApplicationTool.getInstance().bl.pushInfo();
							// A second login step whose outcome arrives through loginResult;
							// loginOK is posted only from its loginOk callback, not from here.
							ApplicationTool.getInstance().bl.mntlogin(userName, password, loginResult, 0);
						}else{
							handler.obtainMessage(loginFail,httpResult).sendToTarget();
						}
					}else{
						handler.obtainMessage(loginFail,httpResult).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, including a null getRet(), ends in the same failure path;
					// httpResult may still hold an earlier reply at this point.
					handler.obtainMessage(loginFail,httpResult).sendToTarget();
				}
			}
		}).start();

	}
	/**
	 * Callback for the second login step; it may be invoked off the main thread, so it only posts
	 * to handler or to runOnUiThread.
	 */
	private BizLogic.LoginResult loginResult = new BizLogic.LoginResult() {
		@Override
		public void loginOk() {
			handler.obtainMessage(loginOK,httpResult).sendToTarget();
		}

		@Override
		public void loginFail(final String faildata) {
			// A non-null text is shown as given and the progress dialog is closed; null falls back
			// to the generic failure handling, which uses httpResult's message.
			if(faildata!=null){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(progressDialog != null && progressDialog.isShowing()){
							progressDialog.dismiss();
						}
						Utils.showToast(getApplicationContext(),faildata);
					}
				});
			}else{
				handler.obtainMessage(LoginActivity.this.loginFail,httpResult).sendToTarget();
			}

		}
	};
	/**
	 * Message codes shared by the worker threads and the Handler below.
	 */
	final int loginOK = 1007;
	final int loginFail = 1201;
	/**
	 * Created with no Looper argument during field setup on the main thread, so dispatchMessage
	 * runs on the main thread and may touch views.
	 */
	Handler handler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what){
				case loginOK:
					// Push delivery is resumed if stopped and the alias is registered before the
					// next screen starts; isLogOut is cleared so later code sees a logged-in
					// state.
					JPushInterface.setDebugMode(false);
					if (JPushInterface.isPushStopped(getApplicationContext())) {
						JPushInterface.resumePush(getApplicationContext());
					}
					JPushInterface.setAlias(getApplication(),0,"sf");
					ApplicationTool.getInstance().spData.setBooleanValue("isLogOut",false);
					if(progressDialog != null && progressDialog.isShowing()){
						progressDialog.dismiss();
					}
					getAuthorities();
					startActivity(new Intent(LoginActivity.this,MainNewActivity.class));
					LoginActivity.this.finish();
					break;
				case loginFail:
					if(progressDialog != null && progressDialog.isShowing()){
						progressDialog.dismiss();
					}
					// With a network the server's message is shown only when a reply exists; with
					// no network a fixed message is shown instead.
					if(NetStateUtils.isNetworkConnected(LoginActivity.this)){
						if(httpResult != null){
							Utils.showToast(LoginActivity.this, httpResult.getMsg());
							Logger.d(TAG,httpResult.getMsg());
						}
					}else{
						Utils.showToast(LoginActivity.this, "当前网络不可用！");
					}
					break;
			}
		}
	};

	/**
	 * 获取权限
	 * */
	private void getAuthorities(){
		// The map is filled only when empty, so repeated logins in one process do not re-add
		// codes. Each code maps to itself, and duplicate codes collapse to one entry.
		if(ApplicationTool.getInstance().authorityMap.size() == 0){
			StoreUserInfo userInfo = ApplicationTool.getInstance().userInfo;
			if(userInfo.getPermissionCodes().size() > 0){
				for(String s : userInfo.getPermissionCodes()){
					ApplicationTool.getInstance().authorityMap.put(s,s);
				}
			}
		}
	}
	/**
	 * 读取出保存的用户名和密码
	 */
	public void FillUserinfo(){
		SpData spData = ApplicationTool.getInstance().spData;
		// When nothing is stored yet, the remember flag defaults to true. The user name is always
		// restored; the password only when remembering is on.
		boolean remenberStatues=spData.getBooleanValue("keyRemember", true);
		userName = spData.getStringValue("keyLoginUserId","");
		userNameEt.setText(userName);
		// Places the cursor after the restored text.
		userNameEt.setSelection(userName.length());
		cb.setChecked(remenberStatues);
		if(remenberStatues){
			password = spData.getStringValue("keyLoginPassword","");
			passwordEt.setText(password);
			passwordEt.setSelection(password.length());
		}
	}
	/**
	 * 保存键盘输入的用户名, 勾选记住密码时也保存密码 (未勾选时删去保存的密码)
	 */
	public void remenber() {
		// Called from the login worker thread. When the box is unchecked the stored password is
		// overwritten with null, so FillUserinfo cannot restore it.
		sp.setStringValue("keyLoginUserId",userNameEt.getText().toString());
		sp.setStringValue("keyLoginPassword",cb.isChecked() ? passwordEt.getText().toString() : null);
		sp.setBooleanValue("keyRemember", cb.isChecked());
	}
	/**
	 * 忘记密码的方法
	 * */
	public void forgetPwd(){
		startDialog = new AlertDialog.Builder(this).create();
		startDialog.show();
		// The default dialog content is replaced by the custom layout through the window after
		// show().
		Window window = startDialog.getWindow();
		window.setContentView(R.layout.alert_dialog);
		TextView titleTV = (TextView)window.findViewById(R.id.alert_title);
		titleTV.setText("拨打客服电话: "+this.getResources().getString(R.string.service_phone) +"找回密码?");
		window.findViewById(R.id.alert_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startDialog.dismiss();
			}
		});
		window.findViewById(R.id.alert_canfirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On Android M and later, a missing CALL_PHONE grant triggers a request and
				// returns. The grant result reopens this dialog through forgetPwd, so the user
				// confirms again.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				}else{
					String[] permissions= {Manifest.permission.CALL_PHONE};
					if (!WebBaseActivity.checkPermissionAllGranted(permissions,LoginActivity.this.getBaseContext())) {
						LoginActivity.this.requestPermissions(permissions,CALL_PHONE_PERMISSION);
						return;
					}
				}
				// ACTION_CALL dials at once without showing the dialer, which is why CALL_PHONE is
				// checked first.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + LoginActivity.this.getResources().getString(R.string.service_phone)));//启动拨号
				startActivity(intent);
				startDialog.dismiss();
			}
		});
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.forgetPwd:
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					// A true result leads to a permission request first; the action then resumes
					// in onRequestPermissionsResult. Otherwise the action runs directly.
					boolean allow = checkPermission.permissionSet(SIM_PERMISSION);
					if(allow){
						requestPermissions(SIM_PERMISSION,CALL_PHONE_PERMISSION);
					}else{
						forgetPwd();
					}
				}else{
					forgetPwd();
				}

				break;
			case R.id.logo_textView:
				countLogoTap();
				break;
			case R.id.weixin_login:
				// Stops early when the WEIXIN client is not installed, before any permission
				// request.
				if(!UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.WEIXIN)){
					Logger.d("zsf_tag","检测到未未安装微信客户端请先安装微信客户端");
					HlpUtils.showToast(this,"检测到未未安装微信客户端请先安装微信客户端");
					return;
				}
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					boolean allow = checkPermission.permissionSet(SIM_PERMISSION);
					if(allow){
						requestPermissions(SIM_PERMISSION,WXLOGIN_PERMISSION);
					}else{
						umShareAPI.getPlatformInfo(this, SHARE_MEDIA.WEIXIN,umAuthListener);
					}
				}else{
					umShareAPI.getPlatformInfo(this, SHARE_MEDIA.WEIXIN,umAuthListener);
				}
				break;
			case R.id.btn_login:
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					boolean allow = checkPermission.permissionSet(SIM_PERMISSION);
					if(allow){
						requestPermissions(SIM_PERMISSION,LOGIN_PERMISSION);
					}else{
						login();
					}
				}else{
					login();
				}
				break;
			default:
				break;
		}
	}

	int times=0;
	long firstTapTime=0;
	boolean hasShowMode=false;
	/**
	 * 5秒内点击标志超过10次时显示服务器地址输入框
	 */
	private void countLogoTap(){
		// The first tap of each round records the start time. On the 11th tap the round is judged
		// and times reset to 0 either way. Example: 11 taps within 4 s reveal the field; 11 taps
		// spread over 6 s just start a new round.
		times++;
		if(times == 1){
			firstTapTime = (new Date()).getTime();
		}
		if(times > 10){
			if((new Date()).getTime()-firstTapTime < 5000)
			{
				times=0;
				mode_et.setVisibility(View.VISIBLE);
				modeEtView.setVisibility(View.VISIBLE);
				hasShowMode = true;
			}else{
				times=0;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		LOGINAVTIVITYISOPEN = true;
	}
	@Override
	protected void onPause() {
		super.onPause();
		LOGINAVTIVITYISOPEN = false;
	}
	private UMAuthListener umAuthListener = new UMAuthListener() {
		@Override
		public void onStart(SHARE_MEDIA platform) {

		}
		@Override
		public void onComplete(SHARE_MEDIA platform, int action, final Map<String, String> map) {
			// The dialog may not exist yet, because WEIXIN login does not go through login(); an
			// existing hidden dialog is shown again.
			if(progressDialog == null){
				progressDialog = Utils.createLoadingDialog(LoginActivity.this,"正在登陆...",0);
				progressDialog.show();
			}else if(!progressDialog.isShowing()){
				progressDialog.show();
			}
			if(hasShowMode){
				saveIp();
			}
			// The authorization map is stored app-wide before the server call uses it.
			ApplicationTool.getInstance().weiXinMap = map;
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						httpResult = ApplicationTool.getInstance().bl.weixinLogin(map);
						if(httpResult != null){
							// Unlike account login, success here posts loginOK directly: there is
							// no second login step and the saved credentials are not updated.
							if(httpResult.getRet().intValue()==1){
								ApplicationTool.getInstance().bl.pushInfo();
								sp.setStringValue("LoginMethod","WXlogin");
								handler.obtainMessage(loginOK,httpResult).sendToTarget();
							}else{
								handler.obtainMessage(loginFail,httpResult).sendToTarget();
							}
						}else{
							handler.obtainMessage(loginFail,httpResult).sendToTarget();
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.obtainMessage(loginFail,httpResult).sendToTarget();
					}
				}
			}).start();
		}
		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			// Both cancellation and failure only show a toast; no progress dialog has been opened
			// on these paths.
			Toast.makeText(LoginActivity.this,"授权失败"+t.getMessage(),Toast.LENGTH_LONG).show();
		}
		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			Toast.makeText(LoginActivity.this,"授权取消了",Toast.LENGTH_LONG).show();
		}
	};

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// One denied permission is enough to show the settings prompt and return without resuming
		// the action. An empty grantResults skips the loop, so the action resumes.
		for(int i = 0;i<grantResults.length;i++){
			if(grantResults[i]!= PackageManager.PERMISSION_GRANTED){
				new AlertDialog.Builder(this).setTitle("温馨提示：")
						.setMessage("您拒绝了授权，程序将无法正常使用，请问是否去授权界面授权")
						.setPositiveButton("确定",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								try {
									// Tries two vendor-specific permission editor activities in
									// turn; if neither exists it falls back to the platform's app
									// details settings page.
									Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
									intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
									intent.putExtra("extra_pkgname", getPackageName());
									startActivityForResult(intent, 100);
								}catch (ActivityNotFoundException e){
									try {
										Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
										intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
										intent.putExtra("extra_pkgname", getPackageName());
										startActivityForResult(intent,100);
									}catch (ActivityNotFoundException ex){
										//其他系统打开应用详情页
										Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
										intent.setData(Uri.fromParts("package",getPackageName(),null));
										startActivityForResult(intent, 100);
									}
								}
							}
						}).setNegativeButton("拒绝",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
				return;
			}
		}
		// Every requested permission was granted, so the action that asked for them is resumed by
		// its request code.
		if(requestCode == CALL_PHONE_PERMISSION){
			forgetPwd();
		}else if(requestCode == LOGIN_PERMISSION){
			login();
		}else if(requestCode == WXLOGIN_PERMISSION) {
			umShareAPI.getPlatformInfo(this, SHARE_MEDIA.WEIXIN,umAuthListener);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results to the UMeng SDK, which needs them to deliver the WEIXIN authorization
		// outcome to umAuthListener.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the reference is cleared; the dialog itself is not dismissed here.
		if(progressDialog != null){
			progressDialog = null;
		}
		ApplicationTool.getInstance().activitis.remove(this);
	}
}
