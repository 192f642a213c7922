// Stand-in for SafeDK's DetectTouchUtils. Ad brand-safety touch tracking is absent: touches are ignored.
package com.safedk.android.analytics.brandsafety;

import android.view.MotionEvent;

public final class DetectTouchUtils {
    private DetectTouchUtils() {
    }

    public static void activityOnTouch(String source, MotionEvent event) {
    }
}
