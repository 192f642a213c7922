package com.m2.m2frame;

import com.m2.sdk.ChannelUtils;

/**
 * Rewarded video through Facebook Audience Network. The network is off in this build
 * (com.m2.m2frame_ad.BuildConfig.USE_FBAD = false), so no ad is ever ready and each request is answered
 * the way AdmobUtil answers one without a loaded ad: "loadfail".
 */
public class FBAdUtil {
    private static FBAdUtil mFBAdUtil = null;

    public static FBAdUtil getInstance() {
        if (mFBAdUtil == null) {
            mFBAdUtil = new FBAdUtil();
        }
        return mFBAdUtil;
    }

    public void showVideo() {
        ChannelUtils.onExtenInterRespone("showVideo", "loadfail");
    }

    /**
     * Nothing was loaded, so there is nothing to release.
     */
    public void onDestroy() {
    }
}
