/*
 * Offers three share targets, Facebook, Instagram and Twitter; each button reads the starting
 * intent's extra, calls its SdkBridge share method and then closes this screen, while the close
 * button only finishes.
 */
package com.m2.motusdk.share;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.m2.motusdk.R;
import com.m2.motusdk.utils.FastClickGuard;
import com.m2.motusdk.utils.SdkBridge;
import com.m2.motusdk.utils.SdkUtil;

/**
 * Share chooser started by ShareManager.beginShare. The "ext" extra is handed unchanged to the
 * chosen platform.
 */
public class M2ShareActivity extends AppCompatActivity {

	private final String TAG = "M2ShareActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_way);
		SdkUtil.hideSystemUi(M2ShareActivity.this);
		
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
				// FastClickGuard drops a rapid second tap so one share is not started twice.
				if (FastClickGuard.isFastClick()) {
					return ;
				}
				// The extra is read at tap time and is null when the caller supplied none.
				String ext = getIntent().getStringExtra("ext");
				SdkBridge.facebookShare(ext);
				// finish runs as soon as facebookShare returns; this screen takes no share result
				// back.
				finish();
			}
		});


		Button btnIns = findViewById(R.id.btn_ins);
		btnIns.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (FastClickGuard.isFastClick()) {
					return ;
				}
				String ext = getIntent().getStringExtra("ext");
				// Instagram sharing goes through a Facebook bridge method, not a separate one.
				SdkBridge.facebookInstagramShare(ext);
				finish();
			}
		});

		Button btnTwitter = findViewById(R.id.btn_twitter);
		btnTwitter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (FastClickGuard.isFastClick()) {
					return ;
				}
				String ext = getIntent().getStringExtra("ext");
				SdkBridge.twitterShare(ext);
				finish();
			}
		});
		
	}


}
