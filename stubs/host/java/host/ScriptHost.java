// The start: Robolectric launches the app as Android would (the Application, then the main
// activity), then this host plays the game side from the script file named by -Dscript. Each line
// is "call <Cocos2dxSdk method> [json]" (through the NDK receiver, by name), "jni <class> <static
// method> [json array of arguments]", "broadcast <action> [json extras]" or "wait <ms>". After each
// line the main looper runs; the host prints results, script messages, native callbacks and what
// the stand-ins and the tracking replacement record.
package host;

import android.content.Intent;
import android.os.Looper;

import com.drasano.shinsengoku.AppActivity;
import com.easyndk.classes.AndroidNDKHelper;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class ScriptHost {
    private static final List<String> STAND_INS = Arrays.asList("Adjust", "AppsFlyer", "Helpshift",
            "FirebaseAnalytics", "FirebaseMessaging", "PlayBilling", "Twitter", "GCloudVoice");
    private int logsShown;
    private int eventsShown;
    private TrackingServer tracking;

    @Test
    public void play() throws Exception {
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("script", "stubs/example.script")));
        NativeSide.echo = true;
        tracking = Servers.start();
        System.out.println("> start " + AppActivity.class.getName());
        Robolectric.buildActivity(AppActivity.class).setup();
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
                    broadcast(words[1], words.length > 2 ? new JSONObject(words[2]) : new JSONObject());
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

    private static void broadcast(String action, JSONObject extras) throws Exception {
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
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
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
            shadowOf(Looper.getMainLooper()).idle();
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
    }
}
