// Stand-in for the LeBian download SDK (reached by reflection from LeBianUtil). It stands for a
// full package: every resource is already on the device, so nothing is left to download.
package com.excelliance.assetsonly;

import android.content.Context;
import android.util.Log;

public final class LebianSdk {
    private static final String TAG = "LebianSdk";

    private LebianSdk() {
    }

    public static void downloadFullRes(Context context) {
        downloadFullRes(context, false);
    }

    public static void downloadFullRes(Context context, boolean noPrompt) {
        Log.i(TAG, "downloadFullRes: all resources present");
    }

    public static void twiceLoad(Context context) {
        Log.i(TAG, "twiceLoad: all resources present");
    }

    public static void twiceLoadBackground(Context context) {
        Log.i(TAG, "twiceLoadBackground: all resources present");
    }

    public static void twiceLoadBackgroundStop() {
    }

    public static void setResExtracting(Context context, boolean extracting) {
        Log.i(TAG, "setResExtracting " + extracting);
    }

    public static String getResCachePath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    public static boolean isDownloadFinished(Context context) {
        return true;
    }

    public static boolean isSmallPkg(Context context) {
        return false;
    }

    public static long getTotalSize(Context context, boolean compress) {
        return 0L;
    }

    public static long getCurrentDlSize(Context context) {
        return 0L;
    }

    public static void openDownload(Context context) {
        Log.i(TAG, "openDownload");
    }

    public static void closeDownload(Context context) {
        Log.i(TAG, "closeDownload");
    }

    /** 0: the file is already present, nothing was downloaded. */
    public static int singleFileDownload(Context context, String filename) {
        return 0;
    }

    public static void getDownloadProportion(Context context, IDownloadProportionCallback callback) {
        callback.onDownloadProportion(100);
    }

    public static void destroy() {
    }
}
