/*
 * Shares a webpage text or a local image to the Twitter app through an ACTION_SEND intent pinned
 * to that app's package. The intent is wrapped in a chooser and started for result with
 * REQUEST_SHARE, so a RESULT_OK comes back to ShareManager.onActivityResult as a success. Without
 * the app installed, ShareManager.onShareFailed answers the game at once and a toast is shown.
 */
package com.m2.motusdk.sdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.m2.motusdk.M2Constants;
import com.m2.motusdk.R;
import com.m2.motusdk.core.analytics.M2SdkCore;
import com.m2.motusdk.share.ShareManager;
import com.m2.motusdk.utils.SdkUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Twitter sharing, reached by SdkBridge.twitterShare. The share goes to the Twitter app by intent
 * and its outcome comes back through the activity result with request code REQUEST_SHARE.
 */
public class TwitterUtil {
    /**
     * Created on the first getInstance call and kept for the rest of the process.
     */
    private static TwitterUtil instance;

    private TwitterUtil() {
    }

    public static TwitterUtil getInstance() {
        if (instance == null) {
            instance = new TwitterUtil();
        }
        return instance;
    }

    /**
     * Reads the same share data as FacebookUtil.share; "webpage" and "image" are shared.
     */
    public void share(String data) {
        Activity activity = M2SdkCore.getActivity();
        // The game receives {"result":"-1"} from onShareFailed before any intent is built.
        if (!SdkUtil.isPackageInstalled(activity, M2Constants.PN_TWITTER)) {
            ShareManager.getInstance().onShareFailed();
            SdkUtil.showToastRes(activity, R.string.tip_share_fail_with_no_twitter);
            return;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        // Pinning the package limits the chooser's targets to the Twitter app.
        intent.setPackage(M2Constants.PN_TWITTER);
        try {
            JSONObject obj = new JSONObject(data);
            switch (obj.optString("shareType")) {
                case "webpage":
                    // optString gives "" for missing keys, and trim drops only the outer line
                    // breaks. With no title, description "d" and url "u", the text is "d\nu". With
                    // only a description missing, it is "t\n\nu".
                    String text = (obj.optString("title") + "\n" + obj.optString("description") + "\n"
                            + obj.optString("webpageUrl")).trim();
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, text);
                    break;
                case "image":
                    // A missing imageName makes getString throw, which ends the share in the catch
                    // below.
                    File file = new File(obj.getString("imageName"));
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_STREAM, ShareManager.getInstance().getFileUri(file));
                    break;
                default:
                    // An unknown shareType returns without starting a share and without answering
                    // the game.
                    return;
            }
        } catch (JSONException e) {
            Log.e("TwitterUtil", "share data: " + e);
            return;
        }
        // The empty chooser title is passed as it stands.
        activity.startActivityForResult(Intent.createChooser(intent, ""), M2Constants.REQUEST_SHARE);
    }
}
