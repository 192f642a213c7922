/*
 * Last step before deletion. It reads the card id and name that the previous page put into the
 * intent, and on confirm passes them to LoginManager2.deleteAccount while a progress indicator
 * shows. Success opens M2AccDelSuccessActivity and closes this page. Failure only hides the
 * progress, which leaves the user here to try again or cancel.
 */
package com.m2.motusdk.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.m2.motusdk.R;
import com.m2.motusdk.core.base.M2Activity;
import com.m2.motusdk.utils.FastClickGuard;
import com.m2.motusdk.utils.SdkUtil;

/**
 * 注销账号 确认页面: sends the deletion with the real name entered before ("cardId", "name"), then
 * shows the success page.
 */
public class M2AccDelConfirmActivity extends M2Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_m2_acc_del_confirm);
        SdkUtil.hideSystemUi(this);
        // Either extra is null if the starting intent lacks it. Both values go to deleteAccount
        // unchecked.
        final String cardId = getIntent().getStringExtra("cardId");
        final String name = getIntent().getStringExtra("name");

        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        findViewById(R.id.btn_back).setOnClickListener(close);
        findViewById(R.id.btn_cancel).setOnClickListener(close);

        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Besides the fast-tap check, isLoading stops a second deletion request from being
                // sent while the progress from the first is still showing.
                if (FastClickGuard.isFastClick() || isLoading()) {
                    return;
                }
                showProgress();
                LoginManager2.getInstance().deleteAccount(M2AccDelConfirmActivity.this, cardId, name, new LoginCallback() {
                    @Override
                    public void onSuccess(String result) {
                        hideProgress();
                        startActivity(new Intent(M2AccDelConfirmActivity.this, M2AccDelSuccessActivity.class));
                        // Finishing after starting the success page means back from that page does
                        // not return to this confirm step.
                        finish();
                    }

                    @Override
                    public void onFail() {
                        hideProgress();
                    }
                });
            }
        });
    }
}
