/*
 * Maps the tweet composer's broadcasts to the share callback: an upload success sends 1, a cancel
 * sends 0, and a failure is only logged, with no callback; other actions are ignored.
 */
package com.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.easyndk.classes.AndroidNDKHelper;

public class TwitterResultReceiver extends BroadcastReceiver {
    private static final String TAG = "TwitterResultReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Comparing from the literal side means a null action just falls through every branch
        // instead of throwing.
        if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS".equals(intent.getAction())) {
            Log.d(TAG, "TweetCompose success");
            AndroidNDKHelper.SendMessage("SHARE_HELPER.onShareCallBack(1)");
        } else if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE".equals(intent.getAction())) {
            // No callback is sent on failure, so the script side gets no result for that share.
            Log.d(TAG, "TweetCompose failure");
        } else if ("com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL".equals(intent.getAction())) {
            Log.d(TAG, "TweetCompose cancel");
            AndroidNDKHelper.SendMessage("SHARE_HELPER.onShareCallBack(0)");
        }
    }
}
