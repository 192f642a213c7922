package com.m2.m2frame;

import com.m2.sdk.ChannelUtils;

/**
 * Rewarded video through Vungle. The network is off in this build
 * (com.m2.m2frame_ad.BuildConfig.USE_VUNGLE = false), so no ad is ever ready and each request is answered
 * the way AdmobUtil answers one without a loaded ad: "loadfail".
 */
public class VungleUtil {
    private static VungleUtil mVungleUtil = null;

    public static VungleUtil getInstance() {
        if (mVungleUtil == null) {
            mVungleUtil = new VungleUtil();
        }
        return mVungleUtil;
    }

    public void showVideo() {
        ChannelUtils.onExtenInterRespone("showVideo", "loadfail");
    }
}
