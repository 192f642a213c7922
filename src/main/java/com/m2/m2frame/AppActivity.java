package com.m2.m2frame;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import com.m2.sdk.ChannelAndroid;
import com.m2.sdk.ChannelUtils;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * The game activity. It sets up attribution, analytics and Facebook for the application, creates
 * the channel (GoogleChannelBase) and forwards its own lifecycle, activity results and permission
 * results to it. The game's content view stands in for the Cocos2d-x surface.
 */
public class AppActivity extends Activity {
    private static final String TAG = "AppActivity";
    /**
     * The running game activity; a subclass sets it before calling super.onCreate.
     */
    protected static AppActivity richApp = null;
    /**
     * The application whose SDKs were set up; each application is set up once, not once per
     * activity.
     */
    private static Application sdkApplication = null;

    /**
     * True once the Lua game is running (it has called ChannelAndroid.init).
     */
    public boolean hasEnterGame = false;
    /**
     * True once no permission prompt is pending.
     */
    public boolean isRequestPermissionsResult = false;

    private ChannelBase channel = null;

    public static AppActivity getActivity() {
        return richApp;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
        ChannelUtils.actionActivity = this;

        Application application = getApplication();
        if (sdkApplication != application) {
            sdkApplication = application;
            // Adjust first: TDSDKUtil adds a session parameter to it.
            AdjustUtil.getInstance().onCreate(application);
            TDSDKUtil.getInstance().onCreate(application);
            FacebookUtil.getInstance().onCreate(application);
        }

        channel = new GoogleChannelBase();
        ChannelAndroid.setChannel(channel);
        channel.activityCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        channel.activityOnStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        channel.activityOnReStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        channel.activityResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        channel.activityPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        channel.activityStop();
    }

    @Override
    protected void onDestroy() {
        channel.activityDestory();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        channel.saveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        channel.activityConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        channel.activityWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        channel.activityResult(requestCode, resultCode, data);
        // Facebook's login and share callbacks fire only from here.
        FacebookUtil.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        channel.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        channel.onNewIntent(intent);
    }

    /**
     * The channel's own exit screen if it has one, else the game's exit prompt.
     */
    @Override
    public void onBackPressed() {
        if (!channel.activityExist()) {
            showTips();
        }
    }

    /**
     * Tags crash reports with the player's id.
     */
    public void buglyUserId(String userId) {
        Log.d(TAG, "buglyUserId " + userId);
        CrashReport.setUserId(userId);
    }

    /**
     * Asks whether to quit; yes leaves the channel and closes the game.
     */
    public void showTips() {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("確定要退出遊戲嗎？")
                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        channel.platformExit();
                        finish();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
