/*
 * Lets a user reset an account password by proving ownership of the bound email. The account name
 * and bound email arrive as fragment arguments. The email typed in must match the bound one
 * exactly before a verification code is requested, and submit sends the code and the new password
 * to LoginManager2. On success the saved password is cleared for the current login and the user
 * goes back either to the game's activity or to the login activity. The view fields set in
 * onCreateView are read later by submit and by the listeners.
 */
package com.m2.motusdk.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.m2.motusdk.R;
import com.m2.motusdk.core.analytics.M2SdkCore;
import com.m2.motusdk.core.base.M2Activity;
import com.m2.motusdk.utils.CountdownHelper;
import com.m2.motusdk.utils.FastClickGuard;
import com.m2.motusdk.utils.PreferenceHelper;
import com.m2.motusdk.utils.SdkUtil;

public class FragForgetPwdEmail extends Fragment {
    /**
     * Both are read from the arguments in onAttach, so they are set before onCreateView runs; when
     * there are no arguments they stay null.
     */
    private String account;
    private String boundEmail;

    /**
     * These are set in onCreateView and read by submit, so submit depends on the view having been
     * created first.
     */
    EditText emailInput;
    EditText smsCodeInput;
    EditText newPasswordInput;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The keys must match the ones newInstance writes; a missing key yields the empty string.
        if (getArguments() != null) {
            boundEmail = getArguments().getString("email", "");
            account = getArguments().getString("account", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_mt_find_by_email, container, false);
        final M2Activity activity = (M2Activity) getActivity();
        // With no host activity the inflated layout is returned with nothing bound and no
        // listeners wired.
        if (activity == null) {
            return root;
        }

        ((TextView) root.findViewById(R.id.txt_account)).setText(account);
        ((TextView) root.findViewById(R.id.txt_bound_email)).setText(SdkUtil.maskEmail(boundEmail));

        emailInput = root.findViewById(R.id.input_email);
        smsCodeInput = root.findViewById(R.id.input_sms_code);

        Button confirmBtn = root.findViewById(R.id.btn_confirm);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Repeated taps inside the guard's window are dropped, so one press sends one
                // change request.
                if (FastClickGuard.isFastClick()) {
                    return;
                }

                submit();
            }
        });

        TextView smsBtn = root.findViewById(R.id.btn_sms_code);
        smsBtn.setEnabled(true);
        // The countdown helper is a shared instance; binding the button here lets
        // startCodeCountdown drive this button later.
        CountdownHelper.getInstance().bindCodeView(smsBtn);
        smsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FastClickGuard.isFastClick()) {
                    return;
                }

                String input = emailInput.getText().toString();
                if (input.equals("")) {
                    SdkUtil.showToastRes(activity, R.string.emptyEmail);
                    return;
                }

                if (!input.equals(boundEmail)) {
                    SdkUtil.showToastRes(activity, R.string.mismatch_email);
                    return;
                }

                // Both outcomes of the request, success and failure, hide the progress shown here.
                activity.showProgress();
                // The typed email goes in the third argument, the other strings are empty and the
                // value is 8; the phone screen puts the phone first and passes 5.
                LoginManager2.getInstance()
                        .requestVerifyCode(activity, "", input, "", 8,
                                new LoginCallback() {
                                    @Override
                                    public void onSuccess(String message) {
                                        activity.hideProgress();
                                        SdkUtil.showToastRes(activity, R.string.tip_send_code_success);
                                        // The countdown starts only after the server accepts the
                                        // send request.
                                        CountdownHelper.getInstance().startCodeCountdown(activity);
                                    }

                                    @Override
                                    public void onFail() {
                                        activity.hideProgress();
                                    }
                                });
            }
        });

        newPasswordInput = root.findViewById(R.id.input_new_password);
        newPasswordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's done action submits. False is returned in every case, so the
                // editor keeps its default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (FastClickGuard.isFastClick()) {
                        return false;
                    }
                    submit();
                }

                return false;
            }
        });

        final CheckBox passwordCheck = root.findViewById(R.id.btn_password_show);
        // The change listener is attached after setChecked, so it does not fire for this initial
        // state; the next call applies the visible password by hand.
        passwordCheck.setChecked(true);
        SdkUtil.showPassword(activity, passwordCheck, newPasswordInput);
        passwordCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked) {
                    SdkUtil.showPassword(activity, passwordCheck, newPasswordInput);
                } else {
                    SdkUtil.hidePassword(activity, passwordCheck, newPasswordInput);
                }
            }
        });

        return root;
    }

    /**
     * Writes the two keys that onAttach reads back.
     */
    public static FragForgetPwdEmail newInstance(String account, String boundEmail) {
        FragForgetPwdEmail fragment = new FragForgetPwdEmail();
        Bundle args = new Bundle();
        args.putString("account", account);
        args.putString("email", boundEmail);
        fragment.setArguments(args);
        return fragment;
    }

    private void submit() {
        final M2Activity activity = (M2Activity) getActivity();
        if (activity == null) {
            return;
        }

        // The code button's email checks are repeated here, because the field can be edited after
        // a code has been sent.
        final String inputEmail = emailInput.getText().toString();
        if (inputEmail.equals("")) {
            SdkUtil.showToastRes(activity, R.string.emptyEmail);
            return;
        }

        if (!inputEmail.equals(boundEmail)) {
            SdkUtil.showToastRes(activity, R.string.mismatch_email);
            return;
        }

        String inputCode = smsCodeInput.getText().toString();
        if (inputCode.equals("")) {
            SdkUtil.showToastRes(activity, R.string.emptyCode);
            return;
        }

        final String inputPassword = newPasswordInput.getText().toString();
        // A true result from checkPassword means the password was refused, and the request is not
        // sent.
        if (SdkUtil.checkPassword(activity, inputPassword)) {
            return;
        }

        activity.showProgress();

        // The email and the code go to changePassword with the phone argument left empty.
        LoginManager2.getInstance()
                .changePassword(activity, account, inputPassword, "", inputEmail, inputCode,
                        new LoginCallback() {
                            @Override
                            public void onSuccess(String message) {
                                activity.hideProgress();
                                SdkUtil.showToastRes(activity, R.string.tip_modify_pwd_success);

                                // The saved password is cleared, not replaced: the new one is not
                                // kept on the device in plain text.
                                if (LoginManager2.getInstance().getAccountName().equals(account)) {
                                    PreferenceHelper.putString("m2sdkPwd", "");
                                }

                                Intent gotoLogin;
                                // If the changed account is the one M2SdkCore holds as logged in,
                                // listeners are notified and the user returns to the class of
                                // M2SdkCore's activity; any other account goes to the login
                                // screen.
                                if (M2SdkCore.accountName.equals(account)) {
                                    LoginManager2.getInstance().notifyPasswordChanged();
                                    gotoLogin = new Intent(activity,
                                            M2SdkCore.getActivity().getClass());
                                } else {
                                    gotoLogin = new Intent(activity, M2LoginActivity.class);
                                }

                                // CLEAR_TOP with SINGLE_TOP finishes any activities above an
                                // existing instance of the target and hands this intent to that
                                // instance instead of creating a new one.
                                gotoLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                gotoLogin.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(gotoLogin);
                            }

                            @Override
                            public void onFail() {
                                activity.hideProgress();
                            }
                        });
    }
}
