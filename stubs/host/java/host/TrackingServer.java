// Replacement for the publisher's tracking REST API (not reachable here), on 127.0.0.1. It checks
// each posted event (an app id, a known event name, the fields that event needs, numbers where
// numbers go), keeps the accepted ones in order and answers {"error":0,...}, or a non-zero error.
package host;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class TrackingServer extends FormServer {
    private final List<Map<String, String>> events = new ArrayList<>();

    public TrackingServer() throws IOException {
    }

    @Override
    String answer(String path, Map<String, String> form) {
        if (form.getOrDefault("appid", "").isEmpty()) {
            return answer(1, "appid is required");
        }
        String event = form.getOrDefault("event", "");
        String[] fields;
        String[] numbers;
        // The event name fixes which fields must be present and which must parse as numbers:
        // heartbeat with hh=07 passes, while hh=x gives error 4.
        switch (event) {
            case "access":
                fields = numbers = new String[0];
                break;
            case "heartbeat":
                fields = numbers = new String[] {"int", "hh", "mm", "ss"};
                break;
            case "ftue":
                fields = numbers = new String[] {"step"};
                break;
            case "tutorial":
                fields = new String[] {"tc"};
                numbers = new String[0];
                break;
            case "lvl":
                fields = new String[] {"val", "dur", "typ"};
                numbers = new String[] {"val", "dur"};
                break;
            case "purchase":
                fields = new String[] {"item", "val", "currency", "receipt"};
                numbers = new String[] {"val"};
                break;
            case "vi":
                fields = new String[] {"item", "val", "qty", "currency"};
                numbers = new String[] {"val", "qty"};
                break;
            default:
                return answer(2, "unknown event " + event);
        }
        for (String field : fields) {
            if (!form.containsKey(field) || form.get(field).isEmpty() || form.get(field).equals("null")) {
                return answer(3, field + " is required for " + event);
            }
        }
        for (String field : numbers) {
            try {
                Double.parseDouble(form.get(field));
            } catch (NumberFormatException e) {
                return answer(4, field + " is not a number: " + form.get(field));
            }
        }
        events.add(form);
        return answer(0, "ok");
    }

    private static String answer(int error, String message) {
        return "{\"error\":" + error + ",\"message\":\"" + message + "\"}";
    }

    /** The accepted events, oldest first. */
    public synchronized List<Map<String, String>> events() {
        return new ArrayList<>(events);
    }
}
