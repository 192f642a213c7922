/*
 * Robolectric tests drive RichAppActivity the way the Lua game does. Each test launches the
 * activity, calls ChannelAndroid's static entry points, drains the main looper, and then reads the
 * answers from Cocos2dxLuaJavaBridge.received, whose entries have the form "function value". The
 * helpers at the bottom wait for asynchronous work with SdkTestSupport's await, register and sign
 * in accounts through LoginManager2, and pick an answer out either by Lua function name or by the
 * type inside an onExtenInterRespone payload. StubServer takes the SDK's network requests; tests
 * read its request list and stop and restart it.
 */
package com.m2.m2frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import com.m2.motusdk.R;
import com.m2.motusdk.SdkTestSupport;
import com.m2.motusdk.account.LoginCallback;
import com.m2.motusdk.account.LoginManager2;
import com.m2.motusdk.account.M2AccDelAgreementActivity;
import com.m2.motusdk.account.M2AccountInfoActivity;
import com.m2.motusdk.account.M2BindActivity;
import com.m2.motusdk.account.M2LoginActivity;
import com.m2.motusdk.core.analytics.M2SdkCore;
import com.m2.motusdk.core.ui.WebDialog;
import com.m2.motusdk.share.M2ShareActivity;
import com.m2.motusdk.utils.SharedPrefsUtils;
import com.m2.sdk.ChannelAndroid;
import com.m2.stub.StubServer;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.RichAppActivity;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;

/**
 * The game shell as the Lua game runs it: RichAppActivity starts, the game calls ChannelAndroid,
 * and each answer is read from what the Lua bridge received (printed as "lua <- name value").
 * startAndPlay is the README's start.
 */
@RunWith(RobolectricTestRunner.class)
public class GameShellTest extends SdkTestSupport {
    /**
     * The same one-element array goes to grantPermissions and to onRequestPermissionsResult, so
     * the one-element grant arrays line up with it.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Kept as a field so lifecycleReachesTheSdk can pause, resume and destroy the same activity.
     */
    private ActivityController<RichAppActivity> controller;
    private RichAppActivity game;

    /**
     * sdkLogMap is static, so error logs buffered in one test would otherwise show up in the next.
     * Clearing received makes received(0) the first answer of each test.
     */
    @Before
    public void freshProcess() {
        // the shell's own statics; SdkTestSupport resets the SDK's
        ReflectionHelpers.<Map<?, ?>>getStaticField(GoogleChannelBase.class, "sdkLogMap").clear();
        Cocos2dxLuaJavaBridge.received.clear();
    }

    /** The README start: first launch, then the game's part; every answer is printed. */
    @Test
    public void startAndPlay() throws Exception {
        controller = Robolectric.buildActivity(RichAppActivity.class).setup();
        game = controller.get();
        // first run: the storage prompt is pending, the agreement comes once the config arrived
        assertFalse(game.isRequestPermissionsResult);
        // The storage prompt is taken now because the agreement WebDialog becomes the latest
        // dialog next.
        AlertDialog storagePrompt = ShadowAlertDialog.getLatestAlertDialog();
        await(() -> ShadowDialog.getLatestDialog() instanceof WebDialog);
        // Accepting the agreement lets SDK init go on, which awaitInit then waits for.
        ShadowDialog.getLatestDialog().findViewById(R.id.web_dialog_positive).performClick();
        awaitInit();
        storagePrompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // Even after the prompt's negative button, the activity asks the system for storage with
        // code 1701.
        assertEquals(1701, shadowOf(game).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // The test delivers the system's answer itself, with the same request code.
        game.onRequestPermissionsResult(1701, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(game.isRequestPermissionsResult);

        ChannelAndroid.init("");
        ChannelAndroid.extenInter("getSdkInitResult", "");
        ChannelAndroid.login("{\"type\":\"motu\"}");
        idle();
        assertTrue(game.hasEnterGame);
        // The init answer carries an empty value, so the entry ends in a bare space. Entry 0 is
        // init, 1 is getSdkInitResult and 2 is login.
        assertEquals("onInitedRespone ", received(0));
        assertEquals("1.7.27", new JSONObject(answer("getSdkInitResult")).getString("version"));
        // no saved session: the login screen; the player backs out
        Intent login = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(M2LoginActivity.class.getName(), login.getComponent().getClassName());
        // The player backing out arrives as RESULT_CANCELED, which login answers with result "1".
        shadowOf(game).receiveResult(login, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("onLoginRespone {\"result\":\"1\"}", received(2));
    }

    @Test
    public void loginWithASavedSessionAnswersAtOnceAndLogoutClearsIt() throws Exception {
        launch();
        // signIn leaves a saved session, so the login call below answers without opening a screen.
        signIn("ann01", "secret1");
        ChannelAndroid.login("{\"type\":\"motu\"}");
        idle();
        JSONObject login = new JSONObject(lua("onLoginRespone"));
        assertEquals("0", login.getString("result"));
        assertEquals(LoginManager2.getInstance().getAccountId(), login.getString("account"));

        ChannelAndroid.logout("");
        idle();
        assertEquals("{\"result\":\"0\"}", lua("onLogoutRespone"));
        // Logout also empties the account id that LoginManager2 holds.
        assertEquals("", LoginManager2.getInstance().getAccountId());
    }

    @Test
    public void billingCommandsAndAnUnpaidPurchase() throws Exception {
        launch();
        // Product ids go in as a JSON array string. The answer is an object keyed by product id.
        ChannelAndroid.extenInter("requestProductInfo", "[\"gem60\",\"gem300\"]");
        await(() -> answer("requestProductInfo") != null);
        JSONObject products = new JSONObject(answer("requestProductInfo"));
        assertEquals("0.99", products.getJSONObject("gem60").getString("price"));
        assertTrue(products.has("gem300"));

        ChannelAndroid.pay("{\"iapId\":\"3\",\"orderId\":\"o1\",\"productId\":\"gem60\",\"userId\":\"100001\","
                + "\"orderAmount\":\"0.99\",\"serverId\":\"1\"}");
        await(() -> lua("onPayRespone") != null);
        // No purchase completes, so the game is told "-1", in the same shape as the listener's
        // failure answer.
        assertEquals("-1", new JSONObject(lua("onPayRespone")).getString("result"));
        // checkOrder resumes the billing client and rechecks receipts: none is pending
        ChannelAndroid.extenInter("checkOrder", "");
        idle();
    }

    @Test
    public void shareToFacebookAnswersTheGame() {
        launch();
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // Registers the Facebook package with the shadow package manager, so installed-app checks
        // find it.
        shadowOf(game.getPackageManager()).installPackage(facebook);
        ChannelAndroid.share("{\"shareType\":\"webpage\",\"title\":\"t\",\"webpageUrl\":\"https://example.com/g\"}");
        idle();
        // This is the intent ShareManager.beginShare started, with the share JSON in its "ext"
        // extra. Building M2ShareActivity from it hands that data to the screen.
        Intent chooser = shadowOf(game).getNextStartedActivity();
        M2ShareActivity share = Robolectric.buildActivity(M2ShareActivity.class, chooser).setup().get();
        // Runs work the share screen delayed by up to a second before its button is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        share.findViewById(R.id.btn_fb).performClick();
        idle();
        // {"result":"0"} is the payload ShareManager.onShareSuccess sends.
        assertEquals("{\"result\":\"0\"}", lua("onShareRespone"));
    }

    @Test
    public void accountCommandsOpenTheirScreensAndCheckBindIsAnswered() throws Exception {
        launch();
        signIn("bob01", "secret1");
        ChannelAndroid.extenInter("accountInfo", "");
        // nextScreen consumes each started activity, so the screens are checked in the order the
        // commands started them.
        assertEquals(M2AccountInfoActivity.class, nextScreen());
        ChannelAndroid.extenInter("bindPhone", "");
        assertEquals(M2BindActivity.class, nextScreen());
        ChannelAndroid.extenInter("accountDelete", "");
        assertEquals(M2AccDelAgreementActivity.class, nextScreen());
        ChannelAndroid.extenInter("switchAccount", "");
        // peek leaves the intent in place for the nextScreen call below. Only switchAccount is
        // started for a result, with code 1031.
        assertEquals(1031, shadowOf(game).peekNextStartedActivityForResult().requestCode);
        assertEquals(M2LoginActivity.class, nextScreen());
        ChannelAndroid.extenInter("getBindInfo", "");
        await(() -> answer("getBindInfo") != null);
        assertEquals("bob01", new JSONObject(answer("getBindInfo")).getString("acc"));

        // the SDK asks the game about a binding; the game's answer reaches the SDK
        final String[] sdkGot = {null};
        // The SDK's question travels to Lua as a checkBind answer. The game's checkBindResult
        // comes back to the lambda given here.
        M2SdkCore.getInitCallback().onBindRespone("{\"bindaccid\":\"100001\"}", r -> sdkGot[0] = r);
        idle();
        assertEquals("{\"bindaccid\":\"100001\"}", answer("checkBind"));
        ChannelAndroid.extenInter("checkBindResult", "{\"ret\":0}");
        idle();
        // The game's ext reaches the SDK unchanged.
        assertEquals("{\"ret\":0}", sdkGot[0]);
    }

    @Test
    public void sdkCommandsAndTheErrorLogsBufferedUntilInitSdk() throws Exception {
        launch();
        ChannelAndroid.extenInter("m2sdkGetInfo", "");
        ChannelAndroid.extenInter("config", "{\"channelId\":7}");
        ChannelAndroid.extenInter("sendBiInstall", "");
        idle();
        assertEquals("1.7.27", new JSONObject(answer("m2sdkGetInfo")).getString("version"));
        // The config command sets the channel id on M2SdkCore.
        assertEquals(7, M2SdkCore.channelId);
        await(() -> StubServer.requests.contains("/account/receive/tkio/install"));

        // the server is down: the SDK's error log waits until the game's initSDK
        StubServer.stop();
        ChannelAndroid.extenInter("sendBiStartup", "");
        await(() -> !ReflectionHelpers.<Map<?, ?>>getStaticField(GoogleChannelBase.class, "sdkLogMap").isEmpty());
        assertEquals(null, answer("m2SDKError"));
        StubServer.start(StubServer.DEFAULT_PORT);
        // initSDK sends the held error to the game as m2SDKError, with the failed url and a
        // delayTime.
        ChannelAndroid.extenInter("initSDK", "");
        idle();
        JSONObject error = new JSONObject(answer("m2SDKError"));
        assertTrue(error.getString("url").endsWith("/receive/tkio/startup"));
        assertTrue(error.has("delayTime"));
        // Once the server is back, the same command reaches it.
        ChannelAndroid.extenInter("sendBiStartup", "");
        await(() -> StubServer.requests.contains("/account/receive/tkio/startup"));
    }

    @Test
    public void aFacebookTokenIsExchangedAtTheGameServer() {
        launch();
        ChannelAndroid.init("");
        idle();
        // channel is private and static, so it is read by reflection; the generic return takes the
        // GoogleChannelBase type.
        GoogleChannelBase channel = ReflectionHelpers.getStaticField(ChannelAndroid.class, "channel");
        // The short token is exchanged by a request to /master. The stored fb_access_token then
        // holds the server's reply, which begins with "LL" here.
        channel.get_access_token("EAAshort");
        idle();
        String longToken = channel.getFacebookData("fb_access_token");
        assertTrue(longToken.startsWith("LL"));
        assertTrue(StubServer.requests.contains("/master"));
        // a second exchange sends only the new token
        channel.get_access_token("EAAsecond");
        idle();
        assertNotEquals(longToken, channel.getFacebookData("fb_access_token"));
        // The channel tells the game to hide its waiting indicator, with type hideWaiting and
        // empty data.
        assertEquals("{\"type\":\"hideWaiting\",\"data\":\"\"}", received(1).substring("onExtenInterRespone ".length()));
    }

    @Test
    public void showVideoAnswersForEachNetwork() {
        launch();
        GoogleChannelBase channel = ReflectionHelpers.getStaticField(ChannelAndroid.class, "channel");
        for (String network : new String[]{"admob", "applovin"}) {
            String video = "{\"videoType\":\"" + network + "\"}";
            ChannelAndroid.extenInter("showVideo", video);
            idle();
            assertEquals("true", answer("showVideo"));
            // asked again while the next ad loads (the channel called at once): shown once loaded
            channel.extenInter("showVideo", video);
            // Runs a single main-looper task: the ad plays and closes, and the next one starts
            // loading.
            shadowOf(Looper.getMainLooper()).runOneTask(); // the ad plays and closes; the next loads
            channel.extenInter("showVideo", video);
            idle();
            assertEquals("true", answer("showVideo"));
        }
        // an AdMob ad that expired fails to show: answered, and a fresh one is loaded
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(61));
        ChannelAndroid.extenInter("showVideo", "{\"videoType\":\"admob\"}");
        idle();
        assertEquals("false", answer("showVideo"));
        ChannelAndroid.extenInter("showVideo", "{\"videoType\":\"admob\"}");
        idle();
        assertEquals("true", answer("showVideo"));
        // a network this build leaves off never has an ad ready
        ChannelAndroid.extenInter("showVideo", "{\"videoType\":\"irons\"}");
        idle();
        assertEquals("loadfail", answer("showVideo"));
    }

    @Test
    public void analyticsCommandsReachTheirSdks() throws Exception {
        launch();
        // setAccountId comes first, and the assertions below find u1 as #account_id in the
        // ThinkingAnalytics log and as ta_account_id in Adjust's.
        ChannelAndroid.extenInter("setAccountId", "{\"accountId\":\"u1\"}");
        ChannelAndroid.extenInter("tdSetSuperProperties", "{\"server\":\"s1\"}");
        ChannelAndroid.extenInter("tdTimeEvent", "level_up");
        // eventJson is a JSON string nested inside the outer JSON, hence the escaped quotes.
        ChannelAndroid.extenInter("tdTrackEvent", "{\"eventName\":\"level_up\",\"eventJson\":\"{\\\"lv\\\":3}\"}");
        ChannelAndroid.extenInter("tdUserSet", "{\"name\":\"ann\"}");
        ChannelAndroid.extenInter("tdUserSetOnce", "{\"first\":\"d1\"}");
        ChannelAndroid.extenInter("tdUserAdd", "{\"gold\":5}");
        ChannelAndroid.extenInter("tdCalibrateTime", "1700000000000");
        ChannelAndroid.extenInter("onLogout", "");
        ChannelAndroid.extenInter("tdAjRegister", "{\"userId\":\"u1\",\"eventToken\":\"reg1\"}");
        // parameters is a nested JSON string as well. Its order id and currency appear in the
        // Adjust log line checked below.
        ChannelAndroid.extenInter("adjustEvent", "{\"eventName\":\"purchase\",\"eventToken\":\"pay1\",\"eventValue\":\"0.99\","
                + "\"parameters\":\"{\\\"eventOrderId\\\":\\\"o1\\\",\\\"eventCurrency\\\":\\\"USD\\\"}\"}");
        ChannelAndroid.extenInter("fbEvent", "{\"eventName\":\"fb_mobile_purchase\",\"eventValue\":\"0.99\",\"parameters\":\"\"}");
        ChannelAndroid.extenInter("tdGetPresetProp", "");
        idle();
        assertTrue(logged("ThinkingAnalyticsSDK", "\"#event_name\":\"level_up\""));
        assertTrue(logged("ThinkingAnalyticsSDK", "\"#account_id\":\"u1\""));
        assertTrue(logged("Adjust", "trackEvent pay1 revenue=0.99 USD orderId=o1"));
        assertTrue(logged("Adjust", "ta_account_id=u1"));
        assertTrue(logged("AppEventsLogger", "logEvent fb_mobile_purchase value=0.99"));
        // The preset device_id matches the one PlatformInfo holds.
        assertEquals(PlatformInfo.tdDeviceId, new JSONObject(answer("tdGetPresetProp")).getString("device_id"));
    }

    @Test
    public void thinkingDataWithoutItsMetaData() {
        // This is the application's own metadata bundle inside the shadow package info, so
        // removing a key changes what the SDK reads on the next launch.
        Bundle meta = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData;
        // no app id: tracking stays off and the preset properties are empty
        ReflectionHelpers.setStaticField(TDSDKUtil.class, "mTDSDKUtil", null);
        String appId = meta.getString("TD_APP_ID");
        meta.remove("TD_APP_ID");
        launch();
        ChannelAndroid.extenInter("tdGetPresetProp", "");
        idle();
        // Without TD_APP_ID the preset properties come back as an empty object.
        assertEquals("{}", answer("tdGetPresetProp"));
        // an app id but no platform id: tracking still starts
        ReflectionHelpers.setStaticField(TDSDKUtil.class, "mTDSDKUtil", null);
        meta.putString("TD_APP_ID", appId);
        meta.remove("PLATFORM_ID");
        // onCreate is called directly instead of relaunching the activity.
        TDSDKUtil.getInstance().onCreate(game.getApplication());
        assertTrue(TDSDKUtil.getInstance().getPresetProperties().has("device_id"));
    }

    @Test
    public void otherCommandsLanguageBuglyPushAndExitPrompt() {
        launch();
        // MultiLanguageUtils turns "zh_TW" into the tag "zh-TW" and applies it to the activity's
        // resources, which the first assertion reads back.
        ChannelAndroid.extenInter("changeLanguage", "{\"language\":\"zh_TW\"}");
        ChannelAndroid.extenInter("buglyUserId", "100001");
        ChannelAndroid.extenInter("getFCMToken", "");
        ChannelAndroid.extenInter("subscribeToTopic", "news");
        ChannelAndroid.extenInter("unsubscribeFromTopic", "news");
        // keyBackActivity opens the exit dialog; its positive button finishes the activity.
        ChannelAndroid.extenInter("keyBackActivity", "");
        idle();
        assertEquals("zh-TW", game.getResources().getConfiguration().getLocales().get(0).toLanguageTag());
        assertTrue(logged("CrashReport", "userId 100001"));
        assertTrue(answer("getFCMToken").contains(":APA91b"));
        // Subscribing and then unsubscribing "news" leaves the topic list empty.
        assertTrue(logged("FirebaseMessaging", "topics []"));
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(game.isFinishing());
    }

    @Test
    public void lebianCommandsAnswer() {
        launch();
        ChannelAndroid.extenInter("lebian_isDownloadFinished", "");
        ChannelAndroid.extenInter("lebian_getResCachePath", "");
        ChannelAndroid.extenInter("lebian_getTotalSize", "{\"compress\":true}");
        ChannelAndroid.extenInter("lebian_downloadFullRes", "{\"noPrompt\":true}");
        ChannelAndroid.extenInter("lebian_getDownloadProportion", "");
        // Only the last command is awaited; the earlier ones were queued before it, so their
        // answers are assumed to be in by then.
        await(() -> answer("lebian_getDownloadProportion") != null);
        assertEquals("true", answer("lebian_isDownloadFinished"));
        assertEquals(game.getFilesDir().getAbsolutePath(), answer("lebian_getResCachePath"));
        assertEquals("0", answer("lebian_getTotalSize"));
        assertEquals("100", answer("lebian_getDownloadProportion"));
    }

    @Test
    public void lifecycleReachesTheSdk() {
        // The agreement is pre-accepted but storage is not granted, so only the permission path
        // runs.
        SharedPrefsUtils.saveBoolean(RuntimeEnvironment.getApplication(), "mt_has_accept_agreement", true);
        controller = Robolectric.buildActivity(RichAppActivity.class).setup();
        game = controller.get();
        awaitInit();
        // storage denied for good: the settings dialog; granted there, the return to the game closes it
        game.onRequestPermissionsResult(1701, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(game.getString(R.string.warn_no_permissions), shadowOf(settings).getMessage().toString());
        controller.pause();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // On resume the activity finds storage granted, closes the dialog and records the
        // permission result.
        controller.resume();
        assertFalse(settings.isShowing());
        assertTrue(game.isRequestPermissionsResult);
        // The full teardown runs pause, stop and destroy, which the activity passes on to the SDK.
        controller.pause().stop().destroy();
    }

    // ---------------------------------------------------------------------------------------------

    /** Launches the game as a returning player (agreement accepted, storage granted); the game is in. */
    private void launch() {
        // Agreement and storage are set up first, so no dialog holds up init.
        SharedPrefsUtils.saveBoolean(RuntimeEnvironment.getApplication(), "mt_has_accept_agreement", true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        controller = Robolectric.buildActivity(RichAppActivity.class).setup();
        game = controller.get();
        // awaitInit returns once M2Data has logged "m2sdk init success".
        awaitInit();
        // init marks the game as entered, as the Lua game does at its start.
        ChannelAndroid.init("");
        idle();
    }

    private void awaitInit() {
        await(() -> logged("M2Data", "m2sdk init success"));
    }

    /** Registers an account and signs it in, as the login screen does. */
    private void signIn(String name, String pwd) {
        // Registration and login are chained through callbacks. The one-element array lets the
        // lambda set the flag that await polls.
        final boolean[] done = {false};
        LoginManager2.getInstance().registerAccount(game, name, pwd, new Signed(() ->
                LoginManager2.getInstance().loginAccount(game, name, pwd, 1, 8, "", new Signed(() -> done[0] = true))));
        await(() -> done[0]);
    }

    /**
     * onFail throws, so a failed registration or login fails the test.
     */
    private static final class Signed implements LoginCallback {
        private final Runnable then;

        Signed(Runnable then) {
            this.then = then;
        }

        @Override
        public void onSuccess(String result) {
            then.run();
        }

        @Override
        public void onFail() {
            throw new AssertionError("sign-in failed");
        }
    }

    /** The screen the game activity started next, once started. */
    private Class<?> nextScreen() throws ClassNotFoundException {
        // Waits for the start first, then consumes the intent, so successive calls walk the
        // screens in start order.
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        return Class.forName(shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    private String received(int index) {
        return Cocos2dxLuaJavaBridge.received.get(index);
    }

    /** The last value the game's Lua function of that name received, or null. */
    private static String lua(String function) {
        // Every entry is scanned and the last match wins. The trailing space in the prefix keeps a
        // name from matching a longer one; "onShareRespone {\"result\":\"0\"}" yields
        // {"result":"0"}.
        String found = null;
        for (String line : Cocos2dxLuaJavaBridge.received) {
            if (line.startsWith(function + " ")) {
                found = line.substring(function.length() + 1);
            }
        }
        return found;
    }

    /** The data of the last onExtenInterRespone of that type, or null. */
    private static String answer(String type) {
        // Every onExtenInterRespone payload is parsed, and the last one with a matching type wins.
        // A payload that isn't valid JSON fails the test.
        String found = null;
        for (String line : Cocos2dxLuaJavaBridge.received) {
            if (line.startsWith("onExtenInterRespone ")) {
                try {
                    JSONObject json = new JSONObject(line.substring("onExtenInterRespone ".length()));
                    if (type.equals(json.getString("type"))) {
                        found = json.getString("data");
                    }
                } catch (JSONException e) {
                    throw new AssertionError(e);
                }
            }
        }
        return found;
    }

    /**
     * Matches by substring against messages logged under that exact tag.
     */
    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    private static void idle() {
        // Runs only the main-looper tasks that are due now; delayed ones need idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
