/*
 * Wraps a ThinkingAnalytics SDK instance in a lazily created singleton that takes JSON strings
 * from callers and forwards them as events, user properties and super properties. onCreate must
 * run first. It reads the app id and server URL, builds the SDK instance, and publishes the
 * distinct and device ids through PlatformInfo and Adjust. It then sets super properties, enables
 * auto tracking and sends a first-device event. Methods that test the instance drop their call
 * while it is null, and malformed JSON is printed and ignored.
 */
package com.m2.m2frame;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import cn.thinkingdata.android.TDConfig;
import cn.thinkingdata.android.TDFirstEvent;
import cn.thinkingdata.android.TDPresetProperties;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TDSDKUtil {
    private static final String TAG = "TDSDKUtil";
    /**
     * Null until onCreate succeeds. An early return there leaves it null for the app's lifetime.
     */
    private ThinkingAnalyticsSDK instance = null;
    private static TDSDKUtil mTDSDKUtil = null;

    private TDSDKUtil() {
    }

    /**
     * Creates the single object on the first call and returns that same object afterwards.
     */
    public static TDSDKUtil getInstance() {
        if (mTDSDKUtil == null) {
            mTDSDKUtil = new TDSDKUtil();
        }
        return mTDSDKUtil;
    }

    public void onCreate(Application app) {
        String app_id = PlatformInfo.getInfoWithKey(app.getApplicationContext(), "TD_APP_ID", "");
        String app_url = PlatformInfo.getInfoWithKey(app.getApplicationContext(), "TD_SERVER_URL", "");
        // Both values are required. If either is empty, instance stays null and the guarded
        // tracking calls become no-ops.
        if ((app_id.equals("")) || (app_url.equals(""))) {
            Log.d(TAG, "parameter is empty");
            return;
        }

        TDConfig config = TDConfig.getInstance(app, app_id, app_url);
        config.setMode(TDConfig.ModeEnum.NORMAL);
        instance = ThinkingAnalyticsSDK.sharedInstance(config);
        ThinkingAnalyticsSDK.calibrateTimeWithNtp("time.apple.com");
        PlatformInfo.distinctId = instance.getDistinctId();
        // The distinct id is stored globally and attached to Adjust sessions under the key
        // ta_distinct_id.
        AdjustUtil.getInstance().addSessionCallbackParameter("ta_distinct_id", PlatformInfo.distinctId);
        PlatformInfo.tdDeviceId = instance.getDeviceId();
        ThinkingAnalyticsSDK.enableTrackLog(true);
        // These three calls use instance, so they must come after it is assigned above.
        initProperties(app);
        enableAutoTrack();
        trackFirstDeviceAdd();
    }

    private void initProperties(Context context) {
        JSONObject properties = new JSONObject();
        try {
            // PLATFORM_ID must hold a decimal integer; for example "3" becomes 3. Otherwise
            // Integer.parseInt throws NumberFormatException, which is printed, and no super
            // properties are set.
            properties.put("platform",Integer.parseInt(PlatformInfo.getInfoWithKey(context, "PLATFORM_ID", "")));
            properties.put("app_version_code",getVersionCode(context));
            Log.i(TAG,"set superProperties:"+properties.toString());
            instance.setSuperProperties(properties);
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    public void enableAutoTrack() {
        List<ThinkingAnalyticsSDK.AutoTrackEventType> autoTrackTypes = new ArrayList<>();
        autoTrackTypes.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_INSTALL);
        autoTrackTypes.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_START);
        autoTrackTypes.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_END);
        autoTrackTypes.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CRASH);
        instance.enableAutoTrack(autoTrackTypes);
        Log.d(TAG, "enableAutoTrack");
    }

    /**
     * Expects JSON such as {"accountId":"u1"}. optString yields "" for a missing key, so a missing
     * or empty accountId leaves the login unchanged.
     */
    public void login(String params) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            String accountId = jsonObject.optString("accountId");
            if (accountId.equals("")) {
                return;
            }
            this.setAccountId(accountId);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void setAccountId(String account_id) {
        if (instance == null) {
            return;
        }
        instance.login(account_id);
    }

    public void logout() {
        if (instance == null) {
            return;
        }
        instance.logout();
    }

    /**
     * params must be a JSON object string; invalid text is printed and the call is dropped.
     */
    public void setSuperProperties(String params) {
        if (instance == null) {
            return;
        }
        try {
            JSONObject superProperties = new JSONObject(params);
            instance.setSuperProperties(superProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setDynamicSuperPropertiesTracker() {
        if (instance == null) {
            return;
        }
        instance.setDynamicSuperPropertiesTracker(new ThinkingAnalyticsSDK.DynamicSuperPropertiesTracker() {
            @Override
            public JSONObject getDynamicSuperProperties() {
                JSONObject prop = new JSONObject();
                try {
                    // The callback always supplies dynamicTime with an empty string value.
                    prop.put("dynamicTime", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return prop;
            }
        });
    }

    /**
     * Expects {"eventName":"level_up","eventJson":"{\"lv\":3}"}. eventJson is itself JSON text
     * that is parsed a second time. A missing key throws JSONException, and the event is then
     * dropped.
     */
    public void trackEvent(String params) {
        if (instance == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(params);
            String event_name = json.getString("eventName");
            String eventJson = json.getString("eventJson");
            JSONObject jsonObject = new JSONObject(eventJson);
            instance.track(event_name, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void timeEvent(String params) {
        if (instance == null) {
            return;
        }
        // params is the plain event name here, not JSON.
        instance.timeEvent(params);
    }

    /**
     * This method and the next two each take a JSON object string of user properties. Invalid text
     * is printed and nothing is sent.
     */
    public void userSet(String params) {
        if (instance == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(params);
            instance.user_set(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void userSetOnce(String params) {
        if (instance == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(params);
            instance.user_setOnce(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void userAdd(String params) {
        if (instance == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(params);
            instance.user_add(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called at the end of onCreate, and the event carries no custom properties.
     */
    public void trackFirstDeviceAdd() {
        if (instance == null) {
            return;
        }
        JSONObject props = new JSONObject();
        TDFirstEvent firstEvent = new TDFirstEvent("first_device_add", props);
        instance.track(firstEvent);
    }

    public JSONObject getPresetProperties() {
        // Without an instance there are no preset properties: the answer is empty.
        if (instance == null) {
            return new JSONObject();
        }
        TDPresetProperties presetProperties = instance.getPresetProperties();
        JSONObject preset = new JSONObject();
        try {
            preset.put("carrier", presetProperties.carrier);
            preset.put("os", presetProperties.os);
            preset.put("device_id", presetProperties.device_id);
            preset.put("screen_height", presetProperties.screen_height);
            preset.put("bundle_id", presetProperties.bundle_id);
            preset.put("manufacturer", presetProperties.manufacture);
            preset.put("device_model", presetProperties.device_model);
            preset.put("screen_width", presetProperties.screen_width);
            preset.put("system_language", presetProperties.system_language);
            preset.put("os_version", presetProperties.os_version);
            preset.put("network_type", presetProperties.network_type);
            preset.put("zone_offset", presetProperties.zone_offset);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return preset;
    }

    /**
     * timestamp is in milliseconds, like currentTimeMillis. The offset, for example 1000500 -
     * 1000000 = 500, is only logged. A null Long throws on unboxing.
     */
    public void calibrateTime(Long timestamp) {
        long localTime = System.currentTimeMillis();
        Log.d(TAG, "current device time:" + localTime + " set time:" + timestamp + " offset:" + (timestamp - localTime));
        ThinkingAnalyticsSDK.calibrateTime(timestamp);
    }

    private int getVersionCode(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Returns 0 when the package lookup fails.
        return 0;
    }

}
