// Stand-in for Google sign-in's GoogleSignInClient. The device has one stand-in Google account,
// made from the app's package name, which has already agreed to this app: silent sign-in succeeds,
// and the sign-in screen's intent carries that account as the screen's answer.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.json.JSONException;
import org.json.JSONObject;

public final class GoogleSignInClient {
    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public Intent getSignInIntent() {
        GoogleSignInAccount account = deviceAccount();
        Intent intent = new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
        intent.putExtra("id", account.getId());
        intent.putExtra("email", account.getEmail());
        intent.putExtra("displayName", account.getDisplayName());
        intent.putExtra("idToken", account.getIdToken());
        return intent;
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        return Tasks.forResult(deviceAccount());
    }

    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }

    /** Id: 21 digits from the SHA-256 of the package name; an unsigned id token when one is asked for. */
    private GoogleSignInAccount deviceAccount() {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest(activity.getPackageName().getBytes(StandardCharsets.UTF_8));
            String id = "1" + new BigInteger(1, hash).toString().substring(0, 20);
            String email = options.email ? "player" + id.substring(15) + "@example.com" : null;
            String idToken = null;
            if (options.serverClientId != null) {
                JSONObject claims = new JSONObject();
                claims.put("iss", "https://accounts.google.com");
                claims.put("aud", options.serverClientId);
                claims.put("sub", id);
                claims.put("iat", System.currentTimeMillis() / 1000);
                idToken = base64("{\"alg\":\"none\"}") + "." + base64(claims.toString()) + ".";
            }
            return new GoogleSignInAccount(id, email, "Player " + id.substring(17), idToken);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
