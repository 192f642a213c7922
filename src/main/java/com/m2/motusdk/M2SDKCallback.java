/*
 * Results the SDK hands to the game, each as a message string.
 */
package com.m2.motusdk;

import com.m2.motusdk.api.M2CommonCallback;

public interface M2SDKCallback {
    void onInitSuccess(String message);
    void onLoginRespone(String message);
    void onPayRespone(String message);
    void onBindRespone(String message,M2CommonCallback callBack);
    void onSwitchRespone(String message);
    void onShareRespone(String message);
}
