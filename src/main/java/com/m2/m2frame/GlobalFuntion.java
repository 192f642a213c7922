package com.m2.m2frame;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * Reaches the ad module (MainAdUtils) by name at run time, so the shell also runs when a build
 * leaves the ad module out; then each call only logs.
 */
public class GlobalFuntion {
    private static final String TAG = "GlobalFuntion";
    private static final String MAIN_AD_CLASS = "com.m2.m2frame.MainAdUtils";

    /**
     * type is the network key MainAdUtils.showVideo switches on, e.g. "admob" or "applovin".
     */
    public static void showVideo(String type) {
        try {
            Method method = Class.forName(MAIN_AD_CLASS).getMethod("showVideo", String.class);
            method.invoke(null, type);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "MainAdUtils not found");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls MainAdUtils' static method of this name that takes no arguments ("init", "onPause",
     * "onResume", "onDestroy").
     */
    public static void mainAdReflectCall(String methodName) {
        try {
            Method method = Class.forName(MAIN_AD_CLASS).getMethod(methodName);
            method.invoke(null);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "MainAdUtils not found");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
