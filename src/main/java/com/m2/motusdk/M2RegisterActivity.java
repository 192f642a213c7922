/*
 * Shows the registration form, checks the input and registers through M2LoginUtil. After the user
 * acknowledges the success warning, it returns the account and password as RESULT_OK extras.
 * M2LoginActivity reads them under REQUEST_REGISTER to log in or bind at once.
 */
package com.m2.motusdk;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.m2.motusdk.account.LoginCallback;
import com.m2.motusdk.api.M2CommonCallback;
import com.m2.motusdk.utils.SdkUtil;

public class M2RegisterActivity extends AppCompatActivity{

    private final String TAG = "M2RegisterActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_m2_register);
        SdkUtil.hideSystemUi(M2RegisterActivity.this);
        TextView txt_version = findViewById(R.id.txt_version);
        txt_version.setText(this.getResources().getString(R.string.txt_sdk_version) + "1.1.2");

        ImageButton btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button btn_confirm = findViewById(R.id.btn_register);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure with a tip: empty account, then an empty
     * password or confirmation, then a mismatch. Text is used as typed, without trimming, so an
     * account of a single space passes the first check.
     */
    private void register(){
        EditText input_account = findViewById(R.id.input_account_user);
        EditText input_pwd = findViewById(R.id.input_account_password);
        EditText input_pwd_confirm = findViewById(R.id.input_account_password_2);
        final String userName = input_account.getText().toString();
        if (userName.equals("")) {
            M2LoginUtil.getInstance().showTip(this, R.string.emptyAccount);
            return;
        }
        final String pwd = input_pwd.getText().toString();
        String pwdConfirm = input_pwd_confirm.getText().toString();
        if (pwd.equals("") || pwdConfirm.equals("")) {
            M2LoginUtil.getInstance().showTip(M2RegisterActivity.this, R.string.emptyPwd);
            return;
        }

        if (!pwd.equals(pwdConfirm)) {
            M2LoginUtil.getInstance().showTip(this, R.string.conflictPwd);
            return;
        }
        //注册
        M2LoginUtil.getInstance().register(this, userName, pwd, new LoginCallback() {
            @Override
            public void onSuccess(String data) {
                // The result is set only when the warning's callback fires. Leaving the screen
                // before that returns no extras and no RESULT_OK, so the login screen does
                // nothing.
                M2LoginUtil.getInstance().showWarning(M2RegisterActivity.this, R.string.registerSuccess, new M2CommonCallback() {
                    @Override
                    public void onResult(String result) {
                        Intent intent = new Intent();
                        intent.putExtra("account", userName);
                        intent.putExtra("pwd", pwd);
                        M2RegisterActivity.this.setResult(RESULT_OK, intent);
                        M2RegisterActivity.this.finish();
                    }
                });
            }

            @Override
            public void onFail() {

            }
        });
    }
}
