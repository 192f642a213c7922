/*
 * Second step of password recovery. It takes the account, phone, email and region code from the
 * intent and lets the user reset the password by phone or by email, each in its own fragment
 * inside layout_container. usePhone decides the starting mode, the hint text and which tabs stay.
 * Afterwards the tab listener swaps the fragment and hint whenever the selected tab changes. The
 * listener captures the intent values, so every switch rebuilds a fragment from the same data.
 */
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
import com.m2.motusdk.R;
import com.m2.motusdk.core.base.M2Activity;
import com.m2.motusdk.core.analytics.M2SdkCore;
import com.m2.motusdk.utils.FastClickGuard;
import com.m2.motusdk.utils.SdkUtil;

import java.util.Locale;

/**
 * 找回密码
 *
 */
public class M2ForgetPassActivity extends M2Activity {
    private final String tag = "M2ForgetPassActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_m2_forgetpass);
        SdkUtil.hideSystemUi(this);
        SdkUtil.applyNotchPadding(this, findViewById(R.id.main));
        TextView txtVersion = findViewById(R.id.txt_version);
        txtVersion.setVisibility(M2SdkCore.hideSdkVersion ? View.GONE : View.VISIBLE);
        txtVersion.setText(getResources().getString(R.string.txt_sdk_version) + "1.7.27" + String.format(Locale.ENGLISH, "(%d)", 179));

        ImageButton btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FastClickGuard.isFastClick()) {
                    return;
                }
                finish();
            }
        });

        Intent intent = getIntent();
        String account = intent.getStringExtra("account");
        String phone = intent.getStringExtra("phone");
        String email = intent.getStringExtra("email");
        String regionCode = intent.getStringExtra("regionCode");

        boolean usePhone;
        // Phone mode is used when a non-empty phone arrives and phone binding is on. Otherwise the
        // page starts in email mode.
        usePhone = !(phone == null || phone.equals("")) && M2SdkCore.openBindPhone;

        TextView fillInView = findViewById(R.id.txt_fill_in);
        // The hint is set here for the starting mode and reset in the tab listener, so it follows
        // the fragment on screen.
        fillInView.setText(usePhone ? R.string.tip_fill_in_phone : R.string.tip_fill_in_email);

        TabLayout tabLayout = findViewById(R.id.tablayout_find_pwd);
        // Index 0 is removed when phone mode is off. Index 1 is removed when the email is missing
        // or empty, or when openEmail is off.
        if (!usePhone) {
            tabLayout.removeTabAt(0);
        }
        if (email == null || email.equals("") || !M2SdkCore.openEmail) {
            tabLayout.removeTabAt(1);
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                CharSequence title = tab.getText();
                if (title == null) {
                    return;
                }

                String phoneTab = getResources().getString(R.string.tab_change_pwd_by_phone);
                // Tabs are told apart by their title text, not their position. Any title other
                // than the phone-tab string shows the email fragment.
                if (title.toString().equals(phoneTab)) {
                    fillInView.setText(R.string.tip_fill_in_phone);
                    showFragment(FragForgetPwdPhone.newInstance(account, phone, regionCode));
                } else {
                    fillInView.setText(R.string.tip_fill_in_email);
                    showFragment(FragForgetPwdEmail.newInstance(account, email));
                }
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        if (usePhone) {
            showFragment(FragForgetPwdPhone.newInstance(account, phone, regionCode));
        } else {
            TabLayout.Tab tabEmail = tabLayout.getTabAt(1);
            if (tabEmail != null) {
                tabEmail.select();
            }
            showFragment(FragForgetPwdEmail.newInstance(account, email));
        }
    }

    /**
     * Replaces whatever fragment is in layout_container. commit schedules the change rather than
     * running it at once, and when two calls come close together, the later replace is the one
     * left showing.
     */
    public void showFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.layout_container, fragment);
        transaction.commit();
    }
}
