package com.m2.m2frame;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * What a channel does for the game: the game's calls (through ChannelAndroid) and the game
 * activity's lifecycle (forwarded by AppActivity). Each channel, such as GoogleChannelBase,
 * supplies every member.
 */
public abstract class ChannelBase {

    public abstract boolean checkNetwork();

    public abstract void platformExit();

    public abstract void init(String ext);

    public abstract void logout(String ext);

    public abstract void login(String ext);

    public abstract void extenInter(String type, String ext);

    public abstract void share(String ext);

    public abstract void pay(String ext);

    public abstract void activityCreate(Bundle savedInstanceState);

    public abstract void activityStop();

    public abstract void activityDestory();

    public abstract void activityPause();

    public abstract void activityResume();

    public abstract void activityOnReStart();

    public abstract void activityOnStart();

    public abstract void saveInstanceState(Bundle outState);

    /**
     * True when the channel shows its own exit screen; otherwise the game's prompt is shown.
     */
    public abstract boolean activityExist();

    public abstract void activityConfigurationChanged(Configuration newConfig);

    public abstract void activityWindowFocusChanged(boolean hasFocus);

    public abstract boolean activityResult(int requestCode, int resultCode, Intent paramIntent);

    public abstract void userCenter();

    public abstract void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    public abstract void onNewIntent(Intent paramIntent);

    protected abstract void showLoading();

    protected abstract void showLoading(String message);

    protected abstract void hideLoading();
}
