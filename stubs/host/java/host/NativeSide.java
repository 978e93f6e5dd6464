// Native side of the game (not rebuilt): what the Java layer hands to the engine, kept in order
// as native callbacks ("nativeOnSdkInitSuccess()") and script messages, and printed when echo is on.
package host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public final class NativeSide {
    private static final List<String> calls = new ArrayList<>();
    private static final List<String> messages = new ArrayList<>();
    public static boolean echo;

    private NativeSide() {
    }

    static synchronized void record(String name, Object... args) {
        String call = name + "(" + Arrays.stream(args).map(String::valueOf).collect(Collectors.joining(", ")) + ")";
        calls.add(call);
        if (echo) {
            System.out.println("  [native] " + call);
        }
    }

    static synchronized void message(String message) {
        messages.add(message);
        if (echo) {
            System.out.println("  [script] " + message);
        }
    }

    public static synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    public static synchronized List<String> messages() {
        return new ArrayList<>(messages);
    }

    public static synchronized void clear() {
        calls.clear();
        messages.clear();
    }
}
