/*
 * Runs Google sign-in and turns the account into the SDK's third-party login JSON. init builds the
 * client from M2SdkCore's activity. login stores the callback and starts the sign-in. Both the
 * silent path and the screen path end in handleSignInResult, which answers the stored callback
 * with onSuccess or onFail. The callback is a single field, so a second login started before the
 * first finishes replaces it, and the first caller gets no answer.
 */
package com.m2.motusdk.sdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.m2.motusdk.M2Constants;
import com.m2.motusdk.account.LoginCallback;
import com.m2.motusdk.core.analytics.M2SdkCore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton around Google sign-in. A login first tries a silent sign-in; when that fails, the
 * sign-in screen is started for result, and the activity result must reach onActivityResult to
 * finish the login.
 */
public class GoogleLoginUtil {
    /**
     * Ties the returned activity result to this sign-in. onActivityResult ignores every other
     * request code.
     */
    private static final int RC_SIGN_IN = 9001;

    private static GoogleLoginUtil instance;

    private GoogleSignInClient googleSignInClient;
    /**
     * Set by login and read by handleSignInResult. It stays set after an answer has been sent.
     */
    private LoginCallback loginListener;

    private GoogleLoginUtil() {
    }

    public static GoogleLoginUtil getInstance() {
        if (instance == null) {
            instance = new GoogleLoginUtil();
        }
        return instance;
    }

    /**
     * Must run before login or logout. The ID token is requested only when the app has the
     * default_web_client_id string.
     */
    public void init() {
        Log.d("GoogleLoginUtil", "init");
        Activity activity = M2SdkCore.getActivity();
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail();
        // getIdentifier returns 0 when the app has no such string resource, and that skips the ID
        // token request.
        int webClientId = activity.getResources().getIdentifier("default_web_client_id", "string",
                activity.getPackageName());
        if (webClientId != 0) {
            builder.requestIdToken(activity.getString(webClientId));
        }
        // logout tolerates a client that is still null, but login calls it without a check.
        googleSignInClient = GoogleSignIn.getClient(activity, builder.build());
    }

    public void login(final Activity activity, LoginCallback listener) {
        Log.d("GoogleLoginUtil", "login");
        loginListener = listener;

        // A successful silent sign-in answers without showing any screen. Any failure, including
        // the case where no account signed in before, falls through to the interactive screen.
        googleSignInClient.silentSignIn().addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
            @Override
            public void onComplete(Task<GoogleSignInAccount> task) {
                if (task.isSuccessful()) {
                    handleSignInResult(task);
                } else {
                    // The result comes back to the activity passed to login, which may differ from
                    // the M2SdkCore activity used in init.
                    activity.startActivityForResult(googleSignInClient.getSignInIntent(), RC_SIGN_IN);
                }
            }
        });
    }

    public void logout() {
        Log.d("GoogleLoginUtil", "logout");
        if (googleSignInClient != null) {
            googleSignInClient.signOut();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_SIGN_IN) {
            // When the user cancels the screen, the task fails, and the ApiException branch of
            // handleSignInResult answers onFail.
            handleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(data));
        }
    }

    /**
     * Answers the login JSON of third-party logins: the Google account id as the account name and
     * the ID token as the password.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> task) {
        // With no login waiting there is nobody to answer, so the result is dropped.
        if (loginListener == null) {
            return;
        }
        try {
            GoogleSignInAccount account = task.getResult(ApiException.class);
            // Display name and email can be null for some accounts. Using "" keeps those JSON
            // fields present.
            String name = account.getDisplayName() != null ? account.getDisplayName() : "";
            String email = account.getEmail() != null ? account.getEmail() : "";

            JSONObject extParam = new JSONObject();
            extParam.put("userid", account.getId());
            extParam.put("nikename", name);//用户昵称
            extParam.put("username", name);//用户姓名
            extParam.put("email", email);//profile:邮箱

            JSONObject result = new JSONObject();
            result.put("userName", account.getId());//用户账号
            // Empty when init found no web client id, because no ID token was requested in that
            // case.
            result.put("userPass", account.getIdToken() != null ? account.getIdToken() : "");//用户密码
            result.put("loginType", M2Constants.LOGIN_THIRD);
            result.put("accountType", M2Constants.ACCOUNT_TYPE.GOOGLE);//accountType
            result.put("extParam", extParam.toString());//扩展信息
            loginListener.onSuccess(result.toString());
        } catch (ApiException e) {
            Log.e("GoogleLoginUtil", "signInResult failed code=" + e.getStatusCode());
            loginListener.onFail();
        } catch (JSONException e) {
            e.printStackTrace();
            loginListener.onFail();
        }
    }
}
