/*
 * Sends attribution analytics to the M2 backend: install, startup, register and login reports plus
 * free-form events. Each is a JSON envelope of app, platform and channel ids with a device-detail
 * "context" object built by a matching private helper. Every report is skipped while
 * M2SdkCore.getUniqueId() is "" or "0". Install is deduplicated through a saved preference, so the
 * marker survives restarts, while startup, register and login use static flags that last only for
 * the process. All these markers are set only after the server replies with status 0, so a failed
 * post is retried on the next call, and events carry no dedupe and ignore the reply.
 */
package com.m2.motusdk.core.analytics;

import com.m2.motusdk.api.M2CommonCallback;
import com.m2.motusdk.utils.DeviceInfoUtil;
import com.m2.motusdk.utils.SdkUtil;
import com.m2.motusdk.utils.SharedPrefsUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsReporter {
    /**
     * These flags are set only from a postAsync callback on status 0 and are never reset, so later
     * calls in the same process return early; a new process starts with all three false.
     */
    private static boolean startupSent = false;
    private static boolean registerSent = false;
    private static boolean loggedInSent = false;

    public static void reportInstall() {
        JSONObject jsonObject = new JSONObject();
        // Read from the current activity's preferences; a true value ends the call before any
        // device data is collected.
        boolean hasInstalled = SharedPrefsUtils.getBoolean2(M2SdkCore.getActivity(), "biInstall", false);
        if (hasInstalled) {
            return;
        }
        try {
            jsonObject.put("appid", M2SdkCore.biKey);
            jsonObject.put("platform", M2SdkCore.platformId);
            jsonObject.put("channel", M2SdkCore.channelId);
            jsonObject.put("context", installParams());
        } catch (JSONException e) {
            // A failed put is only printed; the post still goes out with whatever keys were added
            // before the failure.
            e.printStackTrace();
        }
        // With a device id of "" or "0" nothing is sent and the preference stays unset, so a later
        // call tries again.
        if (!M2SdkCore.getUniqueId().equals("") && !M2SdkCore.getUniqueId().equals("0")) {
            SdkUtil.postAsync(M2SdkCore.buildM2Url("/receive/tkio/install"), jsonObject.toString(), new M2CommonCallback() {
                @Override
                public void onResult(String result) {
                    // An empty reply counts as failure: nothing is parsed and the marker stays
                    // unset.
                    if (result.equals("")) {
                        return;
                    }
                    try {
                        JSONObject resultJson = new JSONObject(result);
                        // getInt throws JSONException when "status" is missing or not a number;
                        // that lands in the catch below and also leaves the marker unset.
                        int status = resultJson.getInt("status");
                        if (status == 0) {
                            SharedPrefsUtils.saveBoolean(M2SdkCore.getActivity(), "biInstall", true);
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Builds the fullest context of the four fixed reports: besides ids and timezone it adds
     * manufacturer, OS name, model, network type, screen size and operator. The idfa, idfv and ip
     * slots are always empty strings, and the library version is a fixed literal.
     */
    private static JSONObject installParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("_deviceid", M2SdkCore.getUniqueId());
            params.put("_campaignid", "_default_");
            params.put("_idfa", "");
            params.put("_idfv", "");
            params.put("_imei", DeviceInfoUtil.getImei());
            params.put("_oaid", DeviceInfoUtil.oaid);
            params.put("_androidid", DeviceInfoUtil.getAndroidId());
            params.put("ip", "");
            params.put("tz", M2SdkCore.getTimezoneOffset());
            params.put("_manufacturer", DeviceInfoUtil.getManufacturer());
            params.put("_ryos", "Android");
            params.put("_ryosversion", DeviceInfoUtil.getOsVersion());
            params.put("_rydevicetype", DeviceInfoUtil.getDeviceModel());
            params.put("_network", DeviceInfoUtil.getNetworkType());
            params.put("_resolution", M2SdkCore.getScreenSize(M2SdkCore.getActivity()));
            params.put("_op", DeviceInfoUtil.getOperator(M2SdkCore.getActivity()));
            params.put("_app_version", DeviceInfoUtil.getAppVersion());
            params.put("_lib_version", "1.0.0");
            // Milliseconds here, while the register, login and event envelopes also carry
            // "logtime" in seconds.
            params.put("_timestamp", M2SdkCore.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Same flow as reportInstall, but guarded by startupSent instead of a preference, so each new
     * process posts startup again until one post succeeds.
     */
    public static void reportStartup() {
        if (startupSent) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appid", M2SdkCore.biKey);
            jsonObject.put("platform", M2SdkCore.platformId);
            jsonObject.put("channel", M2SdkCore.channelId);
            jsonObject.put("context", startupParams());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!M2SdkCore.getUniqueId().equals("") && !M2SdkCore.getUniqueId().equals("0")) {
            SdkUtil.postAsync(M2SdkCore.buildM2Url("/receive/tkio/startup"), jsonObject.toString(), new M2CommonCallback() {
                @Override
                public void onResult(String result) {
                    if (result.equals("")) {
                        return;
                    }
                    try {
                        JSONObject resultJson = new JSONObject(result);
                        int status = resultJson.getInt("status");
                        if (status == 0) {
                            startupSent = true;
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * A subset of installParams, without the campaign, manufacturer, OS name, model, network,
     * resolution and operator fields.
     */
    private static JSONObject startupParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("_deviceid", M2SdkCore.getUniqueId());
            params.put("_idfa", "");
            params.put("_idfv", "");
            params.put("_imei", DeviceInfoUtil.getImei());
            params.put("_oaid", DeviceInfoUtil.oaid);
            params.put("_androidid", DeviceInfoUtil.getAndroidId());
            params.put("ip", "");
            params.put("tz", M2SdkCore.getTimezoneOffset());
            params.put("_ryosversion", DeviceInfoUtil.getOsVersion());
            params.put("_app_version", DeviceInfoUtil.getAppVersion());
            params.put("_lib_version", "1.0.0");
            params.put("_timestamp", M2SdkCore.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Unlike install and startup, the envelope carries "who" and "accountid" fixed to "0" plus
     * "logtime" in seconds; repeat calls are stopped by registerSent once a post succeeds.
     */
    public static void reportRegister() {
        if (registerSent) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appid", M2SdkCore.biKey);
            jsonObject.put("who", "0");
            jsonObject.put("accountid", "0");
            jsonObject.put("platform", M2SdkCore.platformId);
            jsonObject.put("channel", M2SdkCore.channelId);
            jsonObject.put("logtime", M2SdkCore.currentTimeSeconds());
            jsonObject.put("context", registerParams());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!M2SdkCore.getUniqueId().equals("") && !M2SdkCore.getUniqueId().equals("0")) {
            SdkUtil.postAsync(M2SdkCore.buildM2Url("/receive/tkio/register"), jsonObject.toString(), new M2CommonCallback() {
                @Override
                public void onResult(String result) {
                    if (result.equals("")) {
                        return;
                    }
                    try {
                        JSONObject resultJson = new JSONObject(result);
                        int status = resultJson.getInt("status");
                        if (status == 0) {
                            registerSent = true;
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * The same fields as startupParams plus the device model.
     */
    private static JSONObject registerParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("_deviceid", M2SdkCore.getUniqueId());
            params.put("_idfa", "");
            params.put("_idfv", "");
            params.put("_imei", DeviceInfoUtil.getImei());
            params.put("_oaid", DeviceInfoUtil.oaid);
            params.put("_androidid", DeviceInfoUtil.getAndroidId());
            params.put("ip", "");
            params.put("tz", M2SdkCore.getTimezoneOffset());
            params.put("_rydevicetype", DeviceInfoUtil.getDeviceModel());
            params.put("_ryosversion", DeviceInfoUtil.getOsVersion());
            params.put("_app_version", DeviceInfoUtil.getAppVersion());
            params.put("_lib_version", "1.0.0");
            params.put("_timestamp", M2SdkCore.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Mirrors reportRegister, posting to the loggedin path and guarded by loggedInSent.
     */
    public static void reportLogin() {
        if (loggedInSent) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appid", M2SdkCore.biKey);
            jsonObject.put("who", "0");
            jsonObject.put("accountid", "0");
            jsonObject.put("platform", M2SdkCore.platformId);
            jsonObject.put("channel", M2SdkCore.channelId);
            jsonObject.put("logtime", M2SdkCore.currentTimeSeconds());
            jsonObject.put("context", loginParams());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!M2SdkCore.getUniqueId().equals("") && !M2SdkCore.getUniqueId().equals("0")) {
            SdkUtil.postAsync(M2SdkCore.buildM2Url("/receive/tkio/loggedin"), jsonObject.toString(), new M2CommonCallback() {
                @Override
                public void onResult(String result) {
                    if (result.equals("")) {
                        return;
                    }
                    try {
                        JSONObject resultJson = new JSONObject(result);
                        int status = resultJson.getInt("status");
                        if (status == 0) {
                            loggedInSent = true;
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * The same fields as startupParams.
     */
    private static JSONObject loginParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("_deviceid", M2SdkCore.getUniqueId());
            params.put("_idfa", "");
            params.put("_idfv", "");
            params.put("_imei", DeviceInfoUtil.getImei());
            params.put("_oaid", DeviceInfoUtil.oaid);
            params.put("_androidid", DeviceInfoUtil.getAndroidId());
            params.put("ip", "");
            params.put("tz", M2SdkCore.getTimezoneOffset());
            params.put("_ryosversion", DeviceInfoUtil.getOsVersion());
            params.put("_app_version", DeviceInfoUtil.getAppVersion());
            params.put("_lib_version", "1.0.0");
            params.put("_timestamp", M2SdkCore.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Builds and posts on a new thread using the blocking SdkUtil.post, so the caller returns at
     * once. There is no dedupe flag and the reply is not read, so each call sends one event
     * whenever the device id is valid; eventName goes out as "what".
     */
    public static void reportEvent(final String eventName, final String eventParam) {
        new Thread() {
            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("appid", M2SdkCore.biKey);
                    jsonObject.put("what", eventName);
                    jsonObject.put("who", "0");
                    jsonObject.put("accountid", "0");
                    jsonObject.put("platform", M2SdkCore.platformId);
                    jsonObject.put("channel", M2SdkCore.channelId);
                    jsonObject.put("logtime", M2SdkCore.currentTimeSeconds());
                    jsonObject.put("context", eventParams(eventParam));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (!M2SdkCore.getUniqueId().equals("") && !M2SdkCore.getUniqueId().equals("0")) {
                    SdkUtil.post(M2SdkCore.buildM2Url("/receive/tkio/event"), jsonObject.toString());
                }
            }
        }.start();
    }

    /**
     * eventParam must not be null, since equals is called on it. An empty value is sent as the
     * number 0 instead of a string, for example "" gives 0 while "level5" gives "level5"; the
     * second parameter is always 0 and a fixed "1" flag marks the event as a default one.
     */
    private static JSONObject eventParams(String eventParam) {
        JSONObject params = new JSONObject();
        try {
            if (eventParam.equals("")) {
                params.put("_eventparam1", 0);
            } else {
                params.put("_eventparam1", eventParam);
            }
            params.put("_eventparam2", 0);
            params.put("_deviceid", M2SdkCore.getUniqueId());
            params.put("_idfa", "");
            params.put("_idfv", "");
            params.put("_imei", DeviceInfoUtil.getImei());
            params.put("_oaid", DeviceInfoUtil.oaid);
            params.put("_androidid", DeviceInfoUtil.getAndroidId());
            params.put("ip", "");
            params.put("tz", M2SdkCore.getTimezoneOffset());
            params.put("_isreyundefaultevent", "1");
            params.put("_ryosversion", DeviceInfoUtil.getOsVersion());
            params.put("_app_version", DeviceInfoUtil.getAppVersion());
            params.put("_lib_version", "1.0.0");
            params.put("_timestamp", M2SdkCore.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Routes by type: "login" and "register" go to their guarded reports and drop extra, while any
     * other type, "startup" and "install" included, is sent as a plain event named by type with
     * extra as its parameter. A null type throws, as a switch on a String does.
     */
    public static void dispatchReport(String type, String extra) {
        switch (type) {
            case "login":
                reportLogin();
                break;
            case "register":
                reportRegister();
                break;
            default:
                reportEvent(type, extra);
                break;
        }
    }
}
