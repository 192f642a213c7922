/*
 * Drives the game-facing login lifecycle: choosing and opening login, bind, account-info and
 * real-name screens, calling the account server, persisting the session and reporting each outcome
 * through the game's init callback. Every server call builds a JSON body, posts it on a new
 * background thread, then parses the reply back on the activity's UI thread, so result callbacks
 * run on the main thread. Session state lives in two places: the PreferenceHelper keys that
 * survive restarts and the static M2SdkCore fields used in memory. loginAccount and saveLoginState
 * write both. logout clears the preference keys and account name.
 */
package com.m2.motusdk.account;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.m2.motusdk.M2Constants;
import com.m2.motusdk.R;
import com.m2.motusdk.api.M2CommonCallback;
import com.m2.motusdk.core.analytics.LimitTexts;
import com.m2.motusdk.core.analytics.M2SdkCore;
import com.m2.motusdk.core.region.CountryInfo;
import com.m2.motusdk.core.ui.LoadingDialog;
import com.m2.motusdk.utils.CountdownHelper;
import com.m2.motusdk.utils.DeviceInfoUtil;
import com.m2.motusdk.utils.NotchUtils;
import com.m2.motusdk.utils.PermissionUtils;
import com.m2.motusdk.utils.PreferenceHelper;
import com.m2.motusdk.utils.SdkBridge;
import com.m2.motusdk.utils.SdkUtil;
import com.m2.motusdk.utils.SharedPrefsUtils;
import com.safedk.android.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager2 {
    /**
     * Created lazily by getLoadingDialog and then reused, so it stays bound to whichever activity
     * was current when it was first built.
     */
    private LoadingDialog loadingDialog = null;
    /**
     * Cached JSON from the last /getbindinfo reply whose code was 0; an empty string means no
     * cache. Login, bind and logout reset it to empty so getAccountInfo fetches fresh data after
     * the account changes.
     */
    private String accountInfo = "";

    private LoginManager2() {
    }

    /**
     * Builds the dialog only once, on the first call, with outside taps disabled so the user
     * cannot dismiss it while a request is still running; later calls return the same instance.
     */
    private LoadingDialog getLoadingDialog() {
        if (this.loadingDialog == null) {
            this.loadingDialog = new LoadingDialog(M2SdkCore.getActivity(), R.style.progressDialog);
            this.loadingDialog.setCanceledOnTouchOutside(false);
        }
        return this.loadingDialog;
    }

    private static LoginManager2 instance = null;

    /**
     * Creates the single instance on the first call and reuses it, so the cached account info and
     * the loading dialog are shared by every caller.
     */
    public static LoginManager2 getInstance() {
        if (instance == null) {
            instance = new LoginManager2();
        }
        return instance;
    }

    /**
     * Entry point for a login request from the game. Sequence: apply the optional webId and "show"
     * flags from extParam; if both a stored account id and token exist, report them without
     * contacting the server; otherwise either create a guest automatically or open the login page.
     */
    public void handleWebLogin(String extParam) {
        try {
            JSONObject params = new JSONObject(extParam);
            M2SdkCore.feedbackUserId = params.has("webId") ? params.getString("webId") : M2SdkCore.feedbackUserId;
            // The flag must be the exact string "true"; a boolean true in the JSON, or any other
            // value, does not force the page.
            String isShowLoginAc = params.has("show") ? params.getString("show") : "";

            // A forced display loads the fallback switches first so the login page sees current
            // feature flags, then returns before the stored-session check below.
            if (isShowLoginAc.equals("true")) {
                M2SdkCore.loadFallbackSwitches();
                showLoginPage();
                return;
            }

        } catch (JSONException e) {
            // Malformed extParam is only logged; control falls through to the normal
            // stored-session path as though no flags were given.
            e.printStackTrace();
        }

        // Both values must be non-empty; an account id without a token, for example, still leads
        // to the guest or login-page branch.
        if (!getAccountId().equals("")
                && !getToken().equals("")) {
            //回调登录
            notifyLoginInfo();
        } else {
            M2SdkCore.loadFallbackSwitches();
            // Set to true by saveLoginState after the first guest login and never cleared by
            // clearGuestData, so automatic guest creation runs at most once per install.
            boolean isGuestCreated = PreferenceHelper.getBoolean(M2SdkCore.getActivity(), "hasCreateGuest", false);
            // Auto guest needs all five conditions: guest mode on, auto-guest on, no stored guest
            // id, no guest ever created, and write-storage permission granted. If any fails, the
            // login page opens instead.
            if (M2SdkCore.openGuest
                    && M2SdkCore.autoGuest
                    && getGuestAccountId().equals("")
                    && !isGuestCreated
                    && PermissionUtils.isPermissionGranted(M2SdkCore.getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                loginAsGuest();
                return;
            } else {
                //之前没有登录过的话，打开登录界面
                showLoginPage();
                return;
            }
        }
    }

    /**
     * 展示登录界面
     */
    private void showLoginPage() {
        openLoginPage(false);
    }

    /**
     * Clears the in-memory account name before opening any screen. Passing forceAccount skips the
     * one-key path. The account activity is launched with REQUEST_LOGIN, so its result comes back
     * through handleActivityResult as a login, not a switch.
     */
    public void openLoginPage(boolean forceAccount) {
        M2SdkCore.accountName = "";
        // One-key login runs only if it is not forced, openPhoneOneKey is on, and
        // geeTestIsAvailable reports true; if any is false, a screen opens instead.
        if (forceAccount || !M2SdkCore.openPhoneOneKey || !SdkBridge.geeTestIsAvailable()) {
            // When only third-party login is allowed, the lighter third-party screen replaces the
            // full account screen.
            if (M2SdkCore.isOnlyThirdPartyLogin()) {
                startActivityForResult(M2SdkCore.getActivity(), new Intent(M2SdkCore.getActivity(), M2ThirdLoginActivity.class), M2Constants.REQUEST_LOGIN);
            } else {
                startActivityForResult(M2SdkCore.getActivity(), new Intent(M2SdkCore.getActivity(), M2LoginActivity.class), M2Constants.REQUEST_LOGIN);
            }
        } else {
            oneKeyLogin();
        }
    }

    /**
     * Two-stage login. geeTestLogin first returns credentials as JSON; those are then sent to
     * /newlogin through loginAccount. Login success and failure are reported through
     * notifyLoginOrSwitch as a plain login (isSwitch false), with a toast and an analytics event
     * on each branch.
     */
    private void oneKeyLogin() {
        Activity activity = M2SdkCore.getActivity();
        SdkBridge.geeTestLogin(M2SdkCore.getActivity(), new LoginCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    // The reply must contain userName, userPass, loginType, accountType and
                    // extParam. A missing key throws, and the catch routes to onFail below, which
                    // reports failure.
                    JSONObject response = new JSONObject(result);
                    String userName = response.getString("userName");
                    String userPass = response.getString("userPass");
                    int loginWay = response.getInt("loginType");
                    int accType = response.getInt("accountType");
                    String extPara = response.getString("extParam");
                    LoginManager2.getInstance().loginAccount(activity, userName, userPass, loginWay, accType,
                            extPara, new LoginCallback() {
                                @Override
                                public void onSuccess(String result) {
                                    M2SdkCore.logEvent("one_key_login_success");
                                    showLoginSuccessTip(activity);
                                    notifyLoginOrSwitch(true, false);
                                }

                                @Override
                                public void onFail() {
                                    M2SdkCore.logEvent("one_key_login_fail");
                                    showLoginFailTip(activity);
                                    notifyLoginOrSwitch(false, false);
                                }
                            });
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Calls this anonymous callback's own onFail, so a bad credential payload is
                    // logged as a cancel and reported to the game as result "1".
                    onFail();
                }
            }

            @Override
            public void onFail() {
                M2SdkCore.logEvent("one_key_login_cancel");
                notifyLoginOrSwitch(false, false);
            }
        });
    }

    /**
     * Opens the same login screens as openLoginPage but with the isSwitch extra and
     * REQUEST_SWITCH. handleActivityResult then reports through onSwitchRespone instead of
     * onLoginRespone. This path never attempts one-key login.
     */
    public void switchAccount(String cpExtParams) {
        M2SdkCore.loadFallbackSwitches();
        Intent loginIntent;
        if (M2SdkCore.isOnlyThirdPartyLogin()) {
            loginIntent = new Intent(M2SdkCore.getActivity(), M2ThirdLoginActivity.class);
        } else {
            loginIntent = new Intent(M2SdkCore.getActivity(), M2LoginActivity.class);
        }
        loginIntent.putExtra("isSwitch", true);
        startActivityForResult(M2SdkCore.getActivity(), loginIntent, M2Constants.REQUEST_SWITCH);
    }

    /**
     * Binds the current session to a new credential via /newbind. The current accid, token and
     * guest status are read on the calling thread before the worker starts, so later preference
     * changes do not affect this request.
     */
    public void bindAccount(final Activity activity, final String account, final String password,
                            final int loginWay, final int accountType, final String extParam, final AccountCallback responseCallback) {
        final String accId = PreferenceHelper.getString("m2sdkAccId");
        final String token = PreferenceHelper.getString("m2sdkToken");
        // Decided now because both success branches below clear the guest data only when the bound
        // session was a guest one.
        final boolean isGuest = getAccountType() == M2Constants.ACCOUNT_TYPE.GUEST;
        new Thread() {
            @Override
            public void run() {
                JSONObject params = new JSONObject();
                try {
                    params.put("gameid", M2SdkCore.gameId);
                    params.put("accid", accId);
                    params.put("acc", account);
                    params.put("pwd", password);
                    params.put("way", loginWay);
                    params.put("accounttype", accountType);
                    params.put("extparam", extParam);
                    params.put("platform", M2SdkCore.platformId);
                    params.put("token", token);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Blocking network call; it is safe here only because run() executes on the worker
                // thread. An empty reply is treated below as a network failure.
                String response = postToServer("/newbind", params.toString());

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response.equals("")) {
                            SdkUtil.showToastRes(activity, R.string.error_bad_net);
                            responseCallback.onFail();
                        } else {
                            try {
                                JSONObject result = new JSONObject(response);
                                final int code = result.getInt("code");
                                // On code 0 the in-memory identity switches to the bound
                                // credential first. The nickname is then resolved: extParam
                                // "username", then "email" if still empty, then the raw account.
                                if (code == 0) {
                                    M2SdkCore.nickName = "";
                                    M2SdkCore.accountId = account;
                                    M2SdkCore.accountType = accountType;
                                    M2SdkCore.loginWay = loginWay;
                                    accountInfo = "";
                                    if (!extParam.equals("")) {
                                        try {
                                            JSONObject json = new JSONObject(extParam);
                                            if (json.has("username")) {
                                                M2SdkCore.nickName = json.getString("username");
                                            }
                                            if (M2SdkCore.nickName.equals("") && json.has("email")) {
                                                M2SdkCore.nickName = json.getString("email");
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    if (M2SdkCore.nickName.equals("")) {
                                        M2SdkCore.nickName = account;
                                    }
                                    // A reply with bindaccid means the server wants the game to
                                    // confirm. The data goes to onBindRespone, and only a reply
                                    // JSON with ret 0 stores the new accid and runs a fresh login
                                    // with the same credentials. onBindSuccess fires right away,
                                    // without waiting for that confirmation.
                                    if (result.has("bindaccid")) {
                                        String bindAccid = result.getString("bindaccid");
                                        JSONObject response = new JSONObject();
                                        response.put("accid", accId);
                                        response.put("token", token);
                                        response.put("bindaccid", bindAccid);
                                        response.put("nickName", M2SdkCore.nickName);
                                        response.put("way", loginWay);
                                        response.put("accountid", M2SdkCore.accountId);
                                        response.put("accounttype", M2SdkCore.accountType);
                                        // The lambda runs whenever the game answers; a reply
                                        // lacking "ret", or with a non-zero ret, leaves the stored
                                        // session unchanged.
                                        M2SdkCore.getInitCallback().onBindRespone(response.toString(), (trans) -> {
                                            try {
                                                JSONObject loginResult = new JSONObject(trans);
                                                if (loginResult.has("ret") && loginResult.getInt("ret") == 0) {
                                                    //绑定成功，自己登录一次
                                                    if (isGuest) {
                                                        clearGuestData();
                                                    }
                                                    PreferenceHelper.putString("m2sdkAccId", bindAccid);
                                                    // The callbacks here are empty, so the outcome of
                                                    // this follow-up login is not reported through
                                                    // responseCallback, which has already received
                                                    // onBindSuccess.
                                                    loginAccount(activity, account, password, loginWay, accountType, extParam, new LoginCallback() {
                                                        @Override
                                                        public void onSuccess(String result) {

                                                        }

                                                        @Override
                                                        public void onFail() {

                                                        }
                                                    });
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        });
                                        responseCallback.onBindSuccess();
                                    } else {
                                        // Direct bind: the server returned the new accid and token
                                        // itself. They are persisted with the nickname, original
                                        // id and type, and only then do onBindRespone and
                                        // onSuccess fire, so the stored session already matches
                                        // what the game receives.
                                        if (isGuest) {
                                            clearGuestData();
                                        }
                                        PreferenceHelper.putInt("m2sdkLoginWay", loginWay);
                                        String bindAccid = result.getString("accid");
                                        String bindToken = result.getString("token");
                                        PreferenceHelper.putString("m2sdkAccId", bindAccid);
                                        PreferenceHelper.putString("m2sdkToken", bindToken);
                                        PreferenceHelper.putString("m2NickName", M2SdkCore.nickName);
                                        PreferenceHelper.putString("m2OriId", M2SdkCore.accountId);
                                        PreferenceHelper.putInt("m2AccType", M2SdkCore.accountType);
                                        // Only the account and phone ways keep reusable login
                                        // data; any other way stores nothing extra here.
                                        switch (loginWay) {
                                            case M2Constants.LOGIN_ACCOUNT: //m2sdk 帐号
                                                PreferenceHelper.putString("m2sdkAccount", account);
                                                PreferenceHelper.putString("m2sdkPwd", password);
                                                break;
                                            case M2Constants.LOGIN_PHONE: //手机帐号登录
                                                // The phone number is stored without its country
                                                // prefix, as stripPrefix of the current country
                                                // returns it.
                                                PreferenceHelper.putString("m2sdkPhone", M2SdkCore.currentCountry.stripPrefix(account));
                                                break;
                                        }
                                        JSONObject response = new JSONObject();
                                        response.put("accid", bindAccid);
                                        response.put("token", bindToken);
                                        response.put("nickName", M2SdkCore.nickName);
                                        response.put("way", loginWay);
                                        response.put("accountid", M2SdkCore.accountId);
                                        response.put("accounttype", M2SdkCore.accountType);
                                        M2SdkCore.getInitCallback().onBindRespone(response.toString(), (args) -> {

                                        });
                                        responseCallback.onSuccess();
                                    }
                                } else {
                                    // Non-zero server codes become a localized toast via
                                    // showErrorTip before the caller is told the bind failed.
                                    showErrorTip(activity, code);
                                    responseCallback.onFail();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                responseCallback.onFail();
                            }
                        }
                    }
                });
            }
        }.start();
    }

    public void showBindSuccessTip(Activity activity) {
        SdkUtil.showToast(activity, activity.getResources().getString(R.string.tip_bind_success));
    }

    public void showBindFailTip(Activity activity) {
        SdkUtil.showToast(activity, activity.getResources().getString(R.string.tip_bind_fail));
    }

    public void showLoginSuccessTip(Activity activity) {
        SdkUtil.showToast(activity, activity.getResources().getString(R.string.tip_login_success));
    }

    public void showLoginFailTip(Activity activity) {
        SdkUtil.showToast(activity, activity.getResources().getString(R.string.tip_login_fail_with_net_error));
    }

    /**
     * Type "account" or "phone" selects which binding to check. If that kind of binding is
     * switched off, the info screen path is used directly. Otherwise fresh bind info decides: the
     * bind screen opens when the requested field is empty, and the info screen opens when it is
     * already filled.
     */
    public void checkBindState(String type) {
        boolean isAcctBind = "account".equals(type);
        boolean isPhoneBind = "phone".equals(type);
        M2SdkCore.loadFallbackSwitches();
        // Any other type string sets both flags false, so this test fails, the server is queried,
        // and the check below also fails, so the info screen opens.
        if (isAcctBind && !M2SdkCore.openM2Account
                || isPhoneBind && !M2SdkCore.openBindPhone) {
            //直接打开个人信息界面
            checkLoginState();
        } else {
            requestAccountInfo(M2SdkCore.getActivity(), (response) -> {
                try {
                    JSONObject result = new JSONObject(response);
                    int code = result.getInt("code");
                    if (code == 0) {
                        String acc = result.getString("acc");
                        String phone = result.getString("phone");
                        boolean realname = result.getBoolean("realname");
                        String thirdType = result.getString("thirdtype");
                        String email = result.getString("email");
                        // Example: type "phone" with phone "" in the reply opens the bind screen
                        // even if acc is already set; that screen receives both bound flags.
                        if (isAcctBind && "".equals(acc) || isPhoneBind && "".equals(phone)) {
                            openBindActivity(acc, phone, type);
                        } else {
                            //已经绑定账号或手机号,直接打开个人信息界面
                            openAccountInfoActivity(acc, phone, realname, thirdType, email);
                        }
                    } else {
                        showErrorTip(M2SdkCore.getActivity(), code);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            });
        }
    }

    /**
     * 打开绑定界面
     */
    public void openBindActivity(String boundAccount, String boundPhone, String way) {
        Activity activity = M2SdkCore.getActivity();
        Intent intent = new Intent(activity, M2BindActivity.class);
        intent.putExtra("way", way);
        // A null or empty value counts as not bound; the bind screen receives only these booleans,
        // not the values.
        intent.putExtra("hasBindAccount", boundAccount != null && !boundAccount.equals(""));
        intent.putExtra("hasBindPhone", boundPhone != null && !boundPhone.equals(""));
        // Request code 1033 is matched in onActivityResult to show the bind-success tip.
        startActivityForResult(activity, intent, 1033);
    }

    /**
     * Without a stored account the storage permission is requested first. If it is not already
     * granted, the method returns and the info screen stays closed; the user must trigger the
     * check again.
     */
    public void checkLoginState() {
        if (getAccountId().equals("")) {
            PermissionUtils.requestStoragePermission(M2SdkCore.getActivity());
            if (!PermissionUtils.getStorageGranted()) {
                return;
            }
        }
        M2SdkCore.loadFallbackSwitches();
        fetchAccountInfo();
    }

    /**
     * 获取绑定信息
     */
    public void fetchAccountInfo() {
        Activity activity = M2SdkCore.getActivity();
        requestAccountInfo(activity, (response) -> {
            try {
                JSONObject result = new JSONObject(response);
                int code = result.getInt("code");
                if (code == 0) {
                    String acc = result.getString("acc");
                    String phone = result.getString("phone");
                    boolean realname = result.getBoolean("realname");
                    String thirdType = result.getString("thirdtype");
                    String email = result.getString("email");
                    String countryCode = result.optString("countrycode", "");
                    M2SdkCore.currentCountry = CountryInfo.forCode(activity, countryCode);
                    openAccountInfoActivity(acc, phone, realname, thirdType, email);
                } else {
                    showErrorTip(activity, code);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    public void requestAccountInfo(Activity activity, M2CommonCallback callback) {
        requestAccountInfoWithLoading(activity, callback, true);
    }

    /**
     * The dialog is dismissed before the reply is examined. An empty reply shows only a network
     * toast, and the callback is not invoked, so callers never see the failure.
     */
    public void requestAccountInfoWithLoading(Activity activity, M2CommonCallback callback, boolean showLoading) {
        if (showLoading) {
            showLoadingDialog();
        }
        fetchBindInfo(activity, (response) -> {
            if (showLoading) {
                dismissLoadingDialog();
            }
            // fetchBindInfo hands back "" when the server sent nothing, because parsing "" throws
            // and leaves bindInfo empty.
            if (response.equals("")) {
                SdkUtil.showToastRes(activity, R.string.error_bad_net);
            } else {
                callback.onResult(response);
            }
        });
    }

    public void openAccountInfoActivity(String acc, String phone, boolean realName, String thirdType, String email) {
        Intent intent = new Intent(M2SdkCore.getActivity(), M2AccountInfoActivity.class);
        intent.putExtra("acc", acc);
        intent.putExtra("phone", phone);
        intent.putExtra("realname", realName);
        intent.putExtra("thirdtype", thirdType);
        intent.putExtra("email", email);
        // The extras carry the bind fields as received; the screen gets no account id or token
        // through this intent.
        startActivity(M2SdkCore.getActivity(), intent);
    }

    /**
     * 获取账号信息
     */
    public void fetchBindInfo(Activity activity, M2CommonCallback callback) {
        final String accId = PreferenceHelper.getString("m2sdkAccId");
        new Thread() {
            @Override
            public void run() {
                JSONObject params = new JSONObject();
                try {
                    params.put("gameid", M2SdkCore.gameId);
                    params.put("accid", accId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String response = postToServer("/getbindinfo", params.toString());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String bindInfo = response;
                        int code = -1;
                        try {
                            JSONObject result = new JSONObject(bindInfo);
                            code = result.getInt("code");
                            // hasLimit takes the server's realname value before it may be
                            // overwritten below, so the in-memory limit flag always follows the
                            // server.
                            M2SdkCore.hasLimit = result.getBoolean("realname");
                            // When the tap bridge is available, the realname field seen by callers
                            // reflects tapHasAuth instead of the server value.
                            if (SdkBridge.tapIsAvailable()) {
                                result.put("realname", SdkBridge.tapHasAuth());
                            }
                            bindInfo = result.toString();
                        } catch (JSONException ep) {
                            ep.printStackTrace();
                        }

                        // Only replies with code 0 are cached. If realname is missing, getBoolean
                        // throws after code was already set to 0, and the unmodified reply is
                        // cached and returned.
                        if (code == 0) {
                            accountInfo = bindInfo;
                        }
                        callback.onResult(bindInfo);
                    }
                });
            }
        }.start();
    }

    /**
     * 打开账号注销界面
     */
    public void openDelAgreement(Activity activity) {
        if (M2SdkCore.isLogoutAllowed()) {
            Intent intent = new Intent(activity, M2AccDelAgreementActivity.class);
            startActivity(activity, intent);
        }
    }

    /**
     * 退出登录
     */
    public void logout() {
        // The play-time report must run before the preferences are cleared, because reportPlayTime
        // reads the account id when it is called. Tap users go through tapLogout, and no report is
        // sent here for them.
        if (SdkBridge.tapIsAvailable()) {
            SdkBridge.tapLogout();
        } else {
            checkPlayLimit(M2SdkCore.getActivity(), 0);
        }

        // Limit state and any scheduled play-time countdowns are cleared so a previous session's
        // timer cannot log the next user out.
        M2SdkCore.resetLimit();
        CountdownHelper.getInstance().cancelDelayedCallbacks();
        PreferenceHelper.putString("m2sdkAccId", "");
        PreferenceHelper.putString("m2sdkToken", "");
        PreferenceHelper.putString("m2NickName", "");
        PreferenceHelper.putString("m2OriId", "");
        // -1 matches the defaults of getAccountType, so after logout the stored type reads as
        // none. The saved account name, password and phone are left in place for the login form.
        PreferenceHelper.putInt("m2AccType", -1);
        PreferenceHelper.putInt("m2sdkLoginWay", -1);
        M2SdkCore.accountName = "";
        accountInfo = "";

        //修改登录态后回调登出结果
        notifyLogoutResult();
    }

    /**
     * All login outcomes reach the game through this single call on the init callback.
     */
    public void notifyLoginResult(String jsonParam) {
        M2SdkCore.getInitCallback().onLoginRespone(jsonParam);
    }

    public void notifyLogoutResult() {
        JSONObject result = new JSONObject();
        try {
            // result is the string "0", matching the success value used in the login JSON
            // elsewhere in this class.
            result.put("result", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        M2SdkCore.getInitCallback().onLogoutRespone(result.toString());
    }


    /**
     * 检查实名状态
     */
    public void checkRealNameOnLaunch() {
        // Runs at launch only when real-name checks are enabled, an account is stored, and
        // isRealNameChecked returns false for it.
        final String accId = PreferenceHelper.getString("m2sdkAccId");
        if (!M2SdkCore.isRealNameEnabled() || accId.equals("") || isRealNameChecked(accId)) {
            Log.i("M2LoginUtil", "not check real name");
            return;
        }
        if (SdkBridge.tapIsAvailable()) {
            // For the tap path the loading dialog is shown here, and this method never dismisses
            // it.
            showLoadingDialog();
            SdkBridge.tapCheckRealName(M2SdkCore.getActivity());
        } else {
            openRealNameActivity(accId);
        }
    }

    private void openRealNameActivity(final String accId) {
        // The account id is sent as "acc". An empty card id on success means no real-name record
        // exists, so the entry screen opens. Failures only show the toast already raised by
        // queryRealName.
        queryRealName(M2SdkCore.getActivity(), accId, new LoginCallback() {
            @Override
            public void onSuccess(String result) {
                if (result.equals("")) {
                    Intent intent = new Intent(M2SdkCore.getActivity(), M2RealNameActivity.class);
                    startActivity(M2SdkCore.getActivity(), intent);
                }
            }

            @Override
            public void onFail() {

            }
        });
    }

    /**
     * 以游客身份登录
     */
    public void loginAsGuest() {
        Activity activity = M2SdkCore.getActivity();
        showLoadingDialog();
        checkGuestExpiry(activity, new LoginCallback() {
            @Override
            public void onSuccess(String result) {
                loginGuest(activity, new LoginCallback() {
                    @Override
                    public void onSuccess(String result) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("loginType", "m2sdk");
                            json.put("result", "0");
                            // The accId and userToken fields were set by saveLoginState during
                            // loginGuest, so they hold the new guest session.
                            json.put("account", M2SdkCore.accId);
                            json.put("pwd", M2SdkCore.userToken);
                            json.put("nickName", M2SdkCore.nickName);
                            // Guest logins always report way 3, account type 0 and an empty
                            // account id, whatever the server returned.
                            json.put("way", 3);
                            json.put("accountid", "");
                            json.put("accounttype", 0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        M2SdkCore.accountName = M2SdkCore.accId;
                        notifyLoginResult(json.toString());
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onFail() {
                        // A failed guest login still reaches the game as result "1", so it can
                        // fall back to another login path.
                        JSONObject json = new JSONObject();
                        try {
                            json.put("result", "1");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        notifyLoginResult(json.toString());
                        dismissLoadingDialog();
                    }
                });
            }

            @Override
            public void onFail() {
                // If the user declines to restore a pending-deletion guest, only the dialog
                // closes; no login result is sent to the game from this path.
                dismissLoadingDialog();
            }
        });
    }

    /**
     * 回调登录信息
     */
    public void notifyLoginInfo() {
        JSONObject json = new JSONObject();
        try {
            json.put("result", "0");
            json.put("account", getAccountId());
            json.put("pwd", getToken());
            json.put("nickName", getNickName());
            json.put("way", getLoginWay());
            json.put("accountid", getOriginalId());
            json.put("accounttype", getAccountType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        M2SdkCore.accountName = getAccountName();
        notifyLoginResult(json.toString());
    }

    /**
     * Uses the stored guest id with an empty password, literal way 3 and account type 0; the id is
     * "" when no guest has been created yet.
     */
    public void loginGuest(Activity activity, LoginCallback callback) {
        loginAccount(activity, getGuestAccountId(), "", 3, 0, "", callback);
    }

    /**
     * 检测游客账号是否已被删除
     */
    public void checkGuestExpiry(Activity activity, LoginCallback callback) {
        int timeDelGuest = PreferenceHelper.getInt("m2guestDelTime", 0);
        if (timeDelGuest > 0) {
            if (M2SdkCore.getServerTime() - timeDelGuest <= 1296000) {
                // Days left are rounded down by integer division. Example: deleted 3 days ago
                // gives (1296000 - 259200) / 86400 = 12; at 12.5 days left it still shows 12.
                int leftDay = (timeDelGuest + 1296000 - M2SdkCore.getServerTime()) / 24 / 3600;
                String msg = String.format(activity.getResources().getString(R.string.mt_give_up_acc_del_notice), leftDay);
                SdkUtil.showCustomDialogRes(activity, R.string.mt_give_up_acc_del, msg, R.string.btn_guest, R.string.cancel, (trans) -> {
                    // The dialog callback passes the string "true" only for the guest button; any
                    // other value counts as cancel and fails the check.
                    if ("true".equals(trans)) { //使用游客账号
                        cancelAccountDeletion(activity, getGuestAccountId(), new LoginCallback() {
                            @Override
                            public void onSuccess(String result) {
                                // The deletion time is cleared only after the server confirms, so
                                // a failed restore asks again next time.
                                PreferenceHelper.putInt("m2guestDelTime", 0);
                                callback.onSuccess("");
                            }

                            @Override
                            public void onFail() {
                                callback.onFail();
                            }
                        });
                    } else {
                        callback.onFail();
                    }
                });
            } else { //超过文到销毁时间则清除游客账号信息
                // Clears only the guest id and deletion time. The hasCreateGuest flag stays set,
                // so handleWebLogin will not create a guest automatically again.
                clearGuestData();
                callback.onSuccess("");
            }
        } else {
            callback.onSuccess("");
        }
    }

    /**
     * Forwards login and switch results first. Then a RESULT_OK from the bind screen (request
     * 1033) shows the success toast, unless the screen set needClose.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        handleActivityResult(requestCode, resultCode, data);
        if (requestCode == 1033 && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getBooleanExtra("needClose", false)) {
                //绑定成功关闭界面
            } else {
                LoginManager2.getInstance().showBindSuccessTip(M2SdkCore.getActivity());
            }
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code other than RESULT_OK, including a cancel, is reported as failure ("1").
        if (requestCode == M2Constants.REQUEST_LOGIN || requestCode == M2Constants.REQUEST_SWITCH) {
            boolean success = resultCode == Activity.RESULT_OK;
            boolean isSwitch = requestCode == M2Constants.REQUEST_SWITCH;
            notifyLoginOrSwitch(success, isSwitch);
        }
    }

    /**
     * Builds the result from the in-memory session fields set by saveLoginState. Failure sends
     * only result "1". Both paths refresh accountName from the stored m2sdkAccount before calling
     * the switch or login callback.
     */
    private void notifyLoginOrSwitch(boolean success, boolean isSwitch) {
        JSONObject json = new JSONObject();
        if (success) {
            try {
                json.put("result", "0");
                json.put("account", M2SdkCore.accId);
                json.put("pwd", M2SdkCore.userToken);
                json.put("nickName", M2SdkCore.nickName);
                json.put("way", M2SdkCore.loginWay);
                json.put("accountid", M2SdkCore.accountId);
                json.put("accounttype", M2SdkCore.accountType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A Facebook session's result JSON is also saved under "last_fb_login_data",
            // overwriting any earlier one.
            if (M2SdkCore.accountType == M2Constants.ACCOUNT_TYPE.FB) {
                //Facebook登录
                //上一次的fb 缓存信息
                SharedPrefsUtils.saveString(M2SdkCore.getActivity(), "last_fb_login_data", json.toString());
            }
        } else {
            try {
                json.put("result", "1");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Runs on failure too, so after a failed attempt accountName reflects whatever account
        // name was stored last.
        M2SdkCore.accountName = getAccountName();
        if (isSwitch) {
            M2SdkCore.getInitCallback().onSwitchRespone(json.toString());
        } else {
            notifyLoginResult(json.toString());
        }
    }

    /**
     * Mixes sources: the token comes from the in-memory userToken, which changePassword and
     * modifyPassword update, while the other fields come from preferences.
     */
    public void notifyPasswordChanged() {
        JSONObject json = new JSONObject();
        try {
            json.put("result", "0");
            json.put("account", getAccountId());
            json.put("pwd", M2SdkCore.userToken);
            json.put("nickName", getNickName());
            json.put("way", getLoginWay());
            json.put("accountid", getOriginalId());
            json.put("accounttype", getAccountType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        M2SdkCore.getInitCallback().onPwdChangeRespone(json.toString());
    }

    /**
     * 接受协议
     */
    public void finishAgreement(Activity activity) {
        SharedPrefsUtils.saveBoolean(activity, "m2_is_agree_checked", M2SdkCore.agreeChecked);
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    /**
     * Logs in via /newlogin with the credentials plus device identifiers. On code 0 the returned
     * accid and token go through saveLoginState before onSuccess, so callers can read the session
     * at once. Any failure shows a toast and calls onFail.
     */
    public void loginAccount(Activity activity, String account, String password, int loginWay, int
            accountType, String extParam, LoginCallback responseCallback) {
        new Thread() {
            @Override
            public void run() {
                JSONObject params = new JSONObject();
                try {
                    params.put("gameid", M2SdkCore.gameId);
                    params.put("acc", account);
                    params.put("pwd", password);
                    params.put("way", loginWay);
                    params.put("accounttype", accountType);
                    params.put("extparam", extParam);
                    params.put("platform", M2SdkCore.platformId);
                    params.put("deviceid", M2SdkCore.getUniqueId());
                    // idfa, idfv and ip are always sent as empty strings, and libver as "1.0.0";
                    // the simulator flag is 1 when NotchUtils.isEmulator reports an emulator, else
                    // 0.
                    params.put("idfa", "");
                    params.put("idfv", "");
                    params.put("imei", DeviceInfoUtil.getImei());
                    params.put("androidid", DeviceInfoUtil.getAndroidId());
                    params.put("oaid", DeviceInfoUtil.oaid);
                    params.put("ip", "");
                    params.put("tz", M2SdkCore.getTimezoneOffset());
                    params.put("ryos", "Android");
                    params.put("appver", DeviceInfoUtil.getAppVersion());
                    params.put("libver", "1.0.0");
                    params.put("channel", M2SdkCore.channelId);
                    params.put("packagename", activity.getPackageName());
                    params.put("simulator", NotchUtils.isEmulator() ? 1 : 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String response = postToServer("/newlogin", params.toString());

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response.equals("")) {
                            SdkUtil.showToastRes(activity, R.string.error_bad_net);
                            responseCallback.onFail();
                        } else {
                            try {
                                JSONObject json = new JSONObject(response);
                                int code = json.getInt("code");
                                if (code == 0) {
                                    // Cleared before saveLoginState so the nickname rules there
                                    // start from empty and never keep the previous account's name.
                                    M2SdkCore.nickName = "";
                                    String newAccId = json.getString("accid");
                                    String newToken = json.getString("token");
                                    saveLoginState(activity, account, password, loginWay, accountType, extParam, newAccId, newToken);
                                    responseCallback.onSuccess("");
                                } else {
                                    // For phone logins, server code -1002 is shown with the -1007
                                    // message, so showErrorTip looks up error_1007 instead of
                                    // error_1002.
                                    if (loginWay == M2Constants.LOGIN_PHONE && code == -1002) {
                                        code = -1007; // 修改手机验证码登录时服务端错误码
                                    }
                                    showErrorTip(activity, code);
                                    responseCallback.onFail();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                responseCallback.onFail();
                            }
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Writes the new session to memory and preferences. The nickname is set in this order: a
     * per-way default, then extParam "username", then "email" if still empty, and finally the raw
     * account. Example: a third-party way with extParam {"username":"player1"} gives nickname
     * "player1".
     */
    public void saveLoginState(Activity activity, String account, String password, int
            loginWay, int accountType, String extParam, String newAccId, String newToken) {
        M2SdkCore.accId = newAccId;
        M2SdkCore.userToken = newToken;
        M2SdkCore.accountId = account;
        M2SdkCore.accountType = accountType;
        M2SdkCore.loginWay = loginWay;
        accountInfo = "";
        PreferenceHelper.putString("m2sdkToken", newToken);
        PreferenceHelper.putString("m2sdkAccId", newAccId);
        switch (loginWay) {
            case M2Constants.LOGIN_GUEST: //游客登录
                // A guest gets the localized guest label, which is non-empty, so the email
                // fallback below never applies to guests; a "username" in extParam can still
                // replace it.
                M2SdkCore.nickName = activity.getResources().getString(R.string.guest);
                PreferenceHelper.putString("m2guestAccId", newAccId);
                // Also records the guest id separately, so it survives later logins with other
                // accounts until clearGuestData runs.
                PreferenceHelper.putBoolean(M2SdkCore.getActivity(), "hasCreateGuest", true);
                break;
            case M2Constants.LOGIN_PHONE: //手机帐号登录
                PreferenceHelper.putString("m2sdkPhone", M2SdkCore.currentCountry.stripPrefix(account));
                // last_m2_acc_Type records whether the last first-party login used phone or
                // account; getLastM2LoginWay reads it back.
                PreferenceHelper.putInt("last_m2_acc_Type", loginWay);
                M2SdkCore.nickName = account;
                break;
            case M2Constants.LOGIN_ACCOUNT: //m2sdk 帐号
                PreferenceHelper.putString("m2sdkAccount", account);
                PreferenceHelper.putString("m2sdkPwd", password);
                PreferenceHelper.putInt("last_m2_acc_Type", loginWay);
                M2SdkCore.nickName = account;
                break;
        }
        PreferenceHelper.putInt("m2sdkLoginWay", loginWay);
        if (!extParam.equals("")) {
            try {
                JSONObject json = new JSONObject(extParam);
                if (json.has("username")) {
                    M2SdkCore.nickName = json.getString("username");
                }
                if (M2SdkCore.nickName.equals("") && json.has("email")) {
                    M2SdkCore.nickName = json.getString("email");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // If every source is empty the account string is used, so the stored nickname is never
        // empty unless account itself is.
        if (M2SdkCore.nickName.equals("")) {
            M2SdkCore.nickName = account;
        }

        PreferenceHelper.putString("m2NickName", M2SdkCore.nickName);
        PreferenceHelper.putString("m2OriId", M2SdkCore.accountId);
        PreferenceHelper.putInt("m2AccType", M2SdkCore.accountType);
    }

    /**
     * Registers with /register using literal way 1 and the same device fields as login. Success
     * only reports onSuccess(""); no session is stored, so a separate login is required.
     */
    public void registerAccount(Activity activity, String account, String password, LoginCallback responseCallback) {
        new Thread() {
            @Override
            public void run() {
                JSONObject params = new JSONObject();
                try {
                    params.put("gameid", M2SdkCore.gameId);
                    params.put("acc", account);
                    params.put("pwd", password);
                    params.put("way", 1);
                    params.put("platform", M2SdkCore.platformId);
                    params.put("deviceid", M2SdkCore.getUniqueId());
                    params.put("idfa", "");
                    params.put("idfv", "");
                    params.put("imei", DeviceInfoUtil.getImei());
                    params.put("androidid", DeviceInfoUtil.getAndroidId());
                    params.put("oaid", DeviceInfoUtil.oaid);
                    params.put("ip", "");
                    params.put("tz", M2SdkCore.getTimezoneOffset());
                    params.put("ryos", "Android");
                    params.put("appver", DeviceInfoUtil.getAppVersion());
                    params.put("libver", "1.0.0");
                    params.put("channel", M2SdkCore.channelId);
                    params.put("packagename", activity.getPackageName());
                    params.put("simulator", NotchUtils.isEmulator() ? 1 : 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String response = postToServer("/register", params.toString());

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response.equals("")) {
                            SdkUtil.showToastRes(activity, R.string.error_bad_net);
                            responseCallback.onFail();
                        } else {
                            try {
                                JSONObject json = new JSONObject(response);
                                int code = json.getInt("code");
                                if (code == 0) {
                                    responseCallback.onSuccess("");
                                } else {
                                    showErrorTip(activity, code);
                                    responseCallback.onFail();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                responseCallback.onFail();
                            }
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Requests a verification code. phone, email and countryCode are each omitted when empty, so
     * the server sees only the channel in use. codeType is passed unchanged.
     */
    public void requestVerifyCode(Activity activity, String
            phone, String email, String countryCode, int codeType, LoginCallback
                                          responseCallback) {
        new Thread() {
            @Override
            public void run() {
                JSONObject params = new JSONObject();
                try {
                    params.put("gameid", M2SdkCore.gameId);
                    if (!phone.equals("")) {
                        params.put("phone", phone);
                    }
                    if (!email.equals("")) {
                        params.put("email", email);
                    }
                    if (!countryCode.equals("")) {
                        params.put("countrycode", countryCode);
                    }
                    // The language code comes from SdkUtil.getLanguageCode with format argument 1,
                    // so the code message matches the device language.
                    params.put("language", SdkUtil.getLanguageCode(activity, 1));
                    params.put("type", codeType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String response = postToServer("/getcode", params.toString());

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response.equals("")) {
                            SdkUtil.showToastRes(activity, R.string.error_bad_net);
                            responseCallback.onFail();
                        } else {
                            try {
                                JSONObject json = new JSONObject(response);
                                int code = json.getInt("code");
                                if (code == 0) {
                                    responseCallback.onSuccess("");
                                } else {
                                    showErrorTip(activity, code);
                                    responseCallback.onFail();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                responseCallback.onFail();
                            }
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Asks /checkbind about an account. Unlike most calls here, a code-0 success passes the full
     * reply JSON to onSuccess for the caller to inspect.
     */
    public void checkBindStatus(Activity
                                        activity, String account, LoginCallback responseCallback) {
        new Thread() {
            @Override
            public void run() {
                JSONObject params = new JSONObject();
                try {
                    params.put("gameid", M2SdkCore.gameId);
                    params.put("acc", account);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String response = postToServer("/checkbind", params.toString());

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response.equals("")) {
                            SdkUtil.showToastRes(activity, R.string.error_bad_net);
                            responseCallback.onFail();
                        } else {
                            try {
                                JSONObject json = new JSONObject(response);
                                int code = json.getInt("code");
                                if (code == 0) {
                                    responseCallback.onSuccess(response);
                                } else {
                                    showErrorTip(activity, code);
                                    responseCallback.onFail();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                responseCallback.onFail();
                            }
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Resets a password with a verification code sent by phone or email; empty phone or email
     * fields are omitted from the request.
     */
    public void changePassword(Activity
                                       activity, String account, String pwd, String phone, String email, String
                                       code, LoginCallback responseCallback) {
        new Thread() {
            @Override
            public void run() {
                JSONObject params = new JSONObject();
                try {
                    params.put("gameid", M2SdkCore.gameId);
                    params.put("acc", account);
                    params.put("pwd", pwd);
                    if (!phone.equals("")) {
                        params.put("phone", phone);
                    }
                    if (!email.equals("")) {
                        params.put("email", email);
                    }
                    params.put("code", code);
                    params.put("platform", M2SdkCore.platformId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String response = postToServer("/changepwd", params.toString());

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response.equals("")) {
                            SdkUtil.showToastRes(activity, R.string.error_bad_net);
                            responseCallback.onFail();
                        } else {
                            try {
                                JSONObject json = new JSONObject(response);
                                int code = json.getInt("code");
                                if (code == 0) {
                                    String newToken = json.getString("token");
                                    String accId = json.getString("accid");
                                    //如果是同一个账号，更新登录态
                                    if (getAccountId().equals(accId)) {
                                        Log.d("M2LoginUtil", "same account, save token");
                                        M2SdkCore.userToken = newToken;
                                        PreferenceHelper.putString("m2sdkToken", newToken);
                                    }
                                    responseCallback.onSuccess("");
                                } else {
                                    showErrorTip(activity, code);
                                    responseCallback.onFail();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                responseCallback.onFail();
                            }
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Binds an email to an account via /bindemail using the account's password and a verification
     * code; success changes no local state.
     */
    public void bindEmail(Activity
                                  activity, String account, String pwd, String email, String
                                  code, LoginCallback
                                  responseCallback) {
        new Thread() {
            @Override
            public void run() {
                JSONObject params = new JSONObject();
                try {
                    params.put("gameid", M2SdkCore.gameId);
                    params.put("acc", account);
                    params.put("pwd", pwd);
                    params.put("email", email);
                    params.put("code", code);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String response = postToServer("/bindemail", params.toString());

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response.equals("")) {
                            SdkUtil.showToastRes(activity, R.string.error_bad_net);
                            responseCallback.onFail();
                        } else {
                            try {
                                JSONObject json = new JSONObject(response);
                                int code = json.getInt("code");
                                if (code == 0) {
                                    responseCallback.onSuccess("");
                                } else {
                                    showErrorTip(activity, code);
                                    responseCallback.onFail();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                responseCallback.onFail();
                            }
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Changes a known password. Unlike changePassword, the returned token always replaces the
     * current session token, assuming the account is the logged-in one.
     */
    public void modifyPassword(Activity
                                       activity, String account, String oldPwd, String newPwd, LoginCallback
                                       responseCallback) {
        new Thread() {
            @Override
            public void run() {
                JSONObject params = new JSONObject();
                try {
                    params.put("gameid", M2SdkCore.gameId);
                    params.put("acc", account);
                    params.put("pwd", oldPwd);
                    params.put("newpwd", newPwd);
                    params.put("platform", M2SdkCore.platformId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String response = postToServer("/modifypwd", params.toString());

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response.equals("")) {
                            SdkUtil.showToastRes(activity, R.string.error_bad_net);
                            responseCallback.onFail();
                        } else {
                            try {
                                JSONObject json = new JSONObject(response);
                                int code = json.getInt("code");
                                if (code == 0) {
                                    String newToken = json.getString("token");
                                    M2SdkCore.userToken = newToken;
                                    PreferenceHelper.putString("m2sdkToken", M2SdkCore.userToken);
                                    responseCallback.onSuccess("");
                                } else {
                                    showErrorTip(activity, code);
                                    responseCallback.onFail();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                responseCallback.onFail();
                            }
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Queries /checkrealname. On code 0 the limit rules are reapplied from the reply, and
     * onSuccess receives the card id; "" means no real-name record.
     */
    public void queryRealName(Activity
                                      activity, String account, LoginCallback responseCallback) {
        new Thread() {
            @Override
            public void run() {
                JSONObject params = new JSONObject();
                try {
                    params.put("gameid", M2SdkCore.gameId);
                    params.put("acc", account);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String response = postToServer("/checkrealname", params.toString());

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response.equals("")) {
                            SdkUtil.showToastRes(activity, R.string.error_bad_net);
                            responseCallback.onFail();
                        } else {
                            try {
                                JSONObject json = new JSONObject(response);
                                int code = json.getInt("code");
                                if (code == 0) {
                                    String cardId = json.has("cardid") ? json.getString("cardid") : "";
                                    // onBindCardSaved runs only when a card id exists;
                                    // onRealNameVerified runs on every code-0 reply, with or
                                    // without one.
                                    if (!cardId.equals("")) {
                                        onBindCardSaved(account);
                                    }
                                    onRealNameVerified(json);
                                    responseCallback.onSuccess(cardId);
                                } else {
                                    showErrorTip(activity, code);
                                    responseCallback.onFail();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                responseCallback.onFail();
                            }
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Submits real-name data for the stored accid, with the eighteen flag from M2SdkCore. On
     * success the returned limit rules take effect at once through onRealNameVerified.
     */
    public void addRealName(Activity activity, String cardId, String name,
                            LoginCallback responseCallback) {
        final String accId = PreferenceHelper.getString("m2sdkAccId");
        new Thread() {
            @Override
            public void run() {
                JSONObject params = new JSONObject();
                try {
                    params.put("gameid", M2SdkCore.gameId);
                    params.put("acc", accId);
                    params.put("cardid", cardId);
                    params.put("name", name);
                    params.put("eighteen", M2SdkCore.eighteenCheck);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String response = postToServer("/addrealname", params.toString());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response.equals("")) {
                            SdkUtil.showToastRes(activity, R.string.error_bad_net);
                            responseCallback.onFail();
                        } else {
                            try {
                                JSONObject json = new JSONObject(response);
                                int code = json.getInt("code");
                                if (code == 0) {
                                    onBindCardSaved(accId);
                                    onRealNameVerified(json);
                                    responseCallback.onSuccess("");
                                } else {
                                    // Code 17 shows the under-18 login-forbidden dialog instead of
                                    // the generic error toast; onFail is still called afterwards.
                                    if (code == 17) {
                                        SdkUtil.showNegativeDialog(activity,
                                                R.string.tip_below_18_login_forbidden, new M2CommonCallback() {
                                                    @Override
                                                    public void onResult(String result) {

                                                    }
                                                });
                                    } else {
                                        showErrorTip(activity, code);
                                    }
                                    responseCallback.onFail();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                responseCallback.onFail();
                            }
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * The order matters: old limits are reset before the reply's limits are applied, and the login
     * report (bizType 1) and timer setup then use the new values.
     */
    public void onRealNameVerified(JSONObject result) {
        Activity activity = M2SdkCore.getActivity();
        M2SdkCore.resetLimit();
        M2SdkCore.applyLimitJson(result);
        checkPlayLimit(activity, 1);
        showPlayTimeNotice(activity);
    }

    /**
     * Requests deletion through the /logout path for this game only (allgame 0), with real-name
     * card and name for verification. The account id and token are read on the calling thread
     * before the request starts.
     */
    public void deleteAccount(Activity activity, String cardId, String name, LoginCallback
            responseCallback) {
        final String accId = getAccountId();
        final String token = getToken();
        new Thread() {
            @Override
            public void run() {
                JSONObject params = new JSONObject();
                try {
                    params.put("gameid", M2SdkCore.gameId);
                    params.put("accid", accId);
                    params.put("token", token);
                    params.put("platform", M2SdkCore.platformId);
                    params.put("allgame", 0);
                    params.put("cardid", cardId);
                    params.put("name", name);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String response = postToServer("/logout", params.toString());

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response.equals("")) {
                            SdkUtil.showToastRes(activity, R.string.error_bad_net);
                            responseCallback.onFail();
                        } else {
                            try {
                                JSONObject json = new JSONObject(response);
                                int code = json.getInt("code");
                                if (code == 0) {
                                    // The account-type check must come before logout(), which
                                    // resets the stored type to -1. The recorded server time
                                    // starts the restore window that checkGuestExpiry enforces.
                                    if (getAccountType() == M2Constants.ACCOUNT_TYPE.GUEST) {
                                        PreferenceHelper.putInt("m2guestDelTime", M2SdkCore.getServerTime());
                                    }
                                    // Local logout runs first, so the game's onLogoutRespone
                                    // arrives before onAccountDel.
                                    logout();
                                    M2SdkCore.getInitCallback().onAccountDel("");
                                    responseCallback.onSuccess("");
                                } else {
                                    showErrorTip(activity, code);
                                    responseCallback.onFail();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                responseCallback.onFail();
                            }
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Restores an account scheduled for deletion via /unlogout; used by checkGuestExpiry for the
     * stored guest id.
     */
    public void cancelAccountDeletion(Activity activity,
                             String accId, LoginCallback
                                     responseCallback) {
        new Thread() {
            @Override
            public void run() {
                JSONObject params = new JSONObject();
                try {
                    params.put("gameid", M2SdkCore.gameId);
                    params.put("accid", accId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String response = postToServer("/unlogout", params.toString());

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response.equals("")) {
                            SdkUtil.showToastRes(activity, R.string.error_bad_net);
                            responseCallback.onFail();
                        } else {
                            try {
                                JSONObject json = new JSONObject(response);
                                int code = json.getInt("code");
                                if (code == 0) {
                                    responseCallback.onSuccess("");
                                } else {
                                    showErrorTip(activity, code);
                                    responseCallback.onFail();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                responseCallback.onFail();
                            }
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Decides whether to send a play-time report (bizType 0 on logout, 1 after real-name). It
     * needs an activity and non-empty playerInfo, and real-name and logout reporting must be
     * enabled. For minors the report is also skipped outside the limit window.
     */
    public void checkPlayLimit(Activity activity, int bizType) {
        if (activity == null) {
            return;
        }
        if (M2SdkCore.playerInfo != null && !M2SdkCore.playerInfo.isEmpty()) {
            if (!M2SdkCore.isRealNameEnabled()) {
                return;
            }

            if (!M2SdkCore.logoutEnabled) {
                return;
            }

            // Only ages 0 to 17 are windowed; an age of -1 or 18 and over skips straight to the
            // report.
            if (M2SdkCore.playerAge > -1 && M2SdkCore.playerAge < 18) {
                int now = M2SdkCore.currentTimeSeconds();
                // Elapsed time is added to the saved play time, then kept at or above it. Example:
                // limitCurTime 3000, limitTime 1000, now 1600 gives 3600. If now were 900, the max
                // keeps 3000.
                int playTime = M2SdkCore.limitCurTime + (now - M2SdkCore.limitTime);
                playTime = Math.max(playTime, M2SdkCore.limitCurTime);
                if (playTime < M2SdkCore.limitStartTime || playTime > M2SdkCore.limitEndTime) {
                    return;
                }
            }

            reportPlayTime(activity, bizType, new LoginCallback() {
                @Override
                public void onSuccess(String result) {
                    Log.i("M2LoginUtil", "loginout success");
                }

                @Override
                public void onFail() {
                    Log.i("M2LoginUtil", "loginout fail");
                }
            });
        }
    }

    /**
     * Reports play time to the URL from buildLogoutUrl using SdkUtil.post, not the postToServer
     * path used by account calls. Success is read from "error_code" instead of "code".
     */
    public void reportPlayTime(Activity activity, int bizType, LoginCallback responseCallback) {
        // Read at call time, so a logout report still carries the account id even though logout
        // clears it right after.
        final String accId = getAccountId();
        new Thread() {
            @Override
            public void run() {
                JSONObject params = new JSONObject();
                try {
                    params.put("gameid", M2SdkCore.gameId);
                    params.put("userid", accId);
                    params.put("bt", bizType);
                    params.put("pi", M2SdkCore.playerInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String response = SdkUtil.post(M2SdkCore.buildLogoutUrl(), params.toString());

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response.equals("")) {
                            SdkUtil.showToastRes(activity, R.string.error_bad_net);
                            responseCallback.onFail();
                        } else {
                            try {
                                JSONObject json = new JSONObject(response);
                                int code = json.getInt("error_code");
                                if (code == 0) {
                                    responseCallback.onSuccess("");
                                } else {
                                    responseCallback.onFail();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                responseCallback.onFail();
                            }
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Every getter here reads persisted preferences, not the in-memory M2SdkCore fields, so values
     * reflect the last save.
     */
    public String getAccountId() {
        return PreferenceHelper.getString("m2sdkAccId", "");
    }

    public String getToken() {
        return PreferenceHelper.getString("m2sdkToken", "");
    }

    public String getNickName() {
        return PreferenceHelper.getString("m2NickName", "");
    }

    public String getOriginalId() {
        return PreferenceHelper.getString("m2OriId", "");
    }

    public int getAccountType() {
        // -1 is the default and also the value logout writes, so -1 means no stored account type.
        return PreferenceHelper.getInt("m2AccType", -1);
    }

    public String getAccountName() {
        return PreferenceHelper.getString("m2sdkAccount", "");
    }

    public String getPassword() {
        return PreferenceHelper.getString("m2sdkPwd", "");
    }

    public String getPhone() {
        return PreferenceHelper.getString("m2sdkPhone", "");
    }

    public int getLoginWay() {
        // Uses PreferenceHelper's single-argument getInt, so the result when the key is missing
        // depends on that helper's default.
        return PreferenceHelper.getInt("m2sdkLoginWay");
    }

    public int getLastM2LoginWay() {
        return PreferenceHelper.getInt("last_m2_acc_Type");
    }

    public String getGuestAccountId() {
        return PreferenceHelper.getString("m2guestAccId", "");
    }

    public void clearGuestData() {
        PreferenceHelper.putString("m2guestAccId", "");
        PreferenceHelper.putInt("m2guestDelTime", 0);
    }

    /**
     * Serves the cached bind info when present. Otherwise it fetches, and the callback then gets
     * whatever fetchBindInfo returns, including "" or an error reply.
     */
    public void getAccountInfo(M2CommonCallback callback) {
        if ("".equals(accountInfo)) {
            fetchBindInfo(M2SdkCore.getActivity(), callback);
        } else {
            callback.onResult(accountInfo);
        }
    }

    public boolean isRealNameChecked(String accId) {
        return false;
    }

    public void onBindCardSaved(String accId) {
    }

    /**
     * Every account endpoint goes through here: the path is joined to the account base URL and the
     * body is sent through SdkUtil.postEncrypted. Callers treat an empty string as a network
     * failure.
     */
    private String postToServer(String path, String data) {
        return SdkUtil.postEncrypted(M2SdkCore.buildM2Url(path), data);
    }

    /**
     * For minors only. Inside the window it shows the limit notice and schedules a forced logout
     * about 10 units before limitEndTime, plus a warning 900 units earlier. Outside the window it
     * logs out at once.
     */
    private void showPlayTimeNotice(Activity
                                            activity) {
        if (M2SdkCore.playerAge > -1 && M2SdkCore.playerAge < 18) {
            if (M2SdkCore.limitCurTime >= M2SdkCore.limitStartTime && M2SdkCore.limitCurTime <= M2SdkCore.limitEndTime) {
                SdkUtil.showToastRes(activity, LimitTexts.LimitTextIds.baseLimit);
                // Example: limitEndTime 7200 and limitCurTime 3600 give a logout delay of 3590 and
                // a warning at 2690. The floor of 1 keeps the delay positive, but delay - 900 is
                // passed as-is, for example -899 when delay is 1.
                int delay = Math.max(M2SdkCore.limitEndTime - M2SdkCore.limitCurTime - 10, 1);
                CountdownHelper.getInstance().scheduleDelayedCallbacks(activity, delay, (trans) -> {
                    logout();
                    if (activity != null) {
                        SdkUtil.showToastRes(activity, LimitTexts.LimitTextIds.timeLimit);
                    }
                }, delay - 900, (trans) -> {
                    if (activity != null) {
                        SdkUtil.showToastResTop(activity, R.string.mt_notice_time_left, true);
                    }
                });
            } else {
                logout();
                SdkUtil.showToastRes(activity, LimitTexts.LimitTextIds.timeLimit);
            }
        }
    }

    public void showErrorTip(Activity activity, int code) {
        // The message is looked up by the resource name "error_" plus the code's absolute value.
        // Example: -1007 looks up error_1007; if that resource is missing, the raw text "error
        // code = -1007" is shown.
        int errorId = activity.getResources().getIdentifier("error_" + (code < 0 ? -code : code), "string", activity.getPackageName());
        String tip = errorId == 0 ? "error code = " + code : activity.getString(errorId);
        SdkUtil.showToast(activity, tip);
    }

    private void showLoadingDialog() {
        Activity activity = M2SdkCore.getActivity();
        // Skipped when there is no current activity or it is finishing, so no dialog is shown on a
        // dead window.
        if (activity != null && !activity.isFinishing()) {
            getLoadingDialog().show();
        }
    }

    /**
     * Safe to call when nothing was shown; it dismisses the shared instance only if one has been
     * created.
     */
    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Writes a fixed debug log line, ignores a null intent, and forwards to the activity. The
     * request code decides which branch of onActivityResult handles the result.
     */
    public static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same guard as startActivityForResult, for screens whose result is not needed.
     */
    public static void startActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
