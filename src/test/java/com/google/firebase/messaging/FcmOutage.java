package com.google.firebase.messaging;

/** Test-only: makes the FCM stand-in unable to give a token. */
public final class FcmOutage {
    private FcmOutage() {
    }

    public static void start() {
        FirebaseMessaging.serviceUnavailable = true;
    }
}
