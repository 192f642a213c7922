package com.m2.m2frame;

import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.m2.sdk.ChannelUtils;

/**
 * Rewarded-video flow for AdMob. Results reach the script as "true", "false" or "loadfail" through
 * ChannelUtils, and a new ad is loaded after each one is dismissed.
 */
public class AdmobUtil {
    private final static String TAG = "AdmobUtil";
    private RewardedAd rewardedAd;
    String sAdmobid = "";
    // 0: 播放完了
    // 1: 提前关闭
    // 2: 广告没完成加载
    public final static int WATCH_STATUS_END = 0;
    public final static int WATCH_STATUS_NOTEND = 1;
    public final static int WATCH_STATUS_LOADFAIL = 2;

    boolean isWatchVideoEnd = false;
    boolean isVideoloading = false;
    boolean isVideoLoadFail = false;
    boolean isWaitShowVideo = false;

    private static AdmobUtil mAdmobUtil = null;
    public static AdmobUtil getInstance(){
        if( mAdmobUtil == null ){
            mAdmobUtil = new AdmobUtil();
        }
        return mAdmobUtil;
    }

    /**
     * Without a unit ID nothing is loaded, so rewardedAd stays null. With no load failure or load
     * in progress, every showVideo() then reports WATCH_STATUS_LOADFAIL.
     */
    public void init(){
        sAdmobid = PlatformInfo.getInfoWithKey("ADMOB_UNIT_ID","");
        if( (sAdmobid == null) || sAdmobid.equals("") ){
            Log.d(TAG, "no ADMOB_UNIT_ID");
            return;
        }
        isVideoLoadFail = false;
        MobileAds.initialize(AppActivity.getActivity(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.d(TAG, "onInitializationComplete:" + initializationStatus.toString());
                //初始化完成后, 启动一次广告请求
                loadRewardedVideoAd();
            }
        });
    }

    private void loadRewardedVideoAd() {
        System.out.println("--loadRewardedVideoAd");

        FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {

            @Override
            public void onAdShowedFullScreenContent() {
                // Called when ad is shown.
                Log.i(TAG, "onAdShowedFullScreenContent");
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when ad is dismissed.
                Log.d(TAG, "onAdDismissedFullScreenContent");
                // Cleared so that showVideo() cannot show the same ad again before the next load
                // finishes.
                AdmobUtil.this.rewardedAd = null;
                // The result must be reported before reloading, because loadRewardedVideoAd()
                // resets isWatchVideoEnd.
                onShowVideoResult( isWatchVideoEnd ? WATCH_STATUS_END : WATCH_STATUS_NOTEND);
                loadRewardedVideoAd();//重新
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // As a dismissal: the ad is dropped, the script answered and a new ad loaded.
                Log.d(TAG, "onAdFailedToShowFullScreenContent:" + adError.toString());
                AdmobUtil.this.rewardedAd = null;
                onShowVideoResult( isWatchVideoEnd ? WATCH_STATUS_END : WATCH_STATUS_NOTEND);
                loadRewardedVideoAd();
            }
        };

        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                super.onAdLoaded(rewardedAd);
                Log.d(TAG, "onAdLoaded");
                AdmobUtil.this.rewardedAd = rewardedAd;

                AdmobUtil.this.rewardedAd.setFullScreenContentCallback(fullScreenContentCallback);

                ResponseInfo responseInfo = rewardedAd.getResponseInfo();

                // Log the Mediation Adapter class name.
                if( responseInfo != null ) {
                    String adNetworkClassName = responseInfo.getMediationAdapterClassName();
                    if( adNetworkClassName != null ) {
                        Log.d(TAG, "adapter: " + adNetworkClassName);
                    }
                }
                isVideoLoadFail = false;
                isVideoloading = false;
                // A show request that arrived while loading is honoured now that the ad is ready.
                if( isWaitShowVideo ){
                    isWaitShowVideo = false;
                    showVideo();
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                Log.d(TAG, "onAdFailedToLoad:" + adError.toString());
                isVideoloading = false;
                // The pending request is answered before isVideoLoadFail is set. With rewardedAd
                // null and no load in progress, it gets WATCH_STATUS_LOADFAIL without starting
                // another load.
                if( isWaitShowVideo ){
                    isWaitShowVideo = false;
                    showVideo();
                }
                isVideoLoadFail = true;
            }
        };

        AdRequest adRequest = new AdRequest.Builder().build();
        isVideoloading = true;
        RewardedAd.load( AppActivity.getActivity(),sAdmobid,
            adRequest, adLoadCallback);

        // Dismissal has already read isWatchVideoEnd, so resetting it here prepares the flag for
        // the next ad.
        isWatchVideoEnd = false;
        isVideoLoadFail = false;
    }

    public void showVideo(){
        Log.d(TAG, "showVideo ");

        // After a failed load, this call only starts a new load and reports failure right away; a
        // later call can show the ad once it has loaded.
        if( isVideoLoadFail ){
            Log.d(TAG, "重新加载(先缓存等待下一次轮训到可以显示广告");
            loadRewardedVideoAd();
            onShowVideoResult( WATCH_STATUS_LOADFAIL );
            return;
        }

        if( rewardedAd != null ){
            Log.d(TAG, "showVideo --1111111111");
            // Callback used to indicate when a user earns a reward.
            OnUserEarnedRewardListener userEarnedRewardListener =
                    new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(RewardItem rewardItem ) {
                            isWatchVideoEnd = true;
                        }
                    };

            rewardedAd.show(AppActivity.getActivity() ,userEarnedRewardListener);
            // Tells the script to hide any loading indicator shown while waiting for the ad.
            showScriptLoading(false);
        }
        else{
            Log.d(TAG, "showVideo --222222222");
            if( isVideoloading ){//如果正在加载
                isWaitShowVideo = true;//等待加载完毕再播放
                showScriptLoading(true);
                Log.d(TAG, "showVideo --333333333333");
            }
            else{
                //失败了
                onShowVideoResult(WATCH_STATUS_LOADFAIL);
                Log.d(TAG, "showVideo --44444444444");
            }
        }
    }

    /**
     * 广告播放结果回调
     * @param nStatus : 0: 播放完了, 1: 提前关闭 ; 2: 广告没完成加载
     */
    public void onShowVideoResult( int nStatus ){
        // Any status other than 0 or 1 is reported as "loadfail".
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
        ChannelUtils.onExtenInterRespone("showVideo", strResult);
    }

    public void showScriptLoading( boolean isShow ) {
        ChannelUtils.onExtenInterRespone("showLoading", (isShow? "true" : "false"));
    }
}
