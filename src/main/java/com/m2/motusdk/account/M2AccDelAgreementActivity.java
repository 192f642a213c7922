/*
 * First page of the account-deletion flow. It shows the deletion notice in a WebView whose URL
 * comes from M2SdkCore, and tapping the terms text opens the terms URL. Next starts
 * M2AccDelRealNameActivity without finishing this page, so backing out of the next page returns
 * here. Back and cancel both close the page and send nothing.
 */
package com.m2.motusdk.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.m2.motusdk.R;
import com.m2.motusdk.core.analytics.M2SdkCore;
import com.m2.motusdk.core.base.M2Activity;
import com.m2.motusdk.utils.FastClickGuard;
import com.m2.motusdk.utils.SdkUtil;

/**
 * 注销账号 协议页面: shows the deletion notice and links the deletion terms; next goes on to the
 * real-name page.
 */
public class M2AccDelAgreementActivity extends M2Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_m2_acc_del_agreement);
        SdkUtil.hideSystemUi(this);

        // Back and cancel share one listener because both simply leave the flow.
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        findViewById(R.id.btn_back).setOnClickListener(close);
        findViewById(R.id.btn_cancel).setOnClickListener(close);

        WebView webView = findViewById(R.id.web_acc_del);
        webView.loadUrl(M2SdkCore.buildAccountDeletionUrl(this));

        findViewById(R.id.txt_terms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SdkUtil.openUrl(M2AccDelAgreementActivity.this, M2SdkCore.buildTermsUrl(M2AccDelAgreementActivity.this));
            }
        });

        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops repeated taps so that a double tap does not stack two real-name pages.
                if (FastClickGuard.isFastClick()) {
                    return;
                }
                startActivity(new Intent(M2AccDelAgreementActivity.this, M2AccDelRealNameActivity.class));
            }
        });
    }
}
