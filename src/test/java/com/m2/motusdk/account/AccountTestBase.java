package com.m2.motusdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.m2.motusdk.SdkTestSupport;
import com.m2.motusdk.api.M2CommonCallback;
import com.m2.motusdk.api.M2InitCallback;
import com.m2.motusdk.api.M2SDK;
import com.m2.motusdk.core.analytics.M2SdkCore;
import com.m2.stub.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.time.Duration;

/**
 * The account tests: the SDK initialised against the stand-in server, and helpers to tap the
 * screens, follow the screens they start and wait for the server's answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AccountTestBase extends SdkTestSupport {
    protected Activity host;
    /** The game's side of onBindRespone, kept to answer a bind that needs the game. */
    protected M2CommonCallback bindAnswer;

    @Before
    public void initAccounts() throws Exception {
        host = activity;
        initSdk();
        M2SdkCore.setInitCallback((M2InitCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{M2InitCallback.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onBindRespone")) {
                        bindAnswer = (M2CommonCallback) args[1];
                    }
                    return method.invoke(callback, args);
                }));
    }

    /** Changes a game-config switch on the server and reloads the game config. */
    protected void serverConfig(String key, String value) {
        StubServer.gameConfig.put(key, value);
        final boolean[] done = {false};
        M2SdkCore.fetchGameConfig(r -> done[0] = true);
        await(() -> done[0]);
    }

    protected void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Registers an account on the server and signs it in, as the account tab would. */
    protected void signIn(String name, String pwd) {
        final boolean[] done = {false};
        LoginManager2.getInstance().registerAccount(host, name, pwd, callback(() ->
                LoginManager2.getInstance().loginAccount(host, name, pwd, 1, 8, "", callback(() -> done[0] = true))));
        await(() -> done[0]);
    }

    protected static LoginCallback callback(Runnable onSuccess) {
        return new LoginCallback() {
            @Override
            public void onSuccess(String result) {
                onSuccess.run();
            }

            @Override
            public void onFail() {
                fail("request failed: " + ShadowToast.getTextOfLatestToast());
            }
        };
    }

    /** The next screen started (by any activity), once it is started, created and shown. */
    protected <T extends Activity> T next(Class<T> cls) {
        await(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Hands a finished screen's result back to the screen that started it. */
    protected void returnTo(Activity caller, Activity finished) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        idle();
    }

    /** Passes a login screen's result for request 1029/1031 on, as the game shell does. */
    protected void gameResult(int requestCode, Activity finished) {
        await(finished::isFinishing);
        M2SDK.onActivityResult(requestCode, shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    protected void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + id, view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        idle();
    }

    protected void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Waits until the toast with that text has been shown. */
    protected void awaitToast(int stringId) {
        String text = host.getString(stringId);
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The JSON of the last answer of that kind, or null. */
    protected JSONObject answer(String method) throws Exception {
        String json = last(method);
        return json == null ? null : new JSONObject(json.isEmpty() ? "{}" : json);
    }
}
