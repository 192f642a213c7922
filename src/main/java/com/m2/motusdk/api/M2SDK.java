/*
 * Static facade that the game shell uses to call the SDK. Each method forwards its arguments
 * unchanged to M2SDKProvider.getInstance() and returns the provider's result where there is one,
 * so this class keeps no state. initSDK hands over the activity and the callback that receives the
 * SDK's answers. Permission results, resume, destroy and activity results reach the provider only
 * when the host activity calls the matching methods here.
 */
package com.m2.motusdk.api;

import android.app.Activity;
import android.content.Intent;

import com.m2.motusdk.impl.M2SDKProvider;

/**
 * The static entry of the SDK for the game shell. Every call goes to the one M2SDK2 that
 * M2SDKProvider makes.
 */
public class M2SDK {

    public static void initSDK(Activity activity, M2InitCallback callback) {
        M2SDKProvider.getInstance().init(activity, callback);
    }

    public static String getSDKInfo() {
        return M2SDKProvider.getInstance().getSDKInfo();
    }

    public static void setConfig(String configJson) {
        M2SDKProvider.getInstance().setConfig(configJson);
    }

    public static void login(String data) {
        M2SDKProvider.getInstance().login(data);
    }

    public static void switchAccount(String data) {
        M2SDKProvider.getInstance().switchAccount(data);
    }

    public static void logout(String data) {
        M2SDKProvider.getInstance().logout(data);
    }

    public static void accountInfo() {
        M2SDKProvider.getInstance().accountInfo();
    }

    /**
     * The bind info comes back through the callback passed here, not through the one given to
     * initSDK.
     */
    public static void getBindInfo(M2CommonCallback callback) {
        M2SDKProvider.getInstance().getBindInfo(callback);
    }

    public static void bindAccount() {
        M2SDKProvider.getInstance().bindAccount();
    }

    public static void bindPhone() {
        M2SDKProvider.getInstance().bindPhone();
    }

    public static void accountDelete() {
        M2SDKProvider.getInstance().accountDelete();
    }

    /**
     * Like getBindInfo, the product info is answered through this call's own callback.
     */
    public static void requestProductInfo(String data, M2CommonCallback callback) {
        M2SDKProvider.getInstance().requestProductInfo(data, callback);
    }

    public static void pay(String data) {
        M2SDKProvider.getInstance().pay(data);
    }

    public static void checkOrder(String data) {
        M2SDKProvider.getInstance().checkOrder(data);
    }

    public static void sendBiEvent(String data) {
        M2SDKProvider.getInstance().sendBiEvent(data);
    }

    public static void share(String data) {
        M2SDKProvider.getInstance().share(data);
    }

    /**
     * @return true while a permission prompt is pending
     */
    public static boolean requestPermissions(Activity activity) {
        return M2SDKProvider.getInstance().checkPermissions(activity);
    }

    /**
     * The host activity's onRequestPermissionsResult has to call this for the provider's
     * handlePermissionResult to see the answer. The returned flag comes straight from the
     * provider.
     */
    public static boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        return M2SDKProvider.getInstance().handlePermissionResult(requestCode, permissions, grantResults);
    }

    public static void onResume() {
        M2SDKProvider.getInstance().onResume();
    }

    public static void onDestroy() {
        M2SDKProvider.getInstance().onDestroy();
    }

    /**
     * Activity results reach the provider only through this call, so flows that start another
     * screen for a result depend on it.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        M2SDKProvider.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
