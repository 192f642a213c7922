// Stand-in for the Facebook SDK's ShareApi: posts valid content at once (no screen) and answers on
// the main thread.
package com.facebook.share;

import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareContent;

public final class ShareApi {
    private ShareApi() {
    }

    public static void share(final ShareContent content, final FacebookCallback<Sharer.Result> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String problem = content == null ? "no content" : content.problem();
                if (problem != null) {
                    callback.onError(new FacebookException(problem));
                } else {
                    callback.onSuccess(new Sharer.Result(String.valueOf(System.currentTimeMillis())));
                }
            }
        });
    }
}
