// Stand-in for the Facebook SDK's LoginManager. The login screen is a plain stand-in: it grants the
// asked permissions to a fixed user made from the app's package name, with a new token, and returns
// to the calling activity at once; the activity's CallbackManager then completes the login.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.UUID;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.LOGIN_REQUEST_CODE,
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        if (resultCode == Activity.RESULT_CANCELED) {
                            callback.onCancel();
                        } else if (data == null || data.getStringExtra("access_token") == null) {
                            callback.onError(new FacebookException("login failed"));
                        } else {
                            AccessToken token = new AccessToken(data.getStringExtra("access_token"),
                                    data.getStringExtra("user_id"),
                                    new HashSet<>(data.getStringArrayListExtra("permissions")));
                            AccessToken.setCurrentAccessToken(token);
                            callback.onSuccess(new LoginResult(token));
                        }
                        return true;
                    }
                });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    private void logIn(Activity activity, Collection<String> permissions) {
        Intent data = new Intent();
        data.putExtra("access_token", "EAA" + UUID.randomUUID().toString().replace("-", ""));
        data.putExtra("user_id", userIdFor(activity.getPackageName()));
        data.putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        CallbackManagerImpl.deliverResult(activity, CallbackManagerImpl.LOGIN_REQUEST_CODE, Activity.RESULT_OK, data);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    /** 15 decimal digits taken from the SHA-256 of the package name. */
    private static String userIdFor(String packageName) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(packageName.getBytes(StandardCharsets.UTF_8));
            String digits = new BigInteger(1, hash).toString();
            return "1" + digits.substring(0, 14);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
