/*
 * Static helpers for Firebase Analytics and Cloud Messaging, sharing state through static fields.
 * initAnalytics must run before either log method, since both use the stored analytics instance.
 * enableFCM asks for the registration token at most once per process. A token from there, or from
 * the messaging service's onNewToken, goes through setFCMToken, which stores it for getFCMToken
 * and subscribes to the fixed topic.
 */
package com.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

public class MyFirebase {
    private static final String TAG = "FCM";
    private static final String TOPIC_KEY = "JP_DrasaNo";
    private static FirebaseAnalytics mFirebaseAnalytics;
    private static boolean isRunning = false;
    /**
     * This stays empty until a token arrives, so getFCMToken returns an empty string before then.
     */
    private static String FCMToken = "";

    public static void initAnalytics(Activity activity) {
        try {
            // If Firebase is not ready, the exception is only printed and the field stays null.
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the event with a single string parameter k set to v.
     */
    public static void logAnalyticsEventKV(String eventName, String k, String v) {
        Bundle bundle = new Bundle();
        bundle.putString(k, v);
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }

    public static void logAnalyticsEvent(String eventName) {
        mFirebaseAnalytics.logEvent(eventName, null);
    }

    public static void enableFCM() {
        // The flag is set before the request and never reset, so repeat calls do nothing, even
        // after a failed fetch.
        if (isRunning) return;
        isRunning = true;

        try {
            FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();

                        setFCMToken(token);
                    }
                });
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each new token triggers a new subscription to the topic.
     */
    public static void setFCMToken(String token) {
        FCMToken = token;
        subscribeTopic(TOPIC_KEY);
    }

    public static String getFCMToken() {
        return FCMToken;
    }

    /**
     * A failed subscription is only logged, and nothing retries it.
     */
    public static void subscribeTopic(String topic) {
        FirebaseMessaging.getInstance().subscribeToTopic(topic)
            .addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    if (!task.isSuccessful()) {
                        Log.w(TAG, "subscribeToTopic failed", task.getException());
                        return;
                    }
                }
            });
    }
}
