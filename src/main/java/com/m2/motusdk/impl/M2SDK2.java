package com.m2.motusdk.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;

import com.m2.motusdk.api.M2CommonCallback;
import com.m2.motusdk.api.M2InitCallback;

/**
 * Obtained through M2SDKProvider.
 */
public interface M2SDK2 {
    /**
     * Takes a JSON string that the base implementation passes to M2SdkCore as configuration.
     */
    void setConfig(String configJson);

    /**
     * In the base implementation this returns the init result built by M2SdkCore.
     */
    String getSDKInfo();

    /**
     * 初始化SDK
     *
     * @param activity 页面主体activity
     * @param callback 初始化回调
     */
    void init(final Activity activity, M2InitCallback callback);

    /**
     * 设置tag
     *
     * @param activity 页面主体activity
     * @param tag      标述
     */
    void setActivityTag(Activity activity, String tag);

    /**
     * attachApplication
     *
     * @param application Application
     */
    void attachApplication(Application application);

    /**
     * onConfigurationChanged
     * @param newConfig Configuration
     */
    void onConfigurationChanged(Configuration newConfig);

    /**
     * 获取账号信息
     *
     * @param callback 回调
     */
    void getBindInfo(M2CommonCallback callback);

    /**
     * 退出回调
     *
     * @param data 退出对象
     */
    void logout(String data);

    /**
     * 检查登录状态
     */
    void accountInfo();

    /**
     * 点击账号登陆
     */
    void login(String data);


    /**
     * 切换账号
     */
    void switchAccount(String data);

    /**
     * 绑定账号
     */
    void bindAccount();

    /**
     * 绑定手机
     */
    void bindPhone();

    /**
     * 上报 log 信息
     *
     * @param eventName event name
     * @param op        op
     * @param datas     log datas
     */
    void trackEvent(String eventName, String op, String datas);

    /**
     * 分享
     */
    void share(String data);


    /**
     * handle requestPermission result
     */
    boolean handlePermissionResult(int requestCode, String[] permissions, int[] grantResults);

    /**
     * check access direcotry permissions
     *
     * @param activity the activity
     * @return true if has permissions
     */
    boolean checkPermissions(Activity activity);

    /**
     * lifecycle: when activity is resume
     */
    void onResume();

    /**
     * lifecycle: when activity is onCreate
     *
     * @param activity the activity
     */
    void onActivityCreated(Activity activity);

    /**
     * lifecycle: when activity is pause.
     */
    void onPause(String data);

    /**
     * check leave game when activity is pause.
     */
    void onPause();

    /**
     * start a purchase
     */
    void pay(String data);

    /**
     * recheck unfinished purchases
     */
    void checkOrder(String data);

    /**
     * lifecycle: when activity destroy
     */
    void onDestroy();

    /**
     * has permission or not
     *
     * @return whether has permission
     */
    boolean hasPermission();

    /**
     * 游戏加载 allow continue or not.
     */
    void prepareLaunch(Activity activity, M2CommonCallback callback);

    /**
     * lifecycle: when activity is stop
     */
    void onStop();

    /**
     * DAU/MAU
     * @param data install
     */
    void sendBiEvent(String data);

    /**
     * 打开url
     */
    void openPage(String url);

    /**
     * request product info
     */
    void requestProductInfo(String data, M2CommonCallback callback);

    /**
     * 注销账号
     */
    void accountDelete();
    /**
     * The base implementation stores this in a static field, so it holds for the whole process.
     */
    void setChannel(String channel);

    /**
     * Must be forwarded from the host activity. The base implementation hands every result to both
     * the login and the share manager.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
