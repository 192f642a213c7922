/*
 * Static entry points that pass lifecycle events and ad requests on to separate ad helper
 * singletons, each reached through its getInstance. init starts two helpers, showVideo picks one
 * helper by a type key, and each lifecycle hook reaches a single helper.
 */
package com.m2.m2frame;

public class MainAdUtils {
    public static void init() {
        AdmobUtil.getInstance().init();
        AppLovinUtil.getInstance().init();
    }

    /**
     * Keys are matched case-sensitively and an unknown key does nothing. A null key throws
     * NullPointerException, because a switch on a String calls its hashCode.
     */
    public static void showVideo(String type) {
        switch (type) {
            case "admob":
                AdmobUtil.getInstance().showVideo();
                break;

            case "GDTSDK":
                GDTSdkUtil.getInstance().showVideo();
                break;

            case "fbad":
                FBAdUtil.getInstance().showVideo();
                break;

            case "unity":
                UnityAdUtil.getInstance().showVideo();
                break;

            case "vungle":
                VungleUtil.getInstance().showVideo();
                break;

            case "irons":
                IronSourceUtil.getInstance().showVideo();
                break;

            case "applovin":
                AppLovinUtil.getInstance().showVideo();
                break;

            default:
                break;
        }
    }

    public static void onPause() {
        IronSourceUtil.getInstance().onPause();
    }

    public static void onResume() {
        IronSourceUtil.getInstance().onResume();
    }

    public static void onDestroy() {
        FBAdUtil.getInstance().onDestroy();
    }
}
