/*
 * Extends AppActivity so that richApp points at this activity before the superclass's onCreate
 * runs, and so that every touch is passed to DetectTouchUtils before normal dispatch.
 */
package org.cocos2dx.lua;

import android.os.Bundle;
import android.view.MotionEvent;

import com.m2.m2frame.AppActivity;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

public class RichAppActivity extends AppActivity {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // This comes before super.onCreate, so richApp already refers to this instance throughout
        // the superclass's onCreate.
        richApp = this;

        super.onCreate(savedInstanceState);
        if (!isTaskRoot()) {
            // Another instance was launched into an existing task; nothing more to do here
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent me) {
        // Every touch event goes here first, then on to normal dispatch, whose result is returned
        // unchanged.
        DetectTouchUtils.activityOnTouch("org.coco2dx", me);
        return super.dispatchTouchEvent(me);
    }
}
