// Stand-in for Twitter Kit (a sign-in and share service, not served): keeps the configuration.
package com.twitter.sdk.android.core;

import android.util.Log;

public class Twitter {
    private static TwitterConfig config;

    public static void initialize(TwitterConfig twitterConfig) {
        config = twitterConfig;
        Log.i("Twitter", "initialize key " + twitterConfig.authConfig.getConsumerKey());
    }

}
