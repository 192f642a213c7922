package com.m2.m2frame;

import com.m2.sdk.ChannelUtils;

/**
 * Rewarded video through GDT (Tencent ads). The network is off in this build
 * (com.m2.m2frame_ad.BuildConfig.USE_GDT = false), so no ad is ever ready and each request is answered
 * the way AdmobUtil answers one without a loaded ad: "loadfail".
 */
public class GDTSdkUtil {
    private static GDTSdkUtil mGDTSdkUtil = null;

    public static GDTSdkUtil getInstance() {
        if (mGDTSdkUtil == null) {
            mGDTSdkUtil = new GDTSdkUtil();
        }
        return mGDTSdkUtil;
    }

    public void showVideo() {
        ChannelUtils.onExtenInterRespone("showVideo", "loadfail");
    }
}
