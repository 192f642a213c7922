/*
 * Shows the account information screen and starts bind and account-switch flows from it. onCreate
 * reads the extras acc, phone, realname and thirdtype from the launching intent and passes them to
 * refreshUi, which sets each bind row to bound or unbound. Google and Facebook rows start a
 * provider login through SdkBridge, then bind through M2LoginUtil.newBind; isLoging together with
 * FastClickGuard blocks a second attempt while one is running. The static instance lets
 * M2BindActivity call onBindSuccess, which fetches fresh account data and runs refreshUi again.
 * onActivityResult hands results to the Google, Facebook and login helpers, and closes the screen
 * after a successful switch.
 */
package com.m2.motusdk;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.Group;

import com.m2.motusdk.account.LoginCallback;
import com.m2.motusdk.account.M2ThirdLoginActivity;
import com.m2.motusdk.api.M2CommonCallback;
import com.m2.motusdk.core.ui.LoadingDialog;
import com.m2.motusdk.utils.FastClickGuard;
import com.m2.motusdk.utils.SdkBridge;
import com.m2.motusdk.utils.SdkUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class M2AccountInfo extends AppCompatActivity{
    private static final  String TAG = "M2AccountInfo";
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at the instance being
     * destroyed, so an older instance going away cannot wipe out a newer one.
     */
    private static M2AccountInfo m2AccountInfo;
    /**
     * True from a third-party bind click until the progress dialog is dismissed; the dialog's
     * dismiss listener is the only place that resets it here.
     */
    private boolean isLoging = false;
    /**
     * Returns the instance recorded by onCreate, or null (logged) while this screen is not open;
     * the bind screens then have no account screen to refresh.
     */
    public static M2AccountInfo getActivity(){
        if(m2AccountInfo == null)  {
            Log.e(TAG,"M2AccountInfo is null");
        }
        return m2AccountInfo;
    }
    private LoadingDialog progressDialog;
    /**
     * Builds the dialog on first use and reuses it afterwards. Because the dismiss listener is
     * attached to that single dialog, every dismiss, whether from a bind callback or onDestroy,
     * clears isLoging.
     */
    private LoadingDialog getProgressDialog(){
        if(progressDialog == null){
            progressDialog = new LoadingDialog(this, R.style.progressDialog);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    isLoging = false;
                }
            });
        }
        return progressDialog;
    }
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        m2AccountInfo = this;
        setContentView(R.layout.activity_m2_account_info);
        SdkUtil.hideSystemUi(this);
        Intent intent = getIntent();
        // Missing extras give null strings and a false realname. thirdtype is expected to hold a
        // JSON array as text, which refreshUi parses.
        String acc = intent.getStringExtra("acc");
        String phone = intent.getStringExtra("phone");
        boolean realname = intent.getBooleanExtra("realname",false);
        String thirdtype = intent.getStringExtra("thirdtype");

        ImageButton btn_close = findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView txt_version = findViewById(R.id.txt_version);
        // The version label is the localized prefix followed by a fixed version literal.
        txt_version.setText(getResources().getString(R.string.txt_sdk_version)+"1.1.2");

        refreshUi(acc,phone,realname,thirdtype);


        TextView txt_switch_account = findViewById(R.id.txt_switch_account);
        txt_switch_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Picks the third-party login screen when M2Data.isUseThird() is set, otherwise
                // the standard one. It is launched for REQUEST_SWITCH with isSwitch so that
                // onActivityResult can close this screen once the switch returns RESULT_OK.
                Intent intent = null;
                if(M2Data.isUseThird()){
                    intent = new Intent(M2AccountInfo.this, M2ThirdLoginActivity.class);
                }else{
                    intent = new Intent(M2AccountInfo.this, M2LoginActivity.class);
                }
                intent.putExtra("isSwitch",true);
                startActivityForResult(intent,M2Constants.REQUEST_SWITCH);
            }
        });
    }
    /**
     * Called from onCreate and again from onBindSuccess with server data. Each run looks up the
     * views again, replaces the click listeners and resets the Google and Facebook rows to unbound
     * before applying thirdtype, so the screen reflects only the latest data.
     */
    private void refreshUi(String acc, String phone, boolean realname, String thirdtype){
        Log.d(TAG,"refreshUi");
        ImageView img_background = findViewById(R.id.img_background);
        // The background view is touched only when the layout contains it.
        if(img_background != null){
            img_background.setVisibility(M2Data.isUseThird()?View.VISIBLE:View.GONE);
        }

        Group group_other_login = findViewById(R.id.group_other_login);
        group_other_login.setVisibility(M2Data.isUseThird()?View.GONE:View.VISIBLE);
        Group group_account = findViewById(R.id.group_account);
        // Account and phone groups follow the M2Data switches independently of third-party mode.
        group_account.setVisibility(M2Data.isOpenAccountLogin?View.VISIBLE:View.GONE);
        Group group_phone = findViewById(R.id.group_phone);
        group_phone.setVisibility(M2Data.isOpenPhone?View.VISIBLE:View.GONE);
        TextView txt_bound_account = findViewById(R.id.txt_bound_account);
        TextView txt_is_bound_account = findViewById(R.id.txt_is_bound_account);
        // A non-empty acc is shown and the row is disabled, so it cannot be clicked. A null or
        // empty acc shows the blue bind prompt and enables the row, which opens M2BindActivity
        // with way "account".
        if(txt_bound_account != null && txt_is_bound_account != null){
            txt_bound_account.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(M2AccountInfo.this,M2BindActivity.class);
                    intent.putExtra("way","account");
                    startActivity(intent);
                }
            });
            if(acc != null && !acc.equals("")){
                txt_bound_account.setText(acc);
                txt_bound_account.setEnabled(false);
                txt_is_bound_account.setText(getResources().getString(R.string.prompt_is_bound_account));
                txt_is_bound_account.setTextColor(Color.BLACK);
            }else{
                txt_bound_account.setText(getResources().getString(R.string.prompt_to_bind));
                txt_bound_account.setTextColor(getResources().getColor(R.color.motu_blue));
                txt_bound_account.setEnabled(true);
                txt_is_bound_account.setText(getResources().getString(R.string.prompt_is_not_bound_account));
            }
        }
        TextView txt_bound_phone = findViewById(R.id.txt_bound_phone);
        TextView txt_is_bound_phone = findViewById(R.id.txt_is_bound_phone);
        if(txt_bound_phone != null){
            txt_bound_phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(M2AccountInfo.this,M2BindActivity.class);
                    intent.putExtra("way","phone");
                    startActivity(intent);
                }
            });
            // Same rule as the account row. The click sends way "phone", which M2BindActivity
            // honours only when M2Data.isOpenPhone is set.
            if(phone != null && !phone.equals("")){
                txt_bound_phone.setText(phone);
                txt_bound_phone.setEnabled(false);
                txt_is_bound_phone.setText(getResources().getString(R.string.prompt_is_bound_phone));
                txt_is_bound_phone.setTextColor(Color.BLACK);
            }else{
                txt_bound_phone.setText(getResources().getString(R.string.prompt_to_bind));
                txt_bound_phone.setTextColor(getResources().getColor(R.color.motu_blue));
                txt_bound_phone.setEnabled(true);
                txt_is_bound_phone.setText(getResources().getString(R.string.prompt_is_not_bound_phone));
            }
        }
        // Shared by the Google and Facebook rows. The provider result must carry userName,
        // userPass, loginType, accountType and extParam. A missing key throws JSONException and
        // ends in onFail, which reports the failure through newBindFail.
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
                    M2LoginUtil.getInstance().newBind(M2AccountInfo.this, userName, userPass, loginType, accountType, extParam, new LoginCallback() {
                        @Override
                        public void onSuccess(String jsonObject) {
                            // Dismissing also resets isLoging through the dialog's listener, which
                            // unlocks the bind rows again.
                            getProgressDialog().dismiss();
                            onBindSuccess();
                        }

                        @Override
                        public void onFail() {
                            getProgressDialog().dismiss();
                        }
                    });

                }catch (JSONException e){
                    e.printStackTrace();
                    // Inside this anonymous callback, onFail() resolves to thirdBindCallback's own
                    // onFail, so a bad provider payload is handled like a provider failure.
                    onFail();
                }
            }

            @Override
            public void onFail() {
                getProgressDialog().dismiss();
                M2LoginUtil.getInstance().newBindFail(M2AccountInfo.this);
            }
        };
        TextView txt_bound_gp = findViewById(R.id.txt_bound_gp);
        TextView txt_is_bound_gp = findViewById(R.id.txt_is_bound_gp);
        TextView txt_is_bound_q_gp = findViewById(R.id.txt_is_bound_q_gp);
        if(txt_bound_gp != null){
            // Starts in the unbound state on every refresh; the thirdtype loop below switches it
            // to bound.
            txt_bound_gp.setText(getResources().getString(R.string.prompt_to_bind));
            txt_bound_gp.setTextColor(getResources().getColor(R.color.motu_blue));
            txt_bound_gp.setEnabled(true);
            txt_bound_gp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Ignores rapid repeat taps and any tap while a bind is running, so only one
                    // provider login and newBind are in flight at a time.
                    if(FastClickGuard.isFastClick() || isLoging){
                        return;
                    }
                    isLoging = true;
                    getProgressDialog().show();
                    SdkBridge.googleLogin(M2AccountInfo.this,thirdBindCallback);
                }
            });
        }
        if(txt_is_bound_gp != null){
            txt_is_bound_gp.setText(getResources().getString(R.string.prompt_google_play));
            txt_is_bound_gp.setTextColor(Color.GRAY);
        }
        if(txt_is_bound_q_gp != null){
            // The extra Google label stays hidden unless thirdtype reports a Google binding.
            txt_is_bound_q_gp.setVisibility(View.GONE);
        }

        TextView txt_bound_fb = findViewById(R.id.txt_bound_fb);
        TextView txt_is_bound_fb = findViewById(R.id.txt_is_bound_fb);
        TextView txt_is_bound_q_fb = findViewById(R.id.txt_is_bound_q_fb);
        if(txt_bound_fb != null){
            txt_bound_fb.setText(getResources().getString(R.string.prompt_to_bind));
            txt_bound_fb.setTextColor(getResources().getColor(R.color.motu_blue));
            txt_bound_fb.setEnabled(true);
            txt_bound_fb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(FastClickGuard.isFastClick() || isLoging){
                        return;
                    }
                    isLoging = true;
                    getProgressDialog().show();
                    SdkBridge.facebookLogin(M2AccountInfo.this,thirdBindCallback);
                }
            });
        }
        if(txt_is_bound_fb != null){
            txt_is_bound_fb.setText(getResources().getString(R.string.prompt_facebook));
            txt_is_bound_fb.setTextColor(Color.GRAY);
        }
        if(txt_is_bound_q_fb != null){
            txt_is_bound_q_fb.setVisibility(View.GONE);
        }
        // Each entry needs an int "type" and may have a "name". Example: [{"type":5,"name":"a"}]
        // shows "a" in black on the Google row, disables it and reveals its extra label, while the
        // Facebook row stays unbound. Types other than GOOGLE (5) and FB (12) are ignored. A
        // malformed string or an entry without "type" throws, which is logged and stops the loop;
        // entries applied before that stay applied.
        try {
            JSONArray jsonArray = new JSONArray(thirdtype);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject j = jsonArray.getJSONObject(i);
                int type = j.getInt("type");
                // A bound entry without "name" shows blank text, but the row is still marked bound
                // and disabled.
                String name = "";
                switch (type){
                    case M2Constants.ACCOUNT_TYPE.GOOGLE:
                        if(txt_bound_gp != null){
                            if(j.has("name")){
                                name = j.getString("name");
                            }
                            txt_bound_gp.setText(name);
                            txt_bound_gp.setTextColor(Color.BLACK);
                            txt_bound_gp.setEnabled(false);
                        }
                        if(txt_is_bound_gp != null){
                            txt_is_bound_gp.setTextColor(Color.BLACK);
                        }
                        if(txt_is_bound_q_gp != null){
                            txt_is_bound_q_gp.setVisibility(View.VISIBLE);
                        }
                        break;
                    case M2Constants.ACCOUNT_TYPE.FB:
                        if(txt_bound_fb != null){
                            if(j.has("name")){
                                name = j.getString("name");
                            }
                            txt_bound_fb.setText(name);
                            txt_bound_fb.setTextColor(Color.BLACK);
                            txt_bound_fb.setEnabled(false);
                        }
                        if(txt_is_bound_fb != null){
                            txt_is_bound_fb.setTextColor(Color.BLACK);
                        }
                        if(txt_is_bound_q_fb != null){
                            txt_is_bound_q_fb.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Closes the dialog before the window goes away; the dismiss also resets isLoging.
        if(progressDialog != null) progressDialog.dismiss();
        if(m2AccountInfo == this) m2AccountInfo = null;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on whatever its request code, so provider and login flows started
        // from this activity get their results here.
        SdkBridge.googleOnActivityResult(requestCode,resultCode,data);
        SdkBridge.facebookOnActivityResult(requestCode,resultCode,data);
        M2LoginUtil.getInstance().onLoginActivityResult(requestCode,resultCode,data);
        // After a successful switch, this screen closes instead of showing the previous account's
        // data.
        if(requestCode == M2Constants.REQUEST_SWITCH && resultCode == Activity.RESULT_OK){
            finish();
        }
    }

    /**
     * Public because M2BindActivity calls it through getActivity(), as does the local bind
     * callback. It reports the bind, then requests account info. An empty result is ignored, code
     * 0 re-renders with acc, phone, realname and thirdtype (thirdtype read as a string), other
     * codes go to onHandlerError, and parse errors are only logged.
     */
    public void onBindSuccess(){
        M2LoginUtil.getInstance().newBindSuccess(this);
        M2LoginUtil.getInstance().accountInfo(this, new M2CommonCallback() {
            @Override
            public void onResult(String result) {
                if(result.equals("")){
                    return;
                }
                try {
                    JSONObject j = new JSONObject(result);
                    int code = j.getInt("code");
                    if(code == 0){
                        String acc = j.getString("acc");
                        String phone = j.getString("phone");
                        boolean realname = j.getBoolean("realname");
                        String thirdtype = j.getString("thirdtype");
                        refreshUi(acc,phone,realname,thirdtype);
                    }else{
                        M2LoginUtil.getInstance().onHandlerError(M2AccountInfo.this,code);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
