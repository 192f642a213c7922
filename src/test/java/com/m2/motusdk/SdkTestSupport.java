package com.m2.motusdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;

import com.m2.motusdk.account.LoginManager2;
import com.m2.motusdk.api.M2CommonCallback;
import com.m2.motusdk.api.M2InitCallback;
import com.m2.motusdk.api.M2SDK;
import com.m2.motusdk.core.analytics.AnalyticsReporter;
import com.m2.motusdk.core.analytics.M2SdkCore;
import com.m2.motusdk.utils.CountdownHelper;
import com.m2.motusdk.utils.ExternalDataUtils;
import com.m2.motusdk.utils.FastClickGuard;
import com.m2.motusdk.utils.PermissionUtils;
import com.m2.motusdk.utils.SharedPrefsUtils;
import com.m2.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Shared set-up of the SDK tests: the stand-in server on 18080, a host activity, and a callback
 * that records what the SDK tells the game as "method:argument".
 */
public abstract class SdkTestSupport {
    protected final List<String> calls = new CopyOnWriteArrayList<>();
    protected Activity activity;

    protected final M2InitCallback callback = new M2InitCallback() {
        @Override public void onInitSuccess(String message) { calls.add("onInitSuccess:" + message); }
        @Override public void onLoginRespone(String message) { calls.add("onLoginRespone:" + message); }
        @Override public void onPayRespone(String message) { calls.add("onPayRespone:" + message); }
        @Override public void onBindRespone(String message, M2CommonCallback cb) { calls.add("onBindRespone:" + message); }
        @Override public void onSwitchRespone(String message) { calls.add("onSwitchRespone:" + message); }
        @Override public void onShareRespone(String message) { calls.add("onShareRespone:" + message); }
        @Override public void onPwdChangeRespone(String message) { calls.add("onPwdChangeRespone:" + message); }
        @Override public void onLogoutRespone(String message) { calls.add("onLogoutRespone:" + message); }
        @Override public void onAccountDel(String message) { calls.add("onAccountDel:" + message); }
        @Override public void onPermissionsOK() { calls.add("onPermissionsOK:"); }
        @Override public void onLog(int type, String ext) { calls.add("onLog:" + type + ":" + ext); }
    };

    @Before
    public void startServer() {
        // the SDK keeps its state in statics; each test starts as a new process would
        ReflectionHelpers.setStaticField(M2SdkCore.class, "dataReady", false);
        ReflectionHelpers.setStaticField(M2SdkCore.class, "useBackUrls", false);
        ReflectionHelpers.setStaticField(AnalyticsReporter.class, "startupSent", false);
        ReflectionHelpers.setStaticField(LoginManager2.class, "instance", null);
        ReflectionHelpers.setStaticField(CountdownHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(FastClickGuard.class, "lastClickTime", 0L);
        ReflectionHelpers.setStaticField(PermissionUtils.class, "permissionDialog", null);
        ReflectionHelpers.setStaticField(M2AccountInfo.class, "m2AccountInfo", null);
        deleteAll(new File(ReflectionHelpers.<String>getStaticField(ExternalDataUtils.class, "storageDir")));
        StubServer.start(StubServer.DEFAULT_PORT);
        activity = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        // a device has an Android id, which the SDK's BI reports need; Robolectric's has none
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60789");
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    /** Runs the main looper until the condition holds (background requests answer meanwhile). */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last call of that name, or null. */
    protected String last(String method) {
        String found = null;
        for (String call : calls) {
            if (call.startsWith(method + ":")) {
                found = call.substring(method.length() + 1);
            }
        }
        return found;
    }

    /** Initialises the SDK as the game shell does, with the agreement already accepted. */
    protected void initSdk() {
        SharedPrefsUtils.saveBoolean(activity, "mt_has_accept_agreement", true);
        M2SDK.initSDK(activity, callback);
        await(() -> last("onInitSuccess") != null);
    }

    /** Deletes a file or a folder with all it holds (the SDK's saved data between tests). */
    protected static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }
}
