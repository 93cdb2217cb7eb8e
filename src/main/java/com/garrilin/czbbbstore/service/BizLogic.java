/*
 * BizLogic wraps the app's server calls: each method builds a URL from the server addresses in
 * Config, serializes its parameters with fastjson (usually into a single "data" form field), sends
 * them through HttpUtil and turns the reply into an HttpResult, a boolean, a string or a callback.
 * The login methods also write shared state on ApplicationTool: loginInfo, userInfo, hasLoginned
 * and the "keyIsLoginedCzbbb" preference. Most methods block the calling thread until the reply
 * arrives. mntlogin and WXMntLogin instead chain okhttp Callbacks and report through LoginResult.
 * Uploads keep the handler, progress code, store id and total size in instance fields, which
 * uploadFile, sendImage and the progress listener all read.
 */
package com.garrilin.czbbbstore.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.garrilin.czbbbstore.ApplicationTool;
import com.garrilin.czbbbstore.Config;
import com.garrilin.czbbbstore.model.HttpResult;
import com.garrilin.czbbbstore.model.LoginInfo;
import com.garrilin.czbbbstore.model.StoreUserInfo;
import com.garrilin.czbbbstore.model.VersionInfo;
import com.garrilin.czbbbstore.myinterface.CustomMultipartEntity;
import com.garrilin.czbbbstore.receiver.Logger;
import com.garrilin.czbbbstore.util.HlpUtils;
import com.garrilin.czbbbstore.util.HttpUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 控制所有的对外的交易接口
 * 
 * 
 */
public class BizLogic {

	private static final String TAG = "mDebug_czbbbstore";
	/**
	 * Used for each Config lookup, for the device serial number and for the package manager in
	 * pushInfo.
	 */
	Context context;

	public BizLogic(Context context) {
		this.context = context;
	}

	/**
	 * 验证推送信息是否有效
	 * @param id
	 * @return.
	 */
	public boolean getCheckPushValid(String id) {
		// Starts as true, so any failure leaves the push treated as valid.
		boolean flag=true;
		String url = Config.getInstance(context).server + "/api/msg/checkPushValid?id="+id;
		Logger.d(TAG, "getCheckPushValidgetCheckPushValid==="+url);
		try {
			String json = HttpUtil.getUrl(url);
			Logger.d(TAG, "==="+json);
			HttpResult result = JSON
					.parseObject(json, HttpResult.class);
			// Only a ret of 1 replaces the default, and data must then be a Boolean; any other
			// type throws ClassCastException, which the catch below turns back into true.
			if (result != null && result.getRet()==1) {
				flag=(boolean)result.getData();
			}
		} catch (Exception e) {
			e.printStackTrace();
			flag=true;
		}
		return flag;
	}
	
	/**
	 * 获取消息数量
	 * @return.
	 */
	public int getMessageNumber(){
		// Uses the query-string form: the method code 2100 and the JSON data, for example
		// {"moduleType":"1"}, are appended to the URL as they are.
		String url = Config.getInstance(context).server + "/czbbb.action?method="
				+ 2100;
		Map<String, String> mmap = new HashMap<String, String>();
		mmap.put("moduleType", "1");
		url += "&data=" + JSON.toJSONString(mmap);
		int number = 0;
		try {
			String str = HttpUtil.getUrl(url);
			Logger.d(TAG, "getMessageNumber----"+str);
			HttpResult result = JSON
					.parseObject(str, HttpResult.class);
			if (result != null && result.getRet()==1) {
				JSONObject json = new JSONObject(JSON
						.toJSONString(result.getData()));
				// The data object is re-serialized and read with org.json, so "num" may arrive as
				// a string or a number. Only IOException and JSONException are caught, so a
				// non-numeric value propagates as NumberFormatException.
				number = Integer.valueOf(json.getString("num"));
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return number;
	}

	/**
	 * 用户登陆操作
	 * 
	 * @param userLoginId
	 * @param password
	 * @return
	 */
	public HttpResult login(String userLoginId, String password) {
		try {
			String deviceId = HlpUtils.getSerialNo(context);
			// A null serial number ends the login with ret -1 before any request is sent.
			if (deviceId == null) {
				HttpResult result = new HttpResult();
				result.setMsg("未获取到读取sim卡权限");
				result.setRet(-1);
				return result;
			}
			String url = Config.getInstance(context).server + "/czbbb.action?method="
					+ 1000;
			Map<String, Object> mmap = new HashMap<String, Object>();
			mmap.put("loginId", userLoginId);
			mmap.put("password", password);
			// userType 0 is sent with every login from this method.
			mmap.put("userType", 0);
			mmap.put("deviceId", deviceId);

			Map<String, String> map = new HashMap<String, String>();
			map.put("data", JSON.toJSONString(mmap));
			String json = HttpUtil.postUrl(context, url, map);
			if (json == null){
				HttpResult result = new HttpResult();
				result.setMsg("登陆返回值为空！");
				result.setRet(-1);
				return result;
			}
			HttpResult result = JSON
					.parseObject(json, HttpResult.class);
			// The raw reply is parsed a second time as LoginInfo and stored whatever its ret is,
			// so loginInfo is overwritten even by a failed login.
			ApplicationTool.getInstance().loginInfo = JSON
					.parseObject(json, LoginInfo.class);

			if (result != null && 1 == result.getRet()) {
				// data is converted to a JSON tree and back to text so that it can be bound to
				// StoreUserInfo whatever map type fastjson produced.
				String userJson = JSON.toJSONString(JSON.toJSON(result.getData()));
				ApplicationTool.getInstance().spData.setBooleanValue(
						"keyIsLoginedCzbbb", true);
				StoreUserInfo info = JSON.parseObject(userJson,
						StoreUserInfo.class);
				ApplicationTool.getInstance().userInfo = info;
				// 设置app已经登录的标志
				ApplicationTool.getInstance().hasLoginned = true;
			}else{
				// Any ret other than 1 clears the persisted logged-in flag. hasLoginned and
				// userInfo are left unchanged.
				ApplicationTool.getInstance().spData.setBooleanValue(
						"keyIsLoginedCzbbb", false);
			}
			return result;
		} catch (Exception e) {
			// Every exception, including parse errors, becomes ret -1 and nothing is rethrown. The
			// logged-in flag is not touched on this path.
			HttpResult result = new HttpResult();
			result.setMsg("无法与服务器通信，请稍后再试！");
			result.setRet(-1);
			return result;
		}
	}

	/**
	 * 个人用户使用微信登录
	 * 
	 * @param map
	 * @return
	 */
	public HttpResult weixinLogin(Map<String, String> map) {
		String url = Config.getInstance(context).server + "/api/appLogin/oauthLogin";

		Map<String, String> mmap = new HashMap<String, String>();

		// Only the unionid is read from the caller's map, and the provider is fixed as "WX". State
		// is then updated exactly as in login.
		mmap.put("unionid", map.get("unionid"));
		mmap.put("thirdName", "WX");

		Map<String, String> params = new HashMap<String, String>();
		params.put("data", JSON.toJSONString(mmap));

		try {
			String json = HttpUtil.postUrl(context, url, params);
			if (json == null){
				HttpResult result = new HttpResult();
				result.setMsg("登陆返回值为空！");
				result.setRet(-1);
				return result;
			}
			HttpResult result = JSON
					.parseObject(json, HttpResult.class);
			ApplicationTool.getInstance().loginInfo = JSON
					.parseObject(json, LoginInfo.class);

			if (result != null && 1 == result.getRet()) {
				String userJson = JSON.toJSONString(JSON.toJSON(result.getData()));
				ApplicationTool.getInstance().spData.setBooleanValue(
						"keyIsLoginedCzbbb", true);
				StoreUserInfo info = JSON.parseObject(userJson,
						StoreUserInfo.class);
				ApplicationTool.getInstance().userInfo = info;
				// 设置app已经登录的标志
				ApplicationTool.getInstance().hasLoginned = true;
			}else{
				ApplicationTool.getInstance().spData.setBooleanValue(
						"keyIsLoginedCzbbb", false);
			}
			return result;
		} catch (Exception e) {
			Log.e(TAG,"异常信息"+e.getMessage());
			HttpResult result = new HttpResult();
			result.setMsg("无法与服务器通信，请稍后再试！");
			result.setRet(-1);
			return result;
		}
	}
	
	/**
	 * 微信账号绑定
	 * 
	 * @return HttpResult.
	 */
	public HttpResult weiXinBind(Map<String, String> map) {
		String url = Config.getInstance(context).server + "/api/appOauthBind/wxOauthBind";

		Map<String, String> mmap = new HashMap<String, String>();

		Map<String, String> params = new HashMap<String, String>();

		// Caller keys are renamed for the server: name goes to nickname, gender to sex and iconurl
		// to headimgurl. A missing key is sent as null.
		mmap.put("openid", map.get("openid"));
		mmap.put("unionid", map.get("unionid"));
		mmap.put("nickname", map.get("name"));
		mmap.put("sex", map.get("gender"));
		mmap.put("city", map.get("city"));
		mmap.put("country", map.get("country"));
		mmap.put("headimgurl", map.get("iconurl"));
		mmap.put("province", map.get("province"));
		mmap.put("thirdName", "WX");

		params.put("data", JSON.toJSONString(mmap));
		try {
			// The reply is returned as parsed and no ApplicationTool state is changed. A null
			// reply becomes ret -1.
			String json = HttpUtil.postUrl(context, url, params);
			if (json != null) {
				return JSON.parseObject(json, HttpResult.class);
			} else {
				HttpResult result = new HttpResult();
				result.setMsg("数据为空，请稍后再试");
				result.setRet(-1);
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
			HttpResult result = new HttpResult();
			result.setMsg("无法连接服务器，请稍后再试！");
			result.setRet(-1);
			return result;
		}
	}
	  /**
     * 查询支付状态.
     * @param outTradeNo
     * @return.
     */
    public boolean checkPayResult(String outTradeNo){
    	String url = Config.getInstance(context).server + "/api/jcpay/checkPayResult";
		Map<String, String> mmap = new HashMap<String, String>();
		// outTradeNo is posted as its own form field, not wrapped in "data".
		mmap.put("outTradeNo", outTradeNo);
		boolean flag=false;
		try {
			String json = HttpUtil.postUrl(context, url, mmap);
			HttpResult result = JSON
					.parseObject(json, HttpResult.class);
			// Returns true only for ret 1 with data equal to the string "SUCCESS". Every other
			// reply, a null reply included, and every exception give false.
			if (result != null && result.getRet()==1) {
				String ret = (String)result.getData();
				if("SUCCESS".equals(ret)){
					flag=true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			flag=false;//出现异常默认处理未成功.
		}
		return flag;
    }
	/**
	 * 支付宝 微信支付 开始支付
	 * @param payData
	 * @return.
	 * @throws Exception.
	 */
	public String payALiWX(JSONObject payData)  throws Exception {
		String url = Config.getInstance(context).server + "/api/jcpay/orderpay";
		Map<String, String> mmap = new HashMap<String, String>();
		// getString throws JSONException if any of the four keys is missing from payData, before
		// any request is sent.
		mmap.put("payType", payData.getString("payType"));
		mmap.put("spbillCreateIp", HlpUtils.getInet4Address());
		mmap.put("productType", payData.getString("productType"));
		mmap.put("productId", payData.getString("productId"));
		mmap.put("totalNumber", payData.getString("totalNumber"));
		
		try {
			String json = HttpUtil.postUrl(context, url, mmap);
			if (json == null){
				throw new Exception("无法与服务器通信，请稍后再试！");
			}
			JSONObject object = new JSONObject(json);
			// Returns the reply's "data" field as text, and throws if that field is absent.
			// Failures are rethrown to the caller.
			return object.getString("data");
		} catch (Exception e) {
			throw e;
		}
	}
	/**
	 * 支付宝 校验支付返回数据
	 * @param result
	 * @return.
	 * @throws Exception.
	 */
	public String checkALiData(String result)  throws Exception {
		String url = Config.getInstance(context).server + "/api/alipay/checkSignAndDecrypt";
		Map<String, String> mmap = new HashMap<String, String>();
		// The raw result string is forwarded as is under "result", and the reply's "data" field is
		// returned.
		mmap.put("result", result);
		try {
			String json = HttpUtil.postUrl(context, url, mmap);
			Logger.d(TAG,"后台返回值="+json);
			if (json == null){
				throw new Exception("无法与服务器通信，请稍后再试！");
			}
			JSONObject object = new JSONObject(json);
			return object.getString("data");
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * 登出应用,清空服务器缓存信息.
	 * @throws Exception.
	 */
	public void logout() throws Exception{
		String url = Config.getInstance(context).server
				+ "/api/user/logout";
		HashMap<String,Object> mapData = new HashMap<String,Object>();
		Map<String, String> params = new HashMap<String, String>();
		// The payload is an empty map, so "data" is sent as {}. The device serial number goes in
		// "dev".
		params.put("data", JSON.toJSONString(mapData));
		params.put("dev", HlpUtils.getSerialNo(context));
		try {
			// The response is not read. Only an exception from okPostLP reaches the caller.
			HttpUtil.okPostLP( url, params);
		} catch (Exception e) {
			throw e;
		}
	}
	/**
	 * 注册推送信息
	 * 
	 * @return
	 */
	public HttpResult pushInfo() throws Exception {
		String url = Config.getInstance(context).server
				+ "/api/dev/init";

		// Throws NameNotFoundException to the caller if the package lookup fails.
		PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
				context.getPackageName(), 0);
		Map<String, Object> mmap = new HashMap<String, Object>();
		mmap.put("deviceBrand", Build.BRAND);
		mmap.put("deviceId", HlpUtils.getSerialNo(context));
		mmap.put("deviceModel", Build.MODEL);
		mmap.put("deviceType", "1");
				// A registration ID saved in preferences takes precedence, and JPush is asked only
				// when none was saved.
				String registrationID = ApplicationTool.getInstance().spData
						.getStringValue("registrationID", null);
				if (registrationID == null) {
					registrationID = JPushInterface
							.getRegistrationID(context);
					// With no ID from either source, the method returns a result with ret 1 and a
					// message and posts nothing.
					if (registrationID == null) {
						HttpResult result = new HttpResult();
						result.setMsg("registrationID为空");
						result.setRet(1);
						return result;
					}
				}
				Log.d(TAG,"registrationID--"+registrationID);
				mmap.put("pushId", registrationID);
			mmap.put("sysVersion", Build.VERSION.RELEASE);
			mmap.put("appVersion", packageInfo.versionName);
			// versionCode is sent as text, for example "23".
			mmap.put("appBuild", String.valueOf(packageInfo.versionCode));
		Map<String, String> params = new HashMap<String, String>();
		params.put("data", JSON.toJSONString(mmap));
		params.put("dev", HlpUtils.getSerialNo(context));
		try {
			HttpUtil.okPostLP( url, params);
		} catch (Exception e) {
			throw e;
		}
		// After a successful post the method returns null, so a non-null result always means
		// nothing was sent.
		return null;
	}

	/**
	 * Checks that the login page is reachable, then posts credentials if the page shows a login
	 * form. count counts attempts: callers start at some value and each network failure of
	 * userLogin calls again with count + 1. Starting from 0, userLogin can be tried up to four
	 * times, and the fifth call fails at once.
	 */
	public void mntlogin(final String userName, final String password,
			final LoginResult lr, final int count) {

		if (count > 3) {
			// The message is null here, so callers cannot tell exhausting the retries apart from
			// other failures.
			lr.loginFail(null);
			return;
		}
		try {
			final String testUrl = Config.getInstance(context).mntserver
					+ "test.jsp";
			final String url = Config.getInstance(context).mntserver
					+ "userLogin";
			final Map<String, Object> data = new HashMap<String, Object>();

			// The first request is an empty POST to test.jsp. A network failure at this step
			// reports failure at once, without a retry.
			HttpUtil.okPostMnt(context, testUrl, data, new Callback() {
				@Override
				public void onFailure(Call call, IOException exception) {
					Logger.d(TAG, "test.jsp+登陆失败");
					lr.loginFail(null);
				}

				@Override
				public void onResponse(Call call, Response response)
						throws IOException {
					final String testPage = response.body().string();
					// The page text is checked for the server's "outside login hours" notice,
					// which is passed to the caller as the failure message.
					if (testPage.contains("不在登录时间内")) {
						lr.loginFail("不在登录时间内,请联系管理员");
						return;
					}
					Logger.d(TAG, "test.jsp+登陆成功");
					// A page over 1000 characters is taken as the login form, so credentials are
					// posted. A shorter page is taken to mean a session already exists, and the
					// method reports success without sending them.
					if (testPage.length() > 1000) {
						// data was created empty for the test.jsp request and is filled only now,
						// inside its callback.
						data.put("loginName", userName);
						data.put("password", password);
						data.put("userKey", "0");

						try {
							HttpUtil.okPostMnt(context, url, data,
									new Callback() {
										@Override
										public void onFailure(Call loginCall,
												IOException loginException) {
											Logger.d(TAG, "userLogin+登陆失败");
											// Only a network failure retries, and the retry runs
											// the whole sequence again, including test.jsp.
											mntlogin(userName, password, lr, count + 1);
										}

										@Override
										public void onResponse(Call loginCall,
												Response loginResponse) throws IOException {
											// Closing first only frees the body. isSuccessful
											// reads the status code, which stays available after
											// close.
											loginResponse.close();
											if (!loginResponse.isSuccessful()) {
												Logger.d(TAG, "userLogin+登陆失败");
												// An HTTP error status fails at once, without a
												// retry.
												lr.loginFail(null);
												return;
											}
											Logger.d(TAG, "userLogin+登陆成功");
											lr.loginOk();
										}

									});
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						lr.loginOk();
					}
				}
			});
		} catch (Exception e) {
			// An exception thrown while setting up the first request is only printed, and lr is
			// not notified.
			e.printStackTrace();
		}
	}

	/**
	 * Callback pair used by mntlogin and WXMntLogin. It is called from inside the okhttp Callback
	 * methods. loginFail gets null for network failures, failed statuses and exhausted retries,
	 * and gets text only for the login-hours notice.
	 */
	public interface LoginResult {

		void loginOk();

		void loginFail(String message);
	}

	/**
	 * Follows the same sequence and retry rule as mntlogin, but sends unionid and thirdName in
	 * place of a user name and password. It has no login-hours check.
	 */
	public void WXMntLogin(final String unionid, final String thirdName,
			final LoginResult lr, final int count) {

		if (count > 3) {
			lr.loginFail(null);
			return;
		}
		try {
			final String testUrl = Config.getInstance(context).mntserver
					+ "test.jsp";
			final String url = Config.getInstance(context).mntserver
					+ "userLogin";
			final Map<String, Object> data = new HashMap<String, Object>();

			HttpUtil.okPostMnt(context, testUrl, data, new Callback() {
				@Override
				public void onFailure(Call call, IOException exception) {
					Logger.d(TAG, "test.jsp+登陆失败");
					lr.loginFail(null);
				}

				@Override
				public void onResponse(Call call, Response response)
						throws IOException {
					final String testPage = response.body().string();
					Logger.d(TAG, "test.jsp+登陆成功");
					// The same 1000-character rule decides whether the login form was returned.
					if (testPage.length() > 1000) {
						data.put("unionid", unionid);
						data.put("thirdName", thirdName);
						data.put("userKey", "0");

						try {
							HttpUtil.okPostMnt(context, url, data,
									new Callback() {
										@Override
										public void onFailure(Call loginCall,
												IOException loginException) {
											Logger.d(TAG, "userLogin+登陆失败");
											WXMntLogin(unionid, thirdName, lr,
													count + 1);
										}

										@Override
										public void onResponse(Call loginCall,
												Response loginResponse)
												throws IOException {
											loginResponse.close();
											if (!loginResponse.isSuccessful()) {
												Logger.d(TAG, "userLogin+登陆失败");
												lr.loginFail(null);
												return;
											}
											Logger.d(TAG, "userLogin+登陆成功");
											lr.loginOk();
										}

									});
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						lr.loginOk();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取返回值
	 * 
	 * @param map
	 * @param method
	 * @return
	 * @throws Exception
	 */
	public HttpResult GetResultMap(Map<String, Object> map, String method)
			throws Exception {
		try {
			// The action code is appended to the URL and the map is sent as JSON in the "data"
			// field. A null reply becomes an exception with a message for the user.
			String url = Config.getInstance(context).server + "/czbbb.action?method="
					+ method;

			Map<String, String> params = new HashMap<String, String>();
			params.put("data", JSON.toJSONString(map));

			String json = HttpUtil.postUrl(context, url, params);
			Logger.d(TAG, "test---"+json);
			if (json == null)
				throw new Exception("无法与服务器通信，请稍后再试！");

			return JSON.parseObject(json, HttpResult.class);
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * 获取微信返回值
	 * 
	 * @param map
	 * @param method
	 * @return
	 * @throws Exception
	 */
	public HttpResult GetWeixinResultMap(Map<String, Object> map, String method)
			throws Exception {
		try {
			// Same as GetResultMap but sent to weixinServer, with the method code as the only
			// query parameter.
			String url = Config.getInstance(context).weixinServer + "?method="
					+ method;

			Map<String, String> params = new HashMap<String, String>();
			params.put("data", JSON.toJSONString(map));

			String json = HttpUtil.postUrl(context, url, params);
			if (json == null)
				throw new Exception("无法与服务器通信，请稍后再试！");

			return JSON.parseObject(json, HttpResult.class);
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 获取返回值 data对象修改
	 * 
	 * @param object
	 * @param method
	 * @return
	 * @throws Exception
	 */
	public HttpResult GetResultObject(Object object, String method)
			throws Exception {
		try {
			String url = Config.getInstance(context).server + "/czbbb.action?method="
					+ method;
			Map<String, String> params = new HashMap<String, String>();
			// Any object can be passed. fastjson serializes it as the "data" field.
			params.put("data", JSON.toJSONString(object));
			String json = HttpUtil.postUrl(context, url, params);
			if (json == null)
				throw new Exception("无法与服务器通信，请稍后再试！");
			return JSON.parseObject(json, HttpResult.class);
		} catch (com.alibaba.fastjson.JSONException e) {
			HttpResult result = new HttpResult();
			result.setMsg("接收数据不完整!");
			return result;
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * 获取返回值 
	 * 
	 * @param method
	 * @return
	 * @throws Exception
	 */
	public HttpResult GetResult(String method) throws Exception {
		try {
			String url = Config.getInstance(context).server + "/czbbb.action?method="
					+ method;
			// Sends no form parameters, only the method code in the URL.
			String json = HttpUtil.postUrl(context, url, null);
			if (json == null)
				throw new Exception("无法与服务器通信，请稍后再试！");
			return JSON.parseObject(json, HttpResult.class);
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Total byte length of the multipart entity, stored by sendImage and used by its progress
	 * listener as the divisor for the percentage.
	 */
	long totalSize;

	/**
	 * The handler and message code for progress, copied from uploadFile's arguments. The listener
	 * reads these fields, not sendImage's parameters.
	 */
	Handler mHandler;
	int mProgressCode;

	/**
	 * Store id sent with each upload. It is read by sendImage, so uploadFile must set it first.
	 */
	String mStoreId;

	public HttpResult uploadFile(String storeId, List<String> pics,
			Handler handler, int what) throws Exception {
		try {
			String servletUrl = Config.getInstance(context).uploadservlet;
			String resultStr;
			this.mHandler = handler;
			this.mProgressCode = what;
			this.mStoreId = storeId;
			// Only the first path in pics is uploaded, and an empty list throws
			// IndexOutOfBoundsException. count starts at 0, which allows one retry after an
			// automatic re-login.
			resultStr = sendImage(servletUrl, pics.get(0), "UTF-8", 0,
					handler, what);
			// An empty or null reply is treated as a communication failure.
			if (HlpUtils.isEmpty(resultStr)) {
				throw new Exception("无法与服务器通信，请稍后再试！");
			}
			return JSON.parseObject(resultStr, HttpResult.class);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	public String sendImage(String servletUrl, String filePath, String charset,
			int count, Handler handler, int what) throws Exception {

		// A null or empty path throws before any request is built.
		if (filePath == null || filePath.length() == 0) {
			throw new Exception("上传文件名不能为空");
		}
		HttpPost post = new HttpPost(servletUrl);

		CustomMultipartEntity entity = new CustomMultipartEntity(
				new CustomMultipartEntity.ProgressListener() {
					@Override
					public void transferred(long num) {
						// Sends the percentage as arg1: with totalSize 2000 and num 500,
						// (500*100)/2000 gives 25. num is widened to long before the multiply, so
						// large files do not overflow int.
						mHandler.obtainMessage(mProgressCode,
								(int) ((num * 100) / totalSize), 0)
								.sendToTarget();
					}
				});

		File file = new File(filePath);
		entity.addPart("pics", new FileBody(file, "multipart/form-data"));

		entity.addPart("storeId", new StringBody(mStoreId));

		// Must be read after both parts are added and before sending, so that the listener divides
		// by the full size.
		totalSize = entity.getContentLength();
		post.setEntity(entity);
		// One DefaultHttpClient is created on first use and cached on ApplicationTool, with a 10 s
		// connect timeout and a 60 s read timeout. Later uploads reuse it.
		DefaultHttpClient uploadHttpClient = ApplicationTool.getInstance().mUploadHttpClient;
		if (uploadHttpClient == null) {
			uploadHttpClient = new DefaultHttpClient();
			HttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is
			// established.
			int timeoutConnection = 10000;
			httpParameters.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
					timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 60000;
			httpParameters.setParameter(CoreConnectionPNames.SO_TIMEOUT, timeoutSocket);
			uploadHttpClient.setParams(httpParameters);
			ApplicationTool.getInstance().mUploadHttpClient = uploadHttpClient;
		}

		HttpResponse resp = uploadHttpClient.execute(post,
				new BasicHttpContext());
		// Any status other than 200 throws, without reading the body.
		if (resp.getStatusLine().getStatusCode() != 200) {
			throw new Exception("无法获取数据，请检查网络是否正常！");
		}

		String res = EntityUtils.toString(resp.getEntity());

		// A body containing "ret":0 is read as an expired session. On the first attempt only, and
		// unless the URL is the login action, the app logs in again and resends once with count 1.
		// If the re-login fails, the original body is returned.
		if (res.contains("\"ret\":0") && count == 0
				&& !servletUrl.equals(Config.getInstance(context).server + "/czbbb.action?method=1000")) {
			HttpResult result = ApplicationTool.getInstance().autoLoginCzbbb();
			if (result != null && result.getRet()==1) {
				res = sendImage(servletUrl, filePath, charset, count + 1,
						handler, what);
			}
		}
		return res;
	}

	/**
	 * 获取app版本信息
	 * 
	 * @param versionUrl
	 * @return VersionInfo.
	 * @throws Exception.
	 */
	public VersionInfo getVersionInfo(String versionUrl) throws Exception {
		try {
			// The reply is parsed with Gson rather than fastjson. Any failure, network errors
			// included, is replaced by one generic exception, and its cause is dropped.
			String json = HttpUtil.getUrl(versionUrl);
			Gson gson = new Gson();
			return gson.fromJson(json, VersionInfo.class);
		} catch (Exception e) {
			throw new Exception("获取最新版本信息出错！");
		}
	}
	/**
	 * [加载网络图片]  
	 * @param imageUrl
	 * @return.
	 */
	public Bitmap getBitmap(String imageUrl){
		
		// A new OkHttpClient is built for each call, and execute blocks the calling thread.
		OkHttpClient client = new OkHttpClient();
		Request request = new Request.Builder()
			    .url(imageUrl)
			    .build();
	
		try {
			Response response = client.newCall(request).execute();
			// Only status 200 is decoded. Any other status, an IOException, or bytes that
			// BitmapFactory cannot decode give null.
			if(response.code()==200){
				byte[] data = response.body().bytes();
				return BitmapFactory.decodeByteArray(data, 0, data.length);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
		
	}
	
}
