/*
 * Wraps the Facebook Android SDK for sign-in and sharing as a lazily created singleton. onCreate
 * initialises the SDK and registers one login callback on a shared CallbackManager, and activity
 * results must be passed to onActivityResult so they reach that callback and the share dialogs'
 * callbacks. login starts a read-permission sign-in and turns its result into a JSON login payload
 * for the LoginCallback, with cached login data as the fallback when it fails. share and
 * instagramShare parse a JSON request and either show a ShareDialog or send the file through an
 * ACTION_SEND intent, and results are reported to ShareManager. The shareAfterLogin flag lets the
 * same login callback resume an image share that needed publish permission.
 */
package com.m2.motusdk.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.m2.motusdk.M2Constants;
import com.m2.motusdk.R;
import com.m2.motusdk.account.LoginCallback;
import com.m2.motusdk.account.LoginManager2;
import com.m2.motusdk.core.analytics.M2SdkCore;
import com.m2.motusdk.share.ShareManager;
import com.m2.motusdk.utils.SdkUtil;
import com.m2.motusdk.utils.SharedPrefsUtils;

import java.io.File;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookUtil {
    /**
     * Created on the first getInstance call and never replaced.
     */
    private static FacebookUtil instance;

    /**
     * Created in onCreate and used by onActivityResult and share, so onCreate must run first.
     */
    private CallbackManager callbackManager;
    /**
     * Set by login and kept until the next login. The login callback and loginWithSavedData report
     * to it only when it is non-null.
     */
    private LoginCallback loginListener;

    /**
     * Switches the login callback between login mode and share mode. share sets it true only
     * before a publish-permission login, and only login resets it, so later login results stay in
     * share mode until login is called again.
     */
    private boolean shareAfterLogin = false;
    /**
     * JSON of the share request that is repeated once publish permission is granted.
     */
    private String pendingShareData = "";

    private FacebookUtil() {
    }

    public static FacebookUtil getInstance() {
        if (instance == null) {
            instance = new FacebookUtil();
        }
        return instance;
    }

    public void onCreate(Application application) {
        Log.e("FacebookUtil", "onCreate");
        // sdkInitialize runs before activateApp and before the callback manager is created.
        FacebookSdk.sdkInitialize(application);

        AppEventsLogger.activateApp(application);

        callbackManager = CallbackManager.Factory.create();
        // Registered once here; every login result arrives in this callback, whether it comes from
        // login or from the publish-permission request in share.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.d("FacebookUtil", "onSuccess");
                        // In share mode, a successful login repeats the pending share instead of
                        // building a login result.
                        if (shareAfterLogin) {
                            Log.d("FacebookUtil", "share login success");
                            share(pendingShareData);
                            return;
                        }

                        // With an access token, a Graph "me" request fetches the profile fields
                        // set below. Without a token, the cached-login fallback runs.
                        final AccessToken accessToken = loginResult.getAccessToken();
                        if (accessToken != null) {
                            GraphRequest request = GraphRequest.newMeRequest(accessToken,
                                    new GraphRequest.GraphJSONObjectCallback() {
                                        @Override
                                        public void onCompleted(JSONObject json, GraphResponse response) {
                                            // A null profile, like a JSON error below, falls back
                                            // to the cached login.
                                            if (json == null) {
                                                Log.e("FacebookUtil", "json is null");
                                                loginWithSavedData();
                                                return;
                                            }
                                            Log.d("FacebookUtil", json.toString());
                                            try {
                                                String username =
                                                        json.has("name") ? json.getString("name") : "";
                                                String email= json.has("email") ? json.getString("email") : "";
                                                String token_for_business=json.has("token_for_business") ? json.getString("token_for_business") : "";

                                                // extParam holds the user id and profile fields, and
                                                // it is nested in the result as a string, not as an
                                                // object.
                                                JSONObject extParam = new JSONObject();
                                                extParam.put("userid", accessToken.getUserId());
                                                extParam.put("nikename", email);//用户昵称
                                                extParam.put("username",username);//用户姓名

                                                extParam.put("email", email);//profile:邮箱

                                                // The payload sent to the listener: userName is the
                                                // token_for_business value, userPass is the access
                                                // token string, and loginType and accountType mark a
                                                // Facebook third-party login. For example, a profile
                                                // without token_for_business gives userName "".
                                                JSONObject result = new JSONObject();
                                                try {
                                                    result.put("userName", token_for_business);//用户账号
                                                    result.put("userPass", accessToken.getToken());//用户密码
                                                    result.put("loginType", M2Constants.LOGIN_THIRD);
                                                    result.put("accountType", M2Constants.ACCOUNT_TYPE.FB);//accountType
                                                    result.put("extParam", extParam.toString());//扩展信息
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                                if (loginListener != null) {
                                                    loginListener.onSuccess(result.toString());
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                loginWithSavedData();
                                            }
                                        }
                                    });
                            Bundle parameters = new Bundle();
                            // These fields decide what the completion callback can read. The
                            // request runs asynchronously, so onSuccess returns before the profile
                            // arrives.
                            parameters.putString("fields", "id, name, email, token_for_business");
                            request.setParameters(parameters);
                            request.executeAsync();
                        } else {
                            loginWithSavedData();
                        }
                    }

                    @Override
                    public void onCancel() {
                        Log.d("FacebookUtil", "onCancel");
                        // In share mode, both cancel and error count as share failures. In login
                        // mode, a cancel is reported as a failure without trying the cached data,
                        // while an error does try it.
                        if (shareAfterLogin) {
                            Log.d("FacebookUtil", "share login onCancel");
                            ShareManager.getInstance().onShareFailed();
                            return;
                        }
                        if (loginListener != null) {
                            loginListener.onFail();
                        }
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Log.d("FacebookUtil", "onError" + error.toString());
                        if (shareAfterLogin) {
                            Log.d("FacebookUtil", "share login onError");
                            ShareManager.getInstance().onShareFailed();
                            return;
                        }
                        loginWithSavedData();
                    }
                });
    }

    /**
     * Fallback login from the JSON saved under "last_fb_login_data", used only when that entry is
     * non-empty and M2SdkCore.allowCachedLogin is set. The stored account, password, way, account
     * id and type are saved back as the login state, and the listener gets an empty success
     * string. A missing key makes getString or getInt throw, which ends in onFail. With no usable
     * cache, a failure tip is shown and onFail is called. With no listener, the cached data is not
     * read at all.
     */
    private void loginWithSavedData() {
        Activity activity = M2SdkCore.getActivity();
        String loginData = SharedPrefsUtils.getString2(activity,
                "last_fb_login_data", "");
        if (!"".equals(loginData) && M2SdkCore.allowCachedLogin) {
            if (loginListener != null) {
                try {
                    JSONObject loginDataObj = new JSONObject(loginData);
                    String account = loginDataObj.getString("account");
                    String pwd = loginDataObj.getString("pwd");
                    M2SdkCore.nickName = loginDataObj.getString("nickName");
                    int way = loginDataObj.getInt("way");
                    String accountId = loginDataObj.getString("accountid");
                    int accountType = loginDataObj.getInt("accounttype");

                    // nickName is written to M2SdkCore before this point, so it stays set even
                    // when a later key is missing and the login fails.
                    LoginManager2.getInstance().saveLoginState(activity, accountId, "",
                            way, accountType, "", account, pwd);

                    loginListener.onSuccess("");
                } catch (JSONException e) {
                    loginListener.onFail();
                    e.printStackTrace();
                }
            }
        } else {
            LoginManager2.getInstance().showLoginFailTip(M2SdkCore.getActivity());
            if (loginListener != null) {
                loginListener.onFail();
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Throws NullPointerException if onCreate has not yet created the callback manager.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void login(Activity activity, LoginCallback listener) {
        Log.d("FacebookUtil", "login");
        // Login mode is restored and the listener replaced before starting. logOut clears any
        // current Facebook session, so the user signs in afresh.
        shareAfterLogin = false;
        loginListener = listener;

        LoginManager.getInstance().logOut();

        LoginManager.getInstance().logInWithReadPermissions(activity,
                Arrays.asList("public_profile", "email"));
    }

    public void share(String data) {
        String title = "";
        String description = "";
        String shareType = "";
        // If the Facebook app is not installed, the share fails with a toast before any parsing.
        // Otherwise ShareManager is told that the share has started.
        if (!SdkUtil.isPackageInstalled(M2SdkCore.getActivity(), M2Constants.PN_FACEBOOK)) {
            ShareManager.getInstance().onShareFailed();
            SdkUtil.showToastRes(M2SdkCore.getActivity(), R.string.tip_share_fail_with_no_facebook);
            return;
        } else {
            ShareManager.getInstance().onShareStart();
        }

        // A malformed request is only logged: obj stays null and shareType stays empty, so no case
        // below matches and nothing is shown.
        JSONObject obj = null;
        try {
            obj = new JSONObject(data);
            if (obj.has("title")) {
                title = obj.getString("title");
            }
            if (obj.has("description")) {
                description = obj.getString("description");
            }
            if (obj.has("shareType")) {
                shareType = obj.getString("shareType");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A new dialog is created for each call, and its result callback is registered on the
        // shared callback manager.
        ShareDialog shareDialog = new ShareDialog(M2SdkCore.getActivity());

        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            public void onSuccess(Sharer.Result result) {
                Log.i("FacebookUtil", "share success");
                ShareManager.getInstance().onShareSuccess();
            }

            @Override
            public void onCancel() {
                Log.i("FacebookUtil", "cancel share");
                ShareManager.getInstance().onShareCancelled();
            }

            @Override
            public void onError(FacebookException error) {
                Log.e("FacebookUtil", "shareDialog onError = " + error.toString());
                ShareManager.getInstance().onShareFailed();
            }
        });

        // Only "webpage" and "image" do anything. "text", "music", "video", "miniprogram" and
        // unknown types end without a dialog or a result report.
        switch (shareType) {
            case "text":
                break;
            case "webpage":
                String webpageUrl = "";
                try {
                    // A missing webpageUrl is logged and leaves an empty string, which is still
                    // parsed and shown as the link.
                    webpageUrl = obj.getString("webpageUrl");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(webpageUrl))
                        .build();
                shareDialog.show(linkContent);
                break;
            case "image":
                String imageName = "";
                try {
                    imageName = obj.getString("imageName");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // SdkUtil.isAvailable() chooses between sharing the file through the Facebook SDK
                // and handing it to the Facebook app through an ACTION_SEND intent. Only the SDK
                // path checks that the file exists.
                if (SdkUtil.isAvailable()) {
                    File file = new File(imageName);
                    if (!file.exists()) {
                        Log.e("FacebookUtil", imageName + "not exists");
                        ShareManager.getInstance().onShareFailed();
                        return;
                    }
                    // ShareManager turns the file into a URI, which is wrapped as single-photo
                    // content.
                    Uri contentUri = ShareManager.getInstance().getFileUri(file);

                    SharePhoto photo = new SharePhoto.Builder()
                            .setImageUrl(contentUri)
                            .build();
                    SharePhotoContent content = new SharePhotoContent.Builder()
                            .addPhoto(photo)
                            .build();

                    // If the dialog cannot show photo content, ShareApi posts it directly when the
                    // current token has publish_actions. Otherwise a publish-permission login
                    // starts, and the login callback calls share again with the saved data.
                    if (ShareDialog.canShow(SharePhotoContent.class)) {
                        shareDialog.show(content);
                    } else {
                        if (hasPublishPermission()) {
                            ShareApi.share(content, shareCallback);
                        } else {
                            // log in for the publish permission, then share again from the login
                            // callback
                            shareAfterLogin = true;
                            pendingShareData = data;
                            LoginManager.getInstance().logInWithPublishPermissions(M2SdkCore.getActivity(),
                                    Arrays.asList("publish_actions"));
                        }
                    }
                } else {
                    //去facebook分享
                    shareToFacebook(M2SdkCore.getActivity(), "image/*", imageName);
                }
                break;
            case "music":
                break;
            case "video":
                break;
            case "miniprogram":
                break;
        }
    }

    private boolean hasPublishPermission() {
        // True only when the current token is active and its granted permissions include
        // publish_actions.
        return AccessToken.isCurrentAccessTokenActive() &&
                AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions");
    }

    /**
     * Result handler for direct ShareApi posts; a cancel here reports nothing to ShareManager.
     */
    private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onSuccess(Sharer.Result result) {
            ShareManager.getInstance().onShareSuccess();
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onError(FacebookException error) {
            Log.e("FacebookUtil", "share error FacebookException:" + error.toString());
            ShareManager.getInstance().onShareFailed();
        }
    };

    /**
     * Takes the same request format as share, but only the "image" type sends anything: the path
     * in imageName goes to the Instagram package through ACTION_SEND. Unlike share, it does not
     * call onShareStart and registers no result callback, so the outcome arrives only as an
     * activity result for request code 1036.
     */
    public void instagramShare(String data) {
        String title = "";
        String description = "";
        String shareType = "";
        if (!SdkUtil.isPackageInstalled(M2SdkCore.getActivity(), M2Constants.PN_INSTAGRAM)) {
            ShareManager.getInstance().onShareFailed();
            SdkUtil.showToastRes(M2SdkCore.getActivity(), R.string.tip_share_fail_with_no_instagram);
            return;
        }

        JSONObject obj = null;
        try {
            obj = new JSONObject(data);
            if (obj.has("title")) {
                title = obj.getString("title");
            }
            if (obj.has("description")) {
                description = obj.getString("description");
            }
            if (obj.has("shareType")) {
                shareType = obj.getString("shareType");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        switch (shareType) {
            case "text":
                break;
            case "webpage":
                break;
            case "image":
                String imageName = "";
                try {
                    // A missing imageName leaves an empty path, which is still passed on.
                    imageName = obj.getString("imageName");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                shareToInstagram(M2SdkCore.getActivity(), "image/*", imageName);
                break;
        }
    }

    private void shareToInstagram(Activity activity, String mimeType, String path) {
        // setPackage limits the intent to the Instagram package, and the chooser wraps it with an
        // empty title.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);

        File file = new File(path);
        Uri uri = ShareManager.getInstance().getFileUri(file);
        // The URI from ShareManager is attached as EXTRA_STREAM; the file's existence is not
        // checked here.
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setPackage(M2Constants.PN_INSTAGRAM);

        // request code for file sharing
        activity.startActivityForResult(Intent.createChooser(intent, ""), 1036);
    }

    private void shareToFacebook(Activity activity, String mimeType, String path) {
        // Works like shareToInstagram but targets the Facebook package. Its result arrives with
        // the same request code, 1036, so the two shares cannot be told apart by code alone.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);

        File file = new File(path);
        Uri uri = ShareManager.getInstance().getFileUri(file);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setPackage(M2Constants.PN_FACEBOOK);

        activity.startActivityForResult(Intent.createChooser(intent, ""), 1036);
    }
}
