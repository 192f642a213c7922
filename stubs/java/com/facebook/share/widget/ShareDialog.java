// Stand-in for the Facebook SDK's ShareDialog. The share screen is a plain stand-in: it posts
// valid content at once and returns to the activity, whose CallbackManager then reports the result.
// An older Facebook app has no photo dialog: photoDialog false stands for such a device.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.SharePhotoContent;

public final class ShareDialog {
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean photoDialog = true;

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return photoDialog || contentType != SharePhotoContent.class;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.SHARE_REQUEST_CODE,
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        if (resultCode == Activity.RESULT_CANCELED) {
                            callback.onCancel();
                        } else if (data == null || data.getStringExtra("error") != null) {
                            callback.onError(new FacebookException(data == null ? "share failed" : data.getStringExtra("error")));
                        } else {
                            callback.onSuccess(new Sharer.Result(data.getStringExtra("post_id")));
                        }
                        return true;
                    }
                });
    }

    public void show(ShareContent content) {
        Intent data = new Intent();
        String problem = content == null ? "no content" : content.problem();
        if (problem != null) {
            data.putExtra("error", problem);
        } else {
            data.putExtra("post_id", String.valueOf(System.currentTimeMillis()));
        }
        CallbackManagerImpl.deliverResult(activity, CallbackManagerImpl.SHARE_REQUEST_CODE, Activity.RESULT_OK, data);
    }
}
