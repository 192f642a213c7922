/*
 * Lets a signed-in user change the password of the account whose name arrives in the "account"
 * intent extra. The old and new passwords are checked locally in submit(), which stops at the
 * first failure with a toast. Only when both pass does it call LoginManager2.modifyPassword with a
 * progress indicator showing. On success it clears the stored password, notifies LoginManager2,
 * and brings the activity from M2SdkCore.getActivity() back to the front. Both password fields
 * start visible, and each has its own show/hide checkbox.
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
import com.m2.motusdk.core.analytics.M2SdkCore;
import com.m2.motusdk.core.base.M2Activity;
import com.m2.motusdk.utils.FastClickGuard;
import com.m2.motusdk.utils.PreferenceHelper;
import com.m2.motusdk.utils.SdkUtil;

import java.util.Locale;

public class M2ModifyPwdActivity extends M2Activity {
    private final String TAG = M2ModifyPwdActivity.class.getSimpleName();
    /**
     * Read once in onCreate from the "account" extra; it is shown on screen and sent with the
     * change request, and it is null if the extra is absent.
     */
    private String accountName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_m2_modify_pwd);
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
                // When the guard reports a fast click the tap is dropped, so a double tap cannot
                // finish the screen twice.
                if (FastClickGuard.isFastClick()) {
                    return;
                }
                finish();
            }
        });
        Intent intent = getIntent();
        accountName = intent.getStringExtra("account");
        TextView txtAccount = findViewById(R.id.txt_account);
        txtAccount.setText(accountName);
        final EditText passwordEdit = findViewById(R.id.input_account_password);
        final CheckBox showCheckBox = findViewById(R.id.btn_password_show);
        // The checkbox is checked before its listener is attached, so no change event fires;
        // showPassword is called directly to make the field match the checked state.
        showCheckBox.setChecked(true);
        SdkUtil.showPassword(this, showCheckBox, passwordEdit);
        showCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SdkUtil.showPassword(M2ModifyPwdActivity.this, showCheckBox, passwordEdit);

                } else {
                    SdkUtil.hidePassword(M2ModifyPwdActivity.this, showCheckBox, passwordEdit);
                }
            }
        });

        final EditText passwordEdit2 = findViewById(R.id.input_account_password2);
        final CheckBox showCheckBox2 = findViewById(R.id.btn_password_show2);
        showCheckBox2.setChecked(true);
        SdkUtil.showPassword(this, showCheckBox2, passwordEdit2);
        showCheckBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SdkUtil.showPassword(M2ModifyPwdActivity.this, showCheckBox2, passwordEdit2);

                } else {
                    SdkUtil.hidePassword(M2ModifyPwdActivity.this, showCheckBox2, passwordEdit2);
                }
            }
        });
        // Confirm also goes through the fast-click guard, which keeps rapid taps from sending
        // several modifyPassword requests.
        Button btn_confirm = findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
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
        EditText oldPwdEdit = findViewById(R.id.input_account_password);
        String oldPwd = oldPwdEdit.getText().toString();
        // The checks run in order: empty, then containing '%', then length via
        // SdkUtil.isLengthOutOfRange. Each failure shows its own toast and returns, so the user
        // sees exactly one message.
        if (oldPwd.equals("")) {
            SdkUtil.showToastRes(this, R.string.emptyPwd);
            return;
        } else if (oldPwd.contains("%")) {
            SdkUtil.showToastRes(this, R.string.error_wrong_pass);
            return;
        } else if (SdkUtil.isLengthOutOfRange(oldPwd)) {
            SdkUtil.showToastRes(this, R.string.error_wrong_old_password);
            return;
        }
        EditText newPwdEdit = findViewById(R.id.input_account_password2);
        final String newPwd = newPwdEdit.getText().toString();
        if (newPwd.equals("")) {
            SdkUtil.showToastRes(this, R.string.emptyPwd);
            return;
        } else if (newPwd.contains("%")) {
            SdkUtil.showToastRes(this, R.string.error_wrong_pass);
            return;
        } else if (SdkUtil.isLengthOutOfRange(newPwd)) {
            SdkUtil.showToastRes(this, R.string.error_wrong_new_password);
            return;
        } else if (newPwd.equals(oldPwd)) {
            SdkUtil.showToastRes(this, R.string.error_new_pwd_equals_old);
            return;
        }
        // The progress indicator is shown before the asynchronous call, and both callback branches
        // hide it again.
        showProgress();
        LoginManager2.getInstance().modifyPassword(M2ModifyPwdActivity.this, accountName, oldPwd, newPwd, new LoginCallback() {
            @Override
            public void onSuccess(String userData) {
                hideProgress();
                SdkUtil.showToastRes(M2ModifyPwdActivity.this, R.string.tip_modify_pwd_success);
                // The saved password is cleared: the new one is not kept in plain text.
                PreferenceHelper.putString("m2sdkPwd", "");
                LoginManager2.getInstance().notifyPasswordChanged();
                // FLAG_ACTIVITY_CLEAR_TOP with SINGLE_TOP finishes everything above an existing
                // instance of that activity, including this screen. That instance then receives
                // the intent in onNewIntent instead of being recreated.
                Intent i = new Intent(M2ModifyPwdActivity.this, M2SdkCore.getActivity().getClass());
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
            }

            @Override
            public void onFail() {
                // Failure only hides the progress indicator; no message is shown here and the
                // screen stays open for another try.
                hideProgress();

            }
        });

    }
}
