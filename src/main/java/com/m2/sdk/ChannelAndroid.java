package com.m2.sdk;

import com.m2.m2frame.AppActivity;
import com.m2.m2frame.ChannelBase;
import com.m2.m2frame.ModuleUtil;

/**
 * The game's (Lua's) way into the channel. Lua calls these static methods on its GL thread; each
 * call is handed to the channel on the UI thread. The answers come back through ChannelUtils.
 */
public class ChannelAndroid {
    public static int currPlatform = 0;
    /**
     * "0" while no advertising id is known.
     */
    public static String adId = "0";
    /**
     * The game server (action fb2long); this build points at the stand-in server on this machine.
     */
    public static String masterUrl = "http://127.0.0.1:18080/master";

    private static ChannelBase channel = null;

    public static void setPlatform(int platform) {
        currPlatform = platform;
    }

    public static int getCurrentPlatform() {
        return currPlatform;
    }

    /**
     * Set by AppActivity when it has created the channel.
     */
    public static void setChannel(ChannelBase channelBase) {
        channel = channelBase;
    }

    /**
     * The game's first call: the Lua game is running from here on, so AppActivity.hasEnterGame
     * becomes true before the channel sees the call.
     */
    public static void init(final String ext) {
        AppActivity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppActivity.getActivity().hasEnterGame = true;
                channel.init(ext);
            }
        });
    }

    public static void login(final String ext) {
        AppActivity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                channel.login(ext);
            }
        });
    }

    public static void logout(final String ext) {
        AppActivity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                channel.logout(ext);
            }
        });
    }

    public static void pay(final String ext) {
        AppActivity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                channel.pay(ext);
            }
        });
    }

    public static void share(final String ext) {
        AppActivity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                channel.share(ext);
            }
        });
    }

    /**
     * "lebian_*" types belong to the resource-download module (ModuleUtil); every other type
     * goes to the channel.
     */
    public static void extenInter(final String type, final String ext) {
        AppActivity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (type.startsWith("lebian_")) {
                    ModuleUtil.getInstance().lebianExtenInter(type, ext);
                } else {
                    channel.extenInter(type, ext);
                }
            }
        });
    }
}
