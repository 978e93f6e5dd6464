/*
 * Drives SDK start-up and the login calls through SwsdkAPI and SwsdkHelper, then checks the native
 * callbacks the test base records and the tracking events it collects. Init is checked with the
 * shipped config and with the app key set to null. Login runs through getting, creating and
 * restoring a user. Tracking is expected to start only after login init, under the SDK's track id
 * or under a custom id.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;

import com.drasano.SwsdkHelper;
import com.drasano.swsdkapi.SwsdkAPI;

import host.NativeSide;

import org.junit.Test;

/** SDK init and start, and login against the login replacement. */
public class SdkLoginTest extends AppTest {
    @Test
    public void initSucceedsWithTheShippedConfig() throws Exception {
        startSdk();
        assertEquals("shinsengoku-app-key", SwsdkAPI.getSwAppKey());
        assertEquals(0, natives("nativeOnSdkInitFail").size());
    }

    @Test
    public void initFailsWithoutAppKeyAndStaysFailed() throws Exception {
        // A null app key makes init fail, and the second sdk_start below is expected to report the
        // failure again rather than skip, so the fail count reaches two.
        initSdkWith("\"swAppKey\": null");
        SwsdkHelper.sdk_start();
        awaitNative("nativeOnSdkInitFail");
        SwsdkAPI.sdk_start(activity);
        await(() -> natives("nativeOnSdkInitFail").size() == 2);
        // Login is gated on a completed init: nothing is asked of the server.
        SwsdkAPI.loginInit();
        settle();
        // Both counts are summed so one assertion shows that no login callback arrived and no
        // access event was sent.
        assertEquals(0, natives("nativeOnLoginInit").size() + events("access").size());
    }

    @Test
    public void userIsCreatedFoundAndRestored() throws Exception {
        login();
        SwsdkAPI.loginGetUser();
        // No user has been created for this device yet, so the server's 404 reaches native with
        // its code and message unchanged.
        assertEquals("nativeOnLoginGetUserFail(404, user not found)", awaitNative("nativeOnLoginGetUserFail"));
        SwsdkAPI.loginNewUser();
        awaitNative("nativeOnLoginNewUserSuccess");
        String code = SwsdkAPI.getRestoreCode();
        // Restore codes are expected to be exactly ten characters.
        assertEquals(10, code.length());
        SwsdkAPI.loginGetUser();
        awaitNative("nativeOnLoginGetUserSuccess");

        SwsdkHelper.copyRestoreCodeToClipBoard();
        // The clipboard is read only after idle(), so the copy is expected to have landed by then.
        idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        String userId = SwsdkAPI.getUserID();
        SwsdkAPI.loginRestoreUser("NOSUCHCODE");
        assertEquals("nativeOnLoginRestoreUserFail(404, invalid restore code)", awaitNative("nativeOnLoginRestoreUserFail"));
        SwsdkAPI.loginRestoreUser(code);
        awaitNative("nativeOnLoginRestoreUserSuccess");
        // Restoring with this account's own code is expected to give back the same user id.
        assertEquals(userId, SwsdkAPI.getUserID());
    }

    @Test
    public void loginInitUnlocksTrackingAndAnUnreachableServerFails() throws Exception {
        initSdkWith("\"enable_customId\": false");
        login();
        await(() -> events("access").size() == 1 && events("heartbeat").size() == 1);
        // With enable_customId off, the access event is tracked under the SDK's own track id.
        assertEquals(SwsdkAPI.getTrackId(), events("access").get(0).get("gudid"));

        // Nothing listens on port 1 of the loopback address, so the next login request fails to
        // connect; login already ran, so the test expects the endpoint to be read per request.
        System.setProperty("swsdk.loginApiEndpoint", "http://127.0.0.1:1");
        SwsdkAPI.loginNewUser();
        // A connection failure is reported as "other error" rather than as an HTTP status code.
        assertTrue(awaitNative("nativeOnLoginNewUserFail").startsWith("nativeOnLoginNewUserFail(other error, "));
    }

    @Test
    public void customIdLoginTracksUnderThatId() throws Exception {
        startSdk();
        SwsdkAPI.loginInitWithCustomId("player-9");
        await(() -> events("access").size() == 1);
        assertEquals("player-9", events("access").get(0).get("gudid"));
        assertTrue(logs("AppsFlyer").contains("setCustomerIdAndLogSession player-9"));

        // Empties the recorded native calls and script messages before the empty-id login.
        NativeSide.clear();
        SwsdkAPI.loginInitWithCustomId("");
        settle();
        assertEquals(1, events("access").size());
    }
}
