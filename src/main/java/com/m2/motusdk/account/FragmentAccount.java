/*
 * Shows the account-and-password form inside a host activity and turns its input into either a
 * login or an account bind, chosen by the flags that newInstance stores as arguments. onAttach
 * copies those arguments into fields, and onCreateView then fills the inputs from them, falling
 * back to values held by LoginManager2. The button and the keyboard Done key both lead to login(),
 * which validates the input and hands it to LoginManager2 together with a callback that finishes
 * the host activity on success. The static helpers loginAfterCheck, loginResult and bindResult are
 * also called by the phone form, so both tabs share the same checks and result handling.
 */
package com.m2.motusdk.account;

import android.app.Activity;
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

import com.m2.motusdk.M2Constants;
import com.m2.motusdk.R;
import com.m2.motusdk.api.M2CommonCallback;
import com.m2.motusdk.core.analytics.M2SdkCore;
import com.m2.motusdk.utils.FastClickGuard;
import com.m2.motusdk.utils.SdkUtil;

public class FragmentAccount extends Fragment {
	/**
	 * Bundle keys that newInstance writes and onAttach reads back, so the two must stay in step.
	 */
	private static String ACCOUNT = "account";
	private static String PWD  = "pwd";
	private static String IS_BIND = "is_bind";
	private static String IS_SWITCH = "is_switch";
	private String mAccount;
	private String mPWD;
	private boolean mIsBind;
	private boolean mIsSwitch;

	EditText userAccountEditText;
	EditText passwordAccountEditText;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Missing keys default to an empty string and false, which onCreateView treats as "fill
		// from saved values" and as a plain login without switch handling.
		if (getArguments() != null) {
			mAccount = getArguments().getString(ACCOUNT, "");
			mPWD = getArguments().getString(PWD, "");
			mIsBind = getArguments().getBoolean(IS_BIND, false);
			mIsSwitch = getArguments().getBoolean(IS_SWITCH, false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_account, container, false);
		final FragmentActivity mActivity = getActivity();
		// A detached fragment gets the bare view with no listeners wired up; login() repeats this
		// check because its callbacks can fire after the fragment detaches.
		if (mActivity == null) {
			return view;
		}
		userAccountEditText = (EditText) view.findViewById(R.id.input_account_user);
		// An empty account argument falls back to the saved account, while a non-empty argument
		// takes precedence.
		if(mAccount.equals("")){
			mAccount = LoginManager2.getInstance().getAccountName();
		}
		userAccountEditText.setText(mAccount);
		passwordAccountEditText = (EditText) view.findViewById(R.id.input_account_password);
		// A saved password is loaded only when some account name is shown. For example, with no
		// account argument and no saved account, both inputs stay empty.
		if(mPWD.equals("") && !mAccount.equals("")){
			mPWD = LoginManager2.getInstance().getPassword();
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
				// Returning false lets the system's default Done handling run as well.
				return false;
			}
		});
		// Bind mode only relabels the button here; login() reads the same flag to choose the bind
		// call.
		if(mIsBind){
			button.setText(getResources().getString(R.string.bind));
		}
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Rapid repeat taps are dropped so that one double tap does not send two requests.
				if (FastClickGuard.isFastClick()) {
					return;
				}
				login();
			}
		});
		//注册点击事件
		registerText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, M2RegisterActivity.class);
				// The result is delivered to the host activity, not this fragment, under
				// REQUEST_REGISTER.
				mActivity.startActivityForResult(intent, M2Constants.REQUEST_REGISTER);
			}
		});
		//忘记密码: only the login tab offers it; a layout without the link skips it
		final TextView forgetText = (TextView) view.findViewById(R.id.text_forget_pwd);
		if (forgetText != null) {
			// The forgot-password link is hidden in bind mode.
			forgetText.setVisibility(mIsBind ? View.GONE : View.VISIBLE);
			forgetText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Unlike the register link, this is started from the fragment and no result is
					// expected.
					startActivity(new Intent(mActivity, M2ForgetPassAccountActivity.class));
				}
			});
		}
		return view;
	}

	/**
	 * The framework recreates fragments through this no-argument constructor, so state has to
	 * travel in the arguments set by newInstance.
	 */
	public FragmentAccount() {
		// Required empty public constructor
	}

	public static FragmentAccount newInstance(String account, String pwd, boolean isBind) {
		// isSwitch defaults to false, so the guest-switch confirmation is skipped.
		return newInstance(account, pwd, isBind, false);
	}

	public static FragmentAccount newInstance(String account, String pwd, boolean isBind, boolean isSwitch) {
		FragmentAccount fragment = new FragmentAccount();
		Bundle args = new Bundle();
		args.putString(ACCOUNT, account);
		args.putString(PWD, pwd);
		args.putBoolean(IS_BIND, isBind);
		args.putBoolean(IS_SWITCH, isSwitch);
		fragment.setArguments(args);
		return fragment;
	}
	//login
	private void login(){
		final FragmentActivity mActivity = getActivity();
		if (mActivity == null) {
			return;
		}
		// Inputs are checked in order. An empty account shows emptyAccount and returns before the
		// password is read.
		String account = userAccountEditText.getText().toString();
		if(account.equals("")) {
			SdkUtil.showToastRes(mActivity, R.string.emptyAccount);
			return;
		}
		String password = passwordAccountEditText.getText().toString();
		if(password.equals("")) {
			SdkUtil.showToastRes(mActivity, R.string.emptyPwd);
			return;
		}
		if (mIsBind) {
			// Binding skips loginAfterCheck and passes the same 1, 8 and empty-string arguments as
			// the login call.
			LoginManager2.getInstance().bindAccount(mActivity, account, password, 1, 8, "", bindResult(mActivity));
		} else {
			//account登陆
			loginAfterCheck(mActivity, mIsSwitch, new Runnable() {
				@Override
				public void run() {
					LoginManager2.getInstance().loginAccount(mActivity, account, password, 1, 8, "", loginResult(mActivity));
				}
			});
		}
	}

	/**
	 * Login needs the agreement tick where real name is on; leaving a guest account when switching
	 * asks first, as the host's other login buttons do.
	 */
	static void loginAfterCheck(final Activity activity, boolean isSwitch, final Runnable login) {
		// When this check applies, the attempt is dropped after the toast; nothing retries it, so
		// the user has to tap again.
		if (M2SdkCore.needsRealNameCheck()) {
			SdkUtil.showToastRes(activity, R.string.tip_check_agree);
			return;
		}
		if (isSwitch && M2SdkCore.openGuest && LoginManager2.getInstance().getAccountType() == M2Constants.ACCOUNT_TYPE.GUEST) {
			SdkUtil.showConfirmDialog(activity, R.string.txt_switch_warn, new M2CommonCallback() {
				@Override
				public void onResult(String msg) {
					// Only the string "true" from the dialog goes on to log in; any other result
					// cancels silently.
					if (msg.equals("true")) {
						login.run();
					}
				}
			});
		} else {
			login.run();
		}
	}

	/**
	 * A login closes the host screen with RESULT_OK; its caller reports it to the game.
	 */
	static LoginCallback loginResult(final Activity activity) {
		return new LoginCallback() {
			@Override
			public void onSuccess(String msg) {
				// The result is set before finish() so the caller receives RESULT_OK.
				LoginManager2.getInstance().showLoginSuccessTip(activity);
				activity.setResult(Activity.RESULT_OK);
				activity.finish();
			}

			@Override
			public void onFail() {
			}
		};
	}

	/**
	 * A bind closes the host screen with RESULT_OK; needClose is true when the game was asked about
	 * an account that already exists, and then the user centre closes as well.
	 */
	static AccountCallback bindResult(final Activity activity) {
		return new AccountCallback() {
			@Override
			public void onSuccess() {
				// A plain success reports needClose as false, while onBindSuccess reports it as
				// true.
				finishBind(false);
			}

			@Override
			public void onFail() {
			}

			@Override
			public void onBindSuccess() {
				finishBind(true);
			}

			private void finishBind(boolean needClose) {
				Intent data = new Intent();
				// The caller reads this boolean extra under the key "needClose".
				data.putExtra("needClose", needClose);
				activity.setResult(Activity.RESULT_OK, data);
				activity.finish();
			}
		};
	}
}
