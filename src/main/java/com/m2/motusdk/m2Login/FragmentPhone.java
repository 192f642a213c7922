package com.m2.motusdk.m2Login;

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

import com.m2.motusdk.M2AccountInfo;
import com.m2.motusdk.M2LoginCallback;
import com.m2.motusdk.M2LoginUtil;
import com.m2.motusdk.R;

public class FragmentPhone extends Fragment {
	private static String PHONE = "phone";
	/**
	 * The bind flag is stored under the key "is_auto_login", and the isAutoLogin parameter of
	 * newInstance is what sets mIsBind.
	 */
	private static String IS_BIND = "is_auto_login";
	private boolean mIsBind;
	private String  mPhone;
	EditText userPhoneEditText;
	EditText codePhoneEditText;
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (getArguments() != null) {
			mPhone = getArguments().getString(PHONE, "");
			mIsBind = getArguments().getBoolean(IS_BIND, false);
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
		userPhoneEditText = (EditText) view.findViewById(R.id.input_phone_number);
		// An empty phone argument falls back to the number held by M2LoginUtil.
		if(mPhone.equals("")){
			mPhone = M2LoginUtil.getInstance().getPhone();
		}
		userPhoneEditText.setText(mPhone);
		codePhoneEditText = (EditText) view.findViewById(R.id.input_sms_code);
		codePhoneEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					login();
				}
				// Returning false leaves the Done action to default handling as well.
				return false;
			}
		});

		final Button button = (Button) view.findViewById(R.id.btn_phone_login);
		final TextView getCodeText = (TextView) view.findViewById(R.id.btn_phone_code);
		if(mIsBind){
			button.setText(getResources().getString(R.string.bind));
		}
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
		getCodeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phoneStr = userPhoneEditText.getText().toString();
				// Only emptiness is checked here, so any non-empty text is sent as the phone
				// number.
				if(phoneStr.equals("")){
					M2LoginUtil.getInstance().showTip(mActivity, R.string.errorPhone);
					return ;
				}
				// The countdown on the code button starts only after the code request succeeds; a
				// failure leaves the button unchanged.
				M2LoginUtil.getInstance().getCode(mActivity, phoneStr,1, new M2LoginCallback() {
					@Override
					public void onSuccess(String msg) {
						M2LoginUtil.getInstance().countDownCode(mActivity, getCodeText);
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
	public static FragmentPhone newInstance(String phoneNum, boolean isAutoLogin) {
		FragmentPhone fragment = new FragmentPhone();
		Bundle args = new Bundle();
		args.putString(PHONE, phoneNum);
		args.putBoolean(IS_BIND, isAutoLogin);
		fragment.setArguments(args);
		return fragment;
	}
	//手机号/验证码方式 登陆
	private void login(){
		final FragmentActivity mActivity = getActivity();
		if (mActivity == null) {
			return;
		}
		// Phone is checked before code, so only the first empty field gets a tip.
		String phone = userPhoneEditText.getText().toString();
		if(phone.equals("")){
			M2LoginUtil.getInstance().showTip(mActivity, R.string.errorPhone);
			return ;
		}
		String code = codePhoneEditText.getText().toString();
		if(code.equals("")) {
			M2LoginUtil.getInstance().showTip(mActivity, R.string.emptyCode);
			return;
		}
		// Binding and login pass the same arguments, 2 and 1, with an empty auth key; only the
		// call and its success step differ.
		if(mIsBind){
			String authKey = "";
			M2LoginUtil.getInstance().newBind(mActivity, phone, code,2, 1, authKey, new M2LoginCallback() {
				@Override
				public void onSuccess(String msg) {
					// Here the host activity stays open after a successful bind, unlike account
					// binding.
					M2AccountInfo.getActivity().onBindSuccess();
				}
				@Override
				public void onFail() {

				}
			});

		} else {
			M2LoginUtil.getInstance().loginNew(mActivity, phone, code,2, 1, "", new M2LoginCallback() {
				@Override
				public void onSuccess(String msg) {
					M2LoginUtil.getInstance().loginSuccess(mActivity);
				}
				@Override
				public void onFail() {

				}
			});
		}
	}

}
