/*
 * Exposes native Android features to pages shown in a SlideWebView through @JavascriptInterface
 * methods, covering navigation, device queries, re-login and logout, camera and scanning, payment,
 * sharing, WeChat binding, image saving, clipboard and Bluetooth printing. The host activity, the
 * web view and the optional refresh layout are fixed at construction and shared by every method.
 * Many methods wrap the page's raw JSON in an ApiHandler, start a native screen through
 * ActivityRequest, and answer the page with doSuccess or doFail when that screen returns. WebView
 * invokes bridge methods off the UI thread, so view and dialog work is posted with runOnUiThread,
 * while some server calls run inline on the calling thread.
 */
package com.garrilin.czbbbstore.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.garrilin.czbbbstore.ApplicationTool;
import com.garrilin.czbbbstore.Config;
import com.garrilin.czbbbstore.R;
import com.garrilin.czbbbstore.common.ActivityRequest;
import com.garrilin.czbbbstore.common.ApiHandler;
import com.garrilin.czbbbstore.common.MyUMAuthListener;
import com.garrilin.czbbbstore.common.SourceLibrary;
import com.garrilin.czbbbstore.model.AppVersionInfo;
import com.garrilin.czbbbstore.model.HttpResult;
import com.garrilin.czbbbstore.model.ReLonginInfo;
import com.garrilin.czbbbstore.model.ReloginComplete;
import com.garrilin.czbbbstore.model.VersionInfo;
import com.garrilin.czbbbstore.qrcode.activity.CaptureActivity;
import com.garrilin.czbbbstore.service.BizLogic;
import com.garrilin.czbbbstore.store.ChatListActivity;
import com.garrilin.czbbbstore.store.LoginActivity;
import com.garrilin.czbbbstore.store.MainNewActivity;
import com.garrilin.czbbbstore.store.ProductReportActivity;
import com.garrilin.czbbbstore.store.WebLoadActivity;
import com.garrilin.czbbbstore.util.AjaxUtil;
import com.garrilin.czbbbstore.util.HlpUtils;
import com.garrilin.czbbbstore.util.NetStateUtils;
import com.garrilin.czbbbstore.util.NewVersionUtil;
import com.garrilin.czbbbstore.util.Utils;
import com.garrilin.czbbbstore.util.apkupdate.ApkUpdate;
import com.garrilin.czbbbstore.view.SlideWebView;
import com.torderel.cashbox.minisdk.CashboxProxy;
import com.jc.pay.ui.JcPayActivity;
import com.jc.pay.ui.PayMainActivity;
import com.kernal.plateid.CoreSetup;
import com.kernal.plateid.activity.PlateidCameraActivity;
import com.kernal.smartvision.activity.SmartvisionCameraActivity;
import com.zaldavia.gprinterlibrary.ui.GPrinterAct;
import com.zaldavia.gprinterlibrary.ui.PrinterSetUpAct;
import com.zaldavia.gprinterlibrary.utils.BluetoothUtils;
import com.zaldavia.gprinterlibrary.utils.MyToast;
import com.zaldavia.gprinterlibrary.utils.SharedUtils;
import com.zaldavia.gprinterlibrary.utils.ToolUtils;
import com.zaldavia.gprinterlibrary.xinye.XinYeTscAct;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SourceJSApi {

	/**
	 * Confirmation dialog built by appLogout; kept in a field so that both button listeners can
	 * dismiss the same instance after it is created.
	 */
	private AlertDialog selector = null;
	private FragmentActivity activity;
	private SlideWebView webView;
	/**
	 * Loading dialog for the share flow, created lazily on the first share start and then reused
	 * by later shares.
	 */
	private Dialog progressDialog;
	/**
	 * Null when the two-argument constructor is used; refreshSwitch then does nothing.
	 */
	private SmartRefreshLayout smartRefreshLayout;

	/**
	 * 用于H5调用的客户端功能JS方法类
	 * @param act 主UI
	 * @param view 显示网页的组件
	 */
	public SourceJSApi(FragmentActivity act, SlideWebView view) {
		super();
		this.activity = act;
		this.webView = view;
	}

	/**
	 * 用于H5调用的客户端功能JS方法类
	 * @param act 主UI
	 * @param view 显示网页的组件
	 */
	public SourceJSApi(FragmentActivity act, SlideWebView view, SmartRefreshLayout smartRefreshLayout) {
		super();
		this.activity = act;
		this.webView = view;
		this.smartRefreshLayout = smartRefreshLayout;
	}

	/**
	 * 获取APP版本
	 */
	@JavascriptInterface
	public String appVersion(){
		// Both values keep these defaults if the package lookup fails, so the page then sees an
		// empty appVersion and a buildVersion of "0".
		String versionName = "";
		int versionCode = 0;
		try {
			//获取软件版本号，对应AndroidManifest.xml下android:versionCode
			versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
			//获取版本号名称，对应AndroidManifest.xml下android:versionName
			versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}

		String result = null;

		// The feature flags below are set to the literal "1" on every call, independent of the
		// device.
		AppVersionInfo appVersionInfo = new AppVersionInfo();
		appVersionInfo.setAppVersion(versionName);//版本名如：1.2.1
		appVersionInfo.setBuildVersion(""+versionCode);//版本号
		appVersionInfo.setIsSupportSpeak("1");//是否支持打开系统语音输入法【1：支持,0:不支持】
		appVersionInfo.setIsHaveIosOpenUrl("1");//是否有ios的h5Url【1：有,0:没有】
		appVersionInfo.setIsHaveIosArticleUrl("1");//是否有发表文章的ios的h5Url （正常ios可为1,可上架应用市场为0）【1：有,0:没有】
		appVersionInfo.setIsSupportScanCarNumber("1");//是否支持扫一扫功能【1：支持,0:不支持】
		appVersionInfo.setIsSupportPush("1");//是否支持推送【1：支持,0:不支持】

		// If serialisation throws, result stays null and the page receives null instead of JSON.
		try {
			Gson gson = new Gson();
			result = gson.toJson(appVersionInfo);
		}catch (Exception e){

		}
		return result;
	}

	/**
	 * 软件更新
	 */
	@JavascriptInterface
	public void appUpdate(String data){
		try {
			// The version file is read from the first configured base URL, and getVersionInfo is
			// called directly on the bridge thread.
			String updateUrl = Config.getInstance(activity).keyHttpUrlPref[0] + "/apks/storeVersion.txt";

			VersionInfo versionInfo = ApplicationTool.getInstance().bl.getVersionInfo(updateUrl);

			if(versionInfo == null){
				Utils.showToast(activity, "暂无版本更新");
				return;
			}

			NewVersionUtil util = new NewVersionUtil(activity, versionInfo);

			ApkUpdate update = new ApkUpdate(activity,versionInfo);

			// 检测版本是否需要更新
			int newVerCode = 0;
			// A non-numeric version code throws here; the catch below only prints it, and isUpdate
			// is then left unchanged.
			newVerCode = Integer.parseInt(versionInfo.getVerCode());
			int svCode = Utils.getVerCode(activity);

			// Example: a server code of 12 against an installed 12 means no update, while 13
			// against 12 takes the else branch.
			if (newVerCode <= svCode) {
				// The up-to-date toast appears only when isUpdate is already true, and this method
				// sets it at the end of each completed check.
				if (ApplicationTool.isUpdate) {
					Utils.showToast(activity, "已经是最新版本");
				}
			} else {
				// 需要版本更新
				// （1 是强制更新a 是普通更新）
				String verType = versionInfo.getVerType();
				// The forced-update dialog is used only on Wi-Fi; verType "1" on mobile data, and
				// any other verType, fall back to procVersion(false).
				if ("1".equals(verType)) {
					if (NetStateUtils.isWifi(activity)) {
						update.forceUpdateDialog();
					} else {
						util.procVersion(false);
					}
				} else {
					util.procVersion(false);

				}
			}
			ApplicationTool.isUpdate = true;
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 返回上一页【关闭本页】
	 */
	@JavascriptInterface
	public void nativeGoBack(){
		// WebView history must be read on the UI thread, so the check is posted there. The
		// activity is finished only when no history remains.
		this.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				//判断webview是否可以回退
				if (webView.canGoBack()) {
					//回退前一个页面
					webView.goBack();
				} else {
					//如果不可以回退，finish掉当前activity
					activity.finish();
				}
			}
		});
	}

	/**
	 * 返回上一页【关闭本页】
	 */
	@JavascriptInterface
	public void navigateBack(){
		// Behaves exactly like nativeGoBack: it steps back in WebView history, or closes the
		// activity when there is nothing to go back to.
		this.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				//判断webview是否可以回退
				if (webView.canGoBack()) {
					//回退前一个页面
					webView.goBack();
				} else {
					//如果不可以回退，finish掉当前activity
					activity.finish();
				}
			}
		});
	}

	/**
	 * 跳转到首页
	 */
	@JavascriptInterface
	public void reLaunch(){
		// Starts the home screen on top of this one; the current activity is not finished here.
		Intent intent = new Intent(activity,MainNewActivity.class);
		activity.startActivity(intent);
	}

	/**
	 * 这个js执行关闭活动窗口,后退一级页面
	 */
	@JavascriptInterface
	public void nativeCloseWindow(){
		// Finishes on the UI thread without consulting WebView history, unlike nativeGoBack.
		this.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.finish();
			}
		});
	}

	/**
	 * 打开web页网址（不显示标题栏）
	 */
	@JavascriptInterface
	public void openUrl(final String url){
		// Passes the URL unchanged under reportUrl together with hasTitleBar false.
		this.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(activity, ProductReportActivity.class);
				intent.putExtra("reportUrl", url);
				intent.putExtra("hasTitleBar", false);
				activity.startActivity(intent);
			}
		});
	}

	/**
	 * 在WebLoadActivity中打开web页网址
	 */
	@JavascriptInterface
	public void openView(final String url){
		// Opens the URL in WebLoadActivity under the url extra; unlike openUrl, no title-bar flag
		// is sent.
		this.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(activity, WebLoadActivity.class);
				intent.putExtra("url",url);
				activity.startActivity(intent);
			}
		});
	}

	/**
	 * 打开聊天界面
	 */
	@JavascriptInterface
	public void toChat() {
		Intent intent = new Intent(activity, ChatListActivity.class);
		activity.startActivity(intent);
	}

	/**
	 * 开启、禁用下拉刷新
	 */
	@JavascriptInterface
	public void refreshSwitch(final String refresh){
		this.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The value "1" enables pull-to-refresh and any other non-null value disables it.
				// Null input or a missing layout leaves the setting unchanged.
				if(refresh != null && smartRefreshLayout != null){
					if("1".equals(refresh)){
						smartRefreshLayout.setEnableRefresh(true);
					}else{
						smartRefreshLayout.setEnableRefresh(false);
					}
				}
			}
		});
	}

	/**
	 * 获取网络状态
	 */
	@JavascriptInterface
	public String appNetwork(){
		String appNetwork = "0";

		// Maps the network type to the page's codes: Wi-Fi is 5, 2G is 1, 3G is 2, 4G is 3, and
		// any other type is 0. For example, NETWORK_3G yields "2".
		int apnType = NetStateUtils.getAPNType(activity);
		if(apnType == NetStateUtils.NETWORK_WIFI){//wifi
			appNetwork = "5";
		}else if(apnType == NetStateUtils.NETWORK_2G){//2g网络
			appNetwork = "1";
		}else if(apnType == NetStateUtils.NETWORK_3G){//3g网络
			appNetwork = "2";
		}else if(apnType == NetStateUtils.NETWORK_4G){//4g网络
			appNetwork = "3";
		}else{
			appNetwork = "0";
		}
		return appNetwork;
	}

	/**
	 * Logs in again with stored credentials and answers through an AjaxUtil built from the page's
	 * JSON. The returned string is whatever AjaxUtil.complete produces for the server's ret.
	 */
	@JavascriptInterface
	public String reLogin(String data){
		Gson gson = new Gson();
		String result = null;

		ReLonginInfo reLonginInfo = null;
		AjaxUtil ajaxUtil;
		try {
			// Unparseable input ends here with a ReloginComplete whose code is null and whose
			// message reports a format error.
			reLonginInfo = gson.fromJson(data, ReLonginInfo.class);
			ajaxUtil = new AjaxUtil(webView, reLonginInfo, activity);
		} catch (Exception e) {
			ReloginComplete reloginComplete = new ReloginComplete();
			reloginComplete.setCode(null);
			reloginComplete.setMsg("数据格式不正确！！！");
			return JSON.toJSONString(reloginComplete);
		}

		// A stored WeChat authorization map takes priority; otherwise the saved user id and
		// password are used. Both paths call the server inline on the bridge thread.
		if (ApplicationTool.getInstance().weiXinMap != null) {
			HttpResult httpResult = ApplicationTool.getInstance().bl.weixinLogin(ApplicationTool.getInstance().weiXinMap);
			String jsonStr = gson.toJson(httpResult);
			// Only ret 1 counts as success. Any other ret reports failure and replaces this screen
			// with LoginActivity. A null result skips both branches, so the method returns null.
			if (httpResult != null && httpResult.getRet() == 1) {
				ajaxUtil.success(jsonStr);
				result = ajaxUtil.complete(httpResult.getRet());
			} else {
				if (httpResult != null) {
					ajaxUtil.fail(jsonStr);
					result = ajaxUtil.complete(httpResult.getRet());

					Intent intent = new Intent(activity, LoginActivity.class);
					activity.startActivity(intent);
					activity.finish();
				}
			}
		} else {
			String userId = ApplicationTool.getInstance().loginUserId;
			String password = ApplicationTool.getInstance().LoginPassword;
			// This path builds a new BizLogic, whereas the WeChat branch uses the shared instance
			// from ApplicationTool.
			BizLogic bl = new BizLogic(activity);
			HttpResult httpResult = bl.login(userId, password);
			String jsonStr = gson.toJson(httpResult);
			if (httpResult != null && httpResult.getRet() == 1) {
				ajaxUtil.success(jsonStr);
				result = ajaxUtil.complete(httpResult.getRet());
			} else {
				if (httpResult != null) {
					ajaxUtil.fail(jsonStr);
					result = ajaxUtil.complete(httpResult.getRet());

					Intent intent = new Intent(activity, LoginActivity.class);
					activity.startActivity(intent);
					activity.finish();
				}
			}
		}
		return result;
	}

	/**
	 * 实现当前用户注销
	 */
	@JavascriptInterface
	public void appLogout(){
		// Only the confirm listener performs the logout; the second listener just closes the
		// dialog.
		selector = Utils.createSelector(activity, null, "确定注销当前用户吗?", new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Every tracked activity is finished and the list is cleared, so no earlier screen
				// stays open behind the login screen.
				List<Activity> activities = ApplicationTool.getInstance().activitis;
				for (int i = 0; i < activities.size(); i++) {
					Activity act = activities.get(i);
					act.finish();
				}
				activities.clear();

				// Records isLogOut and stops push delivery; the stored store info is cleared only
				// when userInfo is present.
				ApplicationTool.getInstance().spData.setBooleanValue("isLogOut", true);
				// 停用推送服务
				JPushInterface.stopPush(activity.getApplicationContext());
				if (ApplicationTool.getInstance().userInfo != null) {
					ApplicationTool.getInstance().clearStroeInfo(1);
				}
				Intent intent = new Intent(activity, LoginActivity.class);
				activity.startActivity(intent);

				// The server logout runs on its own thread so that the click handler does not wait
				// for it; failures there are only printed.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							BizLogic bl = ApplicationTool.getInstance().bl;
							bl.logout();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();

				// The dialog is dismissed before the activity finishes, so it is not left attached
				// to a closing window.
				selector.dismiss();
				activity.finish();
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selector.dismiss();
			}
		});
	}


	/**
	 * 驾驶证识别
	 */
	@JavascriptInterface
	public void driveCardScan(String data){
	}

	/**
	 * 调用相机拍照
	 */
	@JavascriptInterface
	public void cameraTakePhoto(final String data){
		// Wraps the page's JSON. Its data object supplies the options read below, and its
		// doSuccess and doFail calls carry the reply.
		final ApiHandler api = new ApiHandler(data, webView, activity);

		JSONObject dataObj = api.getDataObj();

		// 编码类型 为压缩后的大小。	 original 原图，compressed是 压缩
		final String sizeType = HlpUtils.getValue(dataObj.getString("sizeType"), "compressed");
		// 图片质量，范围在 0~100，默认100
		final Integer quality = HlpUtils.getValue(dataObj.getInteger("quality"), 100);
		// 最大的尺寸
		final Integer maxSide = HlpUtils.getValue(dataObj.getInteger("maxSide"), 2000);

		Context context = activity.getApplicationContext();
		// The temporary file is named after the capture time to the second in yyyyMMddHHmmss form,
		// followed by .jpg.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String fileName = sdf.format(new Date()) + ".jpg";
		final File file = SourceLibrary.createExternalFile(context, SourceLibrary.RES_TYPE_PICTURES, fileName);
		final Uri uri = SourceLibrary.createExternalUri(context, file);

		// EXTRA_OUTPUT makes the camera write the full-size photo to uri instead of returning a
		// thumbnail in the result intent.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

		new ActivityRequest(activity).startForResult(intent, new ActivityRequest.Callback() {

			@Override
			public void onActivityResult(int resultCode, Intent data) {

				// Any result other than RESULT_OK, including backing out of the camera, is
				// reported as cancel.
				if (Activity.RESULT_OK != resultCode) {
					api.doFail("cancel");
					return;
				}

				try {
					InputStream in = activity.getContentResolver().openInputStream(uri);
					Bitmap photo = BitmapFactory.decodeStream(in);
					in.close();
					// With the default sizeType "compressed", the bitmap goes through
					// zoomImageSize with maxSide, which is 2000 unless given; only "original"
					// keeps the decoded size. The quality setting, 100 by default, applies to the
					// JPEG encoding in both cases.
					Bitmap sizedPhoto = "original".equals(sizeType) ? photo : SourceLibrary.zoomImageSize(photo, maxSide);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					sizedPhoto.compress(Bitmap.CompressFormat.JPEG, quality, baos);
					byte[] bytes = baos.toByteArray();
					// The temporary file is removed once its bytes are in memory, so the photo
					// reaches the page only as a data URL.
					if (file != null) {
						file.delete();
					}

					// The reply has the form data:image/jpeg;base64, followed by the encoded
					// bytes, and is sent under the key result.
					String base64 = Base64.encodeToString(bytes, Base64.DEFAULT);
					String result = "data:image/jpeg;base64," + base64;

					Map<String, Object> responseMap = new HashMap<>();
					responseMap.put("result", result);
					api.doSuccess(responseMap);
				} catch (Exception e) {
					api.doFail(e.getMessage());
					e.printStackTrace();
				}

			}

		});


	}

	/**
	 * 扫码
	 */
	@JavascriptInterface
	public void scanCode(final String data){
		// The decoded text is read from the result extra and returned under the same key.
		final ApiHandler api = new ApiHandler(data, webView, activity);

		try {
			Intent intent = new Intent(activity, CaptureActivity.class);
			new ActivityRequest(activity).startForResult(intent, new ActivityRequest.Callback() {

				@Override
				public void onActivityResult(int resultCode, Intent data) {

					Map<String, Object> responseMap = new HashMap<>();

					// Success depends only on a result intent being present; resultCode is not
					// checked, and a missing intent is reported as cancel.
					if (data != null) {
						String scanCodeResult = data.getStringExtra("result");
						responseMap.put("result", scanCodeResult);
						api.doSuccess(responseMap);
					} else {
						api.doFail("cancel");
					}

				}

			});

		} catch (Exception e) {
			api.doFail(e.getMessage());
		}
	}

	/**
	 * 车牌号识别
	 */
	@JavascriptInterface
	public void plateNoScan(String data){
		// Plate scanning uses the same camera flow and reply format as ocr.
		ocr(data);
	}

	/**
	 * OCR识别
	 */
	@JavascriptInterface
	public void ocr(final String data){
		final ApiHandler api = new ApiHandler(data, webView, activity);

		try {
			
			Intent intent = new Intent(activity, PlateidCameraActivity.class);

			CoreSetup coreSetup = new CoreSetup();
			coreSetup.takePicMode = false;
			intent.putExtra("coreSetup", coreSetup);

			new ActivityRequest(activity).startForResult(intent, new ActivityRequest.Callback() {

				@Override
				public void onActivityResult(int resultCode, Intent data) {

					if (data != null && Activity.RESULT_OK == resultCode) {
						String vinCode = null;

						// Only the first recognised entry is used. A missing or empty entry still
						// reports success, with value null.
						String[] result = data.getStringArrayExtra("RecogResult");
						if (result != null && result[0] != null && !"".equals(result[0])) {
							vinCode = result[0];
						}

						Map<String, Object> responseMap = new HashMap<>();
						responseMap.put("value", vinCode);
						api.doSuccess(responseMap);
					} else {
						api.doFail("error");
					}

				}

			});

		} catch (Exception e) {
			api.doFail(e.getMessage());
		}
	}

	/**
	 * vin码识别
	 */
	@JavascriptInterface
	public void vinCodeScan(String data) {
		final ApiHandler api = new ApiHandler(data, webView, activity);

		try {

			Intent intent = new Intent(activity, SmartvisionCameraActivity.class);

			new ActivityRequest(activity).startForResult(intent, new ActivityRequest.Callback() {

				@Override
				public void onActivityResult(int resultCode, Intent data) {

					// Unlike ocr, the result is a single string extra. A missing string likewise
					// succeeds, with value null.
					if (data != null && Activity.RESULT_OK == resultCode) {
						String vinCode = null;

						String result = data.getStringExtra("RecogResult");
						if (result != null) {
							vinCode = result;
						}

						Map<String, Object> responseMap = new HashMap<>();
						responseMap.put("value", vinCode);
						api.doSuccess(responseMap);
					} else {
						api.doFail("error");
					}

				}

			});

		} catch (Exception e) {
			api.doFail(e.getMessage());
		}
	}

	/**
	 * 跳转到微信小程序
	 */
	@JavascriptInterface
	public void openMiniProgram(String data) {
		ApiHandler api = new ApiHandler(data, webView, activity);
		JSONObject dataObj = api.getDataObj();
		String userName = dataObj.getString("userName");
		String path = dataObj.getString("path");
		// A missing env stays null as an Integer, which selects the release type below; any env
		// given is passed through unchanged.
		Integer env = dataObj.getInteger("env");

		try {
			IWXAPI wxApi =  WXAPIFactory.createWXAPI(activity.getApplicationContext(), "YOUR_WX_APP_ID");

			//跳转到微信小程序
			WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
			req.userName = userName; // 填小程序原始id
			req.path = path;                  //拉起小程序页面的可带参路径，不填默认拉起小程序首页
			req.miniprogramType = env != null ? env : WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版

			// Success is reported as soon as sendReq returns true, carrying the app id and
			// userName rather than anything from the mini program.
			if (wxApi.sendReq(req)) {
				Map<String, Object> responseMap = new HashMap<>();
				responseMap.put("appId", "YOUR_WX_APP_ID");
				responseMap.put("userName", userName);
				api.doSuccess(responseMap);
			} else {
				api.doFail("跳转失败");
			}
		} catch (Exception e) {
			api.doFail(e.getMessage());
		}

	}

	/**
	 * 收款
	 */
	@JavascriptInterface
	public void toPay(final String data){
		final ApiHandler api = new ApiHandler(data, webView, activity);
		try {
			Intent intent = new Intent(activity, JcPayActivity.class);
			new ActivityRequest(activity).startForResult(intent, new ActivityRequest.Callback() {

				@Override
				public void onActivityResult(int resultCode, Intent data) {
					// Payment counts as done only with RESULT_OK and a result intent, and the
					// success reply then has no payload.
					if (data != null && Activity.RESULT_OK == resultCode) {
						api.doSuccess(null);
					} else {
						api.doFail("error");
					}
				}
			});

		} catch (Exception e) {
			api.doFail(e.getMessage());
		}
	}

	/**
	 * 收款--- 主界面
	 */
	@JavascriptInterface
	public void toMainPay(final String data){
		final ApiHandler api = new ApiHandler(data, webView, activity);
		try {
			Intent intent = new Intent(activity, PayMainActivity.class);
			new ActivityRequest(activity).startForResult(intent, new ActivityRequest.Callback() {

				@Override
				public void onActivityResult(int resultCode, Intent data) {
					// Uses the same reply rule as toPay, applied to the main payment screen.
					if (data != null && Activity.RESULT_OK == resultCode) {
						api.doSuccess(null);
					} else {
						api.doFail("error");
					}
				}
			});

		} catch (Exception e) {
			api.doFail(e.getMessage());
		}
	}

	/**
	 * 判断前台是否可以调用支付【1：能，0不能】
	 */
	@JavascriptInterface
	public int isPayDevice(){
		int isPayDevice = 0;
		String boxSn = CashboxProxy.getBoxSn(activity);
		// Returns 1 only when the cashbox serial is non-empty and is not the text "false"; a
		// serial of "false", for example, gives 0.
		if(!HlpUtils.isEmpty(boxSn) && !"false".equals(boxSn)){
			isPayDevice = 1;
		}

		return isPayDevice;
	}

	/**
	 * 设置Webview是否允许滑动
     */
	@JavascriptInterface
	public void setWebviewEnableSliding(final String data){
		this.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Follows the same rule as refreshSwitch: "1" allows sliding, any other non-null
				// value blocks it, and null changes nothing.
				if (data != null && webView != null) {
					if ("1".equals(data)) {
						webView.setEnableSlidin(true);
					} else {
						webView.setEnableSlidin(false);
					}
				}
			}
		});
	}


	/**
	 * 调起APP 分享界面
	 */
	@JavascriptInterface
	public void shareMessage(final String data) {
		final  ApiHandler api = new ApiHandler(data, webView, activity);

		JSONObject dataObj = api.getDataObj();

		try {
			String title = dataObj.getString("title");//标题
			String content = dataObj.getString("content");//内容
			String imgUrl = dataObj.getString("img");//图片网址【不支持本地路径】
			String url = dataObj.getString("urls");//h5网址,分享的链接

			// The link must start with "http", so https also passes; any other link fails before
			// the board opens. A missing urls key throws on length() and is reported as a share
			// error by the outer catch.
			if (url.length() < 1 || !url.startsWith("http")) {
				api.doFail("分享地址不能为空");
				return;
			}

			// 设置分享的图片
			UMImage umImage = null;
			// The thumbnail is loaded synchronously, and a null bitmap falls back to the app icon.
			// If loading throws, umImage stays null and is passed to setThumb as null.
			if (imgUrl != null && !"".equals(imgUrl.trim())) {
				try {
					ImageLoader loader = ImageLoader.getInstance();
					Bitmap bitmap = loader.loadImageSync(imgUrl);
					if (bitmap != null) {
						umImage = new UMImage(this.activity, bitmap);
					} else {
						umImage = new UMImage(this.activity, R.drawable.app_icon);
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			} else {
				umImage = new UMImage(this.activity, R.drawable.app_icon);
			}

			// 分享参数配置
			UMWeb web = new UMWeb(url);
			web.setTitle(title);
			web.setThumb(umImage);  //缩略图
			web.setDescription(content); //描述

			ShareBoardConfig config = new ShareBoardConfig();
			config.setCancelButtonVisibility(true);
			// Closing the share board reports a share-cancelled failure to the page, posted to the
			// UI thread.
			config.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							api.doFail("分享取消");
						}
					});
				}
			});

			new ShareAction(this.activity)
					.withMedia(web)
					.setDisplayList(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE)
					.setCallback(new UMShareListener() {
						@Override
						public void onStart(SHARE_MEDIA share_media) {
							// The dialog is created on the first share only; later shares show the
							// same instance again.
							if(progressDialog == null){
								// show progress
								progressDialog = Utils.createLoadingDialog(activity, "正在打开分享界面...", 0);
							}
							progressDialog.show();

						}

						@Override
						public void onResult(SHARE_MEDIA share_media) {
							// Each ending callback dismisses the loading dialog if it is showing,
							// then posts its reply on the UI thread.
							if (progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
							}

							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									api.doSuccess(null);
								}
							});
						}

						@Override
						public void onError(SHARE_MEDIA share_media, Throwable throwable) {
							if (progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
							}

							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									api.doFail("分享异常");
								}
							});
						}

						@Override
						public void onCancel(SHARE_MEDIA share_media) {
							if (progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
							}

							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									api.doFail("取消");
								}
							});
						}
					}).open(config);

		}catch (Exception e){
			api.doFail("分享异常");
			e.printStackTrace();
		}
	}

	/**
	 * 微信授权并绑定
	 * @param data
     */
	@JavascriptInterface
	public void weiXinBind(String data) {

		try {
			ReLonginInfo reLonginInfo = JSON.parseObject(data,ReLonginInfo.class);
			final AjaxUtil ajaxUtil = new AjaxUtil(webView,reLonginInfo, activity);

			final UMShareAPI api = UMShareAPI.get(activity);

			//判断微信是否已经安装
			boolean isInstalled = api.isInstall(activity, SHARE_MEDIA.WEIXIN);

			if(!isInstalled){
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						HlpUtils.showToast(activity, "检测到未未安装微信客户端请先安装微信客户端");
					}
				});
				return;
			}

			// Any existing authorization is deleted first, so getPlatformInfo requests a fresh
			// one.
			api.deleteOauth(activity, SHARE_MEDIA.WEIXIN, new MyUMAuthListener());
			api.getPlatformInfo(activity, SHARE_MEDIA.WEIXIN, new MyUMAuthListener() {
				@Override
				public void onComplete(SHARE_MEDIA share_media, int action, Map<String, String> map) {
					// The bind request runs on a new thread. A ret of 1 sends the response data as
					// JSON; any other ret sends the server message.
					new Thread(new Runnable() {
						@Override
						public void run() {
							HttpResult httpResult = new BizLogic(activity).weiXinBind(map);
							if(httpResult.getRet() == 1){
								ajaxUtil.success(JSON.toJSONString(httpResult.getData()));
							}else{
								ajaxUtil.fail(httpResult.getMsg());
							}
						}
					}).start();

				}

				@Override
				public void onError(SHARE_MEDIA share_media, int action, Throwable throwable) {
					// Errors and cancellation show a toast and then report failure through
					// AjaxUtil.
					Toast.makeText(activity, "微信绑定失败"+throwable.getMessage(), Toast.LENGTH_LONG).show();
					ajaxUtil.fail(throwable.getMessage());
				}

				@Override
				public void onCancel(SHARE_MEDIA share_media, int action) {
					Toast.makeText(activity, "微信授权取消", Toast.LENGTH_LONG).show();
					ajaxUtil.fail("用户取消");
				}

			});

		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 下载图片到本地
	 * @param data
     */
	@JavascriptInterface
	public void downloadImg(String data) {
		final ApiHandler api = new ApiHandler(data, webView, activity);
		JSONObject dataObj = api.getDataObj();
		String imgUrl = dataObj.getString("imgUrl");

		try {
			// The download and save run inline on the bridge thread, and a null file from
			// saveStorageImage is reported as failure.
			Bitmap bitmap = HlpUtils.downloadBitmap(imgUrl);
			File file = SourceLibrary.saveStorageImage(activity, bitmap);

			if (file == null) {
				api.doFail("下载图片失败");
				return;
			}

			final String path = file.getPath();

			// The toast needs the UI thread; the saved path is returned to the page under the key
			// path.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, "已成功保存到相册" + path, Toast.LENGTH_SHORT).show();

					Map<String, Object> responseMap = new HashMap<>();
					responseMap.put("path", path);//图片保存本地路径
					api.doSuccess(responseMap);
				}
			});
		} catch (Exception e) {
			api.doFail(e.getMessage());
		}

	}

	/**
	 * 复制到剪切板
	 * @param data
     */
	@JavascriptInterface
	public void pasteboard(String data){
		try {
			// The input has the ReLonginInfo shape, and its data field is itself a JSON string.
			// For example, a data field holding {"copyContent":"abc"} puts abc on the clipboard.
			ReLonginInfo reLonginInfo = JSON.parseObject(data,ReLonginInfo.class);

			org.json.JSONObject json = new org.json.JSONObject(reLonginInfo.getData());
			// A missing copyContent makes getString throw; the catch only prints it, so neither
			// the toast nor the copy happens.
			final String copyContent = json.getString("copyContent");//复制内容

			ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("Label", copyContent);
			clipboard.setPrimaryClip(clip);

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					HlpUtils.showToast(activity.getApplicationContext(),"复制成功");
				}
			});


		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 配置打印的纸张，类型，MAC地址等信息
	 * @param json
     */
	@JavascriptInterface
	public void setupPrinting(String json){
		// The raw JSON is handed to the setup screen unchanged under extra_json.
		Intent intent = new Intent(activity, PrinterSetUpAct.class);
		intent.putExtra("extra_json", json);
		activity.startActivity(intent);
	}

	/**
	 * 将打印的css样式及对应的数据传递过来进行打印
	 * @param json
	 */
	@JavascriptInterface
	public void directPrinting(String json, int counts){
		// Returns silently when Bluetooth is off, whereas the checks below show a toast before
		// returning.
		if (!BluetoothUtils.isOpenBluetooth(activity)) {
			return;
		}

		if (ToolUtils.isNull(json)) {
			MyToast.toastShow(activity, "未获取到打印的数据！");
			return;
		}

		// 1.先获取打印设置的数据并判断其正确性
		String deviceModel = SharedUtils.getString(activity,"setup_model_name", "");//机型：佳博  芯烨
		// All three settings default to an empty string, so an unset model or address is caught by
		// the checks that follow.
		String deviceAddress = SharedUtils.getString(activity,"sharedMacAddress", "");
		String deviceName = SharedUtils.getString(activity,"sharedMacName", "");

		if (TextUtils.isEmpty(deviceModel)) {
			MyToast.toastShow(activity, "未设置设备厂家");
			return;
		}

		if (TextUtils.isEmpty(deviceAddress)) {
			MyToast.toastShow(activity, "未获取到MAC地址，请先配对成功后再尝试！");
			return;
		}

		// The saved model name chooses the printer screen. Both branches send the same extras, and
		// an unrecognised name only shows a toast.
		if ("佳博".equals(deviceModel)) {//佳博
			Intent intent = new Intent(activity, GPrinterAct.class);
			// Keeps the last 17 characters, the length of a colon-separated MAC address, so any
			// text stored before the address is dropped. For example, a 25-character stored value
			// yields characters 8 through 24.
			String address = deviceAddress.substring((deviceAddress.length() - 17));
			intent.putExtra("extra_device_name", deviceName);
			intent.putExtra("extra_device_address", address);
			intent.putExtra("extra_json", json);
			intent.putExtra("extra_counts", counts);
			intent.putExtra("extra_test", false);
			activity.startActivity(intent);
		} else if ("芯烨".equals(deviceModel)) {//芯烨
			// Applies the same 17-character suffix rule as the other printer branch.
			String address = deviceAddress.substring((deviceAddress.length() - 17));
			Intent intent = new Intent(activity, XinYeTscAct.class);
			intent.putExtra("extra_device_name", deviceName);
			intent.putExtra("extra_device_address", address);
			intent.putExtra("extra_json", json);
			intent.putExtra("extra_counts", counts);
			intent.putExtra("extra_test", false);
			activity.startActivity(intent);
		}else{
			MyToast.toastShow(activity, "未设置机型！");
		}
	}
}
