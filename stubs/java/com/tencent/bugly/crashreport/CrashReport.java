// Stand-in for Bugly's CrashReport. Crash reporting is absent; the user id is logged.
package com.tencent.bugly.crashreport;

import android.util.Log;

public final class CrashReport {
    private CrashReport() {
    }

    public static void setUserId(String userId) {
        Log.i("CrashReport", "userId " + userId);
    }
}
