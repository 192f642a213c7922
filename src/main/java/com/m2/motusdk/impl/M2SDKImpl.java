/*
 * Routes each M2SDK2 call to shared helpers that do the work. M2SdkCore holds the current
 * activity, config and init state, LoginManager2 runs the account flows, ShareManager handles
 * sharing, PermissionUtils handles storage permissions and AnalyticsReporter sends reports.
 * Several methods read M2SdkCore.getActivity() instead of taking an activity, so init or
 * prepareLaunch must have stored one first. Apart from its log tag, the class keeps no state of
 * its own.
 */
package com.m2.motusdk.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.m2.motusdk.account.LoginManager2;
import com.m2.motusdk.api.M2CommonCallback;
import com.m2.motusdk.api.M2InitCallback;
import com.m2.motusdk.core.analytics.AnalyticsReporter;
import com.m2.motusdk.core.analytics.M2SdkCore;
import com.m2.motusdk.share.ShareManager;
import com.m2.motusdk.utils.DeviceInfoUtil;
import com.m2.motusdk.utils.PermissionUtils;
import com.m2.motusdk.utils.SdkBridge;
import com.m2.motusdk.utils.SdkUtil;

/**
 * Base implementation shared by the platform variants. The hooks left empty here (pay,
 * checkOrder, requestProductInfo, onDestroy) are filled in by subclasses.
 */
class M2SDKImpl implements M2SDK2 {
    /**
     * Log tag that trackEvent uses for unsupported event names.
     */
    private final String TAG = "M2SDKGoogleImpl";

    /**
     * 设置初始化参数
     *
     * @param configJson 参数
     */
    @Override
    public void setConfig(String configJson) {
        // M2SdkCore parses and stores the JSON; this class keeps none of the values.
        M2SdkCore.applyConfigJson(configJson);
    }

    @Override
    public String getSDKInfo() {
        return M2SdkCore.buildInitResult();
    }

    /**
     * 初始化SDK
     *
     * @param activity 页面主体activity
     * @param callback 初始化回调
     */
    @Override
    public void init(Activity activity, M2InitCallback callback) {
        // The activity and the callback are stored in M2SdkCore before initSdk runs, so
        // initialisation can reach both. This method never calls the callback itself.
        M2SdkCore.setActivity(activity);
        M2SdkCore.setInitCallback(callback);
        this.initCore();
    }

    @Override
    public void setActivityTag(Activity activity, String tag) {
        //not support
    }

    @Override
    public void attachApplication(Application application) {
        //not support
    }

    private void initCore() {
        M2SdkCore.initSdk();
    }

    @Override
    public void login(String data) {
        LoginManager2.getInstance().handleWebLogin(data);
    }

    @Override
    public void switchAccount(String data) {
        LoginManager2.getInstance().switchAccount(data);
    }

    @Override
    public void logout(String params) {
        LoginManager2.getInstance().logout();
    }

    @Override
    public void requestProductInfo(String data, M2CommonCallback callback) {
    }

    @Override
    public void accountInfo() {
        LoginManager2.getInstance().checkLoginState();
    }
    @Override
    public void getBindInfo(M2CommonCallback callback) {
        LoginManager2.getInstance().getAccountInfo(callback);
    }

    /**
     * 上报 log 信息
     *
     * @param eventName event name
     * @param datas     log datas
     */
    @Override
    public void trackEvent(String eventName, String op, String datas) {
        // Only "biEvent" is handled: trackEvent("biEvent", op, datas) passes op and datas to
        // AnalyticsReporter.dispatchReport, and any other name is only logged as an error. A null
        // eventName throws NullPointerException, because a switch on a String calls hashCode.
        switch (eventName) {
            case "biEvent":
                AnalyticsReporter.dispatchReport(op, datas);
                break;
            default:
                Log.e(TAG, "not support event type: " + eventName);
                break;
        }
    }

    @Override
    public boolean handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        return PermissionUtils.handlePermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean checkPermissions(Activity activity) {
        // Only storage permission is checked.
        return PermissionUtils.checkStoragePermission(activity);
    }

    @Override
    public void onResume() {
        // Resuming closes any permission dialog that PermissionUtils still shows.
        PermissionUtils.dismissPermissionDialog();
    }

    @Override
    public void onActivityCreated(Activity activity) {
        // not support
    }

    @Override
    public boolean hasPermission() {
        return PermissionUtils.getPermissionChecked();
    }

    @Override
    public void prepareLaunch(Activity activity, M2CommonCallback callback) {
        // Sets the activity itself, as init does, so M2SdkCore has an activity even when
        // prepareLaunch runs first. The true flag and the callback go to checkAgreement, which
        // decides when the callback fires.
        M2SdkCore.setActivity(activity);
        M2SdkCore.loadCompanyId();
        M2SdkCore.checkAgreement(activity, true, callback);
    }

    @Override
    public void share(String json) {
        ShareManager.getInstance().share(json);
    }

    @Override
    public void pay(String json) {
    }

    @Override
    public void checkOrder(String json) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to both managers, with no filtering by request code.
        LoginManager2.getInstance().onActivityResult(requestCode, resultCode, data);
        ShareManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    // lifecycle --------------------------------------------------------------------------------------------

    @Override
    public void onPause(String data) {
        // not support
    }

    @Override
    public void onPause() {
        // If SdkBridge reports the tap integration as available, a pause calls tapLeaveGame.
        // Otherwise LoginManager2 checks the play limit for the stored activity, with 0 as the
        // second argument. The loading dialog is dismissed in both cases.
        if (SdkBridge.tapIsAvailable()) {
            SdkBridge.tapLeaveGame();
        } else {
            LoginManager2.getInstance().checkPlayLimit(M2SdkCore.getActivity(), 0);
        }
        LoginManager2.getInstance().dismissLoadingDialog();

        // The share manager drops a progress dialog left from a share on every pause.
        ShareManager.getInstance().onPause();
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onStop() {
        // Stopping starts LoginManager2's real-name check.
        LoginManager2.getInstance().checkRealNameOnLaunch();
    }

    @Override
    public void sendBiEvent(String type) {
        // Only "start_up" and "install" send a report. Any other type falls through the switch and
        // is ignored without a log, and null throws NullPointerException.
        switch (type) {
            case "start_up":
                AnalyticsReporter.reportStartup();
                break;
            case "install":
                AnalyticsReporter.reportInstall();
                break;
        }
    }

    @Override
    public void bindAccount() {
        // Both bind methods call checkBindState and differ only in the key, "account" or "phone".
        LoginManager2.getInstance().checkBindState("account");
    }

    @Override
    public void bindPhone() {
        LoginManager2.getInstance().checkBindState("phone");
    }

    @Override
    public void openPage(String url) {
        Activity activity = M2SdkCore.getActivity();
        // "agreement" and "privacy" are keywords that are replaced by URLs built for the current
        // activity; for example, openPage("privacy") opens buildPrivacyUrl(activity). Any other
        // string, null included, is opened as given.
        if ("agreement".equals(url)) {
            SdkUtil.openUrl(activity, M2SdkCore.buildAgreementUrl(activity));
        } else if ("privacy".equals(url)) {
            SdkUtil.openUrl(activity, M2SdkCore.buildPrivacyUrl(activity));
        } else {
            SdkUtil.openUrl(activity, url);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        M2SdkCore.onConfigChanged(newConfig);
    }

    @Override
    public void accountDelete() {
        // Account deletion starts by opening LoginManager2's deletion agreement on the stored
        // activity.
        LoginManager2.getInstance().openDelAgreement(M2SdkCore.getActivity());
    }

    @Override
    public void setChannel(String channel) {
        // Writes a static field on DeviceInfoUtil, so the channel applies process-wide to every
        // later reader.
        DeviceInfoUtil.channel = channel;
    }
}
