// Native side of the game (the engine's script host, not rebuilt): every script message sent
// through AndroidNDKHelper is recorded by NativeSide.
package host;

import com.easyndk.classes.AndroidNDKHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AndroidNDKHelper.class)
public class ShadowAndroidNDKHelper {
    @Implementation
    protected static void nativeSendMessage(String message) {
        NativeSide.message(message);
    }
}
