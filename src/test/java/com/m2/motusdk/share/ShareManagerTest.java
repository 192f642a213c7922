/*
 * Robolectric tests that drive sharing and Facebook login through the SDK as a game would, then
 * check the answers it reports. setUp builds a GameActivity and registers it with M2SdkCore. It
 * also installs a proxy init callback that records each call as its method name plus first
 * argument in answers. Each test compares answers, or logins for the login tests, as one string.
 * shareVia runs the whole flow: ShareManager.share starts the chooser, which is built as an
 * M2ShareActivity from the started intent; the looper is advanced, a button is clicked and the
 * remaining main-looper tasks run. GameActivity forwards every activity result to ShareManager,
 * optionally overwriting it with screenResult first.
 */
package com.m2.motusdk.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.facebook.AccessToken;
import com.facebook.share.widget.ShareDialog;
import com.m2.motusdk.R;
import com.m2.motusdk.account.LoginCallback;
import com.m2.motusdk.api.M2InitCallback;
import com.m2.motusdk.core.analytics.M2SdkCore;
import com.m2.motusdk.utils.FastClickGuard;
import com.m2.motusdk.utils.SdkBridge;
import com.m2.motusdk.utils.SharedPrefsUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** Share and Facebook login jobs, driven as the game activity and the login screen drive them. */
@RunWith(RobolectricTestRunner.class)
public class ShareManagerTest {
    /** The game activity: hands every activity result to the SDK, as M2SDKImpl.onActivityResult does. */
    public static class GameActivity extends Activity {
        /** When set, the Facebook screen answers this code with no data (the user backs out / an error). */
        Integer screenResult;

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Overriding here, before ShareManager sees the result, lets
            // cancelledShareAnswersNothing stage a cancel and the cached-login test stage an OK
            // that carries no data.
            if (screenResult != null) {
                resultCode = screenResult;
                data = null;
            }
            ShareManager.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Each M2InitCallback call, as "methodName firstArg" (nothing after the space when there are
     * no arguments); tests compare the list's toString, e.g. "[onShareRespone {"result":"0"}]".
     */
    private final List<String> answers = new ArrayList<>();
    private GameActivity game;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so it can start other
        // activities and receive their results.
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        M2SdkCore.setActivity(game);
        // A dynamic proxy records whatever callback method the SDK calls by name, so no test
        // depends on the interface's full method list.
        M2SdkCore.setInitCallback((M2InitCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{M2InitCallback.class}, (p, m, a) -> {
                    answers.add(m.getName() + " " + (a == null ? "" : a[0]));
                    return null;
                }));
        SdkBridge.facebookOnCreate(game.getApplication());
        // Facebook's package counts as installed for every test; missingAppOrImageAnswersFailure
        // removes it to reach the failure path, then reinstalls it.
        install("com.facebook.katana");
        ReflectionHelpers.setStaticField(FastClickGuard.class, "lastClickTime", 0L); // the clock restarts per test
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear(); // so does the data folder
    }

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(game.getPackageManager()).installPackage(info);
    }

    /** The game shares; the player taps Facebook in the chooser. */
    private void shareToFacebook(String json) {
        shareVia(R.id.btn_fb, json);
    }

    /** The game shares; the player taps the given button in the chooser. */
    private void shareVia(int button, String json) {
        ShareManager.getInstance().share(json);
        // share starts the chooser from the game activity; its intent is read back from the shadow
        // so the chooser is built with the same extras.
        Intent chooser = shadowOf(game).getNextStartedActivity();
        M2ShareActivity activity = Robolectric.buildActivity(M2ShareActivity.class, chooser).setup().get();
        // Runs main-looper tasks due within the next second, delayed ones included, before the
        // click; idle() alone would run only the tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        activity.findViewById(button).performClick();
        // Drains what the click posted, so the share answer is already in answers when the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void webpageShareAnswersSuccess() {
        shareToFacebook("{\"shareType\":\"webpage\",\"title\":\"t\",\"webpageUrl\":\"https://example.com/g\"}");
        assertEquals("[onShareRespone {\"result\":\"0\"}]", answers.toString());
    }

    @Test
    public void imageShareAnswersSuccess() throws Exception {
        File image = new File(game.getFilesDir(), "shot.png");
        // An empty file makes the image path exist; compare /no/such.png in
        // missingAppOrImageAnswersFailure, which answers -1.
        new FileOutputStream(image).close();
        shareToFacebook(new JSONObject().put("shareType", "image").put("imageName", image.getPath()).toString());
        assertEquals("[onShareRespone {\"result\":\"0\"}]", answers.toString());
    }

    @Test
    public void imageShareWithoutAPhotoDialogAsksToPublishThenShares() throws Exception {
        // photoDialog is static state on ShareDialog, hence its reset to true in finally so that
        // later tests see the default.
        ShareDialog.photoDialog = false;
        AccessToken.setCurrentAccessToken(null);
        try {
            File image = new File(game.getFilesDir(), "shot.png");
            new FileOutputStream(image).close();
            ShareManager.getInstance().share(new JSONObject().put("shareType", "image").put("imageName", image.getPath()).toString());
            M2ShareActivity chooser = Robolectric.buildActivity(M2ShareActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            chooser.findViewById(R.id.btn_fb).performClick();
            // step by step: a login that never grants the permission would ask again without end
            for (int i = 0; i < 20 && answers.isEmpty() && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
                // One task per pass; the loop ends after 20 tasks, at the first answer or once the
                // looper is idle, so a repeating login fails the assertion instead of hanging.
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            assertEquals("[onShareRespone {\"result\":\"0\"}]", answers.toString());
        } finally {
            ShareDialog.photoDialog = true;
        }
    }

    @Test
    public void missingAppOrImageAnswersFailure() {
        // First a share with the app removed, then one with the app back but an image path that
        // does not exist; each answers -1, so two failures are expected in that order.
        shadowOf(game.getPackageManager()).removePackage("com.facebook.katana");
        shareToFacebook("{\"shareType\":\"webpage\",\"webpageUrl\":\"https://example.com/g\"}");
        install("com.facebook.katana");
        shareToFacebook("{\"shareType\":\"image\",\"imageName\":\"/no/such.png\"}");
        assertEquals("[onShareRespone {\"result\":\"-1\"}, onShareRespone {\"result\":\"-1\"}]", answers.toString());
    }

    @Test
    public void cancelledShareAnswersNothing() {
        // RESULT_CANCELED replaces whatever the screen returned; the expected empty list shows
        // that a cancel answers neither success nor failure.
        game.screenResult = Activity.RESULT_CANCELED;
        shareToFacebook("{\"shareType\":\"webpage\",\"webpageUrl\":\"https://example.com/g\"}");
        assertEquals("[]", answers.toString());
    }

    @Test
    public void twitterShareGoesToTheAppAndAnswersItsResult() throws Exception {
        install("com.twitter.android");
        shareVia(R.id.btn_twitter, "{\"shareType\":\"webpage\",\"title\":\"Gem rush\",\"webpageUrl\":\"https://example.com/g\"}");
        // The intent started for a result wraps the actual send intent in EXTRA_INTENT, as a
        // chooser intent does, so that inner intent is unwrapped and checked.
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        Intent sent = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.twitter.android text/plain Gem rush\n\nhttps://example.com/g",
                sent.getPackage() + " " + sent.getType() + " " + sent.getStringExtra(Intent.EXTRA_TEXT));
        // RESULT_OK goes back to the game activity, which hands it to ShareManager; this produces
        // the first "result":"0" answer.
        shadowOf(game).receiveResult(started.intent, Activity.RESULT_OK, null);

        File image = new File(game.getFilesDir(), "shot.png");
        new FileOutputStream(image).close();
        shareVia(R.id.btn_twitter, new JSONObject().put("shareType", "image").put("imageName", image.getPath()).toString());
        sent = shadowOf(game).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        // The image travels as EXTRA_STREAM, and its uri must equal what getFileUri gives for the
        // same file.
        assertEquals("image/* " + ShareManager.getInstance().getFileUri(image),
                sent.getType() + " " + sent.getParcelableExtra(Intent.EXTRA_STREAM));

        // With Twitter removed, the share fails and gives the second answer, -1; the image share
        // never receives a result, so only two answers are expected.
        shadowOf(game.getPackageManager()).removePackage("com.twitter.android");
        shareVia(R.id.btn_twitter, "{\"shareType\":\"webpage\",\"webpageUrl\":\"https://example.com/g\"}");
        assertEquals("[onShareRespone {\"result\":\"0\"}, onShareRespone {\"result\":\"-1\"}]", answers.toString());
    }

    /**
     * What LoginCallback delivered: the success string, or "fail".
     */
    private final List<String> logins = new ArrayList<>();
    private final LoginCallback loginCallback = new LoginCallback() {
        @Override
        public void onSuccess(String result) {
            logins.add(result);
        }

        @Override
        public void onFail() {
            logins.add("fail");
        }
    };

    @Test
    public void facebookLoginAnswersLoginJson() throws Exception {
        SdkBridge.facebookLogin(game, loginCallback);
        // idle() runs the posted login steps, so the callback has fired before logins.get(0) is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject json = new JSONObject(logins.get(0));
        AccessToken token = AccessToken.getCurrentAccessToken();
        assertEquals(token.getToken(), json.getString("userPass"));
        assertEquals(4, json.getInt("loginType"));
        assertEquals(12, json.getInt("accountType"));
        // extParam is itself a JSON string, so it is parsed a second time to read userid.
        assertEquals(token.getUserId(), new JSONObject(json.getString("extParam")).getString("userid"));
        assertEquals(40, json.getString("userName").length());
    }

    @Test
    public void facebookErrorReplaysCachedLoginOnlyWhereAllowed() throws Exception {
        // Saves a login in the stored form the SDK replays: account, pwd, nickName, way, accountid
        // and accounttype.
        SharedPrefsUtils.saveString(game, "last_fb_login_data", new JSONObject().put("account", "acc9")
                .put("pwd", "tok9").put("nickName", "Nick").put("way", 4).put("accountid", "fb9")
                .put("accounttype", 12).toString());
        game.screenResult = Activity.RESULT_OK; // the login screen returns no token: an error
        M2SdkCore.allowCachedLogin = true; // login screen
        SdkBridge.facebookLogin(game, loginCallback);
        shadowOf(Looper.getMainLooper()).idle();
        // The cached pwd "tok9" becoming the user token shows that the saved login was replayed.
        assertEquals("tok9", M2SdkCore.userToken);
        M2SdkCore.allowCachedLogin = false; // user centre binding
        SdkBridge.facebookLogin(game, loginCallback);
        shadowOf(Looper.getMainLooper()).idle();
        // Expected: an empty-string success from the replay, then "fail" once replay is not
        // allowed.
        assertEquals("[, fail]", logins.toString());
    }
}
