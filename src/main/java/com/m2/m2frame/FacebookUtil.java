/*
 * Bridges the host app to the Facebook SDK for login, sharing and analytics events, with requests
 * passed in as JSON strings. One lazily created instance holds a CallbackManager, which onCreate
 * builds and which both the login callback and each share dialog's callback use. onCreate must run
 * before onActivityResult or facebookShare, and the host must forward activity results to
 * onActivityResult for those callbacks to fire. Share outcomes go back through
 * ChannelUtils.onExtenInterRespone as JSON with sharePlatform and a result code.
 */
package com.m2.m2frame;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.m2.sdk.ChannelUtils;

import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookUtil {
    private static FacebookUtil mFacebookUtil = null;
    private static final String TAG = "FacebookUtil";

    /**
     * Null until onCreate runs, so calling onActivityResult before onCreate throws
     * NullPointerException.
     */
    private CallbackManager callbackManager;

    private FacebookUtil() {
    }

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static FacebookUtil getInstance() {
        if (mFacebookUtil == null) {
            mFacebookUtil = new FacebookUtil();
        }
        return mFacebookUtil;
    }

    public void init(Application application) {

    }

    public void onCreate(Application application) {
        Log.e(TAG, "onCreate");
        AppEventsLogger.activateApp(application);
        callbackManager = CallbackManager.Factory.create();
        // Registered once here, so every later login reports through this callback, but only after
        // results are forwarded via onActivityResult.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        loginResult.getAccessToken();
                    }

                    @Override
                    public void onCancel() {
                        Log.d(TAG, "onError");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.d(TAG, "onError");
                    }
                });
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Logs out first so each call starts a fresh login asking for public_profile and email; the
     * outcome reaches the callback registered in onCreate.
     */
    public void facebookLogin() {
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().logInWithReadPermissions(
                AppActivity.getActivity(),
                Arrays.asList("public_profile","email"));
    }

    public void facebookLogout() {
        LoginManager.getInstance().logOut();
    }

    public void facebookShare(String data) {
        // Without the Facebook app package, reports result "-1" with message "not installed" and
        // returns before any dialog is built.
        if (!ChannelUtils.isAppInstalled(AppActivity.getActivity().getApplicationContext(), "com.facebook.katana")) {
            JSONObject msg = new JSONObject();
            try {
                msg.put("sharePlatform", "Facebook");
                msg.put("result", "-1");
                msg.put("message", "not installed");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ChannelUtils.onExtenInterRespone("share", msg.toString());
            return;
        }
        String title = "";
        String description = "";
        String shareType = "";
        JSONObject jobj = null;
        // Absent keys leave their fields empty; unparseable data leaves jobj null and shareType
        // empty, so no branch below matches.
        try {
            jobj = new JSONObject(data);
            if (jobj.has("title")) {
                title = jobj.getString("title");
            }
            if (jobj.has("description")) {
                description = jobj.getString("description");
            }
            if (jobj.has("shareType")) {
                shareType = jobj.getString("shareType");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ShareDialog shareDialog = new ShareDialog(AppActivity.getActivity());
        // Only "image" and "webpage" build and show content; "text", "music", "video",
        // "miniprogram" and unknown types show nothing, though the callback below is still
        // registered.
        if (shareType.equals("text")) {
        } else if (shareType.equals("image")) {
            String imageName = "";
            try {
                // A missing imageName leaves the path empty; decodeFile then returns null rather
                // than throwing, and the null bitmap still goes into the photo.
                imageName = jobj.getString("imageName");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            //create photo
            Bitmap bitmap = BitmapFactory.decodeFile(imageName);
            SharePhoto photo = new SharePhoto.Builder()
                    .setBitmap(bitmap)
                    .build();
            //create photo content
            SharePhotoContent content = new SharePhotoContent.Builder()
                    .addPhoto(photo)
                    .build();
            shareDialog.show(content);
            // Logs the decoded size and recycles the bitmap after the dialog has been shown; a
            // null bitmap from a failed decode is skipped.
            if (bitmap!=null && !bitmap.isRecycled()){
                Log.d(TAG, "decodeFile getWidth = "+bitmap.getWidth());
                Log.d(TAG, "decodeFile getHeight = "+bitmap.getHeight());
                bitmap.recycle();
            }
        } else if (shareType.equals("music")) {
        } else if (shareType.equals("video")) {
        } else if (shareType.equals("webpage")) {
            String webpageUrl = "";
            try {
                // A missing webpageUrl leaves an empty string, which is still parsed and shared as
                // the link.
                webpageUrl = jobj.getString("webpageUrl");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            //create link content
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(webpageUrl))
                    .build();
            shareDialog.show(linkContent);
        } else if (shareType.equals("miniprogram")) {

        }
        // Result codes sent back are "0" for success, "1" for cancel and "-1" for error, matching
        // the not-installed report but without a message field.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                JSONObject msg = new JSONObject();
                try {
                    msg.put("sharePlatform", "Facebook");
                    msg.put("result", "0");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ChannelUtils.onExtenInterRespone("share", msg.toString());
            }

            @Override
            public void onCancel() {
                JSONObject msg = new JSONObject();
                try {
                    msg.put("sharePlatform", "Facebook");
                    msg.put("result", "1");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ChannelUtils.onExtenInterRespone("share", msg.toString());
            }

            @Override
            public void onError(FacebookException error) {
                JSONObject msg = new JSONObject();
                try {
                    msg.put("sharePlatform", "Facebook");
                    msg.put("result", "-1");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ChannelUtils.onExtenInterRespone("share", msg.toString());
                Log.e(TAG, "shareDialog onError = "+error.toString());
            }
        });
    }

    /**
     * Logs an app event whose optional value and parameters pick one of four logEvent overloads.
     * For example {"eventName":"buy","eventValue":"2.5","parameters":"{\"k\":\"v\"}"} logs "buy"
     * with sum 2.5 and a bundle holding k=v.
     */
    public void facebookEvent(String data) {
        AppEventsLogger logger = AppEventsLogger.newLogger(AppActivity.getActivity());
        String eventName = "";
        String eventValue = "";
        String parametersStr = "";
        double valueToSum = 0;
        Bundle parameters = null;

        //解析数据
        try {
            JSONObject jobj = new JSONObject(data);
            // getString throws when a key is absent, and the broad catch then leaves this and
            // every later field at its default, so all three keys must be present for parameters
            // to be read.
            eventName = jobj.getString("eventName");
            eventValue = jobj.getString("eventValue");

            // A non-numeric value such as "abc" throws NumberFormatException before parameters are
            // read; eventValue stays non-empty while valueToSum stays 0, so the event is logged
            // with sum 0.0.
            if (eventValue.length() > 0) {
                valueToSum =  Double.parseDouble(eventValue);
            }

            // parameters arrives as a JSON object encoded inside a string; an empty string skips
            // the bundle, leaving it null.
            parametersStr = jobj.getString("parameters");
            if (parametersStr.length() > 0) {
                jobj = new JSONObject(parametersStr);
                parameters = new Bundle();
                Iterator<String> iterator = jobj.keys();
                String key = null;
                String value = null;
                while (iterator.hasNext()) {
                    key = iterator.next();
                    value = jobj.getString(key);
                    // Pairs with an empty key or value are dropped, and every value is stored as a
                    // string, so numbers become text in the bundle.
                    if (key.length() >0 && value.length() > 0) {
                        parameters.putString(key, value);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A bundle emptied by the filter above counts as absent, so {"k":""} with eventValue ""
        // falls through to the name-only overload.
        if (eventValue.length() > 0 && parameters != null && parameters.size() > 0) {
            logger.logEvent(eventName, valueToSum, parameters);
        } else {
            if (eventValue.length() > 0) {
                logger.logEvent(eventName, valueToSum);
            } else {
                if (parameters != null && parameters.size() > 0) {
                    logger.logEvent(eventName, parameters);
                } else {
                    logger.logEvent(eventName);
                }
            }
        }
    }
}
