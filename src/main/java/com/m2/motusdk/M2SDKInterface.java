/*
 * Declares every call a platform implementation of the SDK must provide, as M2SDKGoogleImpl does:
 * initialisation and config, login and account calls, sharing, event reporting, product queries
 * and payment, forwarding of activity results and lifecycle events, and runtime permission
 * handling.
 */
package com.m2.motusdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

public interface M2SDKInterface {
    String getSDKInfo();

    /**
     * In M2SDKGoogleImpl this must run before requestProductInfo, pay, checkOrder or onDestroy,
     * because it builds the billing helper those calls use.
     */
    void initSDK(Activity activity, M2SDKCallback callback);

    //参数设置
    void setConfig(M2Config config);

    //登录
    void login(String loginparams);

    //账号切换
    void switchAccount(String extension);

    //登出
    void logout(String logoutParams);

    //用户中心
    void accountInfo();

    //分享
    void share(String path);

    //事件统计
    void sendEvent(String category, String action, String label);

    //事件统计
    void sendEventPoint(String category, String action);

    //设置玩家唯一值
    void setUserUniqueId(String username);

    //请求产品列表
    void requestProductInfo(String params, M2CommonCallback callback);

    //支付
    void pay(String orderid);

    //查询订单
    void checkOrder(String orderid);

    //activity回调处理
    void onActivityResult(int requestCode, int resultCode, Intent data);


    //生命周期
    void onCreate(Application application);

    //生命周期
    void onResume();

    //生命周期
    void onPause();

    //生命周期
    void onDestroy();

    //生命周期
    void attachBaseContext(Context context);


    //申请权限回调
    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    /**
     * M2SDKGoogleImpl passes the activity to PermissionsUtils.requestPermissions and returns its
     * boolean.
     */
    boolean requestPermissions(Activity activity);

    /**
     * M2SDKGoogleImpl answers this from PermissionsUtils.isRequestPermissionsResult.
     */
    boolean isPermissionsGranted();
}
