/*
 * Exercises SDK start-up and the core services a game reaches through M2SDK: the first-run
 * agreement, config and BI events, logs forwarded to the game, saved-value defaults, storage
 * permission prompts and the in-SDK web view. Every test runs under Robolectric, and all but the
 * first and the preferences test call initSdk before acting. Results are read from
 * StubServer.requests, static fields of M2SdkCore, stored preferences or the recorded game
 * callbacks.
 */
package com.m2.motusdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import com.m2.motusdk.R;
import com.m2.motusdk.SdkTestSupport;
import com.m2.motusdk.api.M2SDK;
import com.m2.motusdk.core.analytics.M2SdkCore;
import com.m2.motusdk.core.ui.M2WebViewActivity;
import com.m2.motusdk.core.ui.WebDialog;
import com.m2.motusdk.order.PurchaseInfo;
import com.m2.motusdk.utils.PreferenceHelper;
import com.m2.motusdk.utils.SdkUtil;
import com.m2.motusdk.utils.SharedPrefsUtils;
import com.m2.stub.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SdkCoreTest extends SdkTestSupport {

    @Test
    public void firstInitShowsTheAgreementAndAcceptingItFinishesInit() throws Exception {
        M2SDK.initSDK(activity, callback);
        await(() -> ShadowDialog.getLatestDialog() instanceof WebDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(StubServer.requests.contains("/account/getgameconfig"));
        dialog.findViewById(R.id.web_dialog_positive).performClick();
        await(() -> last("onInitSuccess") != null);
        assertEquals("1.7.27", new JSONObject(last("onInitSuccess")).getString("version"));
        assertTrue(SharedPrefsUtils.getBoolean2(activity, "mt_has_accept_agreement", false));
        // the server's login list replaced the switches of m2_config.properties
        assertTrue(M2SdkCore.openGuest && M2SdkCore.openM2Account && M2SdkCore.configLoaded);
    }

    @Test
    public void configAndBiReportsReachTheirPlaces() {
        initSdk();
        // setConfig parses the JSON into static fields of M2SdkCore, read back directly.
        M2SDK.setConfig("{\"channelId\":7,\"isPayH5\":true}");
        assertEquals(7, M2SdkCore.channelId);
        assertTrue(M2SdkCore.payH5);

        M2SDK.sendBiEvent("install");
        // Once the first install event is stored under biInstall, the second install sends no
        // request, so the server sees exactly one.
        await(() -> SharedPrefsUtils.getBoolean2(activity, "biInstall", false));
        M2SDK.sendBiEvent("install");
        M2SDK.sendBiEvent("start_up");
        // Waiting for the later start_up request also gives a second install request time to
        // arrive, had it been sent, before it is counted.
        await(() -> StubServer.requests.contains("/account/receive/tkio/startup"));
        assertEquals(1, Collections.frequency(StubServer.requests, "/account/receive/tkio/install"));
    }

    @Test
    public void logsReachTheGameWithTheirType() throws Exception {
        initSdk();
        M2SdkCore.logEvent("level_up");
        PurchaseInfo order = new PurchaseInfo("{\"orderId\":\"o1\",\"userId\":\"42\",\"iapId\":\"3\",\"productId\":\"p\"}");
        M2SdkCore.logChargeOrder(4, order, "verify");
        M2SdkCore.logNetError("http://x", 500, "down");
        java.util.List<String> logs = new java.util.ArrayList<>();
        // The indexes used below rely on calls keeping the order in which the callbacks were made.
        for (String call : calls) {
            if (call.startsWith("onLog:")) {
                logs.add(call.substring("onLog:".length()));
            }
        }
        assertEquals(3, logs.size());
        assertEquals("level_up", new JSONObject(logs.get(0).substring(2)).getString("eventName"));
        JSONObject charge = new JSONObject(logs.get(1).substring(2));
        assertEquals(42, charge.getLong("userid"));
        assertEquals("o1", charge.getString("orderid"));
        assertTrue(logs.get(1).startsWith("0:") && logs.get(2).startsWith("1:"));
    }

    @Test
    public void savedValuesFallBackToTheirDefault() {
        // A key never written gives back the default passed in, here null.
        assertNull(PreferenceHelper.getString(activity, "never_saved", null));
    }

    @Test
    public void storagePermissionPromptsAndAGrantReportsOk() {
        initSdk();
        assertTrue(M2SDK.requestPermissions(activity));
        AlertDialog explain = (AlertDialog) ShadowDialog.getLatestDialog();
        explain.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        await(() -> shadowOf(activity).getLastRequestedPermission() != null);
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        M2SDK.onRequestPermissionsResult(1701, perms, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNotNull(last("onPermissionsOK"));
    }

    @Test
    public void aDeniedPermissionOffersTheSettings() {
        initSdk();
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        M2SDK.onRequestPermissionsResult(1701, perms, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.warn_no_permissions), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        await(() -> last("onPermissionsOK") != null);
    }

    @Test
    public void openUrlOpensTheWebViewWithItsExtras() {
        initSdk();
        SdkUtil.openUrl(activity, "http://127.0.0.1:18080/faq/help");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(M2WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("", intent.getStringExtra("JSScheme"));
        M2WebViewActivity web = Robolectric.buildActivity(M2WebViewActivity.class, intent).setup().get();
        WebView view = web.findViewById(R.id.m2_webview);
        assertEquals("http://127.0.0.1:18080/faq/help", shadowOf(view).getLastLoadedUrl());
    }
}
