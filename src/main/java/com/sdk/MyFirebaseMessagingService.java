package com.sdk;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "FCM Service";

    // 收到FCM訊息
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
    }

    // 拿到新的FCM Token
    @Override
    public void onNewToken(String token) {
        MyFirebase.setFCMToken(token);
    }
}
