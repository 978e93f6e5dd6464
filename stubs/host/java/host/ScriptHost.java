// The start: Robolectric launches the app as Android would (the Application, then the main
// activity), then this host plays the game side from the script file named by -Dscript. Each line
// is "call <Cocos2dxSdk method> [json]" (through the NDK receiver, by name), "jni <class> <static
// method> [json array of arguments]", "broadcast <action> [json extras]", "wait <ms>", or what the
// device and the player do: "grant <permission>", "obb <main|patch> <version> <zip file>",
// "push <json extras>", "token <token>", "sensor <x> <y> <z>", "result <ok|cancel>". The device
// has external storage, an accelerometer, a SIM and a player for any media file. After each line
// the main looper runs; the host prints results, script messages, native callbacks, what the
// stand-ins and the tracking replacement record, the activities the app started, the permissions
// it requested and the clipboard text when it changed.
package host;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.drasano.shinsengoku.AppActivity;
import com.easyndk.classes.AndroidNDKHelper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.sdk.MyFirebaseMessagingService;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class ScriptHost {
    private static final List<String> STAND_INS = Arrays.asList("Adjust", "AppsFlyer", "Helpshift",
            "FirebaseAnalytics", "FirebaseMessaging", "PlayBilling", "Twitter", "GCloudVoice");
    private int logsShown;
    private int eventsShown;
    private TrackingServer tracking;
    private AppActivity activity;
    private SensorManager sensors;
    private Sensor accelerometer;
    private ShadowActivity.PermissionsRequest requestShown;
    private String clipShown;

    @Test
    public void play() throws Exception {
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("script", "stubs/example.script")));
        NativeSide.echo = true;
        tracking = Servers.start();
        System.out.println("> start " + AppActivity.class.getName());
        ShadowEnvironment.addExternalDir("sdcard");
        sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        // Every media source, whether the file exists or not, gets the same fixed info (1000 ms
        // long, no preparation delay), so playback never reads the file as a device player would.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM reports these same fixed subscriber id and line number on every run instead of
        // values read from a card.
        shadowOf(telephony).setSubscriberId("460001234567890");
        shadowOf(telephony).setLine1Number("13800000000");
        settle(300);
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String[] words = line.split("\\s+", 3);
            switch (words[0]) {
                case "call":
                    print(call(words[1], words.length > 2 ? new JSONObject(words[2]) : new JSONObject()));
                    break;
                case "jni":
                    String[] rest = words[2].split("\\s+", 2);
                    print(jni(words[1], rest[0], rest.length > 1 ? new JSONArray(rest[1]) : new JSONArray()));
                    break;
                case "broadcast":
                    RuntimeEnvironment.getApplication().sendBroadcast(intent(words[1], words.length > 2 ? words[2] : "{}"));
                    break;
                case "grant":
                    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(words[1]);
                    break;
                case "obb":
                    String[] obb = words[2].split("\\s+", 2);
                    File target = new File(activity.getObbDir(), words[1] + "." + obb[0] + "." + activity.getPackageName() + ".obb");
                    target.getParentFile().mkdirs();
                    Files.copy(Paths.get(obb[1]), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    break;
                case "push":
                    deliver(intent("com.google.firebase.MESSAGING_EVENT", line.substring(4)));
                    break;
                case "token":
                    deliver(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", words[1]));
                    break;
                case "sensor":
                    String[] xyz = line.substring(6).trim().split("\\s+");
                    shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                            .setValues(new float[] {Float.parseFloat(xyz[0]), Float.parseFloat(xyz[1]), Float.parseFloat(xyz[2])})
                            .build());
                    break;
                case "result":
                    ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
                    shadowOf(activity).receiveResult(started.intent,
                            words[1].equals("ok") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
                    break;
                case "wait":
                    settle(Long.parseLong(words[1]));
                    break;
                default:
                    throw new IllegalArgumentException("unknown command: " + line);
            }
            settle(300);
        }
    }

    /** A Cocos2dxSdk method by name, as EasyNDK's receiver calls it. */
    public static Object call(String method, JSONObject json) throws Exception {
        Object receiver = AndroidNDKHelper.getReceiver();
        return receiver.getClass().getMethod(method, JSONObject.class).invoke(receiver, json);
    }

    /** A static method by name and argument count, with the JSON values turned into its types. */
    public static Object jni(String className, String methodName, JSONArray args) throws Exception {
        for (Method method : Class.forName(className).getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterCount() == args.length()) {
                Object[] values = new Object[args.length()];
                for (int i = 0; i < values.length; i++) {
                    Class<?> type = method.getParameterTypes()[i];
                    values[i] = type == int.class ? args.getInt(i) : type == long.class ? args.getLong(i)
                            : type == double.class ? args.getDouble(i) : type == boolean.class ? args.getBoolean(i)
                            : args.isNull(i) ? null : args.getString(i);
                }
                return method.invoke(null, values);
            }
        }
        throw new NoSuchMethodException(className + "." + methodName + " with " + args.length() + " arguments");
    }

    private static Intent intent(String action, String json) throws Exception {
        JSONObject extras = new JSONObject(json);
        Intent intent = new Intent(action);
        for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = extras.get(key);
            if (value instanceof Integer) {
                intent.putExtra(key, (int) (Integer) value);
            } else if (value instanceof Boolean) {
                intent.putExtra(key, (boolean) (Boolean) value);
            } else {
                intent.putExtra(key, String.valueOf(value));
            }
        }
        return intent;
    }

    /** A message or a new token, handed to the app's messaging service as FCM hands it on. */
    public static void deliver(Intent intent) {
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    private static void print(Object result) {
        if (result != null) {
            System.out.println("  = " + result);
        }
    }

    /** Runs the main looper for about ms milliseconds of real time, so background work can land. */
    private void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            // Unlike on a device, the main looper runs only here: each step moves its clock 10 ms
            // and sleeps 10 ms so background threads can post, and even "wait 0" runs one step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logsShown < logs.size(); logsShown++) {
            if (STAND_INS.contains(logs.get(logsShown).tag)) {
                System.out.println("  [" + logs.get(logsShown).tag + "] " + logs.get(logsShown).msg);
            }
        }
        List<java.util.Map<String, String>> events = tracking.events();
        for (; eventsShown < events.size(); eventsShown++) {
            System.out.println("  [tracking] " + events.get(eventsShown));
        }
        Deque<Intent> started = new ArrayDeque<>();
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            started.push(intent);
        }
        for (Intent intent : started) {
            System.out.println("  [activity] " + intent.getAction() + " " + intent.getData() + " "
                    + intent.getStringExtra(Intent.EXTRA_TEXT));
        }
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null && request != requestShown) {
            requestShown = request;
            System.out.println("  [permission request] " + Arrays.toString(request.requestedPermissions));
        }
        ClipData clip = ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        String text = clip == null ? null : String.valueOf(clip.getItemAt(0).getText());
        if (text != null && !text.equals(clipShown)) {
            clipShown = text;
            System.out.println("  [clipboard] " + text);
        }
    }
}
