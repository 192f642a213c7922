package com.m2.m2frame;

import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.m2.sdk.ChannelUtils;

/**
 * Rewarded-video flow through AppLovin MAX, reporting the same "true", "false" and "loadfail"
 * results as AdmobUtil.
 */
public class AppLovinUtil {
    private final static String TAG = "AppLovinUtil";
    // 0: 播放完了
    // 1: 提前关闭
    // 2: 广告没完成加载
    public final static int WATCH_STATUS_END = 0;
    public final static int WATCH_STATUS_NOTEND = 1;
    public final static int WATCH_STATUS_LOADFAIL = 2;

    private boolean mHasShowDownloadActive = false;
    private boolean isWatchVideoEnd = false;
    private boolean isVideoloading = false;
    boolean isVideoLoadFail = false;
    private boolean isWaitShowVideo = false;

    private static AppLovinUtil mAppLovinUtil = null;
    public static AppLovinUtil getInstance(){
        if( mAppLovinUtil == null ){
            mAppLovinUtil = new AppLovinUtil();
        }
        return mAppLovinUtil;
    }

    public void init(){
        isVideoLoadFail = false;
        AppActivity activity = AppActivity.getActivity();
        // The mediation provider is set before initializeSdk. Ads are loaded only once
        // initialization reports success.
        AppLovinSdk.getInstance( activity ).setMediationProvider( "max" );
        AppLovinSdk.initializeSdk( activity, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration)
            {
                Log.i(TAG, "init success");
                // AppLovin SDK is initialized, start loading ads
                initAd();
            }
        } );
    }

    /**
     * Creates the only rewardedAd instance; showVideo() requires this to have run.
     */
    private void initAd(){
        String adUnitId = PlatformInfo.getInfoWithKey("APPLOVIN_AD_UNIT_ID","");
        rewardedAd = MaxRewardedAd.getInstance(adUnitId, AppActivity.getActivity() );
        rewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onRewardedVideoStarted(MaxAd maxAd) {
                Log.i(TAG, "onRewardedVideoStarted");
            }

            @Override
            public void onRewardedVideoCompleted(MaxAd maxAd) {
                Log.i(TAG, "onRewardedVideoCompleted");
            }

            @Override
            public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {
                Log.i(TAG, "onUserRewarded");
                isWatchVideoEnd = true;
            }

            @Override
            public void onAdLoaded(MaxAd maxAd) {
                String adapter = maxAd != null ? ":" + maxAd.getNetworkName() : "";
                Log.i(TAG, "onAdLoaded" + adapter);
                isVideoLoadFail = false;
                isVideoloading = false;
                if( isWaitShowVideo ){//如果有显示请求，则显示
                    isWaitShowVideo = false;
                    showVideo();
                }
            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {
                Log.i(TAG, "onAdDisplayed");
            }

            @Override
            public void onAdHidden(MaxAd maxAd) {
                Log.i(TAG, "onAdHidden");

                // Reported before loadAd(), which resets isWatchVideoEnd for the next ad.
                onShowVideoResult(isWatchVideoEnd ? WATCH_STATUS_END : WATCH_STATUS_NOTEND);
                loadAd();//重新加载广告
            }

            @Override
            public void onAdClicked(MaxAd maxAd) {
                Log.i(TAG, "onAdClicked");
            }

            @Override
            public void onAdLoadFailed(String s, MaxError maxError) {
                Log.e(TAG, "onAdLoadFailed:" + maxError.getCode() + " " + maxError.getMessage());
                isVideoloading = false;
                // Answered before isVideoLoadFail is set, so the pending request gets
                // WATCH_STATUS_LOADFAIL without triggering another load.
                if( isWaitShowVideo ){
                    isWaitShowVideo = false;
                    showVideo();
                }
                isVideoLoadFail = true;
            }

            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                Log.e(TAG, "onAdDisplayFailed:" + maxError.getMessage());
                // A display failure reports "false" unless a reward was already granted, then
                // loads a fresh ad.
                onShowVideoResult(isWatchVideoEnd ? WATCH_STATUS_END : WATCH_STATUS_NOTEND);
                loadAd();
            }
        });
        loadAd();
    }

    private MaxRewardedAd rewardedAd;
    private int retryAttempt;
    private void loadAd()
    {
        Log.i(TAG, "loadAd");
        isWatchVideoEnd = false;
        isVideoLoadFail = false;
        isVideoloading = true;

        rewardedAd.loadAd();
    }

    public void showVideo(){
        // After a failed load, this call only restarts loading and reports failure immediately.
        if( isVideoLoadFail ){
            loadAd();
            onShowVideoResult(WATCH_STATUS_LOADFAIL);
            return;
        }

        if( rewardedAd.isReady() ){//如果广告已准备好
            rewardedAd.showAd();
            showScriptLoading(false);
        }
        else{//如果广告未准备好
            if( isVideoloading ){//如果正在加载
                isWaitShowVideo = true;//等待加载完毕再播放
                showScriptLoading(true);
            }
            else{
                //失败了
                onShowVideoResult(WATCH_STATUS_LOADFAIL);
            }
        }
    }

    /**
     * 广告播放结果回调
     * @param nStatus : 0: 播放完了, 1: 提前关闭 ; 2: 广告没完成加载
     */
    public void onShowVideoResult( int nStatus ){
        String strResult = null;
        if( nStatus == WATCH_STATUS_END ){
            strResult = "true";
        }
        else if( nStatus == WATCH_STATUS_NOTEND ){
            strResult = "false";
        }
        else{
            strResult = "loadfail";
        }
        // Any status other than 0 or 1 is reported as "loadfail".
        ChannelUtils.onExtenInterRespone("showVideo", strResult);
    }

    /**
     * 脚本loading控制
     */
    public void showScriptLoading( boolean isShow ) {
        Log.i(TAG, "showScriptLoading isShow = " + isShow);
        ChannelUtils.onExtenInterRespone("showLoading", (isShow? "true" : "false"));
    }
}
