// Stand-in for the Adjust SDK: events and sessions are written to the log. The first session
// starts after the configured delay; its attribution (with a new Adjust device id) reaches the
// listener once, on the main thread.
package com.adjust.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class Adjust {
    private static final String TAG = "Adjust";
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final Map<String, String> sessionCallbackParameters = new LinkedHashMap<>();
    /**
     * A random value made once per process; the Adjust SDK reads the device's Google advertising
     * id instead.
     */
    private static final String googleAdId = UUID.randomUUID().toString();
    private static AdjustConfig config;
    private static String adid;

    private Adjust() {
    }

    public static void onCreate(final AdjustConfig adjustConfig) {
        if (config != null) {
            return;
        }
        config = adjustConfig;
        Log.i(TAG, "onCreate token=" + adjustConfig.appToken + " environment=" + adjustConfig.environment);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AdjustAttribution attribution = new AdjustAttribution();
                attribution.adid = UUID.randomUUID().toString().replace("-", "");
                adid = attribution.adid;
                Log.i(TAG, "session started, adid=" + adid);
                if (adjustConfig.attributionListener != null) {
                    adjustConfig.attributionListener.onAttributionChanged(attribution);
                }
            }
        }, (long) (adjustConfig.delayStart * 1000));
    }

    /**
     * Only logs here; the Adjust SDK uses resume and pause to track session time.
     */
    public static void onResume() {
        Log.d(TAG, "onResume");
    }

    public static void onPause() {
        Log.d(TAG, "onPause");
    }

    /** Null until the first session's attribution has arrived. */
    public static String getAdid() {
        return adid;
    }

    public static void getGoogleAdId(Context context, final OnDeviceIdsRead onDeviceIdsRead) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onDeviceIdsRead.onGoogleAdIdRead(googleAdId);
            }
        });
    }

    public static void addSessionCallbackParameter(String key, String value) {
        synchronized (sessionCallbackParameters) {
            sessionCallbackParameters.put(key, value);
        }
    }

    public static void trackEvent(AdjustEvent event) {
        StringBuilder sb = new StringBuilder("trackEvent ").append(event.eventToken);
        if (event.revenue != null) {
            sb.append(" revenue=").append(event.revenue).append(' ').append(event.currency);
        }
        if (event.orderId != null) {
            sb.append(" orderId=").append(event.orderId);
        }
        synchronized (sessionCallbackParameters) {
            sb.append(" params=").append(sessionCallbackParameters);
        }
        Log.i(TAG, sb.toString());
    }
}
