/*
 * Runs the SDK's account flow. It decides between reporting a stored session, creating a guest
 * automatically or opening a login screen, and it sends login, register, bind, verification-code
 * and bind-info requests to the account server. Each server call builds a JSON body on a new
 * thread, posts it with SdkUtil.post, then switches to the UI thread with runOnUiThread to parse
 * the reply and call a LoginCallback or M2CommonCallback. Session state is shared in two places:
 * static fields on M2Data hold the current account, token, nickname and login way, and
 * PreferenceHelper keys such as m2sdkAccId and m2sdkToken persist them across launches. Screens
 * started with REQUEST_LOGIN or REQUEST_SWITCH end through loginSuccess or loginFail, and the
 * host's activity result must reach onLoginActivityResult so the game callback receives the
 * outcome JSON.
 */
package com.m2.motusdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.m2.motusdk.account.LoginCallback;
import com.m2.motusdk.account.M2ThirdLoginActivity;
import com.m2.motusdk.api.M2CommonCallback;
import com.m2.motusdk.core.analytics.M2SdkCore;
import com.m2.motusdk.core.ui.LoadingDialog;
import com.m2.motusdk.utils.DeviceInfoUtil;
import com.m2.motusdk.utils.PermissionUtils;
import com.m2.motusdk.utils.PreferenceHelper;
import com.m2.motusdk.utils.SdkUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no instance fields; all session data lives in M2Data statics and preferences, so every
 * method works the same on the single instance.
 */
public class M2LoginUtil {

    private final static String TAG = "M2LoginUtil";

    /**
     * Created lazily by the first getInstance call; the private constructor below keeps other code
     * from making more.
     */
    private static M2LoginUtil mM2LoginUtil = null;

    public static M2LoginUtil getInstance() {
        if (mM2LoginUtil == null) {
            mM2LoginUtil = new M2LoginUtil();
        }
        return mM2LoginUtil;
    }

    private M2LoginUtil() {
    }

    /**
     * type must not be null, because equals is called on it. "show" always opens the login screen.
     * Any other value first checks the stored session, and autoLogin reports it without a server
     * call only when both the account id and the token are non-empty.
     */
    public void login(String type) {
        if (type.equals("show")) {
            M2Data.checkGameConfig();
            showLogin();
        } else {
            if (!getAccId().equals("") && !getM2Token().equals("")) {
                autoLogin();
            } else {
                M2Data.checkGameConfig();
                boolean hasCreateGuest = PreferenceHelper.getBoolean(M2Data.getActivity(), "hasCreateGuest", false);
                // Guest auto-login runs only when guests are open, auto guest is on, no guest id
                // is saved, no guest was ever created here and write-storage permission is
                // granted. Example: a fresh install with both guest flags on and the permission
                // granted goes to autoGuestLogin; after logout with a saved guest id it goes to
                // showLogin.
                if (!M2Data.isOpenGuest || !M2Data.isAutoGuest || !getGuestAccount().equals("")
                        || hasCreateGuest || !PermissionUtils.isPermissionGranted(M2Data.getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    showLogin();
                } else {
                    autoGuestLogin();
                }
            }
        }
    }

    private void showLogin() {
        // The result comes back through the host's onActivityResult with REQUEST_LOGIN, which
        // onLoginActivityResult turns into onLoginRespone.
        if (M2Data.isUseThird()) {
            M2Data.getActivity().startActivityForResult(new Intent(M2Data.getActivity(), M2ThirdLoginActivity.class), M2Constants.REQUEST_LOGIN);
        } else {
            M2Data.getActivity().startActivityForResult(new Intent(M2Data.getActivity(), M2LoginActivity.class), M2Constants.REQUEST_LOGIN);
        }
    }

    /**
     * Uses the same screen choice as showLogin, but adds the isSwitch extra and REQUEST_SWITCH so
     * onLoginActivityResult sends the outcome to onSwitchRespone instead.
     */
    public void switchAccount(String extension) {
        M2Data.checkGameConfig();
        Intent intent;
        if (M2Data.isUseThird()) {
            intent = new Intent(M2Data.getActivity(), M2ThirdLoginActivity.class);
        } else {
            intent = new Intent(M2Data.getActivity(), M2LoginActivity.class);
        }
        intent.putExtra("isSwitch", true);
        M2Data.getActivity().startActivityForResult(intent, M2Constants.REQUEST_SWITCH);
    }

    /**
     * Binds new credentials to the signed-in account. The reply picks one of two paths: with
     * bindaccid, the game decides through onBindRespone and a confirming ret of 0 triggers a fresh
     * loginNew; without it, the returned accid and token are saved at once. An empty reply, a
     * nonzero code or malformed JSON ends in onFail.
     */
    public void newBind(final Activity activity, String acc, String pwd, final int way, int accountType,
                        String extParam, final LoginCallback m2LoginCallback) {
        // The stored id and token are read on the calling thread before the worker starts, so the
        // request describes the account that was active when the bind began.
        final String accID = PreferenceHelper.getString("m2sdkAccId");
        final String token = PreferenceHelper.getString("m2sdkToken");
        // Captured before any preference is rewritten; after a successful bind it decides whether
        // the old guest id is dropped.
        final boolean lastIsGuest = getAccType() == M2Constants.ACCOUNT_TYPE.GUEST;

        Thread t = new Thread() {
            public void run() {
                JSONObject json = new JSONObject();
                try {
                    json.put("gameid", M2Data.m2SDKgameId);
                    json.put("accid", accID);
                    json.put("acc", acc);
                    json.put("pwd", pwd);
                    json.put("way", way);
                    json.put("accounttype", accountType);
                    json.put("extparam", extParam);
                    json.put("platform", M2Data.platformId);
                    json.put("token", token);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Blocks this worker thread until the post returns; an empty string is the failure
                // signal checked on the UI thread.
                final String result = SdkUtil.post(M2SdkCore.buildM2Url("/newbind"), json.toString());
                // Parsing, preference writes and callbacks all run on the UI thread, so callers
                // may touch views inside their callbacks.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(result.equals("")) {
                            m2LoginCallback.onFail();
                            return;
                        }
                        try {
                            JSONObject resultJ = new JSONObject(result);
                            int errCode = resultJ.getInt("code");
                            if (errCode == 0) {
                                // The nickname is reset, then taken from the username field of
                                // extParam, then from email only if still empty, then falls back
                                // to acc. Example: an extParam holding only an email field yields
                                // that email; an empty extParam yields acc.
                                M2Data.nickName = "";
                                M2Data.originAcc = acc;
                                M2Data.accountType = accountType;
                                M2Data.loginWay = way;
                                // A non-empty extParam must be valid JSON; otherwise the
                                // JSONException below turns a server success into onFail. A null
                                // extParam is not handled here.
                                if (!extParam.equals("")) {
                                    JSONObject extJson = new JSONObject(extParam);
                                    if (extJson.has("username")) {
                                        M2Data.nickName = extJson.getString("username");
                                    }
                                    if (M2Data.nickName.equals("") && extJson.has("email")) {
                                        M2Data.nickName = extJson.getString("email");
                                    }
                                }
                                if (M2Data.nickName.equals("")) {
                                    M2Data.nickName = acc;
                                }
                                // bindaccid in the reply means the game must confirm the binding
                                // before anything local changes.
                                if (resultJ.has("bindaccid")) {
                                    final String result_bindaccid = resultJ.getString("bindaccid");
                                    JSONObject json = new JSONObject();
                                    json.put("accid", accID);
                                    json.put("token", token);
                                    json.put("bindaccid", result_bindaccid);
                                    json.put("nickName", M2Data.nickName);
                                    json.put("way", way);
                                    json.put("accountid", M2Data.originAcc);
                                    json.put("accounttype", M2Data.accountType);
                                    // The game gets the proposed binding plus the old accid and
                                    // token. Only a reply with ret equal to 0 overwrites
                                    // m2sdkAccId and reruns loginNew, so the token and the other
                                    // keys are saved for the bound account.
                                    M2Data.getSDKCallback().onBindRespone(json.toString(), new M2CommonCallback() {
                                        @Override
                                        public void onResult(String o) {
                                            try {
                                                JSONObject resultJ = new JSONObject(o);
                                                if (resultJ.has("ret") && resultJ.getInt("ret") == 0) {
                                                    // Runs in the game's confirmation handler, so the
                                                    // guest id is kept if the game declines.
                                                    if (lastIsGuest) {
                                                        clearGuest();
                                                    }

                                                    PreferenceHelper.putString("m2sdkAccId", result_bindaccid);

                                                    loginNew(activity, acc, pwd, way, accountType, extParam, new LoginCallback() {
                                                        @Override
                                                        public void onSuccess(String response) {
                                                            m2LoginCallback.onSuccess("");
                                                        }

                                                        @Override
                                                        public void onFail() {
                                                            m2LoginCallback.onFail();
                                                        }
                                                    });
                                                } else {
                                                    m2LoginCallback.onFail();
                                                }
                                            } catch (JSONException e) {
                                                m2LoginCallback.onFail();
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                    // The screen is closed right after the request reaches the
                                    // game, without waiting for its answer; the later loginNew
                                    // still receives this activity.
                                    activity.finish();
                                } else {
                                    // Direct path: the server already switched accounts, so the
                                    // same keys that loginNew writes are written here from the
                                    // reply.
                                    if (lastIsGuest) {
                                        clearGuest();
                                    }

                                    PreferenceHelper.putInt("m2sdkLoginWay", way);
                                    String newAccId = resultJ.getString("accid");
                                    String newToken = resultJ.getString("token");
                                    PreferenceHelper.putString("m2sdkAccId", newAccId);
                                    PreferenceHelper.putString("m2sdkToken", newToken);
                                    PreferenceHelper.putString("m2NickName", M2Data.nickName);
                                    PreferenceHelper.putString("m2OriId", M2Data.originAcc);
                                    PreferenceHelper.putInt("m2AccType", M2Data.accountType);
                                    // Stored credentials depend on the way: an account login keeps
                                    // the name and password, a phone login keeps the number, and
                                    // any other way stores neither.
                                    switch (way) {
                                        case M2Constants.LOGIN_ACCOUNT:
                                            PreferenceHelper.putString("m2sdkAccount", acc);
                                            PreferenceHelper.putString("m2sdkPwd", pwd);
                                            break;
                                        case M2Constants.LOGIN_PHONE:
                                            PreferenceHelper.putString("m2sdkPhone", acc);
                                            break;
                                        default:
                                            break;
                                    }

                                    JSONObject json = new JSONObject();
                                    json.put("accid", newAccId);
                                    json.put("token", newToken);
                                    json.put("nickName", M2Data.nickName);
                                    json.put("way", way);
                                    json.put("accountid", M2Data.originAcc);
                                    json.put("accounttype", M2Data.accountType);
                                    // The game is only notified, and its reply is ignored; the
                                    // caller's success fires right away, without waiting for the
                                    // game.
                                    M2Data.getSDKCallback().onBindRespone(json.toString(), new M2CommonCallback() {
                                        @Override
                                        public void onResult(String o) {
                                        }
                                    });
                                    m2LoginCallback.onSuccess("");
                                }
                            } else {
                                // A nonzero code shows a toast before onFail, so callers need not
                                // show their own error.
                                onHandlerError(activity, errCode);
                                m2LoginCallback.onFail();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            m2LoginCallback.onFail();
                        }
                    }
                });

            }
        };

        t.start();
    }

    /**
     * The four helpers below show a fixed localized toast through showTip; they neither finish the
     * screen nor change session state.
     */
    public void newBindSuccess(Activity activity) {
        showTip(activity, activity.getResources().getString(R.string.tip_bind_success));
    }

    public void newBindFail(Activity activity) {
        showTip(activity, activity.getResources().getString(R.string.tip_bind_fail));
    }

    public void showLoginSuccess(Activity activity) {
        showTip(activity, activity.getResources().getString(R.string.tip_login_success));
    }

    public void showLoginFail(Activity activity) {
        showTip(activity, activity.getResources().getString(R.string.tip_login_fail_with_net_error));
    }

    public void showAccountInfo() {
        // With no saved account, storage permission is requested, and the info screen opens only
        // if getStorageGranted already reports true. A user who grants the permission in the
        // system prompt must call this again.
        if (getAccId().equals("")) {
            PermissionUtils.requestStoragePermission(M2Data.getActivity());
            if (!PermissionUtils.getStorageGranted()) {
                return;
            }
        }

        beginShowAccountInfo();
    }

    /**
     * The loading dialog ignores touches outside it until accountInfo's callback dismisses it. A
     * success opens M2AccountInfo with the account, phone, realname flag and third-party type.
     */
    public void beginShowAccountInfo() {
        M2Data.checkGameConfig();
        final LoadingDialog cpd = new LoadingDialog(M2Data.getActivity(), R.style.progressDialog);
        cpd.setCanceledOnTouchOutside(false);
        cpd.show();

        accountInfo(M2Data.getActivity(), new M2CommonCallback() {
            @Override
            public void onResult(String o) {
                cpd.dismiss();
                // An empty reply closes the dialog silently, with no toast.
                if (o.equals("")) {
                    return;
                }
                try {
                    JSONObject resultJ = new JSONObject(o);
                    // getString and getBoolean throw if a field is missing; the catch only logs
                    // it, so the user sees the dialog close and nothing else.
                    int errCode = resultJ.getInt("code");
                    if (errCode == 0) {
                        String acc = resultJ.getString("acc");
                        String phone = resultJ.getString("phone");
                        boolean isAuth = resultJ.getBoolean("realname");
                        String thirdType = resultJ.getString("thirdtype");
                        Intent intent = new Intent(M2Data.getActivity(), M2AccountInfo.class);
                        intent.putExtra("acc", acc);
                        intent.putExtra("phone", phone);
                        intent.putExtra("realname", isAuth);
                        intent.putExtra("thirdtype", thirdType);
                        M2Data.getActivity().startActivity(intent);
                    } else {
                        onHandlerError(M2Data.getActivity(), errCode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns the raw /getbindinfo reply to the callback on the UI thread without parsing it; the
     * reply may be an empty string after a failed post.
     */
    public void accountInfo(final Activity activity, final M2CommonCallback m2CommonCallback) {
        final String accID = PreferenceHelper.getString("m2sdkAccId");
        Thread t = new Thread() {
            public void run() {
                JSONObject json = new JSONObject();
                try {
                    json.put("gameid", M2Data.m2SDKgameId);
                    json.put("accid", accID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final String result = SdkUtil.post(M2SdkCore.buildM2Url("/getbindinfo"), json.toString());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        m2CommonCallback.onResult(result);
                    }
                });
            }
        };
        t.start();
    }

    /**
     * Clears the saved session so login(...) no longer auto-reports it. m2guestAccId, m2sdkPhone,
     * hasCreateGuest and the M2Data fields are left as they are. A saved guest id therefore makes
     * the next login show the screen instead of creating a guest.
     */
    public void logout() {
        PreferenceHelper.putString("m2sdkAccId", "");
        PreferenceHelper.putString("m2sdkToken", "");
        PreferenceHelper.putString("m2NickName", "");
        PreferenceHelper.putString("m2OriId", "");
        PreferenceHelper.putInt("m2AccType", -1);
        PreferenceHelper.putInt("m2sdkLoginWay", -1);
        PreferenceHelper.putString("m2sdkAccount", "");
        PreferenceHelper.putString("m2sdkPwd", "");
    }

    /**
     * Shows a blocking loading dialog around a guest loginNew. On success the game gets the same
     * JSON fields as onLoginActivityResult, plus loginType and fixed guest values. On failure the
     * dialog just closes and the game receives no login response.
     */
    public void autoGuestLogin() {
        final LoadingDialog cpd = new LoadingDialog(M2Data.getActivity(), R.style.progressDialog);
        cpd.setCanceledOnTouchOutside(false);
        cpd.show();

        // The guest id is read when the call is made; through login(...) it is always empty, since
        // a saved guest id sends that method to showLogin.
        loginNew(M2Data.getActivity(), getGuestAccount(), "", 3, 0, "", new LoginCallback() {
            @Override
            public void onSuccess(String response) {
                final JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("loginType", "m2sdk");
                    jsonObject.put("result", "0");
                    // M2Data.account and pwd were just set by loginNew to the server's accid and
                    // token.
                    jsonObject.put("account", M2Data.account);
                    jsonObject.put("pwd", M2Data.pwd);
                    jsonObject.put("nickName", M2Data.nickName);
                    jsonObject.put("way", 3);
                    jsonObject.put("accountid", "");
                    jsonObject.put("accounttype", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                M2Data.getSDKCallback().onLoginRespone(jsonObject.toString());

                cpd.dismiss();
            }

            @Override
            public void onFail() {
                cpd.dismiss();
            }
        });
    }

    public void autoLogin() {
        // Reports the stored session without a server call; the token travels in the pwd field,
        // matching the shape of onLoginActivityResult.
        final JSONObject json = new JSONObject();
        try {
            json.put("result", "0");
            json.put("account", getAccId());
            json.put("pwd", getM2Token());
            json.put("nickName", getNickName());
            // getLastLoginWay uses the one-argument getInt, so a never-saved way depends on
            // PreferenceHelper's default; logout stores -1.
            json.put("way", getLastLoginWay());
            json.put("accountid", getOriAcc());
            json.put("accounttype", getAccType());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        M2Data.getSDKCallback().onLoginRespone(json.toString());
    }

    /**
     * Same request as autoGuestLogin, but it shows no dialog and sends no game callback; the
     * outcome goes only to the caller.
     */
    public void guestLogin(Activity activity, final LoginCallback callback) {
        loginNew(activity, getGuestAccount(), "", 3, 0, "", callback);
    }

    public void onLoginActivityResult(int requestCode, int resultCode, Intent intent) {
        // Other request codes are ignored, so the host can forward every activity result here.
        if (requestCode == M2Constants.REQUEST_LOGIN ||
                requestCode == M2Constants.REQUEST_SWITCH) {
            final JSONObject json = new JSONObject();
            // RESULT_OK fills the payload from the M2Data fields set by the finished screen's
            // loginNew. Any other code, including a back press, sends only result "1".
            if (resultCode == Activity.RESULT_OK) {
                try {
                    json.put("result", "0");
                    json.put("account", M2Data.account);
                    json.put("pwd", M2Data.pwd);
                    json.put("nickName", M2Data.nickName);
                    json.put("way", M2Data.loginWay);
                    json.put("accountid", M2Data.originAcc);
                    json.put("accounttype", M2Data.accountType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    json.put("result", "1");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (requestCode == M2Constants.REQUEST_SWITCH) {
                M2Data.getSDKCallback().onSwitchRespone(json.toString());
            } else {
                M2Data.getSDKCallback().onLoginRespone(json.toString());
            }
        }
    }

    public void loginSuccess(Activity activity) {
        // The result is set before finish, so the starting activity sees RESULT_OK in
        // onLoginActivityResult.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    public void loginFail(Activity activity) {
        // RESULT_CANCELED makes onLoginActivityResult send result "1" to the game.
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }

    /**
     * The outcome goes to callback; a bind leaves closing the screen and refreshing the account
     * screen to it.
     */
    public void loginOrBindAccount(final Activity activity, boolean isBind, String account, String password, final LoginCallback callback) {
        // The bind path hands the callback to newBind untouched.
        if (isBind) {
            M2LoginUtil.getInstance().newBind(activity, account, password, 1, 1, "", callback);
        } else {
            // The wrapper finishes the screen with RESULT_OK before the caller's onSuccess runs,
            // so the game callback is reached through onLoginActivityResult.
            M2LoginUtil.getInstance().loginNew(activity, account, password, 1, 1, "", (new LoginCallback() {
                @Override
                public void onSuccess(String response) {
                    loginSuccess(activity);
                    callback.onSuccess(response);
                }

                @Override
                public void onFail() {
                    callback.onFail();
                }
            }));
        }
    }

    private void saveBindInfo() {
    }

    /**
     * Posts credentials and device identifiers to /newlogin. On code 0 it saves the server's accid
     * and token in M2Data and preferences, along with way-specific data, nickname, original
     * account and type. onSuccess always receives an empty string, so callers read the session
     * from M2Data or the getters.
     */
    public void loginNew(Activity activity, String acc, String pwd, final int loginType, int accountType,
                         String extParam, final LoginCallback m2LoginCallback) {
        Thread t = new Thread() {
            public void run() {
                JSONObject json = new JSONObject();
                try {
                    json.put("gameid", M2Data.m2SDKgameId);
                    json.put("acc", acc);
                    json.put("pwd", pwd);
                    json.put("way", loginType);
                    json.put("accounttype", accountType);
                    json.put("extparam", extParam);
                    json.put("platform", M2Data.platformId);
                    json.put("deviceid", M2Data.getDeviceId());
                    json.put("idfa", "");
                    json.put("idfv", "");
                    json.put("imei", DeviceInfoUtil.getImei());
                    json.put("androidid", DeviceInfoUtil.getAndroidId());
                    json.put("oaid", DeviceInfoUtil.oaid);
                    json.put("ip", "");
                    json.put("tz", M2Data.getTimeZone());
                    json.put("ryos", "Android");
                    json.put("appver", DeviceInfoUtil.getAppVersion());
                    json.put("libver", "1.0.0");
                    json.put("channel", M2Data.channelId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs on the worker thread; an empty reply means the post failed and ends in
                // onFail without a toast.
                final String result = SdkUtil.post(M2SdkCore.buildM2Url("/newlogin"), json.toString());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(result.equals("")) {
                            m2LoginCallback.onFail();
                            return;
                        }
                        try {
                            JSONObject resultJ = new JSONObject(result);
                            int errCode = resultJ.getInt("code");
                            if(errCode == 0) {
                                // Nickname order: reset, then a default for the way (acc for
                                // account or phone, the localized guest label for guest), then
                                // username from extParam, then email. Email applies only if
                                // nothing earlier set a name, which for account and phone logins
                                // happens only when acc is empty.
                                M2Data.nickName = "";
                                M2Data.account = resultJ.getString("accid");
                                M2Data.pwd = resultJ.getString("token");
                                M2Data.originAcc = acc;
                                M2Data.accountType = accountType;
                                M2Data.loginWay = loginType;
                                // The token is saved before the nickname is worked out, so a
                                // malformed extParam still leaves the new accid and token saved
                                // even though onFail is reported.
                                PreferenceHelper.putString("m2sdkToken", M2Data.pwd);
                                PreferenceHelper.putString("m2sdkAccId", M2Data.account);
                                switch (loginType) {
                                    case M2Constants.LOGIN_ACCOUNT:
                                        PreferenceHelper.putString("m2sdkAccount", acc);
                                        PreferenceHelper.putString("m2sdkPwd", pwd);
                                        M2Data.nickName = acc;
                                        break;
                                    case M2Constants.LOGIN_PHONE:
                                        PreferenceHelper.putString("m2sdkPhone", acc);
                                        M2Data.nickName = acc;
                                        break;
                                    case M2Constants.LOGIN_GUEST:
                                        M2Data.nickName = activity.getResources().getString(R.string.guest);
                                        // Saving the guest id and the hasCreateGuest flag stops
                                        // login(...) from ever creating another guest
                                        // automatically. The flag is written through M2Data's
                                        // activity, not the activity passed in.
                                        PreferenceHelper.putString("m2guestAccId", M2Data.account);
                                        PreferenceHelper.putBoolean(M2Data.getActivity(), "hasCreateGuest", true);
                                        break;
                                    default:
                                        break;
                                }
                                // Saved for every way, so autoLogin can report it on the next
                                // launch.
                                PreferenceHelper.putInt("m2sdkLoginWay", loginType);

                                if(!extParam.equals("")) {
                                    JSONObject extJson = new JSONObject(extParam);
                                    if(extJson.has("username")) {
                                        M2Data.nickName = extJson.getString("username");
                                    }

                                    if(M2Data.nickName.equals("") && extJson.has("email")) {
                                        M2Data.nickName = extJson.getString("email");
                                    }
                                }

                                if(M2Data.nickName.equals("")) {
                                    M2Data.nickName = acc;
                                }
                                PreferenceHelper.putString("m2NickName", M2Data.nickName);
                                PreferenceHelper.putString("m2OriId", M2Data.originAcc);
                                PreferenceHelper.putInt("m2AccType", M2Data.accountType);

                                m2LoginCallback.onSuccess("");
                            } else {
                                if (loginType == M2Constants.LOGIN_PHONE && errCode == -1002) {
                                    errCode = -1007;// phone login reports -1002 as -1007
                                }
                                onHandlerError(activity, errCode);
                                m2LoginCallback.onFail();
                            }
                        } catch(JSONException e) {
                            e.printStackTrace();
                            m2LoginCallback.onFail();
                        }
                    }
                });

            }
        };

        t.start();
    }

    /**
     * Registers an account with a fixed way of 1. On success only M2Data.nickName and
     * M2Data.account are set; no token or preference is stored, so the user is not logged in yet.
     */
    public void register(Activity activity, String acc, String pwd, final LoginCallback m2LoginCallback) {
        final int loginType = 1;
        Thread t = new Thread() {
            public void run() {
                JSONObject json = new JSONObject();
                try {
                    json.put("gameid", M2Data.m2SDKgameId);
                    json.put("acc", acc);
                    json.put("pwd", pwd);
                    json.put("way", loginType);
                    json.put("platform", M2Data.platformId);
                    json.put("deviceid", M2Data.getDeviceId());
                    json.put("idfa", "");
                    json.put("idfv", "");
                    json.put("imei", DeviceInfoUtil.getImei());
                    json.put("androidid", DeviceInfoUtil.getAndroidId());
                    json.put("oaid", DeviceInfoUtil.oaid);
                    json.put("ip", "");
                    json.put("tz", M2Data.getTimeZone());
                    json.put("ryos", "Android");
                    json.put("appver", DeviceInfoUtil.getAppVersion());
                    json.put("libver", "1.0.0");
                    json.put("channel", M2Data.channelId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final String result = SdkUtil.post(M2SdkCore.buildM2Url("/register"), json.toString());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result.equals("")) {
                            m2LoginCallback.onFail();
                            return;
                        }
                        // registerid stays empty unless code is 0, so the log below shows an empty
                        // id for server errors and parse failures.
                        String registerid = "";
                        try {
                            JSONObject resultJ = new JSONObject(result);
                            int errCode = resultJ.getInt("code");
                            if (errCode == 0) {
                                M2Data.nickName = acc;
                                registerid = resultJ.getString("accid");
                                M2Data.account = registerid;
                                m2LoginCallback.onSuccess("");
                            } else {
                                onHandlerError(activity, errCode);
                                m2LoginCallback.onFail();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            m2LoginCallback.onFail();
                        }
                        // Runs after every non-empty reply, whatever its result; an empty reply
                        // returns earlier without logging.
                        Log.d(TAG, "register with account: " + registerid);
                    }
                });
            }
        };

        t.start();
    }

    /**
     * Asks the server to send a verification code to phone. On success the callback gets the
     * checkcode field if the reply has one, otherwise an empty string.
     */
    public void getCode(Activity activity, String phone, final int type, final LoginCallback m2LoginCallback) {
        Thread t = new Thread() {
            public void run() {
                JSONObject json = new JSONObject();
                try {
                    json.put("gameid", M2Data.m2SDKgameId);
                    json.put("phone", phone);
                    json.put("type", type);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final String result = SdkUtil.post(M2SdkCore.buildM2Url("/getcode"), json.toString());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result.equals("")) {
                            m2LoginCallback.onFail();
                            return;
                        }
                        try {
                            JSONObject resultJ = new JSONObject(result);
                            int errCode = resultJ.getInt("code");
                            if (errCode == 0) {
                                if (resultJ.has("checkcode")) {
                                    m2LoginCallback.onSuccess(resultJ.getString("checkcode"));
                                } else {
                                    m2LoginCallback.onSuccess("");
                                }
                            } else {
                                onHandlerError(activity, errCode);
                                m2LoginCallback.onFail();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            m2LoginCallback.onFail();
                        }
                    }
                });


            }
        };

        t.start();
    }

    /**
     * Each string getter reads its preference with an empty-string default, matching the values
     * logout writes, so callers test for "" rather than null.
     */
    public String getAccId() {
        return PreferenceHelper.getString("m2sdkAccId", "");
    }

    public String getM2Token() {
        return PreferenceHelper.getString("m2sdkToken", "");
    }

    public String getNickName() {
        return PreferenceHelper.getString("m2NickName", "");
    }

    public String getOriAcc() {
        return PreferenceHelper.getString("m2OriId", "");
    }

    public int getAccType() {
        // -1 is both the default and the value logout writes, so newBind's guest check is false
        // for a fresh or logged-out install.
        return PreferenceHelper.getInt("m2AccType", -1);
    }

    public String getAccount() {
        return PreferenceHelper.getString("m2sdkAccount", "");
    }

    public String getPassword() {
        return PreferenceHelper.getString("m2sdkPwd", "");
    }

    public String getPhone() {
        return PreferenceHelper.getString("m2sdkPhone", "");
    }

    public int getLastLoginWay() {
        // The one-argument getInt leaves the default to PreferenceHelper.
        return PreferenceHelper.getInt("m2sdkLoginWay");
    }

    public String getGuestAccount() {
        return PreferenceHelper.getString("m2guestAccId", "");
    }

    /**
     * Only the guest id is removed; hasCreateGuest stays true, so automatic guest creation still
     * does not run again.
     */
    public void clearGuest() {
        PreferenceHelper.putString("m2guestAccId", "");
    }

    /**
     * Replaces whatever fragment occupies R.id.layout_container. commit schedules the transaction
     * instead of running it at once.
     */
    public void initFragmentFirst(Fragment fragment, AppCompatActivity activity) {
        FragmentTransaction transaction = activity.getSupportFragmentManager()
                .beginTransaction();
        transaction.replace(R.id.layout_container, fragment);
        transaction.commit();
    }

    public void countDownCode(final Activity activity, final TextView getCodeText) {
        // Counts down 60 seconds in 1-second ticks, keeping the button disabled. The seconds come
        // from integer division, e.g. 59,400 ms left shows 59; onFinish re-enables the button and
        // restores its label.
        new CountDownTimer(60000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                getCodeText.setEnabled(false);
                getCodeText.setText(String.format(activity.getResources().getString(R.string.countdownCode), millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                getCodeText.setEnabled(true);
                getCodeText.setText(activity.getResources().getString(R.string.action_get_code));
            }
        }.start();
    }

    /**
     * If the user confirms, the app's system details page opens so storage permission can be
     * granted by hand; cancelling does nothing.
     */
    public void confirmSetWritePermissionSetting(final Activity activity) {
        showConfirm(activity, R.string.tip_need_external_permission_confirm, new M2CommonCallback() {
            @Override
            public void onResult(String response) {
                if (response.equals("true")) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivity(intent);
                }
            }
        });
    }

    /**
     * A single-button dialog; it cannot be cancelled, so the back key cannot dismiss it, and the
     * callback gets an empty string only when the button is pressed.
     */
    public void showWarning(final Activity activity, @StringRes Integer rid, final M2CommonCallback m2CommonCallback) {
        AlertDialog dialog = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).
                setMessage(activity.getResources().getString(rid)).
                setNegativeButton(activity.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        m2CommonCallback.onResult("");
                    }
                }).create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Reports the choice as the strings "true" or "false"; callers compare with equals("true"). It
     * cannot be cancelled, so exactly one of the two values is delivered for each dialog shown.
     */
    public void showConfirm(final Activity activity, @StringRes Integer rid, final M2CommonCallback m2CommonCallback) {
        AlertDialog dialog = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).
                setMessage(activity.getResources().getString(rid)).
                setPositiveButton(activity.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        m2CommonCallback.onResult("true");
                        dialog.dismiss();
                    }
                }).setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        m2CommonCallback.onResult("false");
                        dialog.dismiss();
                    }
                }).
                create();
        dialog.setCancelable(false);
        dialog.show();
    }

    public void onHandlerError(Activity activity, int errCode) {
        // The code is negated to build a string resource name. Example: -1007 looks up error_1007;
        // getIdentifier returns 0 when no such string exists, and the toast then reads "error code
        // = -1007".
        int resID = activity.getResources().getIdentifier("error_" + (0 - errCode), "string", activity.getPackageName());
        String errString = "error code = " + errCode;
        if (resID != 0) {
            errString = activity.getString(resID);
        }
        showTip(activity, errString);
    }

    public void showTip(final Activity activity, @StringRes Integer rid) {
        showTip(activity, activity.getResources().getString(rid));
    }

    /**
     * Posts to the UI thread, so worker threads may call it directly; the application context lets
     * the toast outlive a screen that is finishing.
     */
    public void showTip(final Activity activity, final String tipString) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity.getApplicationContext(), tipString, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void onloginResult(String result){
    }
}
