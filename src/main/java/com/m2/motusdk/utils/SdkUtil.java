/*
 * Collects static helpers used across the SDK: HTTP requests with optional native masking of
 * bodies, manifest metadata lookup, mapping a locale to a language index, validation and masking
 * of accounts, passwords, emails and phones, toasts and dialogs, and window and process control.
 * The post and get helpers and their async and encrypted forms all go through one private request
 * method. On any failure it switches M2SdkCore to its backup URLs and reports the error, then
 * returns an empty string, so callers treat "" as failure. The two-button dialog helpers report
 * the choice to an M2CommonCallback as "true" or "false". The class keeps no fields; shared state
 * such as the current activity and the encryption switch is read from M2SdkCore.
 */
package com.m2.motusdk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.m2.motusdk.R;
import com.m2.motusdk.api.M2CommonCallback;
import com.m2.motusdk.core.analytics.LimitTexts;
import com.m2.motusdk.core.analytics.M2SdkCore;
import com.m2.motusdk.core.ui.ConfirmDialog;
import com.m2.motusdk.core.ui.LoadingDialog2;
import com.m2.motusdk.core.ui.M2WebViewActivity;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class SdkUtil {

    /**
     * Returns true unconditionally, so callers that gate on it always proceed.
     */
    public static boolean isAvailable() {
        return true;
    }

    /**
     * Reads manifest metadata through the activity held by M2SdkCore; if that activity is null,
     * the helper's call to getPackageManager throws before its try block is reached.
     */
    public static String getMetaDataValue(String name, String defaultValue) {
        Activity activity = M2SdkCore.getActivity();
        return getMetaDataValueFromContext(activity, name, defaultValue);
    }

    /**
     * Looks up an application-level meta-data entry in the manifest and turns whatever type was
     * stored into text with String.valueOf, so an integer 123 comes back as "123" and a boolean as
     * "true". A missing key, or any exception during the lookup, yields the empty string.
     */
    public static String getMetaDataValueFromContext(Context context, String name, String defaultValue) {
        String value = "";
        PackageManager manager = context.getPackageManager();
        try {
            ApplicationInfo aInfo = manager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data entries; the resulting
            // exception lands in the catch below and the method returns "".
            if (aInfo.metaData.containsKey(name)) {
                value = String.valueOf(aInfo.metaData.get(name));
            }
        } catch (Exception e) {
            e.printStackTrace();
            value = "";
        }
        return value;
    }

    /**
     * With encryption off in M2SdkCore, the data is posted unchanged. Otherwise the body is masked
     * by the native M2Native.maskUp, URL-encoded so it fits the form-encoded body, posted, and the
     * reply is unmasked with maskDown. Encoding has to follow masking, because the masked text is
     * what travels in the body.
     */
    public static String postEncrypted(String url, String data) {
        String ret;
        if (M2SdkCore.encryptEnabled == false) {
            ret = post(url, data);
        } else {
            String enData = "";
            try {
                logDebug("M2SDKUtil", "[orig]:" + data);
                enData = M2Native.maskUp(data);
                Log.i("M2SDKUtil", "[C++ ]:" + enData);
                enData = URLEncoder.encode(enData, "UTF-8");
                ret = post(url, enData);
                //若为空或是json格式，不需要解密，直接返回
                if ("".equals(ret) || ret.startsWith("{") || ret.startsWith("[")) {
                    return ret;
                }
                // A failed request returns "" from post, which the check above passes straight
                // back, so maskDown only sees non-empty replies that do not start like JSON.
                ret = M2Native.maskDown(ret);
                logDebug("M2SDKUtil", "[C++ ]:" + ret);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // UTF-8 is a charset every Java platform must support, so this branch is not
                // expected to run.
                throw new AssertionError("UTF-8 is unknown");
            }
        }
        return ret;
    }

    /**
     * Starts a new thread for each call and hands the result, "" on failure, to the callback on
     * that same background thread; callbacks that touch views must switch to the UI thread
     * themselves. A null callback makes the call fire-and-forget.
     */
    public static void postAsync(final String url, final String data, final M2CommonCallback cb) {
        new Thread() {
            @Override
            public void run() {
                String result = post(url, data);
                if (cb != null) {
                    cb.onResult(result);
                }
            }
        }.start();
    }

    /**
     * Same threading as postAsync but issues a GET; the callback also runs off the UI thread.
     */
    public static void getAsync(final String url, final M2CommonCallback cb) {
        new Thread() {
            @Override
            public void run() {
                String result = get(url);
                if (cb != null) {
                    cb.onResult(result);
                }
            }
        }.start();
    }

    public static String post(String url, String data) {
        return request(url, data, "POST");
    }

    public static String get(String url) {
        return request(url, "", "GET");
    }

    /**
     * Shared by post and get. Only status 200 counts as success, so 201, 204 or a redirect that is
     * not followed all take the failure path. Every failure, whether a non-200 code or an
     * exception, toggles M2SdkCore to its alternate URLs and logs the URL, code and message, then
     * returns "". An empty string therefore means either a failure or an empty 200 body.
     */
    private static String request(String url, String data, String method) {
        String result = "";
        // Stays 0 when the connection throws before a status is read, so logNetError receives 0
        // for timeouts and unreachable hosts.
        int resp = 0;
        String errorMsg = "";
        try {
            logDebug("m2http", "url:" + url);
            logDebug("m2http", "data:" + data);
            URL uri = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) uri.openConnection();
            conn.setRequestMethod(method);
            conn.setReadTimeout(5 * 1000); // 设置读取超时时间
            conn.setConnectTimeout(5 * 1000);// 设置连接超时时间
            // The form content type is sent for GET as well; POST writes the data verbatim, so
            // callers must pass a body that is already form-encoded, such as "a=1&b=2".
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            if (method.equals("POST")) {
                conn.setDoOutput(true);// 允许输出
                conn.setDoInput(true);
                try (OutputStream os = conn.getOutputStream()) {
                    // getBytes without a charset uses the platform default encoding, which on
                    // Android is UTF-8.
                    os.write(data.getBytes()); // 向http 提交数据
                    os.flush();
                }
            }
            resp = conn.getResponseCode();
            if (resp == 200) {
                // Reads the body into memory in 1 KB chunks until read returns -1, then decodes it
                // with the default charset.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                try (InputStream inputStream = conn.getInputStream()) {
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    while ((len = inputStream.read(buffer)) != -1) {
                        baos.write(buffer, 0, len);
                    }
                }
                baos.close();
                result = new String(baos.toByteArray());
                logDebug("m2http", "result:" + result);
                return result;
            } else {
                errorMsg = "code=" + resp;
                System.out.println("链接失败.........");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            errorMsg = ex.getLocalizedMessage();
        }
        // Reached only on failure, since the success branch returns early.
        M2SdkCore.toggleUseBackUrls();
        M2SdkCore.logNetError(url, resp, errorMsg);
        return "";
    }

    /**
     * The check uses the fixed tag M2C_SDK rather than the TAG argument, so a single log-level
     * setting for that tag turns all of this debug output on or off.
     */
    public static void logDebug(String TAG, String msg) {
        if (Log.isLoggable("M2C_SDK", Log.VERBOSE)) {
            Log.d(TAG, msg);
        }
    }

    /**
     * Chooses the JavaScript scheme "m2" only for URLs containing the FAQ host string and an empty
     * scheme otherwise, then opens the page in the SDK web view with no referer and the H5 payment
     * flag off.
     */
    public static void openUrl(Context context, String url) {
        String jsScheme = "";
        if (url.contains("faq.sdk-host.example")) {
            jsScheme = "m2";
        }
        openWebView(context, url, jsScheme, "", false);
    }

    /**
     * Passes all four settings to M2WebViewActivity as intent extras under the keys url, JSScheme,
     * referer and isH5Pay. No new-task flag is added, so the context should be an Activity.
     */
    public static void openWebView(Context context, String url, String jsScheme, String referer, boolean isH5Pay) {
        Log.d("M2SDKUtil", "open: " + url);
        Intent intent = new Intent(context, M2WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("JSScheme", jsScheme);
        intent.putExtra("referer", referer);
        intent.putExtra("isH5Pay", isH5Pay);
        context.startActivity(intent);
    }

    /**
     * Resolves the message text and picks the login style only when the resource id equals
     * LimitTexts.LimitTextIds.baseLimit.
     */
    public static void showLoadingRes(Activity activity, int messId) {
        String mess = activity.getResources().getString(messId);
        boolean isLogin = messId == LimitTexts.LimitTextIds.baseLimit;
        showLoading(activity, mess, isLogin);
    }

    /**
     * Shows a loading dialog that neither the back key nor an outside tap can dismiss; no
     * reference to the dialog is returned. The message is set after show().
     */
    public static void showLoading(Activity activity, String mess, boolean isLogin) {
        LoadingDialog2 loadingDialog = new LoadingDialog2(activity, isLogin);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
        loadingDialog.setMessage(mess);
    }

    /**
     * On API 28 and above, lets content extend into the display cutout along the short edges; the
     * immersive flags are then applied on every version.
     */
    public static void hideSystemUi(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            // The field exists only from API 28, which is why it is guarded.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(lp);
        }
        setImmersiveFlags(activity);
    }

    /**
     * Sticky immersive mode hides both the status and navigation bars; a swipe shows them briefly
     * and they hide again without the app resetting the flags. The layout flag keeps the content
     * from resizing when the navigation bar appears.
     */
    private static void setImmersiveFlags(Activity activity) {
        int visibility = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(visibility);
    }

    /**
     * Returns false only when the package manager reports the name as unknown; any package it can
     * see counts as installed.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean installed = true;
        try {
            pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    // 按系统语言区域返回语言索引，无匹配时返回 defIdx
    public static int getLanguageCode(Context context, int defIdx) {
        // Starts from defIdx, so a locale that matches none of the prefixes below, for example one
        // starting with "nl", returns the caller's value.
        int lanIndex = defIdx;
        String clientLang = DeviceInfoUtil.getCountryCode(context);
        // Each test is a prefix check (indexOf == 0). The zh_CN and zh_HK/zh_TW branches must stay
        // ahead of the bare zh branch to keep their region defaults: zh_TW gives 2 unless the
        // value also contains Hans, zh_CN gives 1 unless it contains Hant, and other zh values
        // follow the script tag and default to 1.
        if (clientLang.indexOf("zh_CN") == 0) {
            if (clientLang.contains("Hant"))
                lanIndex = 2;
            else
                lanIndex = 1;
        } else if (clientLang.indexOf("zh_HK") == 0 || clientLang.indexOf("zh_TW") == 0) {
            if (clientLang.contains("Hans"))
                lanIndex = 1;
            else
                lanIndex = 2;
        } else if (clientLang.indexOf("zh") == 0) {
            if (clientLang.contains("Hant")) {
                lanIndex = 2;
            } else {
                lanIndex = 1;
            }
        } else if (clientLang.indexOf("th") == 0) {
            // The numbers are fixed per language and do not follow branch order: en maps to 3, th
            // to 13, ar to 14 and tr to 15.
            lanIndex = 13;
        } else if (clientLang.indexOf("ja") == 0) {
            lanIndex = 4;
        } else if (clientLang.indexOf("ko") == 0) {
            lanIndex = 5;
        } else if (clientLang.indexOf("fr") == 0) {
            lanIndex = 6;
        } else if (clientLang.indexOf("de") == 0) {
            lanIndex = 7;
        } else if (clientLang.indexOf("it") == 0) {
            lanIndex = 8;
        } else if (clientLang.indexOf("es") == 0) {
            lanIndex = 9;
        } else if (clientLang.indexOf("pt") == 0) {
            lanIndex = 10;
        } else if (clientLang.indexOf("ru") == 0) {
            lanIndex = 11;
        } else if (clientLang.indexOf("vi") == 0) {
            lanIndex = 12;
        } else if (clientLang.indexOf("en") == 0) {
            lanIndex = 3;
        } else if (clientLang.indexOf("ar") == 0) {
            lanIndex = 14;
        } else if (clientLang.indexOf("tr") == 0) {
            lanIndex = 15;
        }
        return lanIndex;
    }

    /**
     * Delegates to NotchUtils.
     */
    public static void applyNotchPadding(Activity activity, View rootView) {
        NotchUtils.applyNotchPadding(activity, rootView);
    }


    /**
     * Switches the toggle to the visible-password icon and shows the characters in plain text,
     * then puts the cursor back at the end of the text.
     */
    public static void showPassword(Activity activity, CheckBox showCheckbox, EditText passET) {
        showCheckbox.setBackground(activity.getResources().getDrawable(R.drawable.mt_icon_07));
        passET.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        passET.setSelection(passET.getText().toString().length());
    }

    /**
     * Mirror of showPassword: restores the hidden icon and masks the characters, again keeping the
     * cursor at the end.
     */
    public static void hidePassword(Activity activity, CheckBox showCheckbox, EditText passET) {
        showCheckbox.setBackground(activity.getResources().getDrawable(R.drawable.mt_icon_06));
        passET.setTransformationMethod(PasswordTransformationMethod.getInstance());
        passET.setSelection(passET.getText().toString().length());
    }

    /**
     * Accepts lengths 4 through 14 inclusive: "abc" (3) and any 15-character string return true,
     * while "abcd" returns false.
     */
    public static boolean isLengthOutOfRange(String str) {
        if (str.length() < 4 || str.length() > 14) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Requires at least one character, all of them ASCII letters or digits, so "" and "user_1"
     * both fail.
     */
    public static boolean isAlphanumeric(String str) {
        return str.matches("^[a-z0-9A-Z]+$");
    }

    /**
     * Returns true when the password is rejected, after toasting the reason. The checks run in
     * order and stop at the first failure, so only one toast appears. Any character except % is
     * allowed, within 4 to 14 characters.
     */
    public static boolean checkPassword(Activity activity, String pwd) {
        if (pwd.equals("")) {
            showToastRes(activity, R.string.emptyPwd);
            return true;
        }
        if (pwd.contains("%")) {
            showToastRes(activity, R.string.error_wrong_pass);
            return true;
        }
        if (isLengthOutOfRange(pwd)) {
            showToastRes(activity, R.string.prompt_register_password);
            return true;
        }
        return false;
    }

    /**
     * Same inverted result as checkPassword: true means rejected. Empty input is tested first so a
     * blank field gets its own message instead of the alphanumeric one; the length check runs
     * last.
     */
    public static boolean checkAccount(Activity activity, String user) {
        if (user.equals("")) {
            showToastRes(activity, R.string.emptyAccount);
            return true;
        }
        if (!isAlphanumeric(user)) {
            showToastRes(activity, R.string.error_wrong_account);
            return true;
        }
        if (isLengthOutOfRange(user)) {
            showToastRes(activity, R.string.prompt_register_user);
            return true;
        }
        return false;
    }

    public static String maskEmail(String email) {
        String ret = email;
        if (ret.equals("")) {
            return ret;
        }
        int i = 0;
        String accountOnly = ret.substring(i, ret.lastIndexOf("@"));
        if (accountOnly.length() > 4) {
            StringBuilder sb = new StringBuilder(accountOnly);
            i = 2;
            while (i < accountOnly.length() - 2) {
                sb.setCharAt(i, '*');
                i++;
            }
            ret = sb + ret.substring(accountOnly.length());
        } else if (accountOnly.length() > 2) {
            StringBuilder sb = new StringBuilder(accountOnly);
            i = 1;
            while (i < accountOnly.length() - 1) {
                sb.setCharAt(i, '*');
                i++;
            }
            ret = sb + ret.substring(accountOnly.length());
        }
        return ret;
    }

    /**
     * Strings longer than 7 keep the first three and last four characters: "12345678901" becomes
     * "123****8901". Lengths 3 to 7 keep only the first and last character, so "12345" becomes
     * "1***5". One or two characters are returned unchanged.
     */
    public static String maskPhone(String phone) {
        String ret = phone;
        if (ret.equals("")) {
            return ret;
        }
        int i = 0;
        if (ret.length() > 7) {
            StringBuilder sb = new StringBuilder(phone);
            i = 3;
            while (i < phone.length() - 4) {
                sb.setCharAt(i, '*');
                i++;
            }
            ret = sb.toString();
        } else if (ret.length() > 2) {
            StringBuilder sb = new StringBuilder(phone);
            i = 1;
            while (i < phone.length() - 1) {
                sb.setCharAt(i, '*');
                i++;
            }
            ret = sb.toString();
        }
        return ret;
    }


    /**
     * Shows a short toast built from a string resource.
     */
    public static void showToastRes(Activity activity, Integer resourceId) {
        String text = activity.getResources().getString(resourceId);
        showToast(activity, text);
    }

    /**
     * Top placement depends on isLong: passing false gives a short toast at the default position.
     */
    public static void showToastResTop(Activity activity, Integer resourceId, boolean isLong) {
        String text = activity.getResources().getString(resourceId);
        showToastOnUiThread(activity, text, isLong);
    }

    public static void showToast(Activity activity, String text) {
        showToastOnUiThread(activity, text, false);
    }

    /**
     * A null activity is ignored. The toast is built on the UI thread, so this method can be
     * called from the background threads used by postAsync and getAsync. On devices matched by
     * isHuaweiDevice, the soft keyboard is also hidden after the toast shows.
     */
    public static void showToastOnUiThread(Activity activity, String text, boolean isLong) {
        if(activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int duration = isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
                // Uses the application context so the toast is not tied to the activity's window.
                Toast toast = Toast.makeText(activity.getApplicationContext(), text, duration);
                if (isLong) {
                    toast.setGravity(Gravity.TOP, 0, 0);
                }
                toast.show();
                if (isHuaweiDevice()) {
                    hideSoftInput(activity);
                }
            }
        });
    }

    /**
     * Asks through the confirm dialog and, on confirm, opens the system app-details settings page
     * for this package; cancel does nothing.
     */
    public static void promptAppSettings(final Activity activity) {
        SdkUtil.showConfirmDialog(activity, R.string.tip_need_external_permission_confirm, new M2CommonCallback() {
            @Override
            public void onResult(String result) {
                if (result.equals("true")) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                    intent.setData(uri);
                    activity.startActivity(intent);
                }
            }
        });
    }

    /**
     * Agree passes "" to the listener; disagree kills the process through exitApp, so the listener
     * never receives a refusal.
     */
    public static void showAgreementDialog(final Activity activity, final M2CommonCallback listener) {
        SdkUtil.showTwoButtonDialog(activity, R.string.mt_agreement_confirm_message, R.string.mt_agree, R.string.mt_disagree_and_exit, new M2CommonCallback() {
            @Override
            public void onResult(String result) {
                if (result.equals("true")) {
                    listener.onResult("");
                } else {
                    exitApp();
                }
            }
        });
    }


    /**
     * Two-button dialog with the standard confirm and cancel labels.
     */
    public static void showConfirmDialog(final Activity activity, Integer messageId, final M2CommonCallback cb) {
        showTwoButtonDialog(activity, messageId, R.string.confirm, R.string.cancel, cb);
    }

    /**
     * The positive button reports "true" and the negative button "false", each before dismissing.
     * The dialog ignores back presses and outside taps, so a button press is the only way the user
     * can close it. The listener is called without a null check.
     */
    private static void showTwoButtonDialog(final Activity activity, Integer messageId, Integer posId, Integer negId, final M2CommonCallback listener) {
        AlertDialog alert = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setMessage(activity.getResources().getString(messageId))
                .setPositiveButton(activity.getResources().getString(posId), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onResult("true");
                        dialog.dismiss();
                    }
                }).setNegativeButton(activity.getResources().getString(negId), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onResult("false");
                        dialog.dismiss();
                    }
                }).create();
        alert.setCancelable(false);
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }

    /**
     * Resolves the title and button labels from resources, while the message is passed as text,
     * then hands off to showDialogWithButtons.
     */
    public static void showCustomDialogRes(final Activity activity, Integer titleId, String message, Integer positiveId, Integer negativeId, final M2CommonCallback listener) {
        Resources res = activity.getResources();
        String title = res.getString(titleId);
        String positive = res.getString(positiveId);
        String negative = res.getString(negativeId);
        showDialogWithButtons(activity, title, message, positive, negative, listener);
    }

    /**
     * Uses the SDK's ConfirmDialog rather than AlertDialog; title, message and buttons are set
     * after show(), and each button reports "true" or "false" to the listener before dismissing.
     */
    public static void showDialogWithButtons(final Activity activity, String title, String message, String positive, String negative, final M2CommonCallback listener) {
        final ConfirmDialog confirmDialog = new ConfirmDialog(activity);
        confirmDialog.setCancelable(false);
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.show();
        confirmDialog.setTitle(title);
        confirmDialog.setMessage(message);

        confirmDialog.setPositiveButton(positive, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onResult("true");
                confirmDialog.dismiss();
            }
        });
        confirmDialog.setNegativeButton(negative, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onResult("false");
                confirmDialog.dismiss();
            }
        });
    }

    /**
     * Single-button variant: the button reports "true" when a listener is given, and a null
     * listener is allowed.
     */
    public static void showPositiveDialog(final Activity activity, Integer messageId, Integer posId, final M2CommonCallback listener) {
        AlertDialog alert = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setMessage(activity.getResources().getString(messageId))
                .setPositiveButton(activity.getResources().getString(posId), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onResult("true");
                        }
                        dialog.dismiss();
                    }
                })
                .create();
        alert.setCancelable(false);
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }

    /**
     * Shows one button labelled with the confirm string but registered as the negative button; the
     * dialog is dismissed before the listener receives "". If the activity is already finishing,
     * the dialog is skipped and the message is toasted instead, and the listener is not called.
     */
    public static void showNegativeDialog(final Activity activity, Integer messageId, final M2CommonCallback listener) {
        AlertDialog alert = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setMessage(activity.getResources().getString(messageId))
                .setNegativeButton(activity.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onResult("");
                        }
                    }
                })
                .create();
        alert.setCancelable(false);
        if (activity.isFinishing()) {
            Log.e("M2SDKUtil", "activity is already finish");
            showToastRes(activity, messageId);
        } else {
            alert.show();
        }
    }

    /**
     * Returns the MD5 digest of the text's UTF-8 bytes as lowercase hex, always 32 characters
     * long.
     */
    public static String md5(String text) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // toHexString drops leading zeros, so bytes below 0x10 get a padding 0: byte 0x0a
            // appends "0a", not "a". Masking with 0xFF turns a negative byte such as -1 into 255,
            // which prints as "ff".
            if ((b & 0xFF) < 0x10) hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }

    /**
     * Lowercases the manufacturer and matches any of three substrings, so a value such as "HUAWEI"
     * matches.
     */
    public static boolean isHuaweiDevice() {
        String deviceName = Build.MANUFACTURER.toLowerCase();
        if (deviceName.contains("huawei") || deviceName.contains("honor") || deviceName.contains("oce")) {
            return true;
        }
        return false;
    }

    /**
     * Hides the keyboard only when the decor view is attached to a window, since
     * hideSoftInputFromWindow needs a window token.
     */
    public static void hideSoftInput(Activity activity) {
        final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getWindow().getDecorView();
        if (view.getWindowToken() != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Kills the current process at once; no activity lifecycle callbacks or pending work run
     * afterwards.
     */
    public static void exitApp() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * True when the app targets below API 30 or the device runs below API 30 (R); only an app
     * targeting 30 or higher on a device at 30 or higher gets false.
     */
    public static boolean isLegacyStorageAllowed(Context context) {
        return context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.R || Build.VERSION.SDK_INT < Build.VERSION_CODES.R;
    }

    /**
     * Lines are joined without their line breaks, so a file with the lines "a" and "b" reads as
     * "ab". On an IOException the trace is printed and whatever was read so far, possibly "", is
     * returned. Bytes are decoded with the default charset.
     */
    public static String readAssetFile(Context context, String fileName) {//读取assets下的文件,并保存为String类型
        StringBuilder sb = new StringBuilder();

        AssetManager am = context.getAssets();
        try (BufferedReader br = new BufferedReader(new InputStreamReader(am.open(fileName)))) {
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return sb.toString();
    }

    /**
     * Returns only the country part of the primary locale, for example "US" for en_US, which is ""
     * when the locale has no region. From API 24 the first entry of the locale list is used; older
     * versions read the single configuration locale.
     */
    public static String getCountryCode(Context context) {
        Configuration config = context.getResources().getConfiguration();
        Locale locale;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            locale = config.getLocales().get(0);
        else
            locale = config.locale;
        return locale.getCountry();
    }
}
