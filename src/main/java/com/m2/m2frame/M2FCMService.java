/*
 * Wraps Firebase Cloud Messaging calls for the game. getToken fetches the push token
 * asynchronously and answers the game through ChannelUtils.onExtenInterRespone under the key
 * "getFCMToken": the token on success, an empty string on failure. The topic calls only log
 * whether the change succeeded, and the game gets no reply for them. All three methods return at
 * once, and their listeners run later when the Firebase task completes.
 */
package com.m2.m2frame;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.m2.sdk.ChannelUtils;

/**
 * Firebase Cloud Messaging for the game: the push token and topic subscriptions.
 */
public class M2FCMService {
    private static final String TAG = "M2FCMService";

    /**
     * The token goes back to the game as extenInter "getFCMToken"; a failure answers "".
     */
    public static void getToken() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                // The game still gets a reply on failure. The return keeps the success branch from
                // also answering.
                if (!task.isSuccessful()) {
                    Log.e(TAG, "getToken failed", task.getException());
                    ChannelUtils.onExtenInterRespone("getFCMToken", "");
                    return;
                }
                String token = task.getResult();
                Log.d(TAG, "getToken " + token);
                ChannelUtils.onExtenInterRespone("getFCMToken", token);
            }
        });
    }

    public static void subscribeToTopic(final String topic) {
        // Only the outcome is logged. A failed subscription is neither retried nor reported to the
        // game.
        FirebaseMessaging.getInstance().subscribeToTopic(topic).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                Log.d(TAG, "subscribeToTopic " + topic + " " + task.isSuccessful());
            }
        });
    }

    public static void unsubscribeFromTopic(final String topic) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                Log.d(TAG, "unsubscribeFromTopic " + topic + " " + task.isSuccessful());
            }
        });
    }
}
