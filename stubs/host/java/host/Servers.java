// Starts the login and tracking replacements once and points the SDK at them through the
// system properties swsdk.loginApiEndpoint and swsdk.restApiEndpoint.
package host;

import java.io.IOException;
import java.io.UncheckedIOException;

public final class Servers {
    private static LoginServer login;
    private static TrackingServer tracking;

    private Servers() {
    }

    public static synchronized TrackingServer start() {
        if (tracking == null) {
            try {
                login = new LoginServer();
                tracking = new TrackingServer();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        System.setProperty("swsdk.loginApiEndpoint", login.url());
        System.setProperty("swsdk.restApiEndpoint", tracking.url() + "/trk/rest.php");
        return tracking;
    }
}
