/*
 * Lets the user bind an account or phone through one of two fragments, or bind a Google or
 * Facebook login. The tab layout and the "way" extra decide whether FragmentAccount or
 * FragmentPhone fills the container. Third-party buttons run a provider login through SdkBridge
 * and then M2LoginUtil.newBind, guarded by isLoging and FastClickGuard. A REQUEST_REGISTER result
 * with credentials is bound through loginOrBindAccount.
 */
package com.m2.motusdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.m2.motusdk.account.FragmentAccount;
import com.m2.motusdk.account.FragmentPhone;
import com.m2.motusdk.account.LoginCallback;
import com.m2.motusdk.account.M2ThirdLoginActivity;
import com.m2.motusdk.core.ui.LoadingDialog;
import com.m2.motusdk.utils.FastClickGuard;
import com.m2.motusdk.utils.SdkBridge;
import com.m2.motusdk.utils.SdkUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binding screen with account and phone tabs plus Facebook and Google buttons. It is opened with
 * the extra "way", and on a successful bind it refreshes the account screen, when one is open,
 * through M2AccountInfo.getActivity().
 */
public class M2BindActivity extends AppCompatActivity {
    private final String TAG = M2BindActivity.class.getSimpleName();
    /**
     * Set when a third-party button is clicked and cleared by hand in each callback, because this
     * dialog has no dismiss listener to do it.
     */
    private boolean isLoging = false;
    private LoadingDialog progressDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_m2_bind);
        SdkUtil.hideSystemUi(this);
        TextView txt_version = findViewById(R.id.txt_version);
        txt_version.setText(getResources().getString(R.string.txt_sdk_version)+"1.1.2");
        // Created eagerly and reused for every attempt; a touch outside does not close it.
        progressDialog = new LoadingDialog(this, R.style.progressDialog);
        progressDialog.setCanceledOnTouchOutside(false);
        // The provider result must hold the five keys read below. A missing key falls through to
        // onFail, which clears the guard and reports through newBindFail.
        LoginCallback thirdBindCallback = new LoginCallback() {
            @Override
            public void onSuccess(String jsonObject) {
                try{
                    JSONObject j = new JSONObject(jsonObject);
                    String userName = j.getString("userName");
                    String userPass = j.getString("userPass");
                    int loginType = j.getInt("loginType");
                    int accountType = j.getInt("accountType");
                    String extParam = j.getString("extParam");
                    M2LoginUtil.getInstance().newBind(M2BindActivity.this, userName, userPass, loginType, accountType, extParam, new LoginCallback() {
                        @Override
                        public void onSuccess(String jsonObject) {
                            isLoging = false;
                            progressDialog.dismiss();
                            M2AccountInfo info = M2AccountInfo.getActivity();
                            // Refreshes the account screen only when one is open; this screen
                            // itself stays open after a third-party bind.
                            if (info != null) info.onBindSuccess();
                        }

                        @Override
                        public void onFail() {
                            isLoging = false;
                            progressDialog.dismiss();
                        }
                    });

                }catch (JSONException e){
                    e.printStackTrace();
                    // onFail() here is thirdBindCallback's own method, so a bad payload ends like
                    // a provider failure.
                    onFail();
                }
            }

            @Override
            public void onFail() {
                isLoging = false;
                progressDialog.dismiss();
                M2LoginUtil.getInstance().newBindFail(M2BindActivity.this);
            }
        };
        ImageView btn_weixin_login = findViewById(R.id.btn_weixin_login);
        ImageView btn_qq_login = findViewById(R.id.btn_qq_login);
        //facebook
        ImageButton btn_fb_login = findViewById(R.id.btn_fb_login);
        // Each provider button is shown only when its M2Data switch is on.
        btn_fb_login.setVisibility(M2Data.isOpenFbLogin?View.VISIBLE:View.GONE);
        btn_fb_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(FastClickGuard.isFastClick() || isLoging){
                    return;
                }
                isLoging = true;
                progressDialog.show();
                SdkBridge.facebookLogin(M2BindActivity.this,thirdBindCallback);
            }
        });
        //google play
        ImageButton btn_gp_login = findViewById(R.id.btn_gp_login);
        btn_gp_login.setVisibility(M2Data.isOpenGpLogin?View.VISIBLE:View.GONE);
        btn_gp_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(FastClickGuard.isFastClick() || isLoging){
                    return;
                }
                isLoging = true;
                progressDialog.show();
                SdkBridge.googleLogin(M2BindActivity.this,thirdBindCallback);
            }
        });

        TextView txt_login_exist = findViewById(R.id.txt_login_exist);
        txt_login_exist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the login screen that matches third-party mode, then closes this one.
                if(M2Data.isUseThird()){
                    startActivity(new Intent(M2BindActivity.this,M2ThirdLoginActivity.class));
                }else{
                    startActivity(new Intent(M2BindActivity.this,M2LoginActivity.class));
                }
                finish();
            }
        });
        final TabLayout tabLayout = findViewById(R.id.tablayout_login);
        // With phone disabled, the tab at index 1 is removed, leaving only the account tab. The
        // "way" check below also requires isOpenPhone, so it never selects that index in this
        // case.
        if(!M2Data.isOpenPhone){
            tabLayout.removeTabAt(1);
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tabs are told apart by their text: a match with tab_bind_account shows the
                // account fragment, and any other text shows the phone fragment.
                CharSequence txtName_cs = tab.getText();
                if(txtName_cs == null){
                    return;
                }
                String txt_tab_account = getResources().getString(R.string.tab_bind_account);
                if(txtName_cs.toString().equals(txt_tab_account)){
                    initFragmentFirst(FragmentAccount.newInstance("","",true));
                }else{
                    initFragmentFirst(FragmentPhone.newInstance("",true));
                }
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        Intent intent = getIntent();
        String way = intent.getStringExtra("way");
        // When way is "phone" and phone is enabled, tab 1 is selected and the phone fragment is
        // shown; any other or missing way shows the account fragment. The direct call still shows
        // the fragment if the tab was already selected, where select() fires only the empty
        // onTabReselected.
        if(way != null && way.equals("phone") && M2Data.isOpenPhone){
            TabLayout.Tab tab = tabLayout.getTabAt(1);
            if(tab != null){
                tab.select();
            }
            initFragmentFirst(FragmentPhone.newInstance("",true));
        }else{
            initFragmentFirst(FragmentAccount.newInstance("","",true));
        }
    }
    @Override
    protected void onDestroy(){
        super.onDestroy();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs only for an OK register result with data. On success this screen closes and an open
        // account screen is refreshed; on failure nothing happens here.
        if(requestCode == M2Constants.REQUEST_REGISTER && resultCode == Activity.RESULT_OK){
            if(data !=null){
                String account = data.getStringExtra("account");
                String pwd = data.getStringExtra("pwd");
                M2LoginUtil.getInstance().loginOrBindAccount(M2BindActivity.this, true, account, pwd, new LoginCallback() {
                    @Override
                    public void onSuccess(String jsonObject) {
                        M2BindActivity.this.finish();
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
     * Replace rather than add, so switching tabs swaps the fragment instead of stacking fragments.
     * The commit runs asynchronously.
     */
    public void initFragmentFirst(Fragment fragment) {
        FragmentManager fmanager = getSupportFragmentManager();
        FragmentTransaction transaction = fmanager.beginTransaction();
        transaction.replace(R.id.layout_container, fragment);
        transaction.commit();
    }
}
