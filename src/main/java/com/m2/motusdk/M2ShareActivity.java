package com.m2.motusdk;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.m2.motusdk.utils.ButtonsUtil;

/**
 * Share chooser started by M2ShareUtil.beginShare. The "ext" extra is handed unchanged to the
 * chosen platform.
 */
public class M2ShareActivity extends AppCompatActivity {

	private final String TAG = "M2ShareActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Twitter is set up before the layout is inflated, so it is ready before any button can be
		// tapped.
		super.onCreate(savedInstanceState);
		//初始化Twitter
		TwitterUtil.getInstance().onCreate();
		setContentView(R.layout.activity_share_way);
		M2SDKUtil.setFullscreen(M2ShareActivity.this);
		
		Button btnClose = findViewById(R.id.btn_close);
		btnClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Button btnFb = findViewById(R.id.btn_fb);
		btnFb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Drops rapid repeat taps so one tap cannot start two shares.
				if (ButtonsUtil.isFastClick()) {
					return ;
				}
				String ext = getIntent().getStringExtra("ext");
				FacebookUtil.getInstance().facebookShare(ext);
				// The chooser closes as soon as the share is handed off, so it never receives the
				// share result itself.
				finish();
			}
		});


		Button btnIns = findViewById(R.id.btn_ins);
		btnIns.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ButtonsUtil.isFastClick()) {
					return ;
				}
				String ext = getIntent().getStringExtra("ext");
				FacebookUtil.getInstance().instagramShare(ext);
				finish();
			}
		});

		Button btnTwitter = findViewById(R.id.btn_twitter);
		btnTwitter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (ButtonsUtil.isFastClick()) {
					return ;
				}
				String ext = getIntent().getStringExtra("ext");
				TwitterUtil.getInstance().share(ext);
				finish();
			}
		});
		
	}


}
