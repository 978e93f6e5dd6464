/*
 * Receives Firebase push messages and token refreshes and forwards both to the SDK's notification
 * center as string maps.
 */
package com.sdk;

import com.drasano.swsdkapi.SwNotificationCenter;
import com.drasano.swsdkapi.SwNotificationCenter.NotificationType;
import com.drasano.swsdkapi.SwsdkAPI;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;

import java.util.HashMap;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "FCM Service";

    // 收到FCM訊息
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // The SDK reads a push as JSON with "title" and "body"; a notification's fill them.
        HashMap<String, String> push = new HashMap<>(remoteMessage.getData());
        // The notification's title and body replace any data entries under the same keys.
        if (remoteMessage.getNotification() != null) {
            push.put(SwsdkAPI.SWSDK_FCM_PUSH_TITLE, remoteMessage.getNotification().getTitle());
            push.put(SwsdkAPI.SWSDK_FCM_PUSH_BODY, remoteMessage.getNotification().getBody());
        }
        HashMap<String, String> data = new HashMap<>();
        // The whole push goes in as one JSON string under a single key; for example, data
        // {"a":"1"} becomes one entry whose value is the text {"a":"1"}.
        data.put(SwsdkAPI.SWSDK_PUSH_KEY, new JSONObject(push).toString());
        SwNotificationCenter.postNotification(this, NotificationType.SdkReceivePushMsg, data);
    }

    // 拿到新的FCM Token
    @Override
    public void onNewToken(String token) {
        // MyFirebase is updated first, so getFCMToken already returns the new token and the topic
        // is subscribed again before the SDK is told.
        MyFirebase.setFCMToken(token);
        HashMap<String, String> data = new HashMap<>();
        data.put(SwsdkAPI.SWSDK_FCM_TOKEN_KEY, token);
        SwNotificationCenter.postNotification(this, NotificationType.SdkAutoFcmToken, data);
    }
}
