package com.m2.m2frame;

import com.m2.sdk.ChannelUtils;

/**
 * Rewarded video through ironSource. The network is off in this build
 * (com.m2.m2frame_ad.BuildConfig.USE_IRONS = false), so no ad is ever ready and each request is answered
 * the way AdmobUtil answers one without a loaded ad: "loadfail".
 */
public class IronSourceUtil {
    private static IronSourceUtil mIronSourceUtil = null;

    public static IronSourceUtil getInstance() {
        if (mIronSourceUtil == null) {
            mIronSourceUtil = new IronSourceUtil();
        }
        return mIronSourceUtil;
    }

    public void showVideo() {
        ChannelUtils.onExtenInterRespone("showVideo", "loadfail");
    }

    /**
     * Without the network there is no session to pause or resume.
     */
    public void onPause() {
    }

    public void onResume() {
    }
}
