/*
 * Shows a phone-number and SMS-code form that sends a verification code and then logs in or binds
 * with the number and code. Its arguments and fallbacks follow the same pattern as the account
 * form, and the login and bind paths reuse FragmentAccount's static helpers, so the guest-switch
 * check and result handling match. The typed number gets the current country prefix before both
 * the code request and the login, so the code is requested and checked for the same number. The
 * code link is registered with the shared CountdownHelper, which starts counting only after a send
 * succeeds.
 */
package com.m2.motusdk.account;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.m2.motusdk.R;
import com.m2.motusdk.core.analytics.M2SdkCore;
import com.m2.motusdk.utils.CountdownHelper;
import com.m2.motusdk.utils.FastClickGuard;
import com.m2.motusdk.utils.SdkUtil;

public class FragmentPhone extends Fragment {
	private static String PHONE = "phone";
	/**
	 * The bind flag is stored under this key; newInstance and onAttach both use the constant, so
	 * they agree.
	 */
	private static String IS_BIND = "is_auto_login";
	private static String IS_SWITCH = "is_switch";
	private boolean mIsBind;
	private boolean mIsSwitch;
	private String  mPhone;
	EditText userPhoneEditText;
	EditText codePhoneEditText;
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (getArguments() != null) {
			mPhone = getArguments().getString(PHONE, "");
			mIsBind = getArguments().getBoolean(IS_BIND, false);
			mIsSwitch = getArguments().getBoolean(IS_SWITCH, false);
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_phone, container, false);
		final FragmentActivity mActivity = getActivity();
		if (mActivity == null) {
			return view;
		}
		userPhoneEditText = view.findViewById(R.id.input_phone_number);
		// An empty phone argument falls back to the saved number.
		if(mPhone.equals("")){
			mPhone = LoginManager2.getInstance().getPhone();
		}
		userPhoneEditText.setText(mPhone);
		codePhoneEditText = view.findViewById(R.id.input_sms_code);
		codePhoneEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					login();
				}
				return false;
			}
		});

		final Button button = view.findViewById(R.id.btn_phone_login);
		final TextView getCodeText = view.findViewById(R.id.btn_phone_code);
		// The code link is registered with the shared countdown before its click handler is set,
		// so startCodeCountdown can update it once a code is sent.
		CountdownHelper.getInstance().bindCodeView(getCodeText);
		if(mIsBind){
			button.setText(getResources().getString(R.string.bind));
		}
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (FastClickGuard.isFastClick()) {
					return;
				}
				login();
			}
		});
		getCodeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (FastClickGuard.isFastClick()) {
					return;
				}
				// Only an empty number is rejected here; any other text is prefixed and sent to
				// the server as typed.
				String phoneStr = userPhoneEditText.getText().toString();
				if(phoneStr.equals("")){
					SdkUtil.showToastRes(mActivity, R.string.errorPhone);
					return ;
				}
				// The countdown starts only from onSuccess, so a failed request leaves the link
				// usable for another try.
				LoginManager2.getInstance().requestVerifyCode(mActivity, M2SdkCore.currentCountry.applyPrefix(phoneStr), "",
						M2SdkCore.getCountryCode(), 1, new LoginCallback() {
					@Override
					public void onSuccess(String msg) {
						SdkUtil.showToastRes(mActivity, R.string.tip_send_code_success);
						CountdownHelper.getInstance().startCodeCountdown(mActivity);
					}
					@Override
					public void onFail() {

					}
				});
			}
		});
		return view;
	}
	// PHONE是默认显示电话号码
	public static FragmentPhone newInstance(String phoneNum, boolean isBind) {
		// isSwitch defaults to false, so no guest-switch confirmation is shown.
		return newInstance(phoneNum, isBind, false);
	}

	public static FragmentPhone newInstance(String phoneNum, boolean isBind, boolean isSwitch) {
		FragmentPhone fragment = new FragmentPhone();
		Bundle args = new Bundle();
		args.putString(PHONE, phoneNum);
		args.putBoolean(IS_BIND, isBind);
		args.putBoolean(IS_SWITCH, isSwitch);
		fragment.setArguments(args);
		return fragment;
	}
	//手机号/验证码方式 登陆
	private void login(){
		final FragmentActivity mActivity = getActivity();
		if (mActivity == null) {
			return;
		}
		// The phone number is checked before the code, so an empty number reports errorPhone even
		// when the code is also empty.
		String phoneStr = userPhoneEditText.getText().toString();
		if(phoneStr.equals("")){
			SdkUtil.showToastRes(mActivity, R.string.errorPhone);
			return ;
		}
		// The same prefixing as in requestVerifyCode is applied, so the number that is logged in
		// matches the one the code was sent to.
		final String phone = M2SdkCore.currentCountry.applyPrefix(phoneStr);
		final String code = codePhoneEditText.getText().toString();
		if(code.equals("")) {
			SdkUtil.showToastRes(mActivity, R.string.emptyCode);
			return;
		}
		// Binding and login pass the same arguments, way 2 and account type 1, with an empty
		// extParam; only the call and its result differ.
		if(mIsBind){
			LoginManager2.getInstance().bindAccount(mActivity, phone, code, 2, 1, "", FragmentAccount.bindResult(mActivity));
		} else {
			// The real-name check and the guest-switch confirmation are shared with the account
			// form through this helper.
			FragmentAccount.loginAfterCheck(mActivity, mIsSwitch, new Runnable() {
				@Override
				public void run() {
					LoginManager2.getInstance().loginAccount(mActivity, phone, code, 2, 1, "", FragmentAccount.loginResult(mActivity));
				}
			});
		}
	}

}
