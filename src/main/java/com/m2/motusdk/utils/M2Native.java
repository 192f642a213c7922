/*
 * Loads the native m2sdkPlugin library when the class is first used and forwards maskUp and
 * maskDown to its native functions.
 */
package com.m2.motusdk.utils;

public class M2Native {
    static {
        System.loadLibrary("m2sdkPlugin");
    }

    public static String maskUp(String s) {
        return nativeMaskUp(s);
    }

    public static String maskDown(String s) {
        return nativeMaskDown(s);
    }

    public static native String nativeMaskUp(String s);

    public static native String nativeMaskDown(String s);
}
