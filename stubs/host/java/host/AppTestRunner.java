// Runner for the app under Robolectric, which keeps one class loader across tests. Before each
// test the static fields of the app, its stand-ins and LocalBroadcastManager get back the values
// they had when first loaded, so every test starts the app as a new process would.
package host;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;

public class AppTestRunner extends RobolectricTestRunner {
    /** Library classes unpacked beside the app's own; only LocalBroadcastManager holds app state. */
    private static final String[] LIBRARIES = {"androidx/", "android/", "com/google/android/gms/", "com/google/android/play/core/"};
    private static final Map<ClassLoader, Map<Field, Object>> initialState = new HashMap<>();

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        ClassLoader loader = sandbox.getRobolectricClassLoader();
        Map<Field, Object> state = initialState.get(loader);
        // The first test in a class loader only records the load-time values; from the second test
        // on they are put back before RobolectricTestRunner's own beforeTest runs, which leaves
        // static fields of app classes as the last test left them.
        if (state == null) {
            initialState.put(loader, snapshot(loader));
        } else {
            for (Map.Entry<Field, Object> field : state.entrySet()) {
                field.getKey().set(null, field.getValue());
            }
        }
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    private static Map<Field, Object> snapshot(ClassLoader loader) throws Exception {
        Path root = new File(Class.forName("com.drasano.SwsdkHelper", false, AppTestRunner.class.getClassLoader())
                .getProtectionDomain().getCodeSource().getLocation().toURI()).toPath();
        List<String> names = new ArrayList<>();
        names.add("androidx.localbroadcastmanager.content.LocalBroadcastManager");
        try (Stream<Path> files = Files.walk(root)) {
            for (String file : files.map(p -> root.relativize(p).toString().replace(File.separatorChar, '/'))
                    .filter(p -> p.endsWith(".class")).collect(Collectors.toList())) {
                if (Stream.of(LIBRARIES).noneMatch(file::startsWith)) {
                    names.add(file.substring(0, file.length() - ".class".length()).replace('/', '.'));
                }
            }
        }
        Map<Field, Object> state = new HashMap<>();
        for (String name : names) {
            Class<?> type = Class.forName(name, true, loader);
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    state.put(field, field.get(null));
                }
            }
        }
        return state;
    }
}
