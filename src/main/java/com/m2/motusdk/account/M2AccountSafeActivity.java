/*
 * Binds an email address to the account passed in the "account" extra. The user first taps the
 * code button, which sends a verification code to the typed email through
 * LoginManager2.requestVerifyCode and starts the shared CountdownHelper timer on that button. The
 * confirm button then runs submit, which checks password, email and code before calling
 * LoginManager2.bindEmail. On success it sets RESULT_OK, shows a toast and finishes, so the caller
 * learns the bind worked. On failure it only hides the progress and leaves the page open for
 * another try.
 */
package com.m2.motusdk.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.m2.motusdk.R;
import com.m2.motusdk.core.base.M2Activity;
import com.m2.motusdk.core.analytics.M2SdkCore;
import com.m2.motusdk.utils.CountdownHelper;
import com.m2.motusdk.utils.FastClickGuard;
import com.m2.motusdk.utils.SdkUtil;

import java.util.Locale;

public class M2AccountSafeActivity extends M2Activity {
    private final String tag = "M2AccountSafeActivity";

    private EditText emailInput;
    private EditText passwordInput;
    private String account;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_m2_account_safe);
        SdkUtil.hideSystemUi(this);
        SdkUtil.applyNotchPadding(this, findViewById(R.id.main));
        TextView txtVersion = findViewById(R.id.txt_version);
        txtVersion.setVisibility(M2SdkCore.hideSdkVersion ? View.GONE : View.VISIBLE);
        txtVersion.setText(getResources().getString(R.string.txt_sdk_version) + "1.7.27" + String.format(Locale.ENGLISH, "(%d)", 179));

        //后退键
        ImageButton backBtn = findViewById(R.id.btn_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FastClickGuard.isFastClick()) {
                    return;
                }
                finish();
            }
        });

        TextView accountText = findViewById(R.id.txt_account);
        Intent intent = getIntent();
        // The account comes only from the launching intent. It is both shown and later sent to
        // bindEmail, so if the extra is absent it is null in both places.
        account = intent.getStringExtra("account");
        accountText.setText(account);

        passwordInput = findViewById(R.id.input_account_password);
        CheckBox passwordCheck = findViewById(R.id.btn_password_show);
        // The box is checked before the listener is attached, so the listener does not fire for
        // this change. showPassword is therefore called by hand, so the password starts visible
        // and matches the checked box.
        passwordCheck.setChecked(true);
        SdkUtil.showPassword(this, passwordCheck, passwordInput);
        passwordCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SdkUtil.showPassword(M2AccountSafeActivity.this, passwordCheck, passwordInput);
                } else {
                    SdkUtil.hidePassword(M2AccountSafeActivity.this, passwordCheck, passwordInput);
                }
            }
        });

        emailInput = findViewById(R.id.input_email);

        TextView emailCode = findViewById(R.id.btn_phone_code);
        emailCode.setEnabled(true);
        // CountdownHelper is a shared instance. Binding this button to it lets startCodeCountdown,
        // called after a code is sent, update this button.
        CountdownHelper.getInstance().bindCodeView(emailCode);
        emailCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FastClickGuard.isFastClick()) {
                    return;
                }

                String email = emailInput.getText().toString();
                if (email.equals("")) {
                    SdkUtil.showToastRes(M2AccountSafeActivity.this, R.string.emptyEmail);
                    return;
                }

                showProgress();
                LoginManager2.getInstance().requestVerifyCode(M2AccountSafeActivity.this, "", email, "", 7, new LoginCallback() {
                    @Override
                    public void onSuccess(String data) {
                        // Progress is hidden in both callbacks so the spinner never outlives the
                        // request, and the countdown starts only once the code was sent.
                        hideProgress();
                        SdkUtil.showToastRes(M2AccountSafeActivity.this, R.string.tip_send_code_success);
                        CountdownHelper.getInstance().startCodeCountdown(M2AccountSafeActivity.this);
                    }

                    @Override
                    public void onFail() {
                        hideProgress();
                    }
                });
            }
        });

        Button button = findViewById(R.id.btn_confirm);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FastClickGuard.isFastClick()) {
                    return;
                }
                submit();
            }
        });
    }

    private void submit() {
        String password = passwordInput.getText().toString();
        // A true result from checkPassword stops submission here, so email and code are not
        // checked until the password passes.
        if (SdkUtil.checkPassword(M2AccountSafeActivity.this, password)) {
            return;
        }

        emailInput = findViewById(R.id.input_email);
        String email = emailInput.getText().toString();
        if (email.equals("")) {
            SdkUtil.showToastRes(M2AccountSafeActivity.this, R.string.emptyEmail);
            return;
        }

        EditText codeInput = findViewById(R.id.input_sms_code);
        String code = codeInput.getText().toString();
        // The fields are checked in turn and the first empty one raises its own toast. With a
        // valid password and a blank email, the user sees only the empty-email message.
        if (code.equals("")) {
            SdkUtil.showToastRes(M2AccountSafeActivity.this, R.string.emptyCode);
            return;
        }

        showProgress();
        LoginManager2.getInstance().bindEmail(this, account, password, email, code, new LoginCallback() {
            @Override
            public void onSuccess(String data) {
                hideProgress();
                // RESULT_OK is set before finish so it reaches the activity that started this one
                // for a result.
                setResult(RESULT_OK);
                SdkUtil.showToastRes(M2AccountSafeActivity.this, R.string.tip_bind_email_success);
                finish();
            }

            @Override
            public void onFail() {
                hideProgress();
            }
        });
    }
}
