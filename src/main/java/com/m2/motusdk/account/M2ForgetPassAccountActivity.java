/*
 * First step of password recovery. It asks for an account name, prefilled from
 * LoginManager2.getAccountName, and asks the server through checkBindStatus what that account has
 * bound. submit reads the JSON that arrives in onSuccess and picks the next page:
 * M2ForgetPassActivity when a usable phone or email is bound, otherwise
 * M2ForgetPassNoBindActivity. Both pages get the account name. This page is not finished, so the
 * user can come back and try another account.
 */
package com.m2.motusdk.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.m2.motusdk.R;
import com.m2.motusdk.core.base.M2Activity;
import com.m2.motusdk.core.analytics.M2SdkCore;
import com.m2.motusdk.utils.FastClickGuard;
import com.m2.motusdk.utils.SdkUtil;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码
 *
 */
public class M2ForgetPassAccountActivity extends M2Activity {
    private final String tag = "M2ForgetPassAccountActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_m2_forgetpass_account);
        SdkUtil.hideSystemUi(this);
        SdkUtil.applyNotchPadding(this, findViewById(R.id.main));
        TextView txtVersion = findViewById(R.id.txt_version);
        txtVersion.setVisibility(M2SdkCore.hideSdkVersion ? View.GONE : View.VISIBLE);
        txtVersion.setText(getResources().getString(R.string.txt_sdk_version) + "1.7.27" + String.format(Locale.ENGLISH, "(%d)", 179));

        ImageButton btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FastClickGuard.isFastClick()) {
                    return;
                }
                finish();
            }
        });

        Button button = findViewById(R.id.btn_find_password);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FastClickGuard.isFastClick()) {
                    return;
                }
                submit();
            }
        });

        EditText accountInput = findViewById(R.id.input_account_user);
        // onCreate runs once per instance, so this prefill does not overwrite the field when the
        // user comes back from a later page.
        String accountName = LoginManager2.getInstance().getAccountName();
        accountInput.setText(accountName);
    }

    private void submit() {
        EditText accountInput = findViewById(R.id.input_account_user);
        String account = accountInput.getText().toString();
        // A true result from checkAccount ends submit before any progress is shown or request
        // sent.
        if (SdkUtil.checkAccount(this, account)) {
            return ;
        }

        showProgress();
        LoginManager2.getInstance().checkBindStatus(this, account, new LoginCallback() {
            @Override
            public void onSuccess(String data) {
                // Progress is hidden before parsing. A JSON error is only printed and causes no
                // navigation, and the spinner still goes away.
                hideProgress();
                try {
                    JSONObject obj = new JSONObject(data);
                    // Each key that is absent leaves its value as an empty string, so the checks
                    // below compare against "" and never see null.
                    String postPhone = "";
                    if (obj.has("phone")) {
                        postPhone = obj.getString("phone");
                    }
                    String postEmail = "";
                    if (obj.has("email")) {
                        postEmail = obj.getString("email");
                    }
                    String postCountryCode = "";
                    if (obj.has("countrycode")) {
                        postCountryCode = obj.optString("countrycode", "");
                    }

                    if ((!postPhone.equals("") && M2SdkCore.openBindPhone) || (!postEmail.equals("") && M2SdkCore.openEmail)) {
                        Intent intent = new Intent(M2ForgetPassAccountActivity.this, M2ForgetPassActivity.class);
                        intent.putExtra("account", account);
                        intent.putExtra("phone", postPhone);
                        intent.putExtra("email", postEmail);
                        // The server's countrycode is passed on under the key "regionCode", which
                        // is the key M2ForgetPassActivity reads.
                        intent.putExtra("regionCode", postCountryCode);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(M2ForgetPassAccountActivity.this, M2ForgetPassNoBindActivity.class);
                        intent.putExtra("account", account);
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail() {
                hideProgress();
            }
        });
    }
}
