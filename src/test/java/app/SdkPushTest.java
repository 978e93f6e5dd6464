/*
 * Checks push handling. After start, the SDK follows its topics and fetches an FCM token on
 * request. Intents handed to ScriptHost.deliver act as the messaging service receiving a new token
 * or a message, and each is expected to reach native as a callback. A message whose body holds
 * remoteConfig can switch on forced logging. A push saved in the launch bundle is passed to native
 * once, on the first init only.
 */
package app;

import static host.ScriptHost.deliver;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.drasano.swsdkapi.AdjustHelper;
import com.drasano.swsdkapi.SwsdkAPI;
import com.google.firebase.messaging.FcmOutage;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The SDK's push through FirebaseHelper, the FCM module and the messaging service. */
public class SdkPushTest extends AppTest {
    @Test
    public void tokenIsFetchedAndTopicsFollowed() throws Exception {
        startSdk();
        // The list after the arrow is the topic set after the call; after unsubscribing from news
        // it matches the set from start, so subscribe and unsubscribe undo each other.
        assertTrue(logs("FirebaseMessaging").contains("subscribeToTopic drasano_topic -> [JP_DrasaNo, drasano_topic]"));
        SwsdkAPI.fetchFcmToken();
        // The token given to native must equal what the getFCMToken call returns.
        assertEquals("nativeOnManualFcmTokenSuccess(" + call("getFCMToken", "{}") + ")", awaitNative("nativeOnManualFcmTokenSuccess"));
        SwsdkAPI.subscribeToTopic("news");
        SwsdkAPI.unsubscribeFromTopic("news");
        assertTrue(logs("FirebaseMessaging").contains("unsubscribeFromTopic news -> [JP_DrasaNo, drasano_topic]"));
    }

    @Test
    public void tokenFetchCanFail() throws Exception {
        startSdk();
        // From here on the messaging library gives no token, so the fetch is expected to end in
        // the fail callback.
        FcmOutage.start();
        SwsdkAPI.fetchFcmToken();
        awaitNative("nativeOnManualFcmTokenFail");
    }

    @Test
    public void newTokensAndPushesReachNative() throws Exception {
        startSdk();
        // A new token arrives as ACTION_NEW_TOKEN with a "token" extra; the SDK passes it to
        // native and is expected to keep it as the current token.
        deliver(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "tok-2"));
        assertEquals("nativeOnAutoFcmToken(tok-2)", awaitNative("nativeOnAutoFcmToken"));
        assertEquals("tok-2", call("getFCMToken", "{}"));

        // Notification fields come as gcm.notification.* extras and reach native as a JSON object
        // with plain title and body keys.
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("gcm.notification.title", "Event").putExtra("gcm.notification.body", "Castle siege at 20:00"));
        String push = awaitNative("nativeOnReceivePushMessage");
        // The JSON is cut from the first '{' to just before the closing ')'.
        JSONObject message = new JSONObject(push.substring(push.indexOf('{'), push.length() - 1));
        assertEquals("Event", message.getString("title"));
        assertEquals("Castle siege at 20:00", message.getString("body"));
    }

    @Test
    public void remoteConfigPushTurnsForceLoggingOn() throws Exception {
        startSdk();
        assertFalse(AdjustHelper.isForceLogging);
        // Here the data "body" extra is itself JSON carrying remoteConfig.forceLogging.
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("body", "{\"remoteConfig\":{\"forceLogging\":true}}"));
        awaitNative("nativeOnReceivePushMessage");
        assertTrue(AdjustHelper.isForceLogging);
    }

    @Test
    public void launchPushIsReplayedOnceAfterInit() throws Exception {
        Bundle saved = new Bundle();
        saved.putString(SwsdkAPI.SWSDK_PUSH_KEY, "{\"title\":\"Welcome back\",\"body\":\"gift\"}");
        // The activity is created from a saved bundle holding a push under SWSDK_PUSH_KEY, as
        // after a launch from a notification.
        Robolectric.buildActivity(Activity.class).create(saved);
        startSdk();
        assertEquals("nativeOnReceivePushMessage({\"title\":\"Welcome back\",\"body\":\"gift\"})", awaitNative("nativeOnReceivePushMessage"));
        // A second start must not replay the push: after the second init success, the push count
        // stays at one.
        SwsdkAPI.sdk_start(activity);
        await(() -> natives("nativeOnSdkInitSuccess").size() == 2);
        settle();
        assertEquals(1, natives("nativeOnReceivePushMessage").size());
    }
}
