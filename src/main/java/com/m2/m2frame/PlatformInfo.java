package com.m2.m2frame;

import android.content.Context;

import com.m2.motusdk.utils.SdkUtil;

/**
 * Reads the application's meta-data, and holds the device ids that AdjustUtil and TDSDKUtil learn
 * at run time.
 */
public class PlatformInfo {
    public static String adjustADID = "";
    public static String googleADID = "";
    public static String tdDeviceId = "";
    public static String distinctId = "";

    /**
     * Reads from the game activity, so AppActivity.getActivity() must already be set.
     */
    public static String getInfoWithKey(String key, String def) {
        return getInfoWithKey(AppActivity.getActivity(), key, def);
    }

    /**
     * A meta-data value of any type comes back as its text, e.g. android:value="2" as "2". A
     * missing or empty value gives def.
     */
    public static String getInfoWithKey(Context context, String key, String def) {
        String value = SdkUtil.getMetaDataValueFromContext(context, key, def);
        return value.isEmpty() ? def : value;
    }
}
