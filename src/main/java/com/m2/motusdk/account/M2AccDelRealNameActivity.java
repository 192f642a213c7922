/*
 * Collects the real name and ID card number for account deletion and, once both fields are
 * non-empty, opens M2AccDelConfirmActivity with them as the "name" and "cardId" extras. onCreate
 * wires the back, cancel and submit buttons and keeps the two input views in fields. submit reads
 * those fields, so it relies on onCreate having run first. Back and cancel just finish this page.
 * submit leaves it on the stack, so backing out of the confirm page returns here with the entered
 * text.
 */
package com.m2.motusdk.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.m2.motusdk.R;
import com.m2.motusdk.core.base.M2Activity;
import com.m2.motusdk.core.analytics.M2SdkCore;
import com.m2.motusdk.utils.FastClickGuard;
import com.m2.motusdk.utils.SdkUtil;

import java.util.Locale;

/**
 * 注销账号 实名信息页面
 *
 */
public class M2AccDelRealNameActivity extends M2Activity {
    private final String tag = "M2AccDelRealName";
    private EditText nameInput;
    private EditText idCardInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_m2_acc_del_real_name);
        SdkUtil.hideSystemUi(this);
        SdkUtil.applyNotchPadding(this, findViewById(R.id.main));
        TextView txtVersion = findViewById(R.id.txt_version);
        // The version label is hidden when M2SdkCore.hideSdkVersion is set; its text is filled
        // either way.
        txtVersion.setVisibility(M2SdkCore.hideSdkVersion ? View.GONE : View.VISIBLE);
        txtVersion.setText(getResources().getString(R.string.txt_sdk_version) + "1.7.27" + String.format(Locale.ENGLISH, "(%d)", 179));

        //返回
        ImageButton backBtn = findViewById(R.id.btn_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //取消
        Button cancel = findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        nameInput = findViewById(R.id.input_name);
        idCardInput = findViewById(R.id.input_id_card_number);

        Button button = findViewById(R.id.btn_submit);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click that FastClickGuard reports as too soon after an earlier one is dropped,
                // so one quick double tap cannot open the confirm page twice.
                if (FastClickGuard.isFastClick()) {
                    return;
                }
                submit();
            }
        });
    }

    private void submit() {
        if (nameInput == null || idCardInput == null) {
            return;
        }
        String name = nameInput.getText().toString();
        // Only an exactly empty string is rejected; a name made of spaces passes and is sent on
        // unchanged.
        if (name.equals("")) {
            SdkUtil.showToastRes(this, R.string.error_empty_name);
            return;
        }
        String idCardNumber = idCardInput.getText().toString();
        if (idCardNumber.equals("")) {
            SdkUtil.showToastRes(this, R.string.error_empty_id_card_number);
            return;
        }

        Intent intent = new Intent(this, M2AccDelConfirmActivity.class);
        intent.putExtra("cardId", idCardNumber);
        intent.putExtra("name", name);
        startActivity(intent);
    }
}
