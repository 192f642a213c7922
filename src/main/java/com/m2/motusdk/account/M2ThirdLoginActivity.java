/*
 * Runs the whole login attempt from one screen: a button takes a lock, shows a loading dialog,
 * then either starts a third-party login through SdkBridge or logs in as guest through
 * LoginManager2. Third-party results go to thirdLoginCallback, which turns the returned JSON into
 * a loginAccount call whose outcome reaches loginCallback; guest login reaches loginCallback
 * directly. loginCallback shows a tip, sets the activity result and closes the screen. The lock is
 * released only by the loading dialog's dismiss listener, and the open instance is kept in a
 * static field for getActivity.
 */
package com.m2.motusdk.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.m2.motusdk.M2Constants;
import com.m2.motusdk.R;
import com.m2.motusdk.api.M2CommonCallback;
import com.m2.motusdk.core.analytics.M2SdkCore;
import com.m2.motusdk.core.ui.LoadingDialog;
import com.m2.motusdk.utils.FastClickGuard;
import com.m2.motusdk.utils.PermissionUtils;
import com.m2.motusdk.utils.SdkBridge;
import com.m2.motusdk.utils.SdkUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login and account-switch screen. Facebook, Google and guest buttons are shown according to the
 * M2SdkCore flags.
 */
public class M2ThirdLoginActivity extends AppCompatActivity {

    private static final String TAG = "M2ThirdLoginActivity";

    /**
     * Stops a second login from starting while one runs; each login button sets it, and only the
     * dialog's dismiss listener clears it, so every path that ends an attempt must dismiss
     * progressDialog or the buttons stay locked.
     */
    private boolean isLoging = false;
    /**
     * Written in onCreate and cleared in onDestroy only while it still points at the closing
     * instance.
     */
    private static M2ThirdLoginActivity m2ThirdLoginActivity;


    /**
     * The screen on show; null while none is open (before onCreate and after onDestroy). The
     * error is logged.
     */
    public static M2ThirdLoginActivity getActivity() {
        if (m2ThirdLoginActivity == null) {
            Log.e(TAG, "M2ThirdLoginActivity is null");
        }
        return m2ThirdLoginActivity;
    }
    //控制三方登录的菊花
    private LoadingDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored before the layout is built, so getActivity returns this screen from this point
        // on.
        m2ThirdLoginActivity = this;
        setContentView(R.layout.activity_motu_thirdlogin);
        SdkUtil.hideSystemUi(this);

        //单点部分
        boolean isOpenGuest = M2SdkCore.openGuest ;
        findViewById(R.id.txt_account_scription).setVisibility(isOpenGuest ? View.VISIBLE : View.GONE);

        // isSwitch, false when the extra is absent, chooses between login and switch mode: it sets
        // the title, shows back instead of close, and hides the guest button.
        boolean isSwitch = getIntent().getBooleanExtra("isSwitch", false);
        TextView tvTitle = findViewById(R.id.txt_login_account);
        tvTitle.setText(getResources().getString(isSwitch ? R.string.title_switch : R.string.title_login));

        //关闭或者取消按钮
        ImageButton btnClose = findViewById(R.id.btn_close);
        // Close and back both just finish the screen; exactly one is visible, close in login mode
        // and back in switch mode.
        btnClose.setVisibility(isSwitch ? View.GONE : View.VISIBLE);
        btnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //关闭或者取消按钮
        ImageButton btnBack = findViewById(R.id.btn_back);
        btnBack.setVisibility(isSwitch ? View.VISIBLE : View.GONE);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        TextView txtVersion = findViewById(R.id.txt_version);
        txtVersion.setText(getResources().getString(R.string.txt_sdk_version) + "1.1.2");

        //初始化
        progressDialog = new LoadingDialog(this, R.style.progressDialog);
        // Touches outside the dialog do not dismiss it, so a running login keeps the lock.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                // Dismissal for any reason, success, failure or a declined confirm dialog, frees
                // the lock so another button can be tapped.
                isLoging = false;
            }
        });

        //登录结果处理
        LoginCallback loginCallback = new LoginCallback() {

            @Override
            public void onSuccess(String userInfo) {
                // The dialog is dismissed first, then the tip is shown, RESULT_OK is set for a
                // caller that started this screen for a result, and the screen closes.
                progressDialog.dismiss();
                LoginManager2.getInstance().showLoginSuccessTip(M2ThirdLoginActivity.this);
                M2ThirdLoginActivity.this.setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFail() {
                // A failed account login also closes the screen, with RESULT_CANCELED, so a retry
                // needs the screen to be opened again.
                progressDialog.dismiss();
                LoginManager2.getInstance().showLoginFailTip(M2ThirdLoginActivity.this);
                M2ThirdLoginActivity.this.setResult(RESULT_CANCELED);
                finish();
            }
        };

        //第三方返回处理
        LoginCallback thirdLoginCallback = new LoginCallback() {

            // userInfo must be JSON with userName, userPass, loginType, accountType and extParam.
            // It is exchanged through loginAccount, which reports to loginCallback. A missing key
            // raises JSONException, which is printed and handled as a third-party failure.
            @Override
            public void onSuccess(String userInfo) {
                try {
                    JSONObject result = new JSONObject(userInfo);
                    String account = result.getString("userName");
                    String pwd = result.getString("userPass");
                    int loginType = result.getInt("loginType");
                    int accountType = result.getInt("accountType");
                    String extParam = result.getString("extParam");

                    LoginManager2.getInstance().loginAccount(M2ThirdLoginActivity.this, account, pwd, loginType, accountType, extParam, loginCallback);

                } catch (JSONException e) {
                    e.printStackTrace();
                    onFail();
                }
            }

            @Override
            public void onFail() {
                // A third-party failure only dismisses the dialog: no result is set and the screen
                // stays open, and since the lock is freed the user can tap a login button again.
                progressDialog.dismiss();
            }
        };

        //显示微信登录
        Button btnWxLogin = findViewById(R.id.btn_weixin_login);
        btnWxLogin.setVisibility(M2SdkCore.openWxLogin ? View.VISIBLE : View.GONE);

        //显示QQ登录
        Button btnQQLogin = findViewById(R.id.btn_qq_login);
        btnQQLogin.setVisibility(M2SdkCore.openQqLogin ? View.VISIBLE : View.GONE);

        //显示FB登录
        Button btnFBLogin = findViewById(R.id.btn_fb_login);
        btnFBLogin.setVisibility(M2SdkCore.openFbLogin ? View.VISIBLE : View.GONE);
        btnFBLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // FastClickGuard drops rapid repeat taps before the lock is even checked.
                if (FastClickGuard.isFastClick()) {
                    return;
                }
                if (isLoging) {
                    return;
                }
                isLoging = true;
                progressDialog.show();

                //游客账号类型为0
                if (isOpenGuest && LoginManager2.getInstance().getAccountType() == M2Constants.ACCOUNT_TYPE.GUEST) {
                    // When guest login is on and the current account is a guest, the user must
                    // confirm the switch warning first; only the string "true" goes on, and any
                    // other answer dismisses the dialog and so frees the lock.
                    SdkUtil.showConfirmDialog(M2ThirdLoginActivity.this, R.string
                            .txt_switch_warn, new M2CommonCallback() {
                        @Override
                        public void onResult(String result) {
                            if (result.equals("true")) {
                                // allowCachedLogin is set just before facebookLogin on both the
                                // confirmed and the direct branch.
                                M2SdkCore.allowCachedLogin = true;
                                SdkBridge.facebookLogin(M2ThirdLoginActivity.this, thirdLoginCallback);
                            } else {
                                progressDialog.dismiss();
                            }
                        }
                    });
                } else {
                    M2SdkCore.allowCachedLogin = true;
                    SdkBridge.facebookLogin(M2ThirdLoginActivity.this, thirdLoginCallback);
                }
            }
        });


        //显示GP登录
        Button btnGPLogin = findViewById(R.id.btn_gp_login);
        btnGPLogin.setVisibility(M2SdkCore.openGpLogin ? View.VISIBLE : View.GONE);
        btnGPLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (FastClickGuard.isFastClick()) {
                    return;
                }
                if (isLoging) {
                    return;
                }
                isLoging = true;
                progressDialog.show();

                // Same confirm gate as the Facebook button; this path calls googleLogin without
                // touching allowCachedLogin.
                if (isOpenGuest && LoginManager2.getInstance().getAccountType() == M2Constants.ACCOUNT_TYPE.GUEST) {
                    SdkUtil.showConfirmDialog(M2ThirdLoginActivity.this, R.string
                            .txt_switch_warn, new M2CommonCallback() {
                        @Override
                        public void onResult(String result) {
                            if (result.equals("true")) {
                                SdkBridge.googleLogin(M2ThirdLoginActivity.this, thirdLoginCallback);
                            } else {
                                progressDialog.dismiss();
                            }
                        }
                    });
                } else {
                    SdkBridge.googleLogin(M2ThirdLoginActivity.this, thirdLoginCallback);
                }
            }
        });

        //单点登录
        Button btnYkLogin = findViewById(R.id.btn_yk_login);
        // Shown only in login mode with guest login enabled, so a switch never offers guest login.
        btnYkLogin.setVisibility(isOpenGuest && !isSwitch ? View.VISIBLE : View.GONE);
        btnYkLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FastClickGuard.isFastClick()) {
                    return;
                }

                // The permission check runs before the lock. The tap is ignored until
                // getStorageGranted is true.
                PermissionUtils.requestStoragePermission(M2ThirdLoginActivity.this);
                if (isLoging || !PermissionUtils.getStorageGranted()) {
                    return;
                }

                isLoging = true;
                progressDialog.show();

                // Same confirm gate as the third-party buttons, so a guest is warned before
                // logging in as a guest again.
                if (isOpenGuest && LoginManager2.getInstance().getAccountType() == M2Constants.ACCOUNT_TYPE.GUEST) {
                    SdkUtil.showConfirmDialog(M2ThirdLoginActivity.this, R.string
                            .txt_switch_warn, new M2CommonCallback() {
                        @Override
                        public void onResult(String result) {
                            if (result.equals("true")) {
                                // Guest login reports straight to loginCallback and skips the
                                // loginAccount step used by third-party logins.
                                LoginManager2.getInstance().loginGuest(M2ThirdLoginActivity.this, loginCallback);
                            } else {
                                progressDialog.dismiss();
                            }
                        }
                    });
                } else {
                    LoginManager2.getInstance().loginGuest(M2ThirdLoginActivity.this, loginCallback);
                }
            }
        });

    }

    //生命周期
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            // Dismissing here keeps the dialog from outliving the activity window; it also runs
            // the dismiss listener, which frees the lock.
            progressDialog.dismiss();
        }
        // The identity check keeps a newer instance, already stored by its own onCreate, from
        // being wiped when an older instance is destroyed later.
        if (m2ThirdLoginActivity == this) {
            m2ThirdLoginActivity = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to both the Google and the Facebook bridge; nothing here picks one by
        // requestCode, and the bind check below runs after both.
        SdkBridge.googleOnActivityResult(requestCode, resultCode, data);
        SdkBridge.facebookOnActivityResult(requestCode, resultCode, data);
        //返回绑定
        if (requestCode == M2Constants.REQUEST_REGISTER && resultCode == RESULT_OK && data != null) {
            // REQUEST_REGISTER with RESULT_OK and data means the register screen returned account
            // and pwd. They are bound to the current account.
            String account = data.getStringExtra("account");
            String pwd = data.getStringExtra("pwd");
            LoginManager2.getInstance().bindAccount(M2ThirdLoginActivity.this, account, pwd, 1, 8, "", new AccountCallback() {

                @Override
                public void onSuccess() {
                    // On success this screen closes. On failure nothing happens.
                    finish();
                }

                @Override
                public void onFail() {

                }

                // onBindSuccess also closes the screen, the same as onSuccess.
                @Override
                public void onBindSuccess() {
                    finish();
                }
            });
        }
    }

}
