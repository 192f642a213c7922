/*
 * Keeps settings in two stores: always in SharedPrefsUtils, and also in the external XML file of
 * ExternalDataUtils whenever SdkUtil.isLegacyStorageAllowed holds. Writes go to both stores. Reads
 * try SharedPrefsUtils first and check the external file only when the result equals the default,
 * or is null for strings. The overloads without a Context use M2SdkCore.getActivity().
 */
package com.m2.motusdk.utils;

import android.content.Context;

import com.m2.motusdk.core.analytics.M2SdkCore;

public class PreferenceHelper {
    public static void putString(String key, String data) {
        putString(M2SdkCore.getActivity(), key, data);
    }

    public static String getString(String key) {
        return getString(M2SdkCore.getActivity(), key);
    }

    public static String getString(String key, String defValue) {
        return getString(M2SdkCore.getActivity(), key, defValue);
    }

    public static void putInt(String key, int data) {
        putInt(M2SdkCore.getActivity(), key, data);
    }

    public static int getInt(String key) {
        return getInt(M2SdkCore.getActivity(), key);
    }

    public static int getInt(String key, int defValue) {
        return getInt(M2SdkCore.getActivity(), key, defValue);
    }


    public static void putString(Context context, String key, String data) {
        // The external copy goes to whichever file ExternalDataUtils.setCurrentFile last selected.
        if (SdkUtil.isLegacyStorageAllowed(context)) {
            ExternalDataUtils.putString(key, data);
        }
        SharedPrefsUtils.saveString(context, key, data);
    }

    public static String getString(Context context, String key) {
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String defValue) {
        String result = SharedPrefsUtils.getString2(context, key, defValue);
        // 如果sp中没找到，则查询ext中的，如果都没有则用defValue返回
        if (SdkUtil.isLegacyStorageAllowed(context) && (result == null || result.equals(defValue))) {
            result = ExternalDataUtils.getString(key, defValue);
        }
        return result;
    }

    public static void putInt(Context context, String key, int data) {
        if (SdkUtil.isLegacyStorageAllowed(context)) {
            ExternalDataUtils.putInt(key, data);
        }
        SharedPrefsUtils.saveInt(context, key, data);
    }


    public static int getInt(Context context, String key) {
        // With -1 as the default, a stored -1 also falls through to the external file.
        return getInt(context, key, -1);
    }

    public static int getInt(Context context, String key, int defValue) {
        int result = SharedPrefsUtils.getInt2(context, key, defValue);
        // 如果sp中没找到，则查询ext中的，如果都没有则用defValue返回
        if (SdkUtil.isLegacyStorageAllowed(context) && result == defValue) {
            result = ExternalDataUtils.getInt(key, defValue);
        }
        return result;
    }

    public static void putBoolean(Context context, String key, boolean data) {
        if (SdkUtil.isLegacyStorageAllowed(context)) {
            ExternalDataUtils.putBoolean(key, data);
        }
        SharedPrefsUtils.saveBoolean(context, key, data);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        boolean result = SharedPrefsUtils.getBoolean2(context, key, defValue);
        // 如果sp中没找到，则查询ext中的，如果都没有则用defValue返回
        if (SdkUtil.isLegacyStorageAllowed(context) && result == defValue) {
            result = ExternalDataUtils.getBoolean(key, defValue);
        }
        return result;
    }
}
