package com.m2.m2frame;

import com.m2.sdk.ChannelUtils;

/**
 * Rewarded video through Unity Ads. The network is off in this build
 * (com.m2.m2frame_ad.BuildConfig.USE_UNITY = false), so no ad is ever ready and each request is answered
 * the way AdmobUtil answers one without a loaded ad: "loadfail".
 */
public class UnityAdUtil {
    private static UnityAdUtil mUnityAdUtil = null;

    public static UnityAdUtil getInstance() {
        if (mUnityAdUtil == null) {
            mUnityAdUtil = new UnityAdUtil();
        }
        return mUnityAdUtil;
    }

    public void showVideo() {
        ChannelUtils.onExtenInterRespone("showVideo", "loadfail");
    }
}
