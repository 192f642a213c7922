/*
 * Reports whether a click comes within 500 ms of the last accepted one, using one timestamp shared
 * by all callers.
 */
package com.m2.motusdk.utils;

import android.os.SystemClock;

public class FastClickGuard {
    private static long lastClickTime;

    public static boolean isFastClick() {
        long now = SystemClock.uptimeMillis();
        // A rejected click doesn't move lastClickTime, so the window counts from the last accepted
        // click; e.g. clicks at 1000, 1300 and 1600 ms give false, true, false.
        if (now - lastClickTime < 500) return true;
        lastClickTime = now;
        return false;
    }
}
