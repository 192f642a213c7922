package com.m2.motusdk.m2Login;

import android.content.Context;
import android.content.Intent;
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
import com.m2.motusdk.M2RegisterActivity;
import com.m2.motusdk.R;

public class FragmentAccount extends Fragment {
	private static String ACCOUNT = "account";
	private static String PWD  = "pwd";
	private static String IS_BIND = "is_bind";
	private String mAccount;
	private String mPWD;
	private boolean mIsBind;

	EditText userAccountEditText;
	EditText passwordAccountEditText;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (getArguments() != null) {
			mAccount = getArguments().getString(ACCOUNT, "");
			mPWD = getArguments().getString(PWD, "");
			mIsBind = getArguments().getBoolean(IS_BIND, false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_account, container, false);
		// Without an attached activity the view is returned unwired: no fields are filled and no
		// listeners are set.
		final FragmentActivity mActivity = getActivity();
		if (mActivity == null) {
			return view;
		}
		userAccountEditText = (EditText) view.findViewById(R.id.input_account_user);
		// An empty account argument falls back to the account held by M2LoginUtil, while a
		// non-empty argument takes precedence.
		if(mAccount.equals("")){
			mAccount = M2LoginUtil.getInstance().getAccount();
		}
		userAccountEditText.setText(mAccount);
		passwordAccountEditText = (EditText) view.findViewById(R.id.input_account_password);
		// The stored password is loaded only when an account is present, so an empty account field
		// never gets a saved password.
		if(mPWD.equals("") && !mAccount.equals("")){
			mPWD = M2LoginUtil.getInstance().getPassword();
		}
		passwordAccountEditText.setText(mPWD);

		final Button button = (Button) view.findViewById(R.id.login);
		//注册
		final TextView registerText = (TextView) view.findViewById(R.id.text_register);

		//"Done" key in the keyboard
		passwordAccountEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					login();
				}
				// Returning false leaves the Done action to default handling as well.
				return false;
			}
		});
		if(mIsBind){
			button.setText(getResources().getString(R.string.bind));
		}
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				login();
			}
		});
		//注册点击事件
		registerText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, M2RegisterActivity.class);
				// The result is delivered to the host activity, not this fragment, under request
				// code 1028.
				mActivity.startActivityForResult(intent, 1028);
			}
		});
		return view;
	}

	public FragmentAccount() {
		// Required empty public constructor
	}

	/**
	 * Arguments travel in a Bundle so they survive recreation through the empty constructor;
	 * onAttach reads them back with empty-string and false defaults.
	 */
	public static FragmentAccount newInstance(String account, String pwd, boolean isBind) {
		FragmentAccount fragment = new FragmentAccount();
		Bundle args = new Bundle();
		args.putString(ACCOUNT, account);
		args.putString(PWD, pwd);
		args.putBoolean(IS_BIND, isBind);
		fragment.setArguments(args);
		return fragment;
	}
	//login
	private void login(){
		final FragmentActivity mActivity = getActivity();
		if (mActivity == null) {
			return;
		}
		String account = userAccountEditText.getText().toString();
		// Fields are checked in order, so only the first empty one gets a tip and nothing is sent
		// until both are filled.
		if(account.equals("")) {
			M2LoginUtil.getInstance().showTip(mActivity, R.string.emptyAccount);
			return;
		}
		String password = passwordAccountEditText.getText().toString();
		if(password.equals("")) {
			M2LoginUtil.getInstance().showTip(mActivity, R.string.emptyPwd);
			return;
		}
		//account登陆
		M2LoginUtil.getInstance().loginOrBindAccount(mActivity, mIsBind, account, password, new M2LoginCallback() {
			@Override
			public void onSuccess(String msg) {
				// In bind mode the host activity is finished before onBindSuccess is reported; in
				// login mode the activity goes to loginSuccess instead.
				if(mIsBind){
					mActivity.finish();
					M2AccountInfo.getActivity().onBindSuccess();
				} else {
					M2LoginUtil.getInstance().loginSuccess(mActivity);
				}
			}
			@Override
			public void onFail() {
			}
		});
	}
}
