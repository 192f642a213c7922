/*
 * Runs the SDK login screen. It uses static M2SdkCore switches to choose which login buttons, tabs
 * and agreement row to show, then passes each login to LoginManager2 or to a third-party SdkBridge
 * call. Button logins end in the shared loginCallback, which shows a tip, sets RESULT_OK or
 * RESULT_CANCELED and finishes. Third-party and guest logins reach it through thirdLoginCallback
 * or ykLoginCallback, which on failure only hide progress so the user can try again. The account
 * and phone forms are fragments swapped into layout_container by tab selection. Results from other
 * screens go to the SdkBridge handlers, and a successful registration logs in with the credentials
 * it returns.
 */
package com.m2.motusdk.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.m2.motusdk.M2Constants;
import com.m2.motusdk.R;
import com.m2.motusdk.api.M2CommonCallback;
import com.m2.motusdk.core.analytics.M2SdkCore;
import com.m2.motusdk.core.base.M2Activity;
import com.m2.motusdk.utils.FastClickGuard;
import com.m2.motusdk.utils.PermissionUtils;
import com.m2.motusdk.utils.SdkBridge;
import com.m2.motusdk.utils.SdkUtil;
import com.m2.motusdk.utils.SharedPrefsUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class M2LoginActivity extends M2Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_motu_login);

        SdkUtil.hideSystemUi(this);
        SdkUtil.applyNotchPadding(this, findViewById(R.id.main));

        boolean guestingOpen = M2SdkCore.openGuest;
        findViewById(R.id.txt_account_scription).setVisibility(guestingOpen ? View.VISIBLE:View.GONE);

        // isSwitch is stored in the static M2SdkCore.isSwitchLogin so onNewIntent can reuse it; in
        // switch mode the title changes, the close button hides and the back button shows.
        boolean isSwitch = getIntent().getBooleanExtra("isSwitch", false);
        M2SdkCore.isSwitchLogin = isSwitch;
        TextView titleTxt = findViewById(R.id.txt_login_account);
        titleTxt.setText(getResources().getString(isSwitch ? R.string.title_switch : R.string.title_login));

        View closeBtn = findViewById(R.id.btn_close);
        closeBtn.setVisibility(isSwitch ? View.GONE : View.VISIBLE);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FastClickGuard.isFastClick()){
                    return;
                }
                // Finishing without setResult leaves the default RESULT_CANCELED for the caller.
                M2LoginActivity.this.finish();
            }
        });

        View backBtn = findViewById(R.id.btn_back);
        backBtn.setVisibility(isSwitch ? View.VISIBLE : View.GONE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FastClickGuard.isFastClick()){
                    return;
                }
                M2LoginActivity.this.finish();
            }
        });
        final TextView txtVersion = findViewById(R.id.txt_version);
        txtVersion.setVisibility(M2SdkCore.hideSdkVersion ? View.GONE : View.VISIBLE);
        txtVersion.setText(getResources().getString(R.string.txt_sdk_version) + "1.7.27" + String.format(Locale.ENGLISH, "(%d)", Integer.valueOf(179)));

        // Both outcomes close the screen, so the caller learns the result only through the
        // activity result code.
        LoginCallback loginCallback = new LoginCallback() {
            @Override
            public void onSuccess(String param) {
                M2LoginActivity.this.hideProgress();
                LoginManager2.getInstance().showLoginSuccessTip(M2LoginActivity.this);
                M2LoginActivity.this.setResult(Activity.RESULT_OK);
                M2LoginActivity.this.finish();
            }

            @Override
            public void onFail() {
                M2LoginActivity.this.hideProgress();
                LoginManager2.getInstance().showLoginFailTip(M2LoginActivity.this);
                M2LoginActivity.this.setResult(Activity.RESULT_CANCELED);
                M2LoginActivity.this.finish();
            }
        };

        final LoginCallback thirdLoginCallback = new LoginCallback() {
            @Override
            public void onSuccess(String param) {
                // An empty param is taken as success with nothing left to do here; any other value
                // must be a JSON object with all five fields, because getString and getInt throw
                // on a missing key.
                if("".equals(param)){
                    loginCallback.onSuccess("");
                }else{
                    try {
                        JSONObject obj = new JSONObject(param);
                        String userName = obj.getString("userName");
                        String userPass = obj.getString("userPass");
                        int loginType = obj.getInt("loginType");
                        int accountType = obj.getInt("accountType");
                        String extParam = obj.getString("extParam");
                        LoginManager2.getInstance().loginAccount(M2LoginActivity.this, userName, userPass, loginType, accountType, extParam, loginCallback);
                    } catch (JSONException e) {
                        // A parse error is handled as a third-party failure.
                        e.printStackTrace();
                        onFail();
                    }
                }
            }

            @Override
            public void onFail() {
                // Only clears the loading state: the screen stays open and no result is set, so
                // another login can be picked.
                M2LoginActivity.this.hideProgress();
            }
        };

        // A guest login succeeds in two steps: checkGuestExpiry, then loginGuest, which reports
        // to loginCallback.
        final LoginCallback ykLoginCallback = new LoginCallback() {
            @Override
            public void onSuccess(String param) {
                // Runs after checkGuestExpiry succeeds; the param it passes is ignored.
                LoginManager2.getInstance().loginGuest(M2LoginActivity.this, loginCallback);
            }

            @Override
            public void onFail() {
                M2LoginActivity.this.hideProgress();
            }
        };

        Group thirdLoginGroup = findViewById(R.id.group_other_login);
        // Hidden only when no third-party login is on and the guest button is hidden too; e.g.
        // with no third-party login, guest on and not switching, the group stays visible.
        thirdLoginGroup.setVisibility(M2SdkCore.hasNoThirdPartyLogin() && !(guestingOpen && !isSwitch) ? View.GONE : View.VISIBLE);

        Button wxLoginBtn = findViewById(R.id.btn_weixin_login);
        wxLoginBtn.setVisibility(M2SdkCore.openWxLogin ? View.VISIBLE : View.GONE);
        wxLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each third-party button follows the same order: drop fast or overlapping taps,
                // require the agreement check, show progress, and ask for confirmation only when
                // guest mode is on and the current account is a guest.
                if (FastClickGuard.isFastClick() || isLoading()){
                    return;
                }
                if(M2SdkCore.needsRealNameCheck()){

                    SdkUtil.showToastRes(M2LoginActivity.this, R.string.tip_check_agree);
                    return;
                }

                // Loading is shown before the dialog, so a declined dialog must call hideProgress.
                // Otherwise every button stays blocked by isLoading.
                showProgress();
                if(guestingOpen && LoginManager2.getInstance().getAccountType() == M2Constants.ACCOUNT_TYPE.GUEST){
                    SdkUtil.showConfirmDialog(M2LoginActivity.this, R.string.txt_switch_warn, new M2CommonCallback() {
                        @Override
                        public void onResult(String msg) {
                            // The dialog answer is compared with the string "true"; any other
                            // value counts as a refusal and only clears the loading state.
                            if(msg.equals("true")){
                                SdkBridge.wechatLogin(M2LoginActivity.this, thirdLoginCallback);
                            }else{
                                M2LoginActivity.this.hideProgress();
                            }
                        }
                    });
                }else{
                    SdkBridge.wechatLogin(M2LoginActivity.this, thirdLoginCallback);
                }
            }
        });

        Button qqLoginBtn = findViewById(R.id.btn_qq_login);
        qqLoginBtn.setVisibility(M2SdkCore.openQqLogin ? View.VISIBLE : View.GONE);
        qqLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FastClickGuard.isFastClick() || isLoading()){
                    return;
                }
                if(M2SdkCore.needsRealNameCheck()){
                    SdkUtil.showToastRes(M2LoginActivity.this, R.string.tip_check_agree);
                    return;
                }

                // The same progress-before-dialog rule applies here as for the WeChat button.
                showProgress();
                if(guestingOpen && LoginManager2.getInstance().getAccountType() == M2Constants.ACCOUNT_TYPE.GUEST){
                    SdkUtil.showConfirmDialog(M2LoginActivity.this, R.string.txt_switch_warn, new M2CommonCallback() {
                        @Override
                        public void onResult(String msg) {
                            if(msg.equals("true")){
                                SdkBridge.qqLogin(M2LoginActivity.this, thirdLoginCallback);
                            }else{
                                M2LoginActivity.this.hideProgress();
                            }
                        }
                    });
                }else{
                    SdkBridge.qqLogin(M2LoginActivity.this, thirdLoginCallback);
                }
            }
        });

        Button fbLoginBtn = findViewById(R.id.btn_fb_login);
        fbLoginBtn.setVisibility(M2SdkCore.openFbLogin ? View.VISIBLE : View.GONE);
        fbLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FastClickGuard.isFastClick() || isLoading()){
                    return;
                }
                if(M2SdkCore.needsRealNameCheck()){
                    SdkUtil.showToastRes(M2LoginActivity.this, R.string.tip_check_agree);
                    return;
                }

                showProgress();

                if(guestingOpen && LoginManager2.getInstance().getAccountType() == M2Constants.ACCOUNT_TYPE.GUEST){
                    SdkUtil.showConfirmDialog(M2LoginActivity.this, R.string.txt_switch_warn, new M2CommonCallback() {
                        @Override
                        public void onResult(String msg) {
                            if(msg.equals("true")){
                                // Only the Facebook path sets allowCachedLogin, and it does so
                                // before the bridge call in both the confirmed and the direct
                                // branch.
                                M2SdkCore.allowCachedLogin = true;
                                SdkBridge.facebookLogin(M2LoginActivity.this, thirdLoginCallback);
                            }else{
                                M2LoginActivity.this.hideProgress();
                            }
                        }
                    });
                }else{

                    M2SdkCore.allowCachedLogin = true;
                    SdkBridge.facebookLogin(M2LoginActivity.this, thirdLoginCallback);
                }
            }
        });

        Button huaweiLoginBtn = findViewById(R.id.btn_hw_login);
        huaweiLoginBtn.setVisibility(M2SdkCore.openHwLogin ? View.VISIBLE : View.GONE);
        huaweiLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FastClickGuard.isFastClick() || isLoading()){
                    return;
                }
                if(M2SdkCore.needsRealNameCheck()){
                    SdkUtil.showToastRes(M2LoginActivity.this, R.string.tip_check_agree);
                    return;
                }

                showProgress();
                if(guestingOpen && LoginManager2.getInstance().getAccountType() == M2Constants.ACCOUNT_TYPE.GUEST){
                    SdkUtil.showConfirmDialog(M2LoginActivity.this, R.string.txt_switch_warn, new M2CommonCallback() {
                        @Override
                        public void onResult(String msg) {
                            if(msg.equals("true")){
                                SdkBridge.huaweiLogin(M2LoginActivity.this, thirdLoginCallback);
                            }else{
                                M2LoginActivity.this.hideProgress();
                            }
                        }
                    });
                }else{
                    SdkBridge.huaweiLogin(M2LoginActivity.this, thirdLoginCallback);
                }
            }
        });

        Button tapLoginBtn = findViewById(R.id.btn_tap_login);
        tapLoginBtn.setVisibility(M2SdkCore.openTapLogin ? View.VISIBLE : View.GONE);
        tapLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FastClickGuard.isFastClick() || isLoading()){
                    return;
                }
                if(M2SdkCore.needsRealNameCheck()){
                    SdkUtil.showToastRes(M2LoginActivity.this, R.string.tip_check_agree);
                    return;
                }

                showProgress();
                if(guestingOpen && LoginManager2.getInstance().getAccountType() == M2Constants.ACCOUNT_TYPE.GUEST){
                    SdkUtil.showConfirmDialog(M2LoginActivity.this, R.string.txt_switch_warn, new M2CommonCallback() {
                        @Override
                        public void onResult(String msg) {
                            if(msg.equals("true")){
                                SdkBridge.tapLogin(M2LoginActivity.this, thirdLoginCallback);
                            }else{
                                M2LoginActivity.this.hideProgress();
                            }
                        }
                    });
                }else{
                    SdkBridge.tapLogin(M2LoginActivity.this, thirdLoginCallback);
                }
            }
        });

        Button gpLoginBtn = findViewById(R.id.btn_gp_login);
        gpLoginBtn.setVisibility(M2SdkCore.openGpLogin ? View.VISIBLE : View.GONE);
        gpLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FastClickGuard.isFastClick() || isLoading()){
                    return;
                }
                if(M2SdkCore.needsRealNameCheck()){
                    SdkUtil.showToastRes(M2LoginActivity.this, R.string.tip_check_agree);
                    return;
                }

                showProgress();
                if(guestingOpen && LoginManager2.getInstance().getAccountType() == M2Constants.ACCOUNT_TYPE.GUEST){
                    SdkUtil.showConfirmDialog(M2LoginActivity.this, R.string.txt_switch_warn, new M2CommonCallback() {
                        @Override
                        public void onResult(String msg) {
                            if(msg.equals("true")){
                                SdkBridge.googleLogin(M2LoginActivity.this, thirdLoginCallback);
                            }else{
                                M2LoginActivity.this.hideProgress();
                            }
                        }
                    });
                }else{
                    SdkBridge.googleLogin(M2LoginActivity.this, thirdLoginCallback);
                }
            }
        });

        Button ykLoginBtn = findViewById(R.id.btn_yk_login);
        // Guest login is offered only on a first login, never when switching accounts.
        ykLoginBtn.setVisibility(guestingOpen && !isSwitch ? View.VISIBLE : View.GONE);
        ykLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FastClickGuard.isFastClick()){
                    return;
                }
                // Unlike the other buttons, this one checks the agreement before isLoading, so a
                // tap during loading can still show the toast.
                if(M2SdkCore.needsRealNameCheck()) {
                    SdkUtil.showToastRes(M2LoginActivity.this, R.string.tip_check_agree);
                    return;
                }

                // The permission request comes before the isLoading check, and the flow goes on
                // only if getStorageGranted already reports true here; otherwise the tap ends with
                // no progress shown.
                PermissionUtils.requestStoragePermission(M2LoginActivity.this);
                if (isLoading() || !PermissionUtils.getStorageGranted()) return;
                showProgress();
                if(guestingOpen && LoginManager2.getInstance().getAccountType() == M2Constants.ACCOUNT_TYPE.GUEST){
                    SdkUtil.showConfirmDialog(M2LoginActivity.this, R.string.txt_switch_warn, new M2CommonCallback() {
                        @Override
                        public void onResult(String msg) {
                            if(msg.equals("true")){
                                LoginManager2.getInstance().checkGuestExpiry(M2LoginActivity.this, ykLoginCallback);
                            }else{
                                M2LoginActivity.this.hideProgress();
                            }
                        }
                    });
                }else{
                    // checkGuestExpiry reports to ykLoginCallback, which then starts loginGuest.
                    LoginManager2.getInstance().checkGuestExpiry(M2LoginActivity.this, ykLoginCallback);
                }
            }
        });
        final TabLayout tablayout = findViewById(R.id.tablayout_login);
        // Tabs are removed by position, so this depends on the account tab being first and the
        // phone tab second in the layout; the phone tab goes first so that index 0 stays right.
        if (!M2SdkCore.openPhone) tablayout.removeTabAt(1);
        // With both switches off no tab is left, and selectInitialTab still shows the account form
        // because openPhone is false.
        if (!M2SdkCore.openM2Account) tablayout.removeTabAt(0);
        tablayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Tabs are told apart by their visible text, because removals shift positions; any
                // tab whose text is not the account label shows the phone form.
                CharSequence tabText = tab.getText();
                if (tabText == null) return;
                String accountTabTxt = M2LoginActivity.this.getResources().getString(R.string.tab_account);
                if (tabText.toString().equals(accountTabTxt)) {
                    M2LoginActivity.this.showAccountTab(isSwitch);
                } else {
                    M2LoginActivity.this.showPhoneTab(isSwitch);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // In full real-name mode agreeChecked starts false on each opening; otherwise the saved
        // choice under "m2_is_agree_checked" is restored, with false as the default.
        if(M2SdkCore.isRealNameFull())
            M2SdkCore.agreeChecked = false;
        else
            M2SdkCore.agreeChecked = SharedPrefsUtils.getBoolean2(this, "m2_is_agree_checked", false);
        Group agreeGroup = findViewById(R.id.group_agree);
        agreeGroup.setVisibility(M2SdkCore.isRealNameEnabled() ? View.VISIBLE:View.GONE);

        if(M2SdkCore.isRealNameEnabled()){
            String recvStr,agreementline1,agreementline2;
            TextView agree_txt = findViewById(R.id.txt_agree);
            recvStr = getResources().getString(R.string.mt_check_agree_word);
            agreementline1 = getResources().getString(R.string.mt_agreement);
            agreementline2 = getResources().getString(R.string.mt_privacy);
            // Both link words must occur in recvStr, since indexOf gives -1 otherwise and setSpan
            // rejects a negative start; e.g. in "Agree to Terms and Privacy", "Terms" gives index1
            // 9 and a span from 9 to 14.
            int index1 = recvStr.indexOf(agreementline1);
            int index2 = recvStr.indexOf(agreementline2);
            // LinkMovementMethod is what lets the ClickableSpans respond to taps on the text.
            agree_txt.setMovementMethod(LinkMovementMethod.getInstance());
            agree_txt.setHighlightColor(getResources().getColor(R.color.motu_blue));

            // 创建可点击的SpannableString
            SpannableString spannableString = new SpannableString(recvStr);

            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    SdkUtil.openUrl(M2LoginActivity.this, M2SdkCore.buildAgreementUrl(M2LoginActivity.this));
                }
            }, index1, index1+agreementline1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    SdkUtil.openUrl(M2LoginActivity.this, M2SdkCore.buildPrivacyUrl(M2LoginActivity.this));
                }
            }, index2, index2+agreementline2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            agree_txt.setText(spannableString);

            final RadioButton button = findViewById(R.id.cb_agree);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap flips the shared static flag and swaps the drawable; the
                    // RadioButton's own checked state plays no part.
                    M2SdkCore.agreeChecked = !M2SdkCore.agreeChecked;
                    if(M2SdkCore.agreeChecked)
                        button.setBackground(M2LoginActivity.this.getResources().getDrawable(R.drawable.mt_btn_gou2));
                    else
                        button.setBackground(M2LoginActivity.this.getResources().getDrawable(R.drawable.mt_btn_gou1));
                }
            });
            // Only the ticked drawable is set here; when unticked, the background from the layout
            // stays in place.
            if(M2SdkCore.agreeChecked)
                button.setBackground(M2LoginActivity.this.getResources().getDrawable(R.drawable.mt_btn_gou2));
        }

        // Called after the tab listener is attached, so selecting tab 1 here also fires
        // onTabSelected; in that case the phone fragment is created twice and the second replaces
        // the first.
        selectInitialTab(tablayout, isSwitch);
    }

    /**
     * The phone tab is chosen when phone login is on and either account login is off, no account
     * name is saved, or the last M2 login was not by account. Otherwise the account tab is
     * shown.
     */
    private void selectInitialTab(TabLayout tablayout, boolean isSwitch) {
        if (M2SdkCore.openPhone &&
                (!M2SdkCore.openM2Account || LoginManager2.getInstance().getAccountName().equals("")
                        || LoginManager2.getInstance().getLastM2LoginWay() != M2Constants.LOGIN_ACCOUNT)) {
            // getTabAt(1) is null when a tab was removed; e.g. with account login off, the phone
            // tab sits at index 0, nothing is selected here, and showPhoneTab still loads the
            // form.
            TabLayout.Tab tab = tablayout.getTabAt(1);
            if (tab != null) tab.select();
            showPhoneTab(isSwitch);
        } else {
            showAccountTab(isSwitch);
        }
    }

    private void showAccountTab(boolean isSwitch) {
        // Each call builds a new fragment and replace discards the old one, so form input is not
        // kept across tab changes.
        switchFragment(FragmentAccount.newInstance("","",false, isSwitch));
    }

    private void showPhoneTab(boolean isSwitch) {
        switchFragment(FragmentPhone.newInstance("",false, isSwitch));
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        final TabLayout tablayout = findViewById(R.id.tablayout_login);
        // The new intent's isSwitch extra is not read; the value saved in onCreate decides the
        // tab, and the title and buttons keep their first setup.
        selectInitialTab(tablayout, M2SdkCore.isSwitchLogin);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to each bridge, whatever its request code.
        SdkBridge.googleOnActivityResult(requestCode, resultCode, data);
        SdkBridge.facebookOnActivityResult(requestCode, resultCode, data);
        SdkBridge.qqOnActivityResult(requestCode, resultCode, data);
        SdkBridge.huaweiOnActivityResult(this, requestCode, resultCode, data);

        // Returning from REQUEST_REGISTER redraws the agree box from agreeChecked, which may have
        // changed while the other screen was open.
        if (requestCode == M2Constants.REQUEST_REGISTER) {
            final RadioButton button = findViewById(R.id.cb_agree);
            if (button != null) {
                button.setBackground(M2SdkCore.agreeChecked ? getResources().getDrawable(R.drawable.mt_btn_gou2) : getResources().getDrawable(R.drawable.mt_btn_gou1));
            }
            if (resultCode == Activity.RESULT_OK && data != null) {
                String accName = data.getStringExtra("account");
                String pwd = data.getStringExtra("pwd");
                // Success is reported as loginCallback reports it, then the screen finishes.
                LoginManager2.getInstance().loginAccount(this, accName, pwd, 1, 8, "", new LoginCallback() {
                    @Override
                    public void onSuccess(String param) {
                        LoginManager2.getInstance().showLoginSuccessTip(M2LoginActivity.this);
                        M2LoginActivity.this.setResult(Activity.RESULT_OK);
                        M2LoginActivity.this.finish();
                    }

                    @Override
                    public void onFail() {
                        LoginManager2.getInstance().showLoginFailTip(M2LoginActivity.this);
                        M2LoginActivity.this.setResult(Activity.RESULT_CANCELED);
                        M2LoginActivity.this.finish();
                    }
                });
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so PermissionUtils sees the answer to the storage request made by the guest
        // button.
        PermissionUtils.handlePermissionResult(requestCode, permissions, grantResults);
    }

    public void switchFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.layout_container, fragment);
        // commit only queues the transaction, so the fragment is attached after this method
        // returns, not during it.
        transaction.commit();
    }
}
