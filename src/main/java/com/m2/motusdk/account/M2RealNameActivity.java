/*
 * Collects a real name and ID card number and submits them through LoginManager2.addRealName. In
 * strict real-name mode the user cannot leave: the close button and the back key both go through
 * closeIfAllowed, which shows a dialog instead of finishing. The user can also switch account. The
 * login screen is started for a result, and a successful switch closes this screen in
 * onActivityResult. A successful submission returns RESULT_OK to whoever started this activity.
 */
package com.m2.motusdk.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.m2.motusdk.M2Constants;
import com.m2.motusdk.R;
import com.m2.motusdk.core.analytics.M2SdkCore;
import com.m2.motusdk.core.base.M2Activity;
import com.m2.motusdk.utils.FastClickGuard;
import com.m2.motusdk.utils.SdkUtil;

import java.util.Locale;

/**
 * 处理所有跟实名制相关的UI
 */
public class M2RealNameActivity extends M2Activity {
    private final String TAG = M2RealNameActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_m2_real_name);
        SdkUtil.hideSystemUi(this);
        SdkUtil.applyNotchPadding(this, findViewById(R.id.main));

        TextView txt_version = findViewById(R.id.txt_version);
        txt_version.setVisibility(M2SdkCore.hideSdkVersion ? View.GONE : View.VISIBLE);
        txt_version.setText(getResources().getString(R.string.txt_sdk_version) + "1.7.27" +
                String.format(Locale.ENGLISH, "(%d)", 179));
        ImageButton btn_close = findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FastClickGuard.isFastClick()) {
                    return;
                }
                closeIfAllowed();
            }
        });
        TextView txt_real_name_suggest = findViewById(R.id.txt_real_name_suggest);
        // The hint text depends on strict mode and warns that verification is required rather than
        // suggested.
        if (M2SdkCore.isRealNameStrict()) {
            txt_real_name_suggest.setText(getResources().getText(R.string.tip_need_real_name));

        } else {
            txt_real_name_suggest.setText(getResources().getText(R.string.tip_real_name));

        }
        TextView txt_switch_account = findViewById(R.id.txt_switch_account);
        txt_switch_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FastClickGuard.isFastClick()) {
                    return;
                }
                Intent intent;
                // The switch flow opens the third-party-only login screen when that is the only
                // login mode. It passes isSwitch=true and REQUEST_SWITCH so the result comes back
                // to onActivityResult.
                if (M2SdkCore.isOnlyThirdPartyLogin()) {
                    intent = new Intent(M2RealNameActivity.this, M2ThirdLoginActivity.class);
                } else {
                    intent = new Intent(M2RealNameActivity.this, M2LoginActivity.class);
                }
                intent.putExtra("isSwitch", true);
                startActivityForResult(intent, M2Constants.REQUEST_SWITCH);
            }
        });
        Button btn_confirm = findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FastClickGuard.isFastClick()) {
                    return;
                }
                submitRealName();
            }
        });

    }

    private void closeIfAllowed() {
        // In strict mode the dialog has a null callback, so dismissing it leaves this activity
        // open.
        if (M2SdkCore.isRealNameStrict()) {
            SdkUtil.showPositiveDialog(M2RealNameActivity.this, R.string.warn_need_real_name, R.string.confirm, null);
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the default finish never runs and
        // closeIfAllowed decides instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeIfAllowed();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 提交实名制信息
     */
    private void submitRealName() {
        EditText nameEdit = findViewById(R.id.input_name);
        EditText IDCardNumEdit = findViewById(R.id.input_id_card_number);
        final String realName = nameEdit.getText().toString();
        // Only emptiness is checked locally; any format rules for the name or ID number are left
        // to addRealName.
        if (realName.equals("")) {
            SdkUtil.showToastRes(this, R.string.error_empty_name);
            return;
        }
        final String IDCardNum = IDCardNumEdit.getText().toString();
        if (IDCardNum.equals("")) {
            SdkUtil.showToastRes(this, R.string.error_empty_id_card_number);
            return;
        }
        showProgress();
        // The ID number is passed before the name, matching addRealName's parameter order.
        LoginManager2.getInstance().addRealName(M2RealNameActivity.this, IDCardNum, realName, new LoginCallback() {
            @Override
            public void onSuccess(String params) {
                hideProgress();
                // The result is set before finish so the caller receives RESULT_OK.
                setResult(RESULT_OK);
                SdkUtil.showToastRes(M2RealNameActivity.this, R.string.tip_real_name_auth_success);
                finish();
            }

            @Override
            public void onFail() {
                hideProgress();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to LoginManager2 first, so its own handling runs even for
        // codes this screen ignores.
        LoginManager2.getInstance().handleActivityResult(requestCode, resultCode, data);
        //切换账号成功后关闭当前实名界面
        if (requestCode == M2Constants.REQUEST_SWITCH && resultCode == RESULT_OK) {
            finish();
        }

    }
}
