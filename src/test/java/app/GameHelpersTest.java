/*
 * Calls the game helpers by name through the NDK receiver and checks their effect on the
 * Robolectric activity and its shadows: started intents, sensor listeners, window attributes,
 * library logs and NativeSide messages. Sensor availability only turns true once the activity is
 * recreated after a sensor is added. Battery checks go through real broadcasts on the application,
 * first from script's open and close calls, then from BatteryReceiver's static entries. Share
 * results come both from activity results and from broadcasts to TwitterResultReceiver.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.provider.Settings;

import com.sdk.TwitterResultReceiver;

import host.NativeSide;

import java.io.File;
import java.nio.file.Files;

import org.cocos2dx.lib.BatteryReceiver;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;

/**
 * The game helpers: permissions, app facts, accelerometer, Twitter share, battery, soft input,
 * review and voice.
 */
public class GameHelpersTest extends AppTest {
    @Test
    public void permissions() throws Exception {
        assertEquals("1", call("checkPermissionDefined", "{\"permission\":\"android.permission.RECORD_AUDIO\"}"));
        assertEquals("0", call("checkPermissionDefined", "{\"permission\":\"android.permission.CAMERA\"}"));
        // A missing permission key answers 0 rather than throwing.
        assertEquals("0", call("checkPermissionDefined", "{}"));

        call("openPermissionSetting", "{}");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // The settings screen opens for this app's own package.
        assertEquals(Uri.parse("package:com.drasano.shinsengoku"), intent.getData());
    }

    @Test
    public void appFacts() throws Exception {
        assertEquals("1.4.6", call("getApkVersionName", "{}"));
        assertEquals("65", call("getApkVersionCode", "{}"));
        assertEquals("35", call("getAndroidVersion", "{}"));
    }

    @Test
    public void accelerometerReadsOnlyWhileStartedAndResumed() throws Exception {
        // Robolectric offers no accelerometer until one is added.
        assertEquals("false", call("isSensorAvailable", "{}"));
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        // Recreating makes the activity look up sensors again, now with the accelerometer present.
        controller.recreate();
        assertEquals("true", call("isSensorAvailable", "{}"));

        call("startAccelerometer", "{}");
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {1.5f, -2.0f, 9.8f}).build());
        // The readings come back as strings of the last event's float values.
        assertEquals("1.5", call("getAccelX", "{}"));
        assertEquals("-2.0", call("getAccelY", "{}"));

        controller.pause();
        // Pause removes the listener and resume adds it back while reading is on;
        // stopAccelerometer then removes it for good.
        assertEquals(0, shadowOf(sensors).getListeners().size());
        controller.resume();
        assertEquals(1, shadowOf(sensors).getListeners().size());
        call("stopAccelerometer", "{}");
        assertEquals(0, shadowOf(sensors).getListeners().size());
    }

    @Test
    public void twitterShareAndItsResults() throws Exception {
        File image = new File(activity.getCacheDir(), "shot.png");
        Files.write(image.toPath(), new byte[] {1, 2, 3});
        // The share starts an activity for result, carrying the text and the image as a file URI.
        call("shareTwitter", "{\"shareText\":\"Clear!\",\"imgPath\":\"" + image.getPath() + "\"}");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("Clear!", started.intent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.fromFile(image), started.intent.getParcelableExtra(Intent.EXTRA_STREAM));

        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        // A null shareText leaves the intent without any text extra.
        call("shareTwitter", "{\"shareText\":null}");
        ShadowActivity.IntentForResult textless = shadowOf(activity).getNextStartedActivityForResult();
        assertNull(textless.intent.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(activity).receiveResult(textless.intent, Activity.RESULT_CANCELED, null);

        TwitterResultReceiver receiver = new TwitterResultReceiver();
        for (String action : new String[] {"UPLOAD_SUCCESS", "UPLOAD_FAILURE", "TWEET_COMPOSE_CANCEL"}) {
            receiver.onReceive(activity, new Intent("com.twitter.sdk.android.tweetcomposer." + action));
        }
        // Two activity results and three broadcasts give four callbacks in all, so one of these
        // five reports nothing.
        assertEquals(java.util.Arrays.asList("SHARE_HELPER.onShareCallBack(1)", "SHARE_HELPER.onShareCallBack(0)",
                "SHARE_HELPER.onShareCallBack(1)", "SHARE_HELPER.onShareCallBack(0)"),
                NativeSide.messages().stream().filter(m -> m.startsWith("SHARE")).collect(java.util.stream.Collectors.toList()));
    }

    @Test
    public void batteryLevelReachesScriptUntilClosed() throws Exception {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 57).putExtra("scale", 100);
        // Open registers for battery changes and answers true, and each level reaches script as
        // FUNCLIB.onBatteryChange.
        assertEquals("true", call("openBatteryNotification", "{}"));
        RuntimeEnvironment.getApplication().sendBroadcast(battery);
        idle();
        assertTrue(NativeSide.messages().contains("FUNCLIB.onBatteryChange(57)"));

        call("closeBatteryNotification", "{}");
        // The list is cleared after close, so any later message would come from a registration
        // that was left behind.
        NativeSide.clear();
        RuntimeEnvironment.getApplication().sendBroadcast(battery);
        idle();
        assertEquals(0, NativeSide.messages().size());

        // The engine's own static entries reach the same receiver.
        jni(BatteryReceiver.class, "initBattery", activity);
        BatteryReceiver.registerBattery();
        // putExtra changes the battery intent itself, so from here on it carries level 12 wherever
        // it is read again.
        RuntimeEnvironment.getApplication().sendBroadcast(battery.putExtra("level", 12));
        idle();
        BatteryReceiver.registerBattery();
        assertEquals(java.util.Arrays.asList("FUNCLIB.onBatteryChange(12)", "FUNCLIB.onBatteryChange(12)"), NativeSide.messages());
    }

    @Test
    public void softInputMode() throws Exception {
        call("changeSoftInputMode", "{\"mode\":32}");
        idle();
        // Idle runs the posted change before the window is read, and both the window and
        // getSoftInputMode report the same mode.
        assertEquals(32, activity.getWindow().getAttributes().softInputMode);
        assertEquals("32", call("getSoftInputMode", "{}"));
    }

    @Test
    public void appReviewGoesThroughPlayReview() throws Exception {
        assertEquals("1", call("supportAppReview", "{}"));
        call("requestAppReview", "{}");
        // The review request finishes in the background, so settle gives it time before the logs
        // are read.
        settle();
        // No Play Store here: the library answers with its error, which the app takes without a crash.
        assertTrue(logs("PlayCore").stream().anyMatch(l -> l.endsWith("requestInAppReview (com.drasano.shinsengoku)")));
        assertTrue(logs("PlayCore").stream().anyMatch(l -> l.contains("Play Store app is either not installed")));
    }

    @Test
    public void voiceInitsOnce() throws Exception {
        call("initGVoiceAndroid", "{}");
        call("initGVoiceAndroid", "{}");
        // The second init is ignored, so only one init line is logged, naming the package and the
        // activity.
        assertEquals(java.util.Collections.singletonList("init com.drasano.shinsengoku AppActivity"), logs("GCloudVoice"));
    }
}
