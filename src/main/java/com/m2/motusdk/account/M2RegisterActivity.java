/*
 * Creates a new account from a name and password entered on screen. When real-name mode is
 * enabled, an agreement row is shown. Its sentence holds two clickable links that open the
 * agreement and privacy URLs, and a toggle stores consent in the shared M2SdkCore.agreeChecked
 * flag. submit() checks consent, the account, the password and the emulator block in that order
 * before calling LoginManager2.registerAccount. After a successful registration the user confirms
 * a dialog, and the account and password are returned to the caller with RESULT_OK.
 */
package com.m2.motusdk.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import com.m2.motusdk.R;
import com.m2.motusdk.api.M2CommonCallback;
import com.m2.motusdk.core.analytics.M2SdkCore;
import com.m2.motusdk.core.base.M2Activity;
import com.m2.motusdk.utils.FastClickGuard;
import com.m2.motusdk.utils.NotchUtils;
import com.m2.motusdk.utils.SdkUtil;

import java.util.Locale;

public class M2RegisterActivity extends M2Activity {
    private final String TAG = M2RegisterActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_m2_register);
        SdkUtil.hideSystemUi(this);
        SdkUtil.applyNotchPadding(this, findViewById(R.id.main));
        TextView txt_version = findViewById(R.id.txt_version);
        txt_version.setVisibility(M2SdkCore.hideSdkVersion ? View.GONE : View.VISIBLE);
        txt_version.setText(getResources().getString(R.string.txt_sdk_version) + "1.7.27" +
                String.format(Locale.ENGLISH, "(%d)", 179));
        ImageButton btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FastClickGuard.isFastClick()) {
                    return;
                }
                finish();
            }
        });
        Button btn_register = findViewById(R.id.btn_register);
        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FastClickGuard.isFastClick()) {
                    return;
                }
                submit();
            }
        });
        final EditText passwordEdit = findViewById(R.id.input_account_password);
        final CheckBox showCheckBox = findViewById(R.id.btn_password_show);
        // The checkbox is set before its listener is attached, so showPassword is called directly
        // to start with the password visible.
        showCheckBox.setChecked(true);
        SdkUtil.showPassword(this, showCheckBox, passwordEdit);
        showCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SdkUtil.showPassword(M2RegisterActivity.this, showCheckBox, passwordEdit);

                } else {
                    SdkUtil.hidePassword(M2RegisterActivity.this, showCheckBox, passwordEdit);
                }
            }
        });
        Group group_agree = findViewById(R.id.group_agree);
        // Visibility and link setup share the same flag, so the consent UI and its spans exist
        // only in real-name mode.
        group_agree.setVisibility(M2SdkCore.isRealNameEnabled() ? View.VISIBLE : View.GONE);
        if (M2SdkCore.isRealNameEnabled()) {
            TextView txt_agree = findViewById(R.id.txt_agree);
            String agreeMeet = getResources().getString(R.string.mt_check_agree_word);
            String protocol = getResources().getString(R.string.mt_agreement);
            String privacy = getResources().getString(R.string.mt_privacy);
            // Both link texts must occur inside the agreement sentence, because these indexOf
            // positions become span bounds. For example, if the link text starts at index 7 and is
            // 4 characters long, the span covers [7, 11).
            int protocolIndex = agreeMeet.indexOf(protocol);
            int privacyIndex = agreeMeet.indexOf(privacy);
            // LinkMovementMethod is what makes the ClickableSpans respond to taps; without it the
            // text would render but not react.
            txt_agree.setMovementMethod(LinkMovementMethod.getInstance());
            txt_agree.setHighlightColor(getResources().getColor(R.color.motu_blue));
            SpannableString spannableString = new SpannableString(agreeMeet);
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    SdkUtil.openUrl(M2RegisterActivity.this, M2SdkCore.buildAgreementUrl(M2RegisterActivity.this));
                }
            }, protocolIndex, protocolIndex + protocol.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    SdkUtil.openUrl(M2RegisterActivity.this, M2SdkCore.buildPrivacyUrl(M2RegisterActivity.this));
                }
            }, privacyIndex, privacyIndex + privacy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            txt_agree.setText(spannableString);
            final RadioButton agreeButton = findViewById(R.id.cb_agree);
            agreeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each click flips the static flag in M2SdkCore, so the consent state outlives
                    // this activity, and the background is swapped to match.
                    M2SdkCore.agreeChecked = !M2SdkCore.agreeChecked;
                    if (M2SdkCore.agreeChecked) {
                        agreeButton.setBackground(getResources().getDrawable(R.drawable.mt_btn_gou2));
                    } else {
                        agreeButton.setBackground(getResources().getDrawable(R.drawable.mt_btn_gou1));
                    }
                }
            });
            // On entry the checked image is applied only when consent was already given; otherwise
            // the layout's own background stays.
            if (M2SdkCore.agreeChecked) {
                agreeButton.setBackground(getResources().getDrawable(R.drawable.mt_btn_gou2));
            }
        }
    }

    private void submit() {
        EditText accountEdit = findViewById(R.id.input_account_user);
        EditText passwordEdit = findViewById(R.id.input_account_password);
        // Consent is checked first, so a user who has not agreed gets the agreement toast before
        // any account or password validation.
        if (M2SdkCore.needsRealNameCheck()) {
            SdkUtil.showToastRes(M2RegisterActivity.this, R.string.tip_check_agree);
            return;
        }
        final String account = accountEdit.getText().toString();
        // SdkUtil.checkAccount and checkPassword return true for invalid input, and a true result
        // stops submission here.
        if (SdkUtil.checkAccount(this, account)) {
            return;
        }
        final String password = passwordEdit.getText().toString();
        if (SdkUtil.checkPassword(this, password)) {
            return;
        }
        // Registration is refused only when the device is detected as an emulator and the
        // M2SdkCore.simulator flag is also set.
        if (NotchUtils.isEmulator() && M2SdkCore.simulator) {
            SdkUtil.showToastRes(this, R.string.block_simulator_register);
            return;
        }
        showProgress();
        LoginManager2.getInstance().registerAccount(M2RegisterActivity.this, account, password, new LoginCallback() {
            @Override
            public void onSuccess(String userData) {
                hideProgress();
                SdkUtil.showNegativeDialog(M2RegisterActivity.this, R.string.registerSuccess, new M2CommonCallback() {
                    @Override
                    public void onResult(String data) {
                        // The dialog callback returns the new account name and password as
                        // "account" and "pwd" extras, so the caller can use them directly.
                        Intent intent = new Intent();
                        intent.putExtra("account", account);
                        intent.putExtra("pwd", password);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }

            @Override
            public void onFail() {
                // Failure only hides the progress indicator and keeps the entered values for
                // another attempt.
                hideProgress();
            }
        });
    }
}
