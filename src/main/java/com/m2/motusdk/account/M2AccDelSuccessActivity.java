/*
 * Shows the last account-deletion screen; its done button returns to the activity held by
 * M2SdkCore.getActivity(), dropping the deletion pages stacked above it.
 */
package com.m2.motusdk.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.m2.motusdk.R;
import com.m2.motusdk.core.base.M2Activity;
import com.m2.motusdk.core.analytics.M2SdkCore;
import com.m2.motusdk.utils.FastClickGuard;
import com.m2.motusdk.utils.SdkUtil;

import java.util.Locale;

/**
 * 注销账号 成功后页面
 *
 */
public class M2AccDelSuccessActivity extends M2Activity {
    private final String tag = "M2AccDelSuccess";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_m2_acc_del_success);
        SdkUtil.hideSystemUi(this);
        SdkUtil.applyNotchPadding(this, findViewById(R.id.main));
        TextView txtVersion = findViewById(R.id.txt_version);
        txtVersion.setVisibility(M2SdkCore.hideSdkVersion ? View.GONE : View.VISIBLE);
        txtVersion.setText(getResources().getString(R.string.txt_sdk_version) + "1.7.27" + String.format(Locale.ENGLISH, "(%d)", 179));

        Button button = findViewById(R.id.btn_done);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FastClickGuard.isFastClick()) {
                    return;
                }

                // The target is the class of whatever activity M2SdkCore holds. With CLEAR_TOP and
                // SINGLE_TOP, if that activity is already in the task, every activity above it,
                // this page included, is finished. The existing instance then gets the intent
                // through onNewIntent instead of being recreated.
                Intent intent = new Intent(M2AccDelSuccessActivity.this, M2SdkCore.getActivity().getClass());
                // setFlags replaces any flags already on the intent, and addFlags on the next line
                // ORs in the second one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
    }
}
