/*
 * Sets up the Twitter kit with the key and secret from string resources and opens the tweet
 * composer, reporting the result to the script layer. initialize should run before showTwitter,
 * and the host activity must pass its onActivityResult calls here so the request code can be
 * matched.
 */
package com.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.easyndk.classes.AndroidNDKHelper;
import com.drasano.shinsengoku.R;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

public class TwitterComposer {

    /**
     * The request code that lets onActivityResult tell the composer's result apart from other
     * activities' results.
     */
    private static final int TWEET_COMPOSER_REQUEST_CODE = 10001;

    public static void initialize(Activity app) {
        TwitterConfig config = new TwitterConfig.Builder(app)
            .twitterAuthConfig(
                new TwitterAuthConfig(app.getString(R.string.twitter_key),
                    app.getString(R.string.twitter_secret)))
            .build();
        Twitter.initialize(config);
    }

    public static void showTwitter(Activity app, Uri image, String msg) {
        TweetComposer.Builder builder = new TweetComposer.Builder(app);
        // A null image or text is simply left out of the composer.
        if (image != null) {
            builder.image(image);
        }
        if (msg != null) {
            builder.text(msg);
        }
        Intent intent = builder.createIntent();
        app.startActivityForResult(intent, TWEET_COMPOSER_REQUEST_CODE);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored; any result other than RESULT_OK, including a cancel,
        // reports 0.
        if (requestCode == TWEET_COMPOSER_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                AndroidNDKHelper.SendMessage("SHARE_HELPER.onShareCallBack(1)");
            } else {
                AndroidNDKHelper.SendMessage("SHARE_HELPER.onShareCallBack(0)");
            }
        }
    }
}
