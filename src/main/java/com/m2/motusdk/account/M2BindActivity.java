package com.m2.motusdk.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.m2.motusdk.M2Constants;
import com.m2.motusdk.R;
import com.m2.motusdk.core.base.M2Activity;
import com.m2.motusdk.core.analytics.M2SdkCore;
import com.m2.motusdk.utils.FastClickGuard;
import com.m2.motusdk.utils.SdkUtil;

import java.util.Locale;

/**
 * 绑定 Activity
 *
 */
public class M2BindActivity extends M2Activity {
    private final String tag = "M2BindActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_m2_bind);
        SdkUtil.hideSystemUi(this);
        SdkUtil.applyNotchPadding(this, findViewById(R.id.main));

        //后退
        ImageButton backBtn = findViewById(R.id.btn_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FastClickGuard.isFastClick()) {
                    return;
                }
                finish();
            }
        });

        //显示 SDK版本
        TextView txtVersion = findViewById(R.id.txt_version);
        txtVersion.setVisibility(M2SdkCore.hideSdkVersion ? View.GONE : View.VISIBLE);
        txtVersion.setText(getResources().getString(R.string.txt_sdk_version) + "1.7.27" + String.format(Locale.ENGLISH, "(%d)", 179));

        /* 获取页面预设登录方式 */
        Intent intent = getIntent();
        // Missing extras default to false, which keeps the matching tab.
        boolean hasBindAccount = intent.getBooleanExtra("hasBindAccount", false);
        boolean hasBindPhone = intent.getBooleanExtra("hasBindPhone", false);

        TabLayout tabLayout = findViewById(R.id.tablayout_login);
        // Index 1 is removed when phone binding is off or a phone is already bound; then index 0
        // when M2 accounts are off or an account is already bound. Removing the later tab first
        // keeps both indexes right.
        if (!M2SdkCore.openBindPhone || hasBindPhone) {
            tabLayout.removeTabAt(1);
        }
        if (!M2SdkCore.openM2Account || hasBindAccount) {
            tabLayout.removeTabAt(0);
        }

        // Tabs are told apart by their shown title, which works whichever tabs were removed. Any
        // title other than the account title opens the phone fragment.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                CharSequence title = tab.getText();
                if (title == null) {
                    return;
                }

                String accountTab = getResources().getString(R.string.tab_bind_account);
                if (title.toString().equals(accountTab)) {
                    showFragment(FragmentAccount.newInstance("", "", true));
                } else {
                    showFragment(FragmentPhone.newInstance("", true));
                }
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Only the exact value "phone" starts on the phone tab, and only while that tab is kept;
        // null or anything else starts on the account fragment. The fragment is shown directly
        // because select() fires onTabSelected only for a tab not already selected.
        String way = getIntent().getStringExtra("way");
        if (way != null && way.equals("phone") && M2SdkCore.openBindPhone && !hasBindPhone) {
            TabLayout.Tab tabPhone = tabLayout.getTabAt(1);
            if (tabPhone != null) {
                tabPhone.select();
            }
            showFragment(FragmentPhone.newInstance("", true));
        } else {
            showFragment(FragmentAccount.newInstance("", "", true));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 绑定playerid
        if (requestCode == M2Constants.REQUEST_REGISTER && resultCode == RESULT_OK && data != null) {
            String name = data.getStringExtra("account");
            String password = data.getStringExtra("pwd");
            LoginManager2.getInstance().bindAccount(this, name, password, 1, 8, "", new AccountCallback() {
                @Override
                public void onSuccess() {
                    Intent finishData = new Intent();
                    // needClose tells the caller whether to close as well. It is false after a
                    // normal bind and true from onBindSuccess. On failure no result is set and this
                    // page stays open.
                    finishData.putExtra("needClose", false);
                    setResult(RESULT_OK, finishData);
                    finish();
                }

                @Override
                public void onFail() {

                }

                @Override
                public void onBindSuccess() {
                    Intent finishData = new Intent();
                    finishData.putExtra("needClose", true);
                    setResult(RESULT_OK, finishData);
                    finish();
                }
            });
        }
    }

    /**
     * Replaces the current fragment without a back-stack entry, so Back leaves the activity
     * instead of returning to the previous tab.
     */
    public void showFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.layout_container, fragment);
        transaction.commit();
    }
}
