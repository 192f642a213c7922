// Stand-in for ThinkingData 2.x's TDPresetProperties: the device facts sent with every event.
package cn.thinkingdata.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;
import java.util.TimeZone;

public class TDPresetProperties {
    public final String carrier;
    public final String os;
    public final String device_id;
    public final int screen_height;
    public final String bundle_id;
    public final String manufacture;
    public final String device_model;
    public final int screen_width;
    public final String system_language;
    public final String os_version;
    public final String network_type;
    public final double zone_offset;

    TDPresetProperties(Context context, String deviceId) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
        // Always empty in this stub, unlike the ThinkingData SDK, which reports the SIM operator
        // name.
        carrier = "";
        os = "Android";
        device_id = deviceId;
        screen_height = metrics.heightPixels;
        bundle_id = context.getPackageName();
        manufacture = Build.MANUFACTURER;
        device_model = Build.MODEL;
        screen_width = metrics.widthPixels;
        system_language = Locale.getDefault().getLanguage();
        os_version = Build.VERSION.RELEASE;
        network_type = network == null ? "NULL" : network.getTypeName();
        zone_offset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000.0;
    }
}
