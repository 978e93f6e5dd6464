/*
 * Drives the attribution and help-desk helpers through SwsdkAPI and SwsdkHelper, and reads what
 * each library logged under its own tag. Version strings are read before any SDK start, while
 * AppsFlyer's user id and activate event are checked after login. Adjust's pause and resume come
 * from the activity lifecycle, driven through the controller. One test re-initialises the SDK with
 * three features off through initSdkWith and checks that none of their calls reach a library. The
 * help-desk test logs in a new user first, so the contact screen carries the player's ids.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerProperties;
import com.drasano.SwsdkHelper;
import com.drasano.swsdkapi.AdjustHelper;
import com.drasano.swsdkapi.AppsflyerHelper;
import com.drasano.swsdkapi.HelpshiftHelper;
import com.drasano.swsdkapi.SwsdkAPI;

import org.junit.Test;

/** Adjust, AppsFlyer and Helpshift through their reflective helpers. */
public class AttributionAndHelpDeskTest extends AppTest {
    @Test
    public void sdkVersionsAndCustomerIdAfterLogin() throws Exception {
        // The helpers report their versions before startSdk or login has run.
        assertEquals("android-standin1.0", AdjustHelper.getSdkVersion());
        assertEquals("version: 6.standin (build 1)", AppsflyerHelper.getSdkVersion());
        assertEquals("10.standin", HelpshiftHelper.getSdkVersion());
        login();
        // After login, the SDK's track id becomes AppsFlyer's app user id, and the activate event
        // is sent with no values.
        assertEquals(SwsdkAPI.getTrackId(), AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.APP_USER_ID));
        assertTrue(logs("AppsFlyer").contains("logEvent sw_activate_app {}"));
    }

    @Test
    public void adjustEventsAndLifecycle() throws Exception {
        SwsdkAPI.logAdjustEvent("evt1");
        SwsdkAPI.logAdjustRevenueEvent("rev1", 1.5, "USD");
        // Pausing and resuming through the controller must reach Adjust, which logs onPause and
        // onResume next to the events.
        controller.pause();
        controller.resume();
        assertTrue(logs("Adjust").containsAll(java.util.Arrays.asList(
                "trackEvent evt1", "trackEvent rev1 revenue 1.5 USD", "onPause", "onResume")));
    }

    @Test
    public void appsFlyerEvents() throws Exception {
        login();
        SwsdkAPI.logLevel(12);
        SwsdkAPI.logTutorialComplete();
        SwsdkAPI.logIapPurchase("com.drasano.shinsengoku.gem120", 0.99, "r", "USD");
        // With key gift, the delivery is logged as sw_webshop_gift and carries none of the JSON's
        // other fields.
        SwsdkAPI.logItemDelivery("{\"transactionId\":\"t\",\"transactionTime\":1,\"pspReference\":\"p\",\"status\":\"s\","
                + "\"key\":\"gift\",\"userId\":\"u\",\"price\":0,\"priceCurrency\":\"JPY\",\"sig\":\"x\"}");
        SwsdkAPI.registerAppsflyerUninstallTracking("fcm-token-1");
        assertTrue(logs("AppsFlyer").containsAll(java.util.Arrays.asList(
                "logEvent af_level_achieved {af_level=12, af_score=0}",
                "logEvent af_tutorial_completion {af_success=true}",
                "logEvent sw_webshop_gift {}",
                "updateServerUninstallToken fcm-token-1")));
        // Only the revenue is checked, so the other fields of the purchase event and their order
        // do not matter.
        assertTrue(logs("AppsFlyer").stream().anyMatch(l -> l.startsWith("logEvent af_purchase") && l.contains("af_revenue=0.99")));
    }

    @Test
    public void disabledHelpersReachNothing() throws Exception {
        // The flags are merged into the shipped config before start, so startSdk runs without
        // these three helpers.
        initSdkWith("\"enable_adjust\": false, \"enable_helpshift\": false, \"enable_uninstalltracking\": false");
        startSdk();
        SwsdkAPI.logAdjustEvent("evt1");
        SwsdkAPI.registerAppsflyerUninstallTracking("fcm-token-1");
        SwsdkHelper.showFaq();
        // Idle runs any work posted to the main looper, such as opening the FAQ screen, so a
        // missing log line means the call never came.
        idle();
        assertFalse(logs("Adjust").contains("trackEvent evt1"));
        assertFalse(logs("AppsFlyer").contains("updateServerUninstallToken fcm-token-1"));
        assertFalse(logs("Helpshift").stream().anyMatch(l -> l.startsWith("showFAQs")));
        // A disabled helper reports disabled instead of a version.
        assertEquals("disabled", HelpshiftHelper.getSdkVersion());
    }

    @Test
    public void helpDeskOpensWithThePlayersIds() throws Exception {
        login();
        // A new user gives SwsdkAPI a user id, and the contact screen then carries it as 6wUserId.
        SwsdkAPI.loginNewUser();
        awaitNative("nativeOnLoginNewUserSuccess");
        SwsdkHelper.showFaq();
        SwsdkHelper.showContactUs("{\"vip\":\"gold\"}");
        idle();
        // The FAQ screen opens with contact-us set to NEVER, while showContactUs merges the
        // caller's JSON keys with both ids in one map.
        assertTrue(logs("Helpshift").contains("showFAQs {enableContactUs=NEVER}"));
        String contact = logs("Helpshift").stream().filter(l -> l.startsWith("showConversation")).findFirst().get();
        assertTrue(contact, contact.contains("vip=gold") && contact.contains("6wUserId=" + SwsdkAPI.getUserID())
                && contact.contains("6wTrackId=" + SwsdkAPI.getTrackId()));
    }
}
