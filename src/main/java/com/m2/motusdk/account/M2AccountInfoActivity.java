/*
 * Builds the account-center screen, renders it first from the launching Intent's extras, and
 * re-renders it whenever a bind or edit succeeds. onCreate wires the close, switch-account and
 * delete rows, then hands the extras to refreshUi. refreshUi sets every row group's visibility
 * from static M2SdkCore flags, fills each row as bound or unbound, and attaches click handlers
 * that start child screens or provider logins. Provider logins report to one shared LoginCallback,
 * which asks LoginManager2 to bind the returned identity. Child-screen and bind successes go
 * through reloadAccountInfo, which fetches fresh JSON, updates M2SdkCore.currentCountry and calls
 * refreshUi again.
 */
package com.m2.motusdk.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import com.m2.motusdk.M2Constants;
import com.m2.motusdk.R;
import com.m2.motusdk.api.M2CommonCallback;
import com.m2.motusdk.core.analytics.M2SdkCore;
import com.m2.motusdk.core.base.M2Activity;
import com.m2.motusdk.core.region.CountryInfo;
import com.m2.motusdk.utils.FastClickGuard;
import com.m2.motusdk.utils.SdkBridge;
import com.m2.motusdk.utils.SdkUtil;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the signed-in account and its bindings (M2 account, phone, real name, email and each
 * third-party login). Intent extras "acc", "phone", "realname", "thirdtype" and "email" give the
 * first render. Request codes: REQUEST_SWITCH switch account, 1033 bind account or phone, 1034
 * email row, 1035 real name.
 */
public class M2AccountInfoActivity extends M2Activity {

    /**
     * Extras are read only here; later renders take their values from the server response in
     * reloadAccountInfo instead. A missing string extra arrives as null, and a missing "realname"
     * defaults to false.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_m2_account_info);
        // Both calls come after setContentView, because findViewById returns null for R.id.main
        // until the layout is inflated.
        SdkUtil.hideSystemUi(this);
        SdkUtil.applyNotchPadding(this, this.findViewById(R.id.main));
        final String account = getIntent().getStringExtra("acc");
        final String phone = getIntent().getStringExtra("phone");
        final boolean realname = getIntent().getBooleanExtra("realname", false);
        final String thirdtype = getIntent().getStringExtra("thirdtype");
        final String email = getIntent().getStringExtra("email");
        ImageButton btnClose = findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap that FastClickGuard reports as too soon after the previous one is dropped,
                // so a double tap cannot act twice.
                if (FastClickGuard.isFastClick()) {
                    return;
                }
                finish();
            }
        });
        TextView txtVersion = findViewById(R.id.txt_version);
        txtVersion.setVisibility(M2SdkCore.hideSdkVersion ? View.GONE : View.VISIBLE);
        // The label is the localized prefix, the literal "1.7.27" and "(179)". Locale.ENGLISH
        // keeps the %d digits ASCII on any device locale, so the result reads like prefix +
        // "1.7.27(179)".
        txtVersion.setText(getResources().getString(R.string.txt_sdk_version) + "1.7.27" + String.format(Locale.ENGLISH, "(%d)", 179));
        TextView txtSwitchAccount = findViewById(R.id.txt_switch_account);
        txtSwitchAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FastClickGuard.isFastClick()) {
                    return;
                }
                final Intent intent;
                // The switch flow opens the third-party-only login screen when
                // M2SdkCore.isOnlyThirdPartyLogin() is true and the regular login screen
                // otherwise. Either way the target gets "isSwitch" = true.
                if (M2SdkCore.isOnlyThirdPartyLogin()) {
                    intent = new Intent(M2AccountInfoActivity.this, M2ThirdLoginActivity.class);
                } else {
                    intent = new Intent(M2AccountInfoActivity.this, M2LoginActivity.class);
                }
                intent.putExtra("isSwitch", true);
                // A RESULT_OK for REQUEST_SWITCH finishes this screen in onActivityResult, because the
                // details shown belong to the previous account.
                startActivityForResult(intent, M2Constants.REQUEST_SWITCH);
            }
        });
        TextView txtDeleteAccount = findViewById(R.id.txt_account_delete);
        txtDeleteAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the deletion agreement is delegated entirely to LoginManager2. The row
                // is shown only when M2SdkCore.isLogoutAllowed() is true.
                LoginManager2.getInstance().openDelAgreement(M2AccountInfoActivity.this);
            }
        });
        txtDeleteAccount.setVisibility(M2SdkCore.isLogoutAllowed() ? View.VISIBLE : View.GONE);
        // The first render uses the Intent values. From here on, only reloadAccountInfo calls
        // refreshUi.
        refreshUi(account, phone, realname, thirdtype, email);
    }

    /**
     * Callable any number of times on the same views: each row's state is set on both the bound
     * and unbound paths. Click listeners are replaced on every call, so handlers always capture
     * the parameters of the latest render, not those from onCreate. The anonymous listeners close
     * over these parameters, which is why they are final.
     */
    private void refreshUi(final String account, final String phone, final boolean realname, final String thirdtype, final String email) {
        Log.d("M2AccountInfoActivity", "refreshUi");
        // Republished on every refresh so M2SdkCore.accountName follows the account from the latest
        // reload.
        M2SdkCore.accountName = account;
        ImageView imgBg = findViewById(R.id.img_background);
        if (imgBg != null) {
            // Null-checked because findViewById returns null when the inflated layout has no such
            // id. The background shows only in third-party-only mode.
            imgBg.setVisibility(M2SdkCore.isOnlyThirdPartyLogin() ? View.VISIBLE : View.GONE);
        }
        Group groupOtherLogin = findViewById(R.id.group_other_login);
        // The other-login section is hidden both when third-party login is the only option and
        // when there is none to offer.
        groupOtherLogin.setVisibility(M2SdkCore.isOnlyThirdPartyLogin() || M2SdkCore.hasNoThirdPartyLogin() ? View.GONE : View.VISIBLE);
        Group groupAccount = findViewById(R.id.group_account);
        groupAccount.setVisibility(M2SdkCore.openM2Account ? View.VISIBLE : View.GONE);
        Group groupPhone = findViewById(R.id.group_phone);
        // Because && binds tighter than ||, this reads (openPhone && phone non-empty) ||
        // openBindPhone. With openPhone true, phone "" and openBindPhone false the row is GONE.
        // With openBindPhone true it is VISIBLE whatever phone holds.
        groupPhone.setVisibility(M2SdkCore.openPhone && phone != null && !phone.equals("") || M2SdkCore.openBindPhone ? View.VISIBLE : View.GONE);
        Group groupAccountSafe = findViewById(R.id.group_account_safe);
        // Reset to GONE first so that a reload which finds no bound account hides it again. Only
        // the bound-account branch below can show it.
        groupAccountSafe.setVisibility(View.GONE);
        Group groupRealName = findViewById(R.id.group_real_name);
        groupRealName.setVisibility(M2SdkCore.needsRealNameCheck() ? View.VISIBLE : View.GONE);
        Group groupFb = findViewById(R.id.group_fb);
        groupFb.setVisibility(M2SdkCore.openFbLogin ? View.VISIBLE : View.GONE);
        Group groupGp = findViewById(R.id.group_gp);
        groupGp.setVisibility(M2SdkCore.openGpLogin ? View.VISIBLE : View.GONE);
        Group groupWx = findViewById(R.id.group_wx);
        groupWx.setVisibility(M2SdkCore.openWxLogin ? View.VISIBLE : View.GONE);
        Group groupQq = findViewById(R.id.group_qq);
        groupQq.setVisibility(M2SdkCore.openQqLogin ? View.VISIBLE : View.GONE);
        Group groupHw = findViewById(R.id.group_hw);
        groupHw.setVisibility(M2SdkCore.openHwLogin ? View.VISIBLE : View.GONE);
        Group groupTap = findViewById(R.id.group_tap);
        groupTap.setVisibility(M2SdkCore.openTapLogin ? View.VISIBLE : View.GONE);
        TextView txtModifyPwd = findViewById(R.id.txt_modify_pwd);
        txtModifyPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FastClickGuard.isFastClick()) {
                    return;
                }
                Intent intent = new Intent(M2AccountInfoActivity.this, M2ModifyPwdActivity.class);
                intent.putExtra("account", account);
                startActivity(intent);
            }
        });
        // Hidden by default for the same reason as the account-safe group. The bound-account
        // branch decides whether it reappears.
        txtModifyPwd.setVisibility(View.GONE);
        TextView txtBoundAccount = findViewById(R.id.txt_bound_account);
        TextView txtIsBoundAccount = findViewById(R.id.txt_is_bound_account);
        // The account row is filled only when both of its views exist in the layout.
        if (txtBoundAccount != null && txtIsBoundAccount != null) {
            txtBoundAccount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (FastClickGuard.isFastClick()) {
                        return;
                    }
                    Intent intent = new Intent(M2AccountInfoActivity.this, M2BindActivity.class);
                    intent.putExtra("way", "account");
                    // Both the account row and the phone row launch M2BindActivity with request
                    // 1033 and the same two flags. They differ only in "way", so the bind screen
                    // knows which bindings already exist.
                    intent.putExtra("hasBindAccount", account != null && !account.equals(""));
                    intent.putExtra("hasBindPhone", phone != null && !phone.equals(""));
                    startActivityForResult(intent, 1033);
                }
            });
            // A bound account shows its name and disables the row. A disabled view does not
            // deliver clicks, so the listener set above stays inert until a later render finds no
            // account.
            if (account != null && !account.equals("")) {
                txtBoundAccount.setText(account);
                txtBoundAccount.setEnabled(false);
                txtBoundAccount.setTextColor(getResources().getColor(R.color.m2_black));
                txtIsBoundAccount.setText(getResources().getString(R.string.prompt_is_bound_account));
                txtIsBoundAccount.setTextColor(getResources().getColor(R.color.m2_black));
                // The account-safe group needs both openM2Account and openEmail. The password row
                // needs only openM2Account.
                groupAccountSafe.setVisibility(M2SdkCore.openM2Account && M2SdkCore.openEmail ? View.VISIBLE : View.GONE);
                txtModifyPwd.setVisibility(M2SdkCore.openM2Account ? View.VISIBLE : View.GONE);
            } else {
                txtBoundAccount.setText(getResources().getString(R.string.prompt_to_bind));
                txtBoundAccount.setTextColor(getResources().getColor(R.color.motu_blue));
                txtBoundAccount.setEnabled(true);
                txtIsBoundAccount.setText(getResources().getString(R.string.prompt_is_not_bound_account));
                txtIsBoundAccount.setTextColor(getResources().getColor(R.color.m2_light_grey));
            }
        }
        TextView txtBoundPhone = findViewById(R.id.txt_bound_phone);
        TextView txtIsBoundPhone = findViewById(R.id.txt_is_bound_phone);
        if (txtBoundPhone != null) {
            txtBoundPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (FastClickGuard.isFastClick()) {
                        return;
                    }
                    Intent intent = new Intent(M2AccountInfoActivity.this, M2BindActivity.class);
                    intent.putExtra("way", "phone");
                    intent.putExtra("hasBindAccount", account != null && !account.equals(""));
                    intent.putExtra("hasBindPhone", phone != null && !phone.equals(""));
                    startActivityForResult(intent, 1033);
                }
            });
            if (phone != null && !phone.equals("")) {
                // The stored phone has the current country's prefix stripped, and the rest is
                // masked. The text becomes "+" + prefix + " " + masked remainder. currentCountry
                // is replaced in reloadAccountInfo before this runs, so a reload formats with the
                // server's country code.
                final String mobile = M2SdkCore.currentCountry.stripPrefix(phone);
                txtBoundPhone.setText(String.format("+%s %s", M2SdkCore.currentCountry.prefix, SdkUtil.maskPhone(mobile)));
                txtBoundPhone.setEnabled(false);
                txtBoundPhone.setTextColor(getResources().getColor(R.color.m2_black));
                txtIsBoundPhone.setText(getResources().getString(R.string.prompt_is_bound_phone));
                txtIsBoundPhone.setTextColor(getResources().getColor(R.color.m2_black));
            } else {
                txtBoundPhone.setText(getResources().getString(R.string.prompt_to_bind));
                txtBoundPhone.setTextColor(getResources().getColor(R.color.motu_blue));
                txtBoundPhone.setEnabled(true);
                txtIsBoundPhone.setText(getResources().getString(R.string.prompt_is_not_bound_phone));
                txtIsBoundPhone.setTextColor(getResources().getColor(R.color.m2_light_grey));
            }
        }
        TextView txtRealName = findViewById(R.id.txt_real_name);
        TextView txtIsRealName = findViewById(R.id.txt_is_real_name);
        if (txtRealName != null) {
            txtRealName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (FastClickGuard.isFastClick()) {
                        return;
                    }
                    final Intent intent = new Intent(M2AccountInfoActivity.this, M2RealNameActivity.class);
                    // Real-name verification returns through onActivityResult as request 1035, and
                    // only RESULT_OK triggers a reload.
                    startActivityForResult(intent, 1035);
                }
            });
            // Once verified, the link text is cleared and the row disabled, leaving only the
            // status label to show the state.
            if (realname) {
                txtRealName.setText("");
                txtRealName.setEnabled(false);
                txtIsRealName.setTextColor(getResources().getColor(R.color.m2_black));
                txtIsRealName.setText(getResources().getString(R.string.prompt_is_real_name));
            } else {
                txtRealName.setEnabled(true);
                txtRealName.setText(getResources().getString(R.string.prompt_to_bind));
                txtRealName.setTextColor(getResources().getColor(R.color.motu_blue));
                txtIsRealName.setTextColor(getResources().getColor(R.color.m2_light_grey));
                txtIsRealName.setText(getResources().getString(R.string.prompt_is_not_real_name));
            }
        }
        TextView txtBoundEmail = findViewById(R.id.txt_bound_email);
        TextView txtIsBoundEmail = findViewById(R.id.txt_is_bound_email);
        if (txtBoundEmail != null) {
            txtBoundEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (FastClickGuard.isFastClick()) {
                        return;
                    }
                    Intent intent = new Intent(M2AccountInfoActivity.this, M2AccountSafeActivity.class);
                    intent.putExtra("account", account);
                    // The email row opens M2AccountSafeActivity with the account and request 1034.
                    // A RESULT_OK reloads the screen.
                    startActivityForResult(intent, 1034);
                }
            });
            // A non-empty email is shown masked through SdkUtil.maskEmail and its row disabled.
            // Null or "" falls to the to-bind state.
            if (email != null && !email.equals("")) {
                txtBoundEmail.setText(SdkUtil.maskEmail(email));
                txtBoundEmail.setEnabled(false);
                txtBoundEmail.setTextColor(getResources().getColor(R.color.m2_black));
                txtIsBoundEmail.setTextColor(getResources().getColor(R.color.m2_black));
            } else {
                txtBoundEmail.setText(getResources().getString(R.string.prompt_to_bind));
                txtBoundEmail.setTextColor(getResources().getColor(R.color.motu_blue));
                txtBoundEmail.setEnabled(true);
                txtIsBoundEmail.setTextColor(getResources().getColor(R.color.m2_light_grey));
            }
        }

        // Binds the third-party account returned by a login SDK to the current account
        LoginCallback callback = new LoginCallback() {
            @Override
            public void onSuccess(String strMsg) {
                try {
                    // The provider result must carry userName, userPass, loginType, accountType
                    // and extParam. getString and getInt throw on a missing key, and the catch
                    // below routes that to onFail.
                    JSONObject jsonObject = new JSONObject(strMsg);
                    String username = jsonObject.getString("userName");
                    String pwd = jsonObject.getString("userPass");
                    int loginType = jsonObject.getInt("loginType");
                    int accountType = jsonObject.getInt("accountType");
                    String extParam = jsonObject.getString("extParam");
                    // bindAccount reports one of three outcomes. onSuccess shows a tip and reloads
                    // in place, onFail only clears the indicator, and onBindSuccess closes this
                    // screen without reloading.
                    LoginManager2.getInstance().bindAccount(M2AccountInfoActivity.this, username, pwd, loginType, accountType, extParam, new AccountCallback() {
                        @Override
                        public void onSuccess() {
                            // Every branch calls hideProgress, because the isLoading check in
                            // the click handlers blocks further bind attempts while the indicator
                            // is up.
                            hideProgress();
                            LoginManager2.getInstance().showBindSuccessTip(M2AccountInfoActivity.this);
                            reloadAccountInfo();
                        }

                        @Override
                        public void onFail() {
                            hideProgress();
                        }

                        @Override
                        public void onBindSuccess() {
                            hideProgress();
                            // Closing here, rather than reloading, leaves the next screen to the
                            // caller.
                            finish();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    // This onFail() resolves to the enclosing LoginCallback's onFail, not
                    // AccountCallback's. A parse failure therefore hides the progress indicator
                    // and shows the bind-failure tip.
                    onFail();
                }
            }

            @Override
            public void onFail() {
                // A failed provider login ends here, so the indicator set by the row's click
                // handler is always cleared on this path.
                hideProgress();
                LoginManager2.getInstance().showBindFailTip(M2AccountInfoActivity.this);
            }
        };

        TextView txtBoundGp = findViewById(R.id.txt_bound_gp);
        TextView txtIsBoundGp = findViewById(R.id.txt_is_bound_gp);
        if (txtBoundGp != null) {
            // Every provider row is first reset to the enabled "to bind" state, and only
            // afterwards does the loop over thirdtype mark bound rows. Because of this order, a
            // provider missing from a newer response shows as unbound again after a reload.
            txtBoundGp.setText(getResources().getString(R.string.prompt_to_bind));
            txtBoundGp.setTextColor(getResources().getColor(R.color.motu_blue));
            txtBoundGp.setEnabled(true);
            txtBoundGp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isLoading blocks a second provider login while one is still in flight.
                    // showProgress is called before the SDK call so the guard covers the whole flow
                    // until the callback hides it.
                    if (FastClickGuard.isFastClick() || isLoading()) {
                        return;
                    }
                    showProgress();
                    // The shared callback is passed in, so every provider row funnels into the
                    // same bind-and-reload logic.
                    SdkBridge.googleLogin(M2AccountInfoActivity.this, callback);
                }
            });
        }
        if (txtIsBoundGp != null) {
            txtIsBoundGp.setText(getResources().getString(R.string.prompt_google));
            txtIsBoundGp.setTextColor(getResources().getColor(R.color.m2_light_grey));
        }

        TextView txtBoundFb = findViewById(R.id.txt_bound_fb);
        TextView txtIsBoundFb = findViewById(R.id.txt_is_bound_fb);
        if (txtBoundFb != null) {
            txtBoundFb.setText(getResources().getString(R.string.prompt_to_bind));
            txtBoundFb.setTextColor(getResources().getColor(R.color.motu_blue));
            txtBoundFb.setEnabled(true);
            txtBoundFb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (FastClickGuard.isFastClick() || isLoading()) {
                        return;
                    }
                    showProgress();
                    // This is the only row that sets M2SdkCore.allowCachedLogin to false before
                    // starting its provider login. Nothing in this file sets it back.
                    M2SdkCore.allowCachedLogin = false;
                    SdkBridge.facebookLogin(M2AccountInfoActivity.this, callback);
                }
            });
        }
        if (txtIsBoundFb != null) {
            txtIsBoundFb.setText(getResources().getString(R.string.prompt_facebook));
            txtIsBoundFb.setTextColor(getResources().getColor(R.color.m2_light_grey));
        }

        TextView txtBoundWx = findViewById(R.id.txt_bound_wx);
        TextView txtIsBoundWx = findViewById(R.id.txt_is_bound_wx);
        if (txtBoundWx != null) {
            txtBoundWx.setText(getResources().getString(R.string.prompt_to_bind));
            txtBoundWx.setTextColor(getResources().getColor(R.color.motu_blue));
            txtBoundWx.setEnabled(true);
            txtBoundWx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (FastClickGuard.isFastClick() || isLoading()) {
                        return;
                    }
                    showProgress();
                    // As with the other provider rows, nothing runs after this call. The result
                    // arrives through the shared callback.
                    SdkBridge.wechatLogin(M2AccountInfoActivity.this, callback);
                }
            });
        }
        if (txtIsBoundWx != null) {
            txtIsBoundWx.setText(getResources().getString(R.string.mt_wechat));
            txtIsBoundWx.setTextColor(getResources().getColor(R.color.m2_light_grey));
        }

        TextView txtBoundQq = findViewById(R.id.txt_bound_qq);
        TextView txtIsBoundQq = findViewById(R.id.txt_is_bound_qq);
        if (txtBoundQq != null) {
            txtBoundQq.setText(getResources().getString(R.string.prompt_to_bind));
            txtBoundQq.setTextColor(getResources().getColor(R.color.motu_blue));
            txtBoundQq.setEnabled(true);
            txtBoundQq.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (FastClickGuard.isFastClick() || isLoading()) {
                        return;
                    }
                    showProgress();
                    SdkBridge.qqLogin(M2AccountInfoActivity.this, callback);
                }
            });
        }
        if (txtIsBoundQq != null) {
            txtIsBoundQq.setText(getResources().getString(R.string.mt_qq));
            txtIsBoundQq.setTextColor(getResources().getColor(R.color.m2_light_grey));
        }

        TextView txtBoundHw = findViewById(R.id.txt_bound_hw);
        TextView txtIsBoundHw = findViewById(R.id.txt_is_bound_hw);
        if (txtBoundHw != null) {
            txtBoundHw.setText(getResources().getString(R.string.prompt_to_bind));
            txtBoundHw.setTextColor(getResources().getColor(R.color.motu_blue));
            txtBoundHw.setEnabled(true);
            txtBoundHw.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (FastClickGuard.isFastClick() || isLoading()) {
                        return;
                    }
                    showProgress();
                    // Besides the callback, this bridge also gets its result through
                    // huaweiOnActivityResult in onActivityResult.
                    SdkBridge.huaweiLogin(M2AccountInfoActivity.this, callback);
                }
            });
        }
        if (txtIsBoundHw != null) {
            txtIsBoundHw.setText(getResources().getString(R.string.mt_huawei_id));
            txtIsBoundHw.setTextColor(getResources().getColor(R.color.m2_light_grey));
        }

        TextView txtBoundTap = findViewById(R.id.txt_bound_tap);
        TextView txtIsBoundTap = findViewById(R.id.txt_is_bound_tap);
        if (txtBoundTap != null) {
            txtBoundTap.setText(getResources().getString(R.string.prompt_to_bind));
            txtBoundTap.setTextColor(getResources().getColor(R.color.motu_blue));
            txtBoundTap.setEnabled(true);
            txtBoundTap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (FastClickGuard.isFastClick() || isLoading()) {
                        return;
                    }
                    showProgress();
                    SdkBridge.tapLogin(M2AccountInfoActivity.this, callback);
                }
            });
        }
        if (txtIsBoundTap != null) {
            txtIsBoundTap.setText(getResources().getString(R.string.mt_taptap));
            txtIsBoundTap.setTextColor(getResources().getColor(R.color.m2_light_grey));
        }

        // Mark the third-party accounts that are already bound, keyed by login type
        try {
            // thirdtype is a JSON array of objects with an int "type" and an optional "name", e.g.
            // [{"type":21,"name":"abc"}], which marks the tap row bound with text "abc". A missing
            // "name" leaves the row's text empty. Types the switch does not list are skipped. A
            // malformed element throws, leaving earlier elements applied and later ones
            // unprocessed.
            if (!thirdtype.equals("")) {
                JSONArray ary = new JSONArray(thirdtype);
                for (int i = 0; i < ary.length(); i++) {
                    JSONObject jsonObject = ary.getJSONObject(i);
                    int type = jsonObject.getInt("type");
                    switch (type) {
                        // Each case repeats one pattern: show the bound name in black, disable the
                        // row so its bind listener no longer fires, and turn the label black. Each
                        // view is null-checked separately.
                        case M2Constants.ACCOUNT_TYPE.WECHAT:
                            if (txtBoundWx != null) {
                                String name = "";
                                if (jsonObject.has("name")) {
                                    name = jsonObject.getString("name");
                                }
                                txtBoundWx.setText(name);
                                txtBoundWx.setTextColor(getResources().getColor(R.color.m2_black));
                                txtBoundWx.setEnabled(false);
                            }
                            if (txtIsBoundWx != null) {
                                txtIsBoundWx.setTextColor(getResources().getColor(R.color.m2_black));
                            }
                            break;
                        case M2Constants.ACCOUNT_TYPE.QQ:
                            if (txtBoundQq != null) {
                                String name = "";
                                if (jsonObject.has("name")) {
                                    name = jsonObject.getString("name");
                                }
                                txtBoundQq.setText(name);
                                txtBoundQq.setTextColor(getResources().getColor(R.color.m2_black));
                                txtBoundQq.setEnabled(false);
                            }
                            if (txtIsBoundQq != null) {
                                txtIsBoundQq.setTextColor(getResources().getColor(R.color.m2_black));
                            }
                            break;
                        case M2Constants.ACCOUNT_TYPE.GOOGLE:
                            if (txtBoundGp != null) {
                                String name = "";
                                if (jsonObject.has("name")) {
                                    name = jsonObject.getString("name");
                                }
                                txtBoundGp.setText(name);
                                txtBoundGp.setTextColor(getResources().getColor(R.color.m2_black));
                                txtBoundGp.setEnabled(false);
                            }
                            if (txtIsBoundGp != null) {
                                txtIsBoundGp.setTextColor(getResources().getColor(R.color.m2_black));
                            }
                            break;
                        case M2Constants.ACCOUNT_TYPE.FB:
                            if (txtBoundFb != null) {
                                String name = "";
                                if (jsonObject.has("name")) {
                                    name = jsonObject.getString("name");
                                }
                                txtBoundFb.setText(name);
                                txtBoundFb.setTextColor(getResources().getColor(R.color.m2_black));
                                txtBoundFb.setEnabled(false);
                            }
                            if (txtIsBoundFb != null) {
                                txtIsBoundFb.setTextColor(getResources().getColor(R.color.m2_black));
                            }
                            break;
                        // Type 15 updates the txt_bound_hw and txt_is_bound_hw pair.
                        case 15:
                            if (txtBoundHw != null) {
                                String name = "";
                                if (jsonObject.has("name")) {
                                    name = jsonObject.getString("name");
                                }
                                txtBoundHw.setText(name);
                                txtBoundHw.setTextColor(getResources().getColor(R.color.m2_black));
                                txtBoundHw.setEnabled(false);
                            }
                            if (txtIsBoundHw != null) {
                                txtIsBoundHw.setTextColor(getResources().getColor(R.color.m2_black));
                            }
                            break;
                        // Type 21 updates the txt_bound_tap and txt_is_bound_tap pair.
                        case 21:
                            if (txtBoundTap != null) {
                                String name = "";
                                if (jsonObject.has("name")) {
                                    name = jsonObject.getString("name");
                                }
                                txtBoundTap.setText(name);
                                txtBoundTap.setTextColor(getResources().getColor(R.color.m2_black));
                                txtBoundTap.setEnabled(false);
                            }
                            if (txtIsBoundTap != null) {
                                txtIsBoundTap.setTextColor(getResources().getColor(R.color.m2_black));
                            }
                            break;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the provider bridges and LoginManager2 before the request-code
        // checks, whatever the code. That way provider sign-ins started from the rows above can
        // reach the shared callback.
        SdkBridge.googleOnActivityResult(requestCode, resultCode, data);
        SdkBridge.facebookOnActivityResult(requestCode, resultCode, data);
        SdkBridge.huaweiOnActivityResult(this, requestCode, resultCode, data);
        LoginManager2.getInstance().handleActivityResult(requestCode, resultCode, data);
        // These are separate if statements, not else-if. Each request code value matches at most
        // one of them, and any result other than RESULT_OK is ignored.
        if (requestCode == M2Constants.REQUEST_SWITCH && resultCode == Activity.RESULT_OK) {
            finish();
        }
        if (requestCode == 1033 && resultCode == Activity.RESULT_OK) {
            // The bind screen can ask for this screen to close through the "needClose" extra. A
            // null Intent or an absent extra counts as false and leads to the success tip and a
            // reload.
            if (data != null && data.getBooleanExtra("needClose", false)) {
                finish();
            } else {
                LoginManager2.getInstance().showBindSuccessTip(this);
                reloadAccountInfo();
            }
        }
        // Email and real-name changes reload silently, without the bind-success tip.
        if ((requestCode == 1034 || requestCode == 1035) && resultCode == Activity.RESULT_OK) {
            reloadAccountInfo();
        }
    }

    public void reloadAccountInfo() {
        // The request shows its own loading state. On code 0 the fields are parsed, and any other
        // code shows an error tip through showErrorTip with that code.
        LoginManager2.getInstance().requestAccountInfoWithLoading(this, new M2CommonCallback() {
            @Override
            public void onResult(String strMsg) {
                try {
                    JSONObject jsonObject = new JSONObject(strMsg);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        String account = jsonObject.getString("acc");
                        // acc, phone, realname, thirdtype and email are required keys. If any is
                        // absent, getString or getBoolean throws, the catch only logs, and the
                        // screen keeps its previous render.
                        String phone = jsonObject.getString("phone");
                        boolean realname = jsonObject.getBoolean("realname");
                        String thirdtype = jsonObject.getString("thirdtype");
                        String email = jsonObject.getString("email");
                        // countrycode alone is optional. A missing value becomes "" before it
                        // reaches CountryInfo.forCode.
                        String countrycode = jsonObject.optString("countrycode", "");
                        // currentCountry is written before refreshUi, because the phone row strips
                        // and prints the prefix from this shared field.
                        M2SdkCore.currentCountry = CountryInfo.forCode(M2AccountInfoActivity.this, countrycode);
                        refreshUi(account, phone, realname, thirdtype, email);
                    } else {
                        LoginManager2.getInstance().showErrorTip(M2AccountInfoActivity.this, code);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, false);
    }
}
