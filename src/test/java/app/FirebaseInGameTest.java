/*
 * Checks FCM and Firebase Analytics as script reaches them through the NDK receiver. It covers the
 * token held after start and its replacement when the messaging service gets a new token, then
 * topic subscriptions, and events with or without a key-value pair.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;

import host.ScriptHost;

import org.junit.Test;

/** The game's FCM token and topics, and its analytics events. */
public class FirebaseInGameTest extends AppTest {
    @Test
    public void tokenIsKeptAndRefreshedThroughTheService() throws Exception {
        String first = call("getFCMToken", "{}");
        assertTrue(first.contains(":APA91b"));
        // ScriptHost.deliver hands the new-token intent to the app's messaging service.
        ScriptHost.deliver(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "rotated-token"));
        assertEquals("rotated-token", call("getFCMToken", "{}"));
        assertNotEquals(first, "rotated-token");
        // A new token subscribes to the game's topic again.
        assertEquals(2, logs("FirebaseMessaging").stream().filter(l -> l.startsWith("subscribeToTopic JP_DrasaNo")).count());

        call("subscribeTopic", "{\"topic\":\"guild_42\"}");
        // The arrow lists all subscribed topics, so a new topic is added beside the game's topic
        // and does not replace it.
        assertTrue(logs("FirebaseMessaging").contains("subscribeToTopic guild_42 -> [JP_DrasaNo, guild_42]"));
    }

    @Test
    public void analyticsEventsReachFirebase() throws Exception {
        call("firebaseAnalyticsLogEvent", "{\"event\":\"gacha_open\"}");
        call("firebaseAnalyticsLogEventKV", "{\"event\":\"stage_clear\",\"key\":\"stage\",\"value\":\"3\"}");
        // The KV event without a value logs nothing, so only two lines appear, and an event with
        // no parameters logs a null bundle.
        call("firebaseAnalyticsLogEventKV", "{\"event\":\"no_value\",\"key\":\"stage\"}");
        assertEquals(java.util.Arrays.asList("logEvent gacha_open null", "logEvent stage_clear Bundle[{stage=3}]"),
                logs("FirebaseAnalytics"));
    }
}
