/*
 * Keeps at most one preloaded rewarded video from TTAdSdk and reports outcomes as strings through
 * ChannelUtils. init configures the SDK and starts the first load. Each load resets the watch
 * flags and, on success, stores the ad and hooks its callbacks. showVideo plays the stored ad,
 * waits on a load in progress with a loading indicator, or reports load failure. Closing an ad
 * reports whether it was watched to the end and immediately loads the next one.
 */
package com.m2.m2frame;

import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.m2.sdk.ChannelUtils;

public class TTAdAbroadSdkUtil {
    private static final String TAG = "TTAdAbroadSdkUtil";

    private TTAdNative mTTAdNative;

    private boolean mHasShowDownloadActive = false;

    private TTRewardVideoAd mttRewardVideoAd;

    /**
     * Set by onVideoComplete and read on close to choose status 0 or 1; each new load clears it.
     */
    private boolean isWatchVideoEnd = false;

    /**
     * Cleared when a load finishes or fails. While it is true, showVideo defers instead of
     * reporting failure.
     */
    private boolean isVideoloading = false;

    /**
     * Set by a failed load. The next showVideo then reloads and reports status 2 at once.
     */
    boolean isVideoLoadFail = false;

    /**
     * Marks a show request made during a load, so the load callbacks can call showVideo again.
     */
    private boolean isWaitShowVideo = false;

    /**
     * Status codes for onShowVideoResult, which maps them to "true", "false" and "loadfail".
     */
    public static final int WATCH_STATUS_END = 0;
    public static final int WATCH_STATUS_NOTEND = 1;
    public static final int WATCH_STATUS_LOADFAIL = 2;

    private static TTAdAbroadSdkUtil mTTAdAbroadSdkUtil = null;

    public static TTAdAbroadSdkUtil getInstance() {
        if (mTTAdAbroadSdkUtil == null) {
            mTTAdAbroadSdkUtil = new TTAdAbroadSdkUtil();
        }
        return mTTAdAbroadSdkUtil;
    }

    public void init(){
         String ttad_app_id = PlatformInfo.getInfoWithKey("TTAD_APP_ID", "");
        // Without an app id there is no SDK setup and no load. A later showVideo then finds no ad
        // and reports status 2.
        if (ttad_app_id == null || ttad_app_id.isEmpty())
            return;

        Log.e(TAG,"ttad_app_id = "+ttad_app_id);

          TTAdSdk.init(AppActivity.getActivity(), new TTAdConfig.Builder()
                 .appId(ttad_app_id)
                 .useTextureView(false)
                 .appName(DynamicResource.app_name)
                 .titleBarTheme(1)
                 .allowShowNotify(true)
                 .allowShowPageWhenScreenLock(true)
                 .supportMultiProcess(false)
                 .setGDPR(0) //GDPR consent setting
                 .build());

        // Runs after TTAdSdk.init so that the ad manager it fetches is configured.
        initTTAdSdk();
    }

    public void initTTAdSdk(){
        isVideoLoadFail = false;
        TTAdManager ttAdManager = TTAdSdk.getAdManager();
        Log.e(TAG, "ttAd sdk version = " + ttAdManager.getSDKVersion());
        mTTAdNative = ttAdManager.createAdNative(AppActivity.getActivity());
        loadAd();
    }

    private void loadAd() {
        isWatchVideoEnd = false;
        isVideoLoadFail = false;
        isVideoloading = true;
        String codeId = PlatformInfo.getInfoWithKey("TTAD_CODE_ID", "");
        AdSlot slot = new AdSlot.Builder()
                .setCodeId(codeId)//Ad placement id
                .setAdCount(1)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setRewardName("金币") // reward name
                .setRewardAmount(3) // reward amount
                .setUserID("user123")// user id
                .setMediaExtra("media_extra")
                .setOrientation(1)
                .build();

        mTTAdNative.loadRewardVideoAd(slot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.i(TAG,"onError:"+ code + message);

                isVideoloading = false;
                // A waiting caller gets status 2 here. showVideo runs before isVideoLoadFail is
                // set, finds no ad and falls to the last branch. The flag set afterward makes the
                // next showVideo reload.
                if(isWaitShowVideo){
                    isWaitShowVideo = false;
                    showVideo();
                }
                isVideoLoadFail = true;
            }

            @Override
            public void onRewardVideoCached() {
                Log.i(TAG,"rewardVideoAd video cached");
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                Log.i(TAG,"rewardVideoAd loaded");
                isVideoLoadFail = false;
                isVideoloading = false;
                mttRewardVideoAd = ad;
                mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        Log.i(TAG,"rewardVideoAd show");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        Log.i(TAG,"rewardVideoAd bar click");
                    }

                    @Override
                    public void onAdClose() {
                        Log.i(TAG,"rewardVideoAd close");
                        // Status 0 if onVideoComplete fired before close, else 1. A new load
                        // starts right away so an ad is ready for the next request.
                        onShowVideoResult(isWatchVideoEnd ? WATCH_STATUS_END : WATCH_STATUS_NOTEND);
                        loadAd();
                    }

                    @Override
                    public void onVideoComplete() {
                        Log.i(TAG,"rewardVideoAd complete");
                        isWatchVideoEnd = true;
                    }

                    @Override
                    public void onVideoError() {
                        Log.i(TAG,"rewardVideoAd error");
                        isVideoloading = false;
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                        Log.i(TAG,"verify:" + rewardVerify + " amount:" + rewardAmount +
                                " name:" + rewardName);
                    }

                    @Override
                    public void onSkippedVideo() {
                        Log.i(TAG,"rewardVideoAd has onSkippedVideo");
                    }
                });
                // A request that waited for this load is shown now that the ad and its listener
                // are in place.
                if(isWaitShowVideo){
                    isWaitShowVideo = false;
                    showVideo();
                }
            }
        });
    }

    public void showVideo() {
        // A failed previous load triggers a fresh load and reports status 2 without waiting for
        // it.
        if(isVideoLoadFail){
            loadAd();
            onShowVideoResult(WATCH_STATUS_LOADFAIL);
            return;
        }
        if (mttRewardVideoAd != null) {
            mttRewardVideoAd.showRewardVideoAd(AppActivity.getActivity());
            // Cleared so this ad is shown only once; the next ad comes from the loadAd call in
            // onAdClose.
            mttRewardVideoAd = null;
            showScriptLoading(false);
        } else if(isVideoloading) {
                isWaitShowVideo = true;
                showScriptLoading(true);
        } else {
            onShowVideoResult(WATCH_STATUS_LOADFAIL);
        }

    }

    public void onShowVideoResult(int watchStatus){
        // Maps 0 to "true" and 1 to "false"; any other value, such as 2, becomes "loadfail".
        ChannelUtils.onExtenInterRespone("showVideo" , watchStatus == WATCH_STATUS_END ? "true" : watchStatus == WATCH_STATUS_NOTEND ? "false" : "loadfail");
    }

    public void showScriptLoading(boolean isShow){
        Log.i(TAG,"showScriptLoading isShow = "+isShow);
        // Sends showLoading with "true" or "false" through ChannelUtils.
        ChannelUtils.onExtenInterRespone("showLoading" , isShow ? "true":"false");
    }
}
