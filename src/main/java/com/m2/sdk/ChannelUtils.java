package com.m2.sdk;

import android.app.Activity;
import android.content.Context;

import com.m2.m2frame.AppActivity;
import com.m2.motusdk.utils.SdkUtil;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The channel's answers to the game. Each one calls the Lua global function of the same name with
 * one string, on the GL thread (Lua may only be touched there).
 */
public class ChannelUtils {
    /**
     * The running game activity; AppActivity sets it in onCreate.
     */
    public static AppActivity actionActivity = null;

    public static Activity getActivity() {
        return actionActivity;
    }

    public static void onInitedRespone(String result) {
        callLua("onInitedRespone", result);
    }

    public static void onLoginRespone(String result) {
        callLua("onLoginRespone", result);
    }

    public static void onLogoutRespone(String result) {
        callLua("onLogoutRespone", result);
    }

    public static void onPayRespone(String result) {
        callLua("onPayRespone", result);
    }

    public static void onShareRespone(String result) {
        callLua("onShareRespone", result);
    }

    /**
     * Lua receives one string: {"type":type,"data":data}.
     */
    public static void onExtenInterRespone(String type, String data) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callLua("onExtenInterRespone", json.toString());
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return SdkUtil.isPackageInstalled(context, packageName);
    }

    private static void callLua(final String function, final String value) {
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(function, value);
            }
        });
    }
}
