/*
 * Shows the SDK login screen, where which buttons and tabs appear depends on M2Data's static
 * flags. Those flags are read once in onCreate, so they must be loaded before the activity starts.
 * Third-party buttons hand off to SdkBridge, and the bridge result becomes a server login through
 * M2LoginUtil.loginNew. The account and phone forms are fragments swapped into layout_container by
 * tab selection. A static reference to the live instance lets other code reach it, for example to
 * fill an SMS code. Returning from M2RegisterActivity logs in or binds at once and closes the
 * screen.
 */
package com.m2.motusdk;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.m2.motusdk.account.FragmentAccount;
import com.m2.motusdk.account.FragmentPhone;
import com.m2.motusdk.account.LoginCallback;
import com.m2.motusdk.core.ui.LoadingDialog;
import com.m2.motusdk.utils.FastClickGuard;
import com.m2.motusdk.utils.SdkBridge;
import com.m2.motusdk.utils.SdkUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class M2LoginActivity extends AppCompatActivity{
    /**
     * Set in onCreate and cleared in onDestroy, so it is null while no login screen exists.
     */
    private static M2LoginActivity m2LoginActivity;
    /** The screen on show, or null (logged) while none is open. */
    public static M2LoginActivity getActivity(){
        if(m2LoginActivity==null){
            Log.e(M2LoginActivity.TAG,"M2LoginActivity is null");
        }
        return m2LoginActivity;
    }

    private static final String TAG = "M2LoginActivity";
    private LoadingDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m2LoginActivity = this;
        setContentView(R.layout.activity_motu_login_old);
        SdkUtil.hideSystemUi(M2LoginActivity.this);
        TextView txt_version = findViewById(R.id.txt_version);
        txt_version.setText(this.getResources().getString(R.string.txt_sdk_version) + "1.1.2");

        // When isSwitch is true, the close button brings the class of M2Data's activity to the
        // front with FLAG_ACTIVITY_CLEAR_TOP, which removes activities stacked above it. The back
        // button is shown only in this mode; otherwise close just finishes.
        boolean isSwitch = getIntent().getBooleanExtra("isSwitch",false);
        ImageButton btn_close = findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSwitch) {
                    Intent turn = new Intent(M2LoginActivity.this, M2Data.getActivity().getClass());
                    turn.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(turn);
                }
                M2LoginActivity.this.finish();
            }
        });
        ImageButton btn_back = findViewById(R.id.btn_back);
        btn_back.setVisibility(isSwitch?View.VISIBLE:View.GONE);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                M2LoginActivity.this.finish();
            }
        });
        Button btn_yk_login = findViewById(R.id.btn_yk_login);
        btn_yk_login.setVisibility(M2Data.isOpenGuest?View.VISIBLE:View.GONE);
        btn_yk_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Shown by each third-party button and dismissed by the inner login callbacks or
        // onDestroy; touching outside cannot cancel it.
        progressDialog = new LoadingDialog(M2LoginActivity.this, R.style.progressDialog);
        progressDialog.setCanceledOnTouchOutside(false);

        // Shared by both third-party buttons. The bridge data must be JSON with userName,
        // userPass, loginType, accountType and extParam, and userPass is passed on as the token.
        // Any missing key raises JSONException, which dismisses the dialog and reports failure.
        final LoginCallback thirdLoginCallback = new LoginCallback() {
            @Override
            public void onSuccess(String data) {
                String account ="";
                String token = "";
                String extParam="";
                int loginWay = 0;
                int accountType = 0;
                try {
                    JSONObject object = new JSONObject(data);
                    account = object.getString("userName");
                    token = object.getString("userPass");
                    loginWay = object.getInt("loginType");
                    accountType =  object.getInt("accountType");
                    extParam = object.getString("extParam");
                    M2LoginUtil.getInstance().loginNew(M2LoginActivity.this,account, token, loginWay, accountType,extParam, new LoginCallback() {
                        @Override
                        public void onSuccess(String data) {
                            progressDialog.dismiss();
                            M2LoginUtil.getInstance().loginSuccess(M2LoginActivity.this);
                        }

                        @Override
                        public void onFail() {
                            progressDialog.dismiss();
                            M2LoginUtil.getInstance().loginFail(M2LoginActivity.this);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    M2LoginUtil.getInstance().loginFail(M2LoginActivity.this);
                }
            }

            @Override
            public void onFail() {
                M2LoginUtil.getInstance().loginFail(M2LoginActivity.this);
            }
        };

        ImageButton btn_fb_login = findViewById(R.id.btn_fb_login);
        btn_fb_login.setVisibility(M2Data.isOpenFbLogin?View.VISIBLE:View.GONE);
        btn_fb_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops taps that FastClickGuard judges too quick, before the dialog shows, so one
                // burst of taps starts one login.
                if (FastClickGuard.isFastClick()) {
                    return;
                }
                progressDialog.show();
                SdkBridge.facebookLogin(M2LoginActivity.this,thirdLoginCallback);
            }

        });

        ImageButton btn_gp_login = findViewById(R.id.btn_gp_login);
        btn_gp_login.setVisibility(M2Data.isOpenGpLogin?View.VISIBLE:View.GONE);
        btn_gp_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FastClickGuard.isFastClick()) {
                    return;
                }
                progressDialog.show();
                SdkBridge.googleLogin(M2LoginActivity.this,thirdLoginCallback);
            }
        });

        final TabLayout tab_layout = findViewById(R.id.tablayout_login);
        // Takes the phone tab to be at index 1; with phone login off it is removed, leaving only
        // the account tab.
        if(!M2Data.isOpenPhone){
            tab_layout.removeTabAt(1);
        }
        tab_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tabs are told apart by title: a title equal to tab_account opens a new account
                // form, and any other title opens a new phone form. Either replaces the container
                // without a back-stack entry.
                CharSequence title = tab.getText();
                if(title!=null){
                    String tabName =getResources().getString(R.string.tab_account);
                    if(title.toString().equals(tabName)){
                        M2LoginActivity.this.initFragmentFirst(FragmentAccount.newInstance("","",false));
                    } else
                        M2LoginActivity.this.initFragmentFirst(FragmentPhone.newInstance("",false));
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Opens the phone form when phone login is on and either no account is saved or the last
        // login was not by account; otherwise it opens the account form. Example: phone on, a
        // saved account and last way LOGIN_ACCOUNT give the account form. The listener is already
        // attached, so select() also swaps in a phone fragment, which the next line replaces with
        // a fresh one.
        if((M2LoginUtil.getInstance().getAccount().equals("")||
                M2LoginUtil.getInstance().getLastLoginWay()!=M2Constants.LOGIN_ACCOUNT)
                &&M2Data.isOpenPhone)
        {
            TabLayout.Tab tabPhone = tab_layout.getTabAt(1);
            if(tabPhone!=null){
                tabPhone.select();
            }
            M2LoginActivity.this.initFragmentFirst(FragmentPhone.newInstance("",false));
        } else {
            M2LoginActivity.this.initFragmentFirst(FragmentAccount.newInstance("","",false));
        }

    }

    @Override
    protected void onDestroy() {
        progressDialog.dismiss();
        // Cleared only when the static still points at this instance, so a newer screen created
        // before this one is destroyed keeps its reference.
        if (m2LoginActivity == this) {
            m2LoginActivity = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to both bridges regardless of request code, before the register case
        // is checked.
        SdkBridge.googleOnActivityResult(requestCode,resultCode,data);
        SdkBridge.facebookOnActivityResult(requestCode, resultCode, data);

        // This is the return from M2RegisterActivity, whose account and pwd extras are used to log
        // in or bind straight away. On success this screen closes, and an open M2AccountInfo
        // screen is told of the bind.
        if (requestCode == M2Constants.REQUEST_REGISTER && resultCode == RESULT_OK) {
            if (data != null) {
                final String account = data.getStringExtra("account");
                final String pwd = data.getStringExtra("pwd");

                M2LoginUtil.getInstance().loginOrBindAccount(M2LoginActivity.this, true, account, pwd, new LoginCallback() {
                    @Override
                    public void onSuccess(String data) {
                        M2LoginActivity.this.finish();
                        M2AccountInfo info = M2AccountInfo.getActivity();
                        if (info != null) info.onBindSuccess();
                    }

                    @Override
                    public void onFail() {

                    }
                });
            }
        }
    }

    /**
     * Fills the SMS code field only when the container holds a FragmentPhone whose view exists and
     * has that field; in any other state the code is dropped without notice.
     */
    public void autoFillCode(String code){
        Fragment f = this.getSupportFragmentManager().findFragmentById(R.id.layout_container);
        if(f != null){
            if(f instanceof FragmentPhone){
                View view = f.getView();

                if(view != null) {
                    EditText editTextCode = view.findViewById(R.id.input_sms_code);
                    if (editTextCode != null) {
                        editTextCode.setText(code);
                    }
                }
            }
        }
    }

    /**
     * Adds a back-stack entry, so backToLastFragment returns to the previous form; clearBackStack
     * pops every such entry at once.
     */
    public void initFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.layout_container, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

    }

    /**
     * Adds no back-stack entry; the tab forms and the opening form come in this way.
     */
    public void initFragmentFirst(Fragment fragment){
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.layout_container,fragment);
        transaction.commit();
    }

    public void backToLastFragment(){
        getSupportFragmentManager().popBackStack();
    }

    public void setBackButtonShow(boolean show){
    }

    public void clearBackStack(){
        getSupportFragmentManager().popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Hands the JSON result to the SDK callback held by M2Data, which must be set, then closes the
     * screen.
     */
    private void onResult(String result) {

        M2Data.getSDKCallback().onLoginRespone(result);
        finish();
    }

    /**
     * Reports failure as {"loginType":"m2sdk","result":"-1"}, with both values as strings.
     */
    public void loginFail(){
        JSONObject object = new JSONObject();
        try {
            object.put("loginType", "m2sdk");
            object.put("result", "-1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        onResult(object.toString());
    }
}
