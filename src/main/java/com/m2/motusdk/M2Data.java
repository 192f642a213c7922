/*
 * Holds the SDK's process-wide settings in static fields and runs the startup chain that fills
 * them. initM2Data reads login switches from the bundled m2_config.properties and ids from
 * manifest meta-data. It then fetches endpoint URLs, posts the game config request, and finally
 * posts onInitSuccess to the UI thread, each step starting from the previous one's async callback.
 * The login screens read the static flags when they build their views. The server's answer is
 * cached in shared preferences so checkGameConfig can fall back to it. setActivity and
 * setSDKCallback must be called before initM2Data, since the steps reach the activity and the last
 * one reaches the callback.
 */
package com.m2.motusdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.m2.motusdk.api.M2CommonCallback;
import com.m2.motusdk.api.M2InitCallback;
import com.m2.motusdk.core.analytics.AnalyticsReporter;
import com.m2.motusdk.core.analytics.M2SdkCore;
import com.m2.motusdk.utils.DeviceInfoUtil;
import com.m2.motusdk.utils.ExternalDataUtils;
import com.m2.motusdk.utils.SdkUtil;
import com.m2.motusdk.utils.SharedPrefsUtils;

import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class M2Data {
    public static int accountType = 0; //渠道account类型
    public static int channelId =0;  //渠道id

    public static String gameCodeName = "m2frame_"; //游戏代号
    public static String biAppKey = "motu_m2frame";  //bi上报的key
    public static int m2SDKgameId=1; //sdk_game_id
    public static int platformId =2; //平台id
    /**
     * Set true only by readSDKConfig, when a code-0 reply carries a loginlist; while it is false,
     * checkGameConfig replaces the four login flags with the values last saved in shared
     * preferences.
     */
    public static boolean hasReadConfig = false;
    public static String account="";
    public static String originAcc ="";
    public static String pwd="";
    public static String nickName = "";


    public static int loginWay = 0; //用户最后一次登录方式
    //各种登录方式开关
    public static boolean isOpenFbLogin = false;
    public static boolean isOpenGpLogin = false;
    public static boolean isOpenWxLogin = false;
    public static boolean isOpenQQLogin = false;
    public static boolean isOpenAccountLogin = false;
    public static boolean isOpenPhone = false;
    public static boolean isOpenGuest = false;


    public static boolean isAutoGuest = false;
    public static boolean isAutoGetCode = false;

    public static String sdkPrivacyUrl = "http://medas.vendor.example:8000/privacy_hys.html";
    public static String sdkUserUrl = "http://medas.vendor.example:8000/yhxy_hys.html";

    /**
     * These endpoint defaults are used unless getSDKURL overwrites this field, BI_URL, M2_URL or
     * WXTICKET_URL from the fetched JSON keys charge_url, bi_url, m2_url and wxticket_url.
     */
    public static String sdkChargeUrl = "https://logsdkcn.vendor.example/charge";

    private static String TAG = "M2Data";
    private static String sdkMainUrl = "https://geo.vendor.example/m2sdk.json";
    static String BI_URL = "https://bicn.vendor.example";
    static String M2_URL= "https://logsdkcn.vendor.example/account";
    static String WXTICKET_URL="http://msg.vendor.example:8080/getwxticket";

    public static String app_name="";

    /**
     * Reads four login switches from the assets file. A missing key counts as false, and
     * Boolean.parseBoolean accepts only a case-insensitive "true", so open_guest=yes also gives
     * false. Any failure, including a missing file, is rethrown as a RuntimeException with the
     * original cause attached, which stops initialization.
     */
    public static void initM2Config(Context context) {
        try (InputStream inputStream = context.getResources().getAssets().open("m2_config.properties")) {
            Properties properties = new Properties();
            properties.load(inputStream);
            M2Data.isOpenGuest = (properties.getProperty("open_guest") != null && Boolean.parseBoolean(properties.getProperty("open_guest")));
            M2Data.isAutoGuest = (properties.getProperty("auto_guest") != null &&Boolean.parseBoolean(properties.getProperty("auto_guest")));
            M2Data.isOpenFbLogin = (properties.getProperty("open_fb_login") != null && Boolean.parseBoolean(properties.getProperty("open_fb_login")));
            M2Data.isOpenGpLogin = (properties.getProperty("open_gp_login") != null && Boolean.parseBoolean(properties.getProperty("open_gp_login")));
        }catch (Exception e){
            RuntimeException runtimeException = new RuntimeException("m2_config.properties" +"配置存在问题");
            runtimeException.initCause(e);
            throw runtimeException;
        }
    }

    public static Activity getActivity(){
        return M2SdkCore.getActivity();
    }

    public static M2SDKCallback getSDKCallback(){
        return M2SdkCore.getInitCallback();
    }
    public static void setSDKCallback(M2InitCallback m2SDKCallback){
        M2SdkCore.setInitCallback(m2SDKCallback);
    }
    public static void setActivity(Activity activity){
        M2SdkCore.setActivity(activity);
    }

    /**
     * Must run after setActivity, because the config file, the app name and the package name are
     * all read through that activity. The three ids go through Integer.parseInt, so each meta-data
     * value must be a decimal integer or a NumberFormatException escapes. getSDKURL returns at
     * once, and the rest of initialization continues in its callback.
     */
    public static void initM2Data(){
        M2Data.initM2Config(M2Data.getActivity());

        M2Data.m2SDKgameId = Integer.parseInt(SdkUtil.getMetaDataValue("M2SDK_GAME_ID", ""));
        M2Data.biAppKey = SdkUtil.getMetaDataValue("M2SDK_BI_KEY", "");
        M2Data.gameCodeName= SdkUtil.getMetaDataValue("M2SDK_GAME_CODE","");
        M2Data.platformId = Integer.parseInt(SdkUtil.getMetaDataValue("PLATFORM_ID", ""));
        M2Data.channelId = Integer.parseInt(SdkUtil.getMetaDataValue("CHANNEL_ID", ""));

        M2Data.app_name = getAppName(M2Data.getActivity());
        ExternalDataUtils.setCurrentFile(M2Data.getActivity().getPackageName());
        getSDKURL();
    }

    private static void getSDKURL(){

        // An empty result counts as a failed fetch, and the compiled-in URLs stay in use; on every
        // path afterGetURL is called exactly once, so startup goes on without the remote URLs.
        SdkUtil.getAsync(M2Data.sdkMainUrl, new M2CommonCallback() {

            @Override
            public void onResult(String result) {
                if(result.equals("")){
                    Log.e(M2Data.TAG,"get sdk URL fail");
                    afterGetURL();
                    return;
                }
                // Keys are applied in order, so if a later value is malformed, the URLs already
                // set keep their new values and the rest keep their defaults; the exception is
                // only printed, and the flow still logs success.
                try {
                    JSONObject object = new JSONObject(result);
                    if(object.has("bi_url")){
                        M2Data.BI_URL =object.getString("bi_url");
                    }
                    if(object.has("m2_url")){
                        M2Data.M2_URL= object.getString("m2_url");
                    }
                    if(object.has("charge_url")){
                        M2Data.sdkChargeUrl = object.getString("charge_url");
                    }
                    if(object.has("wxticket_url")){
                        M2Data.WXTICKET_URL = object.getString("wxticket_url");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d(M2Data.TAG,"get sdk URL success");
                afterGetURL();

            }
        });
    }

    /**
     * Posts the game id and package name to the game config endpoint. On every path, success or
     * failure, it calls commonCallback exactly once with an empty string, so callers learn the
     * outcome only from the static flags and hasReadConfig.
     */
    public static void readSDKConfig(final M2CommonCallback commonCallback){
        JSONObject bodyJSON = new JSONObject();

        try {
            bodyJSON.put("gameid",m2SDKgameId);
            bodyJSON.put("packagename",M2Data.getActivity().getPackageName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SdkUtil.postAsync(M2SdkCore.buildM2Url("/getgameconfig"), bodyJSON.toString(), new M2CommonCallback() {
            @Override
            public void onResult(String result) {
                Log.e(M2Data.TAG,result);
                if(result.equals("")){
                    Log.e(M2Data.TAG,"get game config fail");
                    commonCallback.onResult("");
                    return;
                }
                try {
                    JSONObject object = new JSONObject(result);
                    // Only code 0 touches the flags; any other code leaves the values from
                    // m2_config.properties in place.
                    if(object.getInt("code")==0){

                        // Cleared first so that only types listed by the server end up enabled,
                        // even if the properties file turned them on. Example: loginlist [GUEST,
                        // FB] leaves guest and FB on and GP off. If gameconfig is absent, all four
                        // stay false and nothing is saved.
                        M2Data.isOpenGuest = false;
                        M2Data.isAutoGuest = false;
                        M2Data.isOpenFbLogin = false;
                        M2Data.isOpenGpLogin = false;
                        if(object.has("gameconfig")){
                            String gameconfigStr= object.getString("gameconfig");
                            JSONObject gameconfig = new JSONObject(gameconfigStr);
                            if (gameconfig.has("loginlist")){
                                JSONArray array = gameconfig.getJSONArray("loginlist");
                                for(int i = 0;i<array.length();i++){
                                    int type = array.getInt(i);
                                    // M2SDK is accepted without setting a flag, and unknown types
                                    // match no case and are ignored.
                                    switch (type){
                                        case M2Constants.ACCOUNT_TYPE.GUEST:
                                            isOpenGuest = true;
                                            break;
                                        case M2Constants.ACCOUNT_TYPE.GOOGLE:
                                            isOpenGpLogin = true;
                                            break;
                                        case M2Constants.ACCOUNT_TYPE.M2SDK:
                                            break;
                                        case M2Constants.ACCOUNT_TYPE.FB:
                                            isOpenFbLogin = true;
                                            break;
                                    }
                                }
                                // Set even for an empty list, which leaves guest, GP and FB all
                                // off.
                                hasReadConfig = true;
                            }
                            if(gameconfig.has("autologin")){
                                // Only the value 1 turns auto guest on; any other number turns it
                                // off.
                                isAutoGuest = gameconfig.getInt("autologin")==1;
                            }
                            if(gameconfig.has("useragr")){

                            }
                            if(gameconfig.has("realname")){

                            }
                            // Saved whenever gameconfig exists, even without a loginlist, so
                            // checkGameConfig can restore this answer when a later request gives
                            // no list.
                            SharedPrefsUtils.saveBoolean(getActivity(),"open_guest",isOpenGuest);
                            SharedPrefsUtils.saveBoolean(getActivity(),"open_gp",isOpenGpLogin);
                            SharedPrefsUtils.saveBoolean(getActivity(),"open_fb",isOpenFbLogin);
                            SharedPrefsUtils.saveBoolean(getActivity(),"open_auto",isAutoGuest);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d(M2Data.TAG,"get game config success");
                commonCallback.onResult("");
            }
        });
    }

    public static boolean isUseThird(){
        return !isOpenAccountLogin && !isOpenPhone;
    }

    /**
     * Last step of the startup chain. The install and startup reports are sent right after the
     * config request starts, not after it answers. onInitSuccess waits for the config result and
     * runs on the game activity's UI thread.
     */
    private static void afterGetURL(){
        readSDKConfig(new M2CommonCallback() {
            @Override
            public void onResult(String result) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(M2Data.TAG,"sdk init success");
                        getSDKCallback().onInitSuccess(getSDKInfo());
                    }
                });
            }
        });
        AnalyticsReporter.reportInstall();
        AnalyticsReporter.reportStartup();
    }

    /**
     * Calls checkGameConfig first, so switch_guest reflects either the server answer or the cached
     * one. Example output: {"switch_guest":"true","version":"1.1.2","build":"6"}, with all three
     * values as strings.
     */
    public static String getSDKInfo(){
        checkGameConfig();
        JSONObject infoJson = new JSONObject();
        try {
            infoJson.put("switch_guest", String.valueOf(isOpenGuest));
            infoJson.put("version", "1.1.2");
            infoJson.put("build", String.valueOf(6));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return infoJson.toString();
    }

    /**
     * Each getBoolean2 call passes the flag's current value as the fallback argument.
     */
    public static void checkGameConfig(){
        if(!M2Data.hasReadConfig){
            Log.e(TAG,"Read Config error, use default para");
            isOpenGpLogin = SharedPrefsUtils.getBoolean2(getActivity(),"open_gp",isOpenGpLogin);
            isOpenFbLogin = SharedPrefsUtils.getBoolean2(getActivity(),"open_fb",isOpenFbLogin);
            isOpenGuest = SharedPrefsUtils.getBoolean2(getActivity(),"open_guest",isOpenGuest);
            isAutoGuest = SharedPrefsUtils.getBoolean2(getActivity(),"open_auto",isAutoGuest);
        }
    }

    /**
     * Returns null when the package lookup or the label load throws, so app_name can end up null.
     */
    public static synchronized String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            return packageInfo.applicationInfo.loadLabel(packageManager).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Falls back in order from IMEI to DeviceInfoUtil.oaid to the Android ID, moving on only when
     * the previous value is an empty string. It expects each source to give "" rather than null
     * when unavailable.
     */
    static String getDeviceId() {
        String deviceId = DeviceInfoUtil.getImei();
        if (deviceId.equals("")) {
            deviceId = DeviceInfoUtil.oaid;
            if(deviceId.equals(""))
                deviceId = DeviceInfoUtil.getAndroidId();
        }
        return deviceId;
    }

    static long getTimeStamp(){
        return System.currentTimeMillis();
    }

    static int getClientTime(){
        return (int) (System.currentTimeMillis() / 1000);
    }

    /**
     * Derives the UTC offset in whole hours by moving the calendar back by its raw zone offset and
     * comparing it with the current time. Example: an offset of +8h gives 8 and returns "+8"; -5h
     * returns "-5"; zero returns "0" with no sign. ZONE_OFFSET excludes daylight saving, and
     * integer division drops minutes, so +5:30 reports "+5".
     */
    static String getTimeZone(){
        String timeZoneStr;
        Calendar cal = Calendar.getInstance();
        Date localDate = new Date();
        int zoneOffset = cal.get(Calendar.ZONE_OFFSET);
        System.out.println(zoneOffset);
        cal.add(Calendar.MILLISECOND, -zoneOffset);
        Long millis = cal.getTimeInMillis();
        int hoursDeference = (int)((Long.valueOf(localDate.getTime())-millis)/(60 * 60 * 1000));
        timeZoneStr=  hoursDeference > 0 ? ("+" + hoursDeference) : String.valueOf(hoursDeference);

        return timeZoneStr;
    }

    /**
     * Gives width x height in pixels as the display metrics report them for the current
     * orientation, for example "1080x2340".
     */
    static String getResolution(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int widthPixels = displayMetrics.widthPixels;
        int heightPixels = displayMetrics.heightPixels;
        return widthPixels + "x" + heightPixels;
    }
}
