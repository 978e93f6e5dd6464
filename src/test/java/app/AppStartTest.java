/*
 * Checks what launching the app leaves in place: the Application and NDK receiver types, Twitter
 * and FCM set up, the battery receiver registered, and the version that script sees.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.drasano.swsdkapi.SwsdkApplication;
import com.easyndk.classes.AndroidNDKHelper;

import org.cocos2dx.lib.BatteryReceiver;
import org.cocos2dx.lib.Cocos2dxSdk;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AppStartTest extends AppTest {
    @Test
    public void startSetsUpTheBridgeAndTheServices() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof SwsdkApplication);
        assertTrue(AndroidNDKHelper.getReceiver() instanceof Cocos2dxSdk);
        assertTrue(logs("Twitter").contains("initialize key local-twitter-key"));
        assertFalse(call("getFCMToken", "{}").isEmpty());
        // The list after the arrow holds every subscribed topic, so at start the game's topic is
        // the only one.
        assertTrue(logs("FirebaseMessaging").contains("subscribeToTopic JP_DrasaNo -> [JP_DrasaNo]"));
        assertTrue(BatteryReceiver.isRegistered());
        assertEquals("1.4.6", call("getApkVersionName", "{}"));
    }
}
