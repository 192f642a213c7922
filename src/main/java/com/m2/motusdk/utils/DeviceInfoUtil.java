package com.m2.motusdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.m2.motusdk.core.analytics.M2SdkCore;

/**
 * Device and app facts sent with SDK requests. The no-argument getters read the activity that
 * initSDK registered with M2SdkCore.
 */
public class DeviceInfoUtil {
    // The advertising id of devices without Google services; set by whatever OAID provider the
    // channel embeds, "" until then.
    public static String oaid = "";
    public static String channel = "";

    /**
     * "" where the system withholds the IMEI, as it does from ordinary apps since Android 10.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei() {
        try {
            TelephonyManager tm = (TelephonyManager) M2SdkCore.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getImei();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getPrimaryId() {
        return getImei();
    }

    public static String getFallbackId() {
        return getAndroidId();
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId() {
        String id = Settings.Secure.getString(M2SdkCore.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * The first of IMEI, OAID and Android id that is known.
     */
    public static String getDeviceId(Context context) {
        String id = getImei();
        if ("".equals(id)) {
            id = oaid;
        }
        if ("".equals(id)) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            id = androidId == null ? "" : androidId;
        }
        return id;
    }

    public static String getAppVersion() {
        try {
            Context context = M2SdkCore.getActivity();
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getPackageName() {
        return M2SdkCore.getActivity().getPackageName();
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * "wifi", "mobile" or "none".
     */
    public static String getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) M2SdkCore.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    public static String getOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = tm == null ? null : tm.getNetworkOperatorName();
        return name == null ? "" : name;
    }

    /**
     * The locale as language_COUNTRY, with the script where there is one, e.g. "zh_CN_#Hans".
     */
    public static String getCountryCode(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).toString();
    }

    public static String getValue(String key, String defaultValue) {
        String value = SdkUtil.getMetaDataValue(key, defaultValue);
        return "".equals(value) ? defaultValue : value;
    }
}
