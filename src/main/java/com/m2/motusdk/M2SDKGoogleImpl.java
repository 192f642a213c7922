package com.m2.motusdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.m2.motusdk.billing.GoogleBillingUtil;
import com.m2.motusdk.billing.OnGoogleBillingListener;
import com.m2.motusdk.utils.PermissionsUtils;

/**
 * Google-backed implementation of M2SDKInterface. Login, share and permission calls go to
 * singleton helpers. Billing goes through the GoogleBillingUtil instance that only initSDK builds.
 */
class M2SDKGoogleImpl implements M2SDKInterface {

    private final String TAG = "M2SDKGoogleImpl";


    /////////////////////////////////////////////////////////////////////////////////////////////
    //简介：google业务实现类
    /////////////////////////////////////////////////////////////////////////////////////////////


    //google谷歌支付管理类
    private GoogleBillingUtil googleBillingUtil = null;

    /**
     * @Title: initSDK
     * @Description: 功能描述：SDK初始化
     * @param activity
     * @param callback
     * @return void
     */
    @Override
    public void initSDK(Activity activity, M2SDKCallback callback) {

        // The activity and callback are stored first because later steps read them back through
        // M2Data, starting with the Facebook setup below.
        M2Data.setActivity(activity);
        M2Data.setSDKCallback(callback);

        //设置支持商品列表，支持商品id、商品列表
        GoogleBillingUtil.setSkus(null, null);
        //设置是否自动消耗
        GoogleBillingUtil.setIsAutoConsumeAsync(true);
        //设置是否自动认领
        GoogleBillingUtil.setIsAutoAcknowledgePurchase(true);
        //检测记录的订单
        GoogleBillingUtil.recheckReceipt();
        //初始化谷歌支付管理类
        googleBillingUtil = GoogleBillingUtil.getInstance().addOnGoogleBillingListener(activity, new OnGoogleBillingListener()).build(activity);
        //初始化
        GoogleLoginUtil.getInstance().initGoogleLogin();
        // Reads the activity stored at the top of initSDK, so this must stay after
        // M2Data.setActivity.
        FacebookUtil.getInstance().onCreate(M2Data.getActivity().getApplication());

        //初始化权限
        onPermissionResult();
    }

    /**
     * 功能描述：权限申请后回调执行的方法
     */
    public void onPermissionResult(){

        M2Data.getActivity();
        // Runs at the end of initSDK, after the activity and callback are stored in M2Data.
        M2Data.initM2Data();
    }


    /**
     * @Title: getSDKInfo
     * @Description: 功能描述：SDK版本信息
     * @return String
     */
    @Override
    public String getSDKInfo() {
        // Returns whatever M2Data reports as the SDK info.
        return  M2Data.getSDKInfo();
    }


    /**
     * @Title: login
     * @Description: 功能描述：登录
     * @param loginParams
     * @return void
     */
    @Override
    public void login(String  loginParams) {
        M2LoginUtil.getInstance().login(loginParams);
    }


    /**
     * @Title: switchAccount
     * @Description: 功能描述：切换账号
     * @param extension
     * @return void
     */
    @Override
    public void switchAccount(String  extension) {
        M2LoginUtil.getInstance().switchAccount(extension);
    }

    /**
     * @Title: logout
     * @Description: 功能描述：登出
     * @param logoutParams
     */
    @Override
    public void logout(String logoutParams) {
        // logoutParams is ignored. The M2 session is cleared before signing out of Google.
        M2LoginUtil.getInstance().logout();
        GoogleLoginUtil.getInstance().googleLoginOut();
    }


    /**
     * @Title: accountInfo
     * @Description: 功能描述：账号信息
     * @return void
     */
    @Override
    public void accountInfo() {
        M2LoginUtil.getInstance().showAccountInfo();
    }

    /**
     * @Title: sendEvent
     * @Description: 功能描述：事件统计接口
     * @param category 事件类别
     * @param action 事件行为
     * @param label 事件描述
     * @return void
     */
    @Override
    public void sendEvent(String category, String action, String label) {
        //判断事件分类
        switch (category) {
            // Only "biEvent" is forwarded. Any other category is logged and dropped. A null
            // category throws NullPointerException, because a switch on a String rejects null.
            case "biEvent":
                //上报bi事件
                M2BiUtil.sendEvent(action, label);
                break;
            default:
                Log.e(TAG,"not support event type: "+category);
                break;
        }
    }

    @Override
    public void sendEventPoint(String s, String s1) {

    }

    /**
     * @Title: setUserUniqueId
     * @Description: 功能描述：设置玩家唯一值
     * @param unique
     * @return void
     */
    @Override
    public void setUserUniqueId(String unique) {

    }

    /**
     * @Title: requestProductInfo
     * @Description: 功能描述：请求商品信息
     * @param params
     * @param callback
     * @return void
     */
    @Override
    public void requestProductInfo(String params, M2CommonCallback callback) {
        // googleBillingUtil is assigned only in initSDK. Calling this, pay, checkOrder or
        // onDestroy before initSDK throws NullPointerException.
        googleBillingUtil.requestProductInfo(params, callback);
    }

    /**
     * @Title: share
     * @Description: 功能描述：分享
     * @param path
     * @return void
     */
    @Override
    public void share(String path) {
        M2ShareUtil.getInstance().share(path);
    }


    /**
     * @Title: pay
     * @Description: 功能描述：支付
     * @param orderInfo
     * @return void
     */
    @Override
    public void pay(String orderInfo) {
        // The product id chosen for purchase comes from the parsed order, and the whole order
        // travels with the purchase.
        OrderInfo order = new OrderInfo(orderInfo);
        googleBillingUtil.purchaseInApp(M2Data.getActivity(), order.productId, order);
    }


    /**
     * @Title: checkOrder
     * @Description: 功能描述：查询订单
     * @param orderID
     * @return void
     */
    @Override
    public void checkOrder(String orderID) {
        // orderID is not used. This re-queries all in-app purchases for the activity stored at
        // init.
        googleBillingUtil.queryPurchasesInApp(M2Data.getActivity());
    }


    /**
     * @Title: onActivityResult
     * @Description: 功能描述：activity回调处理
     * @param requestCode
     * @param resultCode
     * @param data
     * @return void
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result goes to both handlers. onShareResult reacts only to request code
        // 1030.
        M2LoginUtil.getInstance().onLoginActivityResult(requestCode, resultCode, data);
        M2ShareUtil.getInstance().onShareResult(requestCode, resultCode, data);
    }


    @Override
    public void onCreate(Application application) {
    }

    /**
     * @Title: onResume
     * @Description: 功能描述：生命周期
     * @return void
     */
    @Override
    public void onResume() {

    }


    /**
     * @Title: onPause
     * @Description: 功能描述：生命周期
     * @return void
     */
    @Override
    public void onPause() {

    }

    /**
     * @Title: onDestroy
     * @Description: 功能描述：生命周期
     * @return void
     */
    @Override
    public void onDestroy() {
        // Uses the activity stored at init, not whichever activity is being destroyed.
        googleBillingUtil.onDestroy(M2Data.getActivity());
    }

    /**
     * @Title: attachBaseContext
     * @Description: 功能描述：生命周期
     * @return void
     */
    @Override
    public void attachBaseContext(Context context) {

    }


    /**
     * @Title: onRequestPermissionsResult
     * @Description: 功能描述：申请权限回调
     * @param requestCode
     * @param permissions
     * @param grantResults
     * @return boolean
     */
    @Override
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        return PermissionsUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * @Title: requestPermissions
     * @Description: 功能描述：申请权限
     * @param activity
     * @return boolean
     */
    @Override
    public boolean requestPermissions(Activity activity) {
        return PermissionsUtils.requestPermissions(activity);
    }


    /**
     * @Title: isPermissionsGranted
     * @Description: 功能描述：是否所有权限都获得授权
     * @return boolean
     */
    @Override
    public boolean isPermissionsGranted() {
        // Reports the permission state PermissionsUtils recorded from the last permission result.
        return PermissionsUtils.isRequestPermissionsResult();
    }

    /**
     * @Title: setConfig
     * @Description: 功能描述：设置初始化参数
     * @param config
     * @return void
     */
    @Override
    public void setConfig(M2Config config) {

    }

}
