// Stand-in for ThinkingData 2.x's ThinkingAnalyticsSDK: events and user properties are built as
// the SDK would send them (super and dynamic properties, account and distinct ids, calibrated time,
// durations of timed events) and written to the log instead of the server.
package cn.thinkingdata.android;

import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ThinkingAnalyticsSDK {
    private static final String TAG = "ThinkingAnalyticsSDK";
    private static final Map<String, ThinkingAnalyticsSDK> instances = new HashMap<>();
    private static long timeOffset = 0;
    private static boolean trackLog = false;

    private final TDConfig config;
    /**
     * A new random value for each instance here, whereas the ThinkingData SDK keeps its distinct
     * id across launches.
     */
    private final String distinctId = UUID.randomUUID().toString();
    private final String deviceId = UUID.randomUUID().toString();
    private final JSONObject superProperties = new JSONObject();
    private final JSONObject userProperties = new JSONObject();
    private final Map<String, Long> timedEvents = new HashMap<>();
    /**
     * First-event names are held in memory only, so here the once-per-device rule resets with
     * every process, unlike the real SDK.
     */
    private final Set<String> firstEvents = new HashSet<>();
    private DynamicSuperPropertiesTracker dynamicTracker;
    private String accountId;

    private ThinkingAnalyticsSDK(TDConfig config) {
        this.config = config;
    }

    public static synchronized ThinkingAnalyticsSDK sharedInstance(TDConfig config) {
        ThinkingAnalyticsSDK sdk = instances.get(config.appId);
        if (sdk == null) {
            sdk = new ThinkingAnalyticsSDK(config);
            instances.put(config.appId, sdk);
        }
        return sdk;
    }

    /** The stand-in has no network; the device clock is kept. */
    public static void calibrateTimeWithNtp(String... ntpServer) {
        Log.i(TAG, "calibrateTimeWithNtp: no network, device time kept");
    }

    public static void calibrateTime(long timestamp) {
        timeOffset = timestamp - System.currentTimeMillis();
    }

    public static void enableTrackLog(boolean enable) {
        trackLog = enable;
    }

    public String getDistinctId() {
        return distinctId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public TDPresetProperties getPresetProperties() {
        return new TDPresetProperties(config.context, deviceId);
    }

    public void login(String accountId) {
        this.accountId = accountId;
    }

    public void logout() {
        this.accountId = null;
    }

    public synchronized void setSuperProperties(JSONObject properties) {
        merge(superProperties, properties);
    }

    public void setDynamicSuperPropertiesTracker(DynamicSuperPropertiesTracker tracker) {
        this.dynamicTracker = tracker;
    }

    public void enableAutoTrack(List<AutoTrackEventType> eventTypes) {
        // Only APP_START is acted on, and only once, at the call; the ThinkingData SDK also sends
        // install, end and crash events.
        if (eventTypes.contains(AutoTrackEventType.APP_START)) {
            track("ta_app_start", new JSONObject());
        }
    }

    public synchronized void timeEvent(String eventName) {
        timedEvents.put(eventName, SystemClock.elapsedRealtime());
    }

    public synchronized void track(String eventName, JSONObject properties) {
        JSONObject props = new JSONObject();
        merge(props, superProperties);
        if (dynamicTracker != null) {
            merge(props, dynamicTracker.getDynamicSuperProperties());
        }
        merge(props, properties);
        Long start = timedEvents.remove(eventName);
        if (start != null) {
            put(props, "#duration", (SystemClock.elapsedRealtime() - start) / 1000.0);
        }
        send("track", eventName, props);
    }

    public synchronized void track(TDFirstEvent event) {
        if (firstEvents.add(event.eventName)) {
            track(event.eventName, event.properties);
        }
    }

    public synchronized void user_set(JSONObject properties) {
        merge(userProperties, properties);
        send("user_set", null, properties);
    }

    public synchronized void user_setOnce(JSONObject properties) {
        JSONObject set = new JSONObject();
        for (Iterator<String> it = properties.keys(); it.hasNext(); ) {
            String key = it.next();
            if (!userProperties.has(key)) {
                put(set, key, properties.opt(key));
            }
        }
        merge(userProperties, set);
        send("user_setOnce", null, set);
    }

    public synchronized void user_add(JSONObject properties) {
        for (Iterator<String> it = properties.keys(); it.hasNext(); ) {
            String key = it.next();
            put(userProperties, key, userProperties.optDouble(key, 0) + properties.optDouble(key, 0));
        }
        send("user_add", null, properties);
    }

    private void send(String type, String eventName, JSONObject properties) {
        JSONObject data = new JSONObject();
        put(data, "#type", type);
        put(data, "#event_name", eventName);
        put(data, "#time", System.currentTimeMillis() + timeOffset);
        put(data, "#distinct_id", distinctId);
        put(data, "#account_id", accountId);
        put(data, "properties", properties);
        if (trackLog) {
            Log.i(TAG, "[" + config.serverUrl + "] " + data);
        }
    }

    private static void merge(JSONObject into, JSONObject from) {
        if (from == null) {
            return;
        }
        for (Iterator<String> it = from.keys(); it.hasNext(); ) {
            String key = it.next();
            put(into, key, from.opt(key));
        }
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            Log.e(TAG, "bad property " + key, e);
        }
    }

    public enum AutoTrackEventType {
        APP_INSTALL, APP_START, APP_END, APP_CRASH
    }

    public interface DynamicSuperPropertiesTracker {
        JSONObject getDynamicSuperProperties();
    }
}
