/*
 * Static wrappers over Firebase Messaging. fetchFcmToken hands the token to the SDK through
 * SwNotificationCenter, while topic subscription only logs its failures.
 */
package com.drasano.swsdkapi.module;

import android.content.Context;
import android.util.Log;

import com.drasano.swsdkapi.SwNotificationCenter;
import com.drasano.swsdkapi.SwNotificationCenter.NotificationType;
import com.drasano.swsdkapi.SwsdkAPI;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;

/**
 * The SDK's FCM module, which FirebaseHelper loads by name. A fetched token is posted as
 * SdkManualFcmToken with the SwfcmToken extra, a failed fetch as SdkManualFcmTokenFail.
 */
public class FirebaseFcmHelper {
    private static final String TAG = "FirebaseFcmHelper";

    public static void fetchFcmToken(Context context) {
        // Completes asynchronously. The listener keeps the given context until then, and the
        // notification is posted with that context, with null data on failure.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                SwNotificationCenter.postNotification(context, NotificationType.SdkManualFcmTokenFail, null);
                return;
            }
            HashMap<String, String> data = new HashMap<>();
            // The token travels under the SDK's FCM token key, so listeners of SdkManualFcmToken
            // read it from the data map.
            data.put(SwsdkAPI.SWSDK_FCM_TOKEN_KEY, task.getResult());
            SwNotificationCenter.postNotification(context, NotificationType.SdkManualFcmToken, data);
        });
    }

    public static void subscribeToTopic(String topic) {
        // No result reaches the caller; a failed subscribe or unsubscribe is only logged together
        // with its topic.
        FirebaseMessaging.getInstance().subscribeToTopic(topic).addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                Log.w(TAG, "subscribeToTopic failed: " + topic, task.getException());
            }
        });
    }

    public static void unsubscribeFromTopic(String topic) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic).addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                Log.w(TAG, "unsubscribeFromTopic failed: " + topic, task.getException());
            }
        });
    }
}
