/*
 * Connects the game's channel layer to M2SDK and the analytics, ad and push helpers, and reports
 * each outcome back through ChannelUtils response calls. The constructor picks the platform id,
 * activityCreate starts M2SDK with a callback object that turns every SDK event into a named
 * ChannelUtils response, and the lifecycle hooks forward to M2SDK and
 * GlobalFuntion.mainAdReflectCall. extenInter is the single entry for string commands such as
 * "checkBindResult" or "tdTrackEvent" and dispatches each to its handler. SDK error logs that
 * arrive before the "initSDK" command are buffered in a static map and replayed with their delay
 * once luaInit runs. The bind check works as a round trip: the SDK hands over a callback, and a
 * later "checkBindResult" command answers it.
 */
package com.m2.m2frame;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.m2.motusdk.api.M2CommonCallback;
import com.m2.motusdk.api.M2InitCallback;
import com.m2.motusdk.api.M2SDK;
import com.m2.sdk.ChannelAndroid;
import com.m2.sdk.ChannelUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;

import td.utils.MultiLanguageUtils;

public class GoogleChannelBase extends ChannelBase
{
	public static final int RC_REQUEST = 10001;
	private static final String TAG = "GoogleChannelBase";
	/**
	 * Guards init so repeated calls neither replace the param list nor initialise Adjust a second
	 * time.
	 */
	private boolean hasinit = false;
	/**
	 * Stays null until the SDK fires onBindRespone, so a "checkBindResult" command only works
	 * after a "checkBind" response has gone out.
	 */
	private M2CommonCallback checkBindCallback = null;
	/**
	 * Holds the JSON from onInitSuccess; "getSdkInitResult" returns an empty string if it is asked
	 * before that callback.
	 */
	private String sdkInitResult = "";
	/**
	 * Turns true once, in luaInit. While false, onLog buffers error logs (type 1) and drops charge
	 * logs (type 0).
	 */
	private boolean isLuaValid = false;	
	private FacebookUtil facebookUtil = null;
	
	public GoogleChannelBase()
	{
		System.out.println("GoogleChannelBase");
        // PLATFORM_ID is parsed as a decimal int, and an empty value falls back to 2. Text that is
        // not a number makes the constructor throw NumberFormatException.
        String pid = PlatformInfo.getInfoWithKey("PLATFORM_ID", "");
        int platform;
        if(pid!=null && !pid.isEmpty()){
            platform=Integer.parseInt(pid);
        }else{
            platform=2;//默认2
        }
		ChannelAndroid.setPlatform(platform);		
	}

	private void showTip(final String tips)
	{
		// Posts the toast to the UI thread so that showTip can be called from the GL thread as
		// well.
		AppActivity.getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Toast.makeText(AppActivity.getActivity(), tips, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public boolean checkNetwork()
	{
		return false;
	}

	@Override
	public void platformExit()
	{

	}

	@Override
	public void init(String ext) {
		if (hasinit) {
			return;
		}
		// get_access_token fills this list, so init has to run before it or the list is still
		// null.
		param = new ArrayList<NameValuePair>();
		ChannelUtils.onInitedRespone("");
		AdjustUtil.getInstance().init(AppActivity.getActivity());
		hasinit = true;
	}

	@Override
	public void logout(String ext)
	{
        ChannelUtils.onLogoutRespone("");
		M2SDK.logout("");
	}

	public void setFacebookData(String key, String value)
	{
		// Writes go to a private preferences file named "fb", and commit writes them synchronously
		// before returning.
		SharedPreferences sharedPreferences = AppActivity.getActivity()
				.getSharedPreferences("fb", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public String getFacebookData(String key)
	{
		SharedPreferences sharedPreferences = AppActivity.getActivity()
				.getSharedPreferences("fb", Context.MODE_PRIVATE);
		// A key that was never stored reads back as an empty string.
		return sharedPreferences.getString(key, "");
	}

	@Override
	public void login(String ext)
	{
		// Only type "motu" reaches M2SDK.login. Invalid JSON defaults to "motu", but valid JSON
		// without a "type" key leaves "" and does nothing. For example, {"type":"fb"} is ignored.
		String type = "";
		try
		{
			JSONObject jsonObject = new JSONObject(ext);
			if (jsonObject.has("type"))
			{
				type = jsonObject.getString("type");
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			type = "motu";
		}
		if (type.equals("motu")) {
			M2SDK.login(ext);
		}

	}

	private List<NameValuePair> param;

	public void get_access_token(final String access_token) {
		Cocos2dxGLSurfaceView view = Cocos2dxGLSurfaceView.getInstance();
		if (view != null) {
			// Runs on the GL thread's queue, so the blocking HttpMethod.post stays off the UI
			// thread and queued requests run one after another.
			view.queueEvent(new Runnable() {

				@Override
				public void run() {
					// The list is a shared field, so it is cleared before each request to stop
					// earlier fields from piling up.
					param.clear();
					BasicNameValuePair type = new BasicNameValuePair("type", "2");
					param.add(type);
					BasicNameValuePair platform = new BasicNameValuePair(
							"platform",
							ChannelAndroid.currPlatform + "");
					param.add(platform);
					BasicNameValuePair acctype = new BasicNameValuePair(
							"acctype", "2");
					param.add(acctype);
					BasicNameValuePair action = new BasicNameValuePair("action",
							"fb2long");
					param.add(action);
					BasicNameValuePair cid = new BasicNameValuePair("cid",
							PlatformInfo.getInfoWithKey("com.facebook.sdk.ApplicationId", ""));
					param.add(cid);
					BasicNameValuePair param2 = new BasicNameValuePair("param2",
							access_token);
					param.add(param2);
					String url = ChannelAndroid.masterUrl;
					String response = HttpMethod.post(url, param);
					// The "hideWaiting" response is sent before parsing, so the waiting indicator
					// closes whatever the server answered.
					ChannelUtils.onExtenInterRespone("hideWaiting", "");
					try {
						JSONObject json = new JSONObject(response);
						String ret = json.getString("ret");
						if (ret.equals("0")) {
							JSONObject data = new JSONObject(
									json.getString("data"));
							String longAccessToken = data
									.getString("access_token");
							int expires_in = data.getInt("expires_in");
							setFacebookData("fb_access_token", longAccessToken);
							// The expiry is stored as absolute epoch seconds. For example, now =
							// 1,000,000 s and expires_in = 5,184,000 give "6184000".
							long fb_expires_in = System
									.currentTimeMillis()
									/ 1000 + expires_in;
							setFacebookData("fb_expires_in", fb_expires_in
									+ "");
							String fb_username = getFacebookData("fb_username");
							String fb_userid = getFacebookData("fb_userid");
						} else {
							// A non-"0" ret, or a reply that is not JSON, falls back to
							// facebookLogin.
							facebookLogin();
						}
					} catch (JSONException e) {
						facebookLogin();
						e.printStackTrace();
					}
				}
			});
		}
	}

	public void facebookLogin() {

	}

	public static void addObbSearchPath() {
	}

	public static void enterUncompObb()
	{
	}

	private void luaInit() {
		// Replays buffered logs only once and only after the activity reports hasEnterGame. A call
		// made earlier leaves isLuaValid false so that a later call can try again.
		if (AppActivity.getActivity().hasEnterGame && !isLuaValid) {
			isLuaValid = true;
			resendLog();
		}
	}
	
	@Override
	public void extenInter(String type, String ext) {
		// Types that match no branch are silently ignored.
		Log.d(TAG, "extenInter type " + type);
		Log.d(TAG, "extenInter ext " + ext);
		if (type.equals("keyBackActivity")) {
			ChannelUtils.actionActivity.showTips();
		} else if (type.equals("showVideo")) {
			// If the JSON is bad or has no videoType, the handler still calls showVideo, with an
			// empty adType.
			String adType = "";
			try {
				JSONObject jso = new JSONObject(ext);
				adType = jso.getString("videoType");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			GlobalFuntion.showVideo(adType);
		} else if (type.equals("buglyUserId")) {
			AppActivity.getActivity().buglyUserId(ext);
		} else if (type.equals("requestProductInfo")) {
			M2SDK.requestProductInfo(ext, new M2CommonCallback() {
				@Override
				public void onResult(String jsonResult) {
					ChannelUtils.onExtenInterRespone("requestProductInfo",
							jsonResult);
				}
			});
		} else if (type.equals("fbEvent")) {
			FacebookUtil.getInstance().facebookEvent(ext);
		} else if (type.equals("adjustEvent")) {
			AdjustUtil.getInstance().adjustEvent(ext);
		} else if (type.equals("changeLanguage")) {
			// If parsing fails, selectLanguage receives an empty string.
			String lan = "";
			try {
				JSONObject jso = new JSONObject(ext);
				lan = jso.getString("language");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			MultiLanguageUtils.selectLanguage(lan);
		} else if (type.equals("checkOrder")) {
			M2SDK.checkOrder(ext);
		} else if (type.equals("accountInfo")) {
			M2SDK.accountInfo();
		} else if (type.equals("checkBindResult")) {
			// This answers the callback saved by onBindRespone. It throws NullPointerException if
			// no bind check has arrived yet.
			checkBindCallback.onResult(ext);
		} else if (type.equals("m2sdkGetInfo")) {
			ChannelUtils.onExtenInterRespone("m2sdkGetInfo",
					M2SDK.getSDKInfo());
		} else if (type.equals("switchAccount")) {
			M2SDK.switchAccount("");
		} else if (type.equals("getSdkInitResult")) {
			ChannelUtils.onExtenInterRespone("getSdkInitResult",
					sdkInitResult);
		} else if (type.equals("config")) {
			M2SDK.setConfig(ext);
		} else if (type.equals("sendBiInstall")) {
			M2SDK.sendBiEvent("install");
		} else if (type.equals("sendBiStartup")) {
			M2SDK.sendBiEvent("start_up");
		} else if (type.equals("bindAccount")) {
			M2SDK.bindAccount();
		}else if (type.equals("bindPhone")) {
			M2SDK.bindPhone();
		}else if (type.equals("getBindInfo")) {
			M2SDK.getBindInfo(new M2CommonCallback() {
				@Override
				public void onResult(String jsonResult) {
					ChannelUtils.onExtenInterRespone("getBindInfo", jsonResult);
				}
			});
		}else if (type.equals("accountDelete")) {
			M2SDK.accountDelete();
		}else if (type.equals("initSDK")) {
			luaInit();
		} else if (type.equals("getFCMToken")) {
			M2FCMService.getToken();
		} else if (type.equals("subscribeToTopic")) {
			M2FCMService.subscribeToTopic(ext);
		} else if (type.equals("unsubscribeFromTopic")) {
			M2FCMService.unsubscribeFromTopic(ext);
		} else if (type.equals("setAccountId")) {
			TDSDKUtil.getInstance().login(ext);
		} else if (type.equals("onLogout")) {
			TDSDKUtil.getInstance().logout();
		} else if (type.equals("tdSetSuperProperties")) {
			TDSDKUtil.getInstance().setSuperProperties(ext);
		} else if (type.equals("tdTrackEvent")) {
			TDSDKUtil.getInstance().trackEvent(ext);
		} else if (type.equals("tdTimeEvent")) {
			TDSDKUtil.getInstance().timeEvent(ext);
		} else if (type.equals("tdUserSet")) {
			TDSDKUtil.getInstance().userSet(ext);
		} else if (type.equals("tdUserSetOnce")) {
			TDSDKUtil.getInstance().userSetOnce(ext);
		} else if (type.equals("tdUserAdd")) {
			TDSDKUtil.getInstance().userAdd(ext);
		} else if (type.equals("tdAjRegister")) {
			AdjustUtil.getInstance().register(ext);
		} else if (type.equals("tdGetPresetProp")) {
			ChannelUtils.onExtenInterRespone("tdGetPresetProp",
					TDSDKUtil.getInstance().getPresetProperties().toString());
		} else if (type.equals("tdCalibrateTime")) {
			// ext must be a decimal long of milliseconds or seconds as TDSDKUtil expects. Any
			// other text is caught and only printed.
			try {
				TDSDKUtil.getInstance().calibrateTime(
						Long.parseLong(ext));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}



	/******************** 微信登陆 ************************/
	private static final String WEIXIN_SCOPE = "snsapi_userinfo";
	private static final String WEIXIN_STATE = "login_state";
	public static final String APP_ID = "";
	public static final String APP_SECRET = "";
	/**
	 * Keys are arrival times in milliseconds, so two errors logged in the same millisecond keep
	 * only the later one. The map is static and shared by all instances.
	 */
	private static final HashMap<Long,String> sdkLogMap = new HashMap();

	@Override
	public void share(String ext)
	{
		M2SDK.share(ext);
	}

	public static boolean isLogging = false;
	public static int wxSendReqType = 0;
	public static final int WX_LOGIN = 1;
	public static final int WX_SHARE = 2;
	private ProgressDialog progressDialog;
	protected static final int THUMB_SIZE = 150;


    /************************* 支付 ***********************/
	@Override
	public void pay(String ext)
	{
		Log.e(TAG,"pay param =" + ext);
		M2SDK.pay(ext);
	}



	// 请求权限
	public void requestPermissions()
	{
		// Runtime permissions exist only from API 23. Both storage permissions are requested with
		// request code 1 when write access is missing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			if (AppActivity.getActivity().checkSelfPermission(
					Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
			{
				//请求权限
				AppActivity.getActivity().requestPermissions(new String[]
						{ Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
			}
		}



	}

    /************************* 生命周期 ***********************/

	@Override
	public void activityCreate(Bundle savedInstanceState) {
        String platformID = Integer.toString(ChannelAndroid.getCurrentPlatform());
        if (!ChannelAndroid.adId.equals("0")) {
            String adIdLocal = ChannelAndroid.adId;
        }
		// M2SDK is initialised and its callbacks registered before it is asked for permissions.
		initM2SDK();
		GlobalFuntion.mainAdReflectCall("init");
        boolean isreq = M2SDK.requestPermissions(AppActivity.getActivity());
        // When M2SDK reports that it made no request, the flag is set here; otherwise
        // onPermissionsOK sets it later.
        if (!isreq) {
            AppActivity.getActivity().isRequestPermissionsResult = true;
        }
	}

	private void initM2SDK() {
		M2SDK.initSDK(AppActivity.getActivity(), new M2InitCallback() {
			@Override
			public void onBindRespone(String jsonResult, M2CommonCallback callback) {
				checkBindCallback = callback;
				ChannelUtils.onExtenInterRespone("checkBind", jsonResult);
			}

			@Override
			public void onPayRespone(String jsonResult) {
				ChannelUtils.onPayRespone(jsonResult);
			}

			// A password change and an account switch both reach the game as "switchAccount".
			@Override
			public void onPwdChangeRespone(String jsonResult) {
				ChannelUtils.onExtenInterRespone("switchAccount", jsonResult);
			}

			@Override
			public void onLogoutRespone(String jsonResult) {
				ChannelUtils.onLogoutRespone(jsonResult);
			}

			@Override
			public void onSwitchRespone(String jsonResult) {
				ChannelUtils.onExtenInterRespone("switchAccount", jsonResult);
			}

			@Override
			public void onAccountDel(String jsonResult) {
				ChannelUtils.onExtenInterRespone("accountDelete", jsonResult);
			}

			@Override
			public void onLoginRespone(String jsonResult) {
				ChannelUtils.onLoginRespone(jsonResult);
			}

			@Override
			public void onShareRespone(String jsonResult) {
				ChannelUtils.onShareRespone(jsonResult);
			}

			@Override
			public void onInitSuccess(String jsonResult) {
				sdkInitResult = jsonResult;
			}

			@Override
			public void onPermissionsOK() {
				AppActivity.getActivity().isRequestPermissionsResult = true;
			}

			@Override
			public void onLog(int type, String ext) {
				// 2: 埋点事件, 1: 错误日志, 0: 充值日志
				if (type == 2) {
					TDSDKUtil.getInstance().trackEvent(ext);
				} else {
					if (!isLuaValid) {
						if (type == 1) {
							sdkLogMap.put(System.currentTimeMillis(), ext);
						}
						return;
					}
					if (type == 0) {
						ChannelUtils.onExtenInterRespone("sendChargeLog", ext);
					} else if (type == 1) {
						ChannelUtils.onExtenInterRespone("m2SDKError", ext);
					}
				}
			}
		});
	}

	/**
	 * Synchronized against itself only, while onLog writes to the map without a lock. Each
	 * buffered entry is sent as "m2SDKError" with the delay in seconds added, and the map is then
	 * emptied. HashMap order means the entries are not replayed in time order.
	 */
	private synchronized void resendLog(){
		if (sdkLogMap.isEmpty()) {
			return;
		}
		Set<Long> keySet = sdkLogMap.keySet();
		Iterator<Long> iterator = keySet.iterator();
		while (iterator.hasNext()){
			long time = iterator.next();
			String value = sdkLogMap.get(time);
			if (value == null) {
				value = "";
			}
			long now = System.currentTimeMillis();
			long delaySeconds = 0;
			// If the clock has gone backwards, the delay stays 0 rather than becoming negative.
			if (now > time) {
				// For example, logged at 10,000 ms and replayed at 12,500 ms gives 2 seconds,
				// because integer division truncates.
				delaySeconds = (now - time) / 1000;
			}
			String json = "";
			
            try {                                                    
            	JSONObject jsonObj = new JSONObject(value);
            	jsonObj.put("delayTime", delaySeconds);
            	json = jsonObj.toString();
            } catch (JSONException e) {
                e.printStackTrace();                           
            }
            // Text that is not a JSON object leaves json empty and is sent as plain text instead,
            // e.g. "delayTime:2/<original text>".
            if ("".equals(json)) {
				json = "delayTime:" + delaySeconds + "/" + value;
			}
			ChannelUtils.onExtenInterRespone("m2SDKError", json);
			Log.d(TAG, "m2SDKError:" + json);
		}
		sdkLogMap.clear();
	}
	
	@Override
	public void activityStop()
	{

	}

	@Override
	public void activityDestory()
	{
		// 记得释放api代码
        M2SDK.onDestroy();
		GlobalFuntion.mainAdReflectCall("onDestroy");
	}

	@Override
	public void activityPause()
	{
		GlobalFuntion.mainAdReflectCall("onPause");

	}

	@Override
	public void activityResume()
	{
		GlobalFuntion.mainAdReflectCall("onResume");
        M2SDK.onResume();
	}

	@Override
	public void activityOnReStart()
	{

	}

	@Override
	public void activityOnStart()
	{

	}

	@Override
	public void saveInstanceState(Bundle outState)
	{

	}

	@Override
	public boolean activityExist(){
		return false;
	}

	@Override
	public void activityConfigurationChanged(Configuration newConfig)
	{

	}

	@Override
	public void activityWindowFocusChanged(boolean hasFocus)
	{

	}

	@Override
	public boolean activityResult(int requestCode, int resultCode, Intent paramIntent)
	{
		M2SDK.onActivityResult(requestCode, resultCode, paramIntent);
        // Always reports the result as handled, whether or not M2SDK used it.
        return true;
	}

	@Override
	public void userCenter()
	{

	}

	@Override
	public void onRequestPermissionsResult(int requestCode,String[] permissions,int [] grantResults){
		M2SDK.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
    public void onNewIntent(Intent paramIntent) {

    }

	private void showMessage(String title, String message)
	{
		// Shows a dialog with one button that only closes it.
		new AlertDialog.Builder(AppActivity.getActivity())
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("確定", null)
				.show();
	}



	// 显示加载对话框
	@Override
	protected void showLoading()
	{
		// Uses a fixed default message.
		showLoading("正在加载...");
	}

	@Override
	protected void showLoading(String message)
	{
		// Each call closes the dialog already shown, then creates a new one. hideLoading cancels
		// that one.
		hideLoading();
		progressDialog = new ProgressDialog(ChannelUtils.getActivity());
		progressDialog.setMessage(message);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	@Override
	protected void hideLoading()
	{
		// The null check lets hideLoading run when no dialog is showing, which showLoading relies
		// on for its first call.
		if (progressDialog != null)
		{
			progressDialog.cancel();
			progressDialog = null;
		}
	}
}
