package app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.drasano.SwsdkHelper;
import com.drasano.shinsengoku.AppActivity;
import com.drasano.swsdkapi.SwsdkAPI;

import host.AppTestRunner;
import host.NativeSide;
import host.ScriptHost;
import host.Servers;
import host.TrackingServer;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Launches the app as the start does, and drives it as the game does. */
@RunWith(AppTestRunner.class)
public abstract class AppTest {
    protected TrackingServer tracking;
    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;
    private int eventsBefore;

    @Before
    public void launch() {
        NativeSide.clear();
        tracking = Servers.start();
        eventsBefore = tracking.events().size();
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        idle();
    }

    /** A Cocos2dxSdk method by name, as the NDK receiver is called. */
    protected static String call(String method, String json) throws Exception {
        return (String) ScriptHost.call(method, new JSONObject(json));
    }

    /** A static JNI entry with its arguments as a JSON array. */
    protected static Object jni(Class<?> type, String method, Object... args) throws Exception {
        return ScriptHost.jni(type.getName(), method, new JSONArray(args));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 8000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out; native side saw " + NativeSide.calls() + " " + NativeSide.messages());
            }
            idle();
            Thread.sleep(10);
        }
    }

    /** Waits for the native callback of that name and returns it with its arguments. */
    protected static String awaitNative(String name) throws InterruptedException {
        await(() -> natives(name).size() > 0);
        return natives(name).get(0);
    }

    protected static List<String> natives(String name) {
        return NativeSide.calls().stream().filter(c -> c.startsWith(name + "(")).collect(Collectors.toList());
    }

    /** Lets background work land, for checks that something does not happen. */
    protected static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            idle();
            Thread.sleep(10);
        }
    }

    protected static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    /** Events of that name that the tracking replacement accepted during this test. */
    protected List<Map<String, String>> events(String event) {
        List<Map<String, String>> all = tracking.events();
        return all.subList(eventsBefore, all.size()).stream()
                .filter(e -> event.equals(e.get("event"))).collect(Collectors.toList());
    }

    protected static void startSdk() throws Exception {
        SwsdkHelper.sdk_start();
        awaitNative("nativeOnSdkInitSuccess");
    }

    /**
     * Initialises the SDK afresh, as the Application does, but with this config in place of the
     * shipped asset; edits are "key": value pairs merged into the shipped config.
     */
    protected static void initSdkWith(String edits) throws Exception {
        JSONObject config = new JSONObject(new String(RuntimeEnvironment.getApplication().getAssets()
                .open("sdkConfig.json").readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
        JSONObject changes = new JSONObject("{" + edits + "}");
        for (java.util.Iterator<String> keys = changes.keys(); keys.hasNext(); ) {
            String key = keys.next();
            config.put(key, changes.get(key));
            if (changes.isNull(key)) {
                config.remove(key);
            }
        }
        java.lang.reflect.Field instance = SwsdkAPI.class.getDeclaredField("s_instance");
        instance.setAccessible(true);
        instance.set(null, null);
        java.lang.reflect.Method init = SwsdkAPI.class.getDeclaredMethod("internal_sdk_init",
                android.app.Application.class, String.class, String.class);
        init.setAccessible(true);
        init.invoke(SwsdkAPI.getInstance(), RuntimeEnvironment.getApplication(), config.toString(), null);
    }

    protected static void login() throws Exception {
        startSdk();
        SwsdkAPI.loginInit();
        awaitNative("nativeOnLoginInitSuccess");
    }
}
