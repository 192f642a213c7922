/*
 * Shows the screen for an account that has nothing bound for password recovery. The account name
 * from the launching intent's "account" extra is formatted into a tip that tells the user to
 * contact customer service. A back button finishes the screen. A customer-service button is shown
 * or hidden by the M2_SHOW_CUSTOMER value and opens a feedback page through SdkUtil.openWebView.
 * Both buttons ignore taps that FastClickGuard reports as too fast.
 */
package com.m2.motusdk.account;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.m2.motusdk.R;
import com.m2.motusdk.core.analytics.M2SdkCore;
import com.m2.motusdk.core.base.M2Activity;
import com.m2.motusdk.utils.DeviceInfoUtil;
import com.m2.motusdk.utils.FastClickGuard;
import com.m2.motusdk.utils.SdkUtil;

import java.util.Locale;

public class M2ForgetPassNoBindActivity extends M2Activity {
    private final String tag="M2ForgetPassNoBind";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_m2_forgetpass_no_bind);

        SdkUtil.hideSystemUi(this);
        SdkUtil.applyNotchPadding(this, findViewById(R.id.main));
        TextView versionTxt = findViewById(R.id.txt_version);
        versionTxt.setVisibility(M2SdkCore.hideSdkVersion ? View.GONE : View.VISIBLE);

        // Appends the version text and the build number in parentheses, giving "1.7.27(179)" after
        // the label; Locale.ENGLISH keeps the digits ASCII whatever the device locale.
        versionTxt.setText(getResources().getString(R.string.txt_sdk_version) + "1.7.27" + String.format(Locale.ENGLISH, "(%d)", Integer.valueOf(179)));

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FastClickGuard.isFastClick()){
                    return;
                }
                finish();
            }
        });

        String account = getIntent().getStringExtra("account");
        TextView findCustomerTip = findViewById(R.id.txt_to_find_customer);
        String tip = getResources().getString(R.string.tip_no_bind_should_find_customer);
        // The tip resource is expected to hold one format placeholder for the account; an absent
        // extra is null and String.format writes it as "null".
        findCustomerTip.setText(String.format(tip, account));
        String showCustomerStr = DeviceInfoUtil.getValue("M2_SHOW_CUSTOMER", "");
        Log.i(tag, "showCustomer:" + showCustomerStr);
        boolean showCustomer = true;
        try{
            // parseBoolean gives true only for a case-insensitive "true", so the empty default
            // from getValue makes showCustomer false and hides the button; the initial true is
            // always overwritten.
            showCustomer = Boolean.parseBoolean(showCustomerStr);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        Button gotoCustomerSvr = findViewById(R.id.btn_goto_customer);
        gotoCustomerSvr.setVisibility(showCustomer? View.VISIBLE:View.GONE);
        gotoCustomerSvr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FastClickGuard.isFastClick()){
                    return;
                }
                openCustomerService();
            }
        });
    }

    private void openCustomerService(){
        // The URL is built from this activity's context on each tap, so it reflects current SDK
        // state.
        String url = M2SdkCore.buildFeedbackUrl(this);
        SdkUtil.openWebView(this, url, "m2", "", false);
    }
}
