/*
 * Checks the tracking calls. After login, each log call is expected to send an event whose fields
 * the test reads back, and to answer native with a success callback. Some calls also appear in the
 * attribution and analytics logs. Further tests cover the level types, the gate on login init, a
 * validation error from the tracking server, number formatting under a locale with a decimal
 * comma, item delivery from the web shop, custom events, and the notification permission states.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.provider.Settings;

import com.drasano.swsdkapi.SwsdkAPI;

import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Tracking through the tracking replacement, and the notification permission. */
public class SdkTrackingTest extends AppTest {
    @Test
    public void eventsReachTheTrackingServerAndAnswerNative() throws Exception {
        login();
        SwsdkAPI.logFtue(3);
        awaitNative("nativeOnLogFtueSuccess");
        // Event fields are read back as strings, so step 3 arrives as "3".
        assertEquals("3", events("ftue").get(0).get("step"));
        assertTrue(logs("AppsFlyer").contains("logEvent sw_ftue {sw_value=3}"));

        SwsdkAPI.logViPurchase("gold", 100, "JPY", 2, null);
        awaitNative("nativeOnLogViPurchaseSuccess");
        Map<String, String> vi = events("vi").get(0);
        // The int amount 100 is expected as 100.0, and the null tag as the text "null".
        assertEquals("gold 100.0 2 null JPY", vi.get("item") + " " + vi.get("val") + " " + vi.get("qty") + " " + vi.get("tag") + " " + vi.get("currency"));

        SwsdkAPI.logIapPurchase("com.drasano.shinsengoku.gem610", 4.999, "receipt-1", "USD");
        awaitNative("nativeOnLogIapPurchaseSuccess");
        // 4.999 is rounded to two decimals and sent as "5.00".
        assertEquals("5.00", events("purchase").get(0).get("val"));

        SwsdkAPI.logTutorialComplete();
        awaitNative("nativeOnLogTutorialCompleteSuccess");
        // A completed tutorial is recorded as tc=c.
        assertEquals("c", events("tutorial").get(0).get("tc"));
        assertTrue(logs("AppsFlyer").contains("logEvent af_tutorial_completion {af_success=true}"));
    }

    @Test
    public void levelsOfEachTypeAndNoOther() throws Exception {
        login();
        // logLevel(7) without a type is expected to count as SWLevelUser, the first entry, so the
        // five calls cover every type with the values 7 to 11.
        String[] types = {SwsdkAPI.SWLevelUser, SwsdkAPI.SWLevelMap, SwsdkAPI.SWLevelPvp, SwsdkAPI.SWLevelGuild, SwsdkAPI.SWLevelKingdom};
        SwsdkAPI.logLevel(7);
        for (int i = 1; i < types.length; i++) {
            SwsdkAPI.logLevel(7 + i, types[i]);
        }
        await(() -> natives("nativeOnLogLevelSuccess").size() == 5);
        // Both sides are sorted sets, so the order in which level events reached the server does
        // not matter.
        java.util.Set<String> sent = new java.util.TreeSet<>();
        java.util.Set<String> expected = new java.util.TreeSet<>();
        for (int i = 0; i < types.length; i++) {
            sent.add(events("lvl").get(i).get("typ") + "=" + events("lvl").get(i).get("val"));
            expected.add(types[i] + "=" + (7 + i));
        }
        assertEquals(expected, sent);
        // An unknown level type is expected to send no event and give no fail callback either.
        SwsdkAPI.logLevel(99, "level_world");
        settle();
        assertEquals(5, events("lvl").size());
        assertEquals(0, natives("nativeOnLogLevelFail").size());
    }

    @Test
    public void trackingIsGatedOnLoginAndServerErrorsReachNative() throws Exception {
        startSdk();
        SwsdkAPI.logFtue(1);
        SwsdkAPI.logTutorialComplete();
        settle();
        // Before loginInit, the log calls send nothing and answer nothing.
        assertEquals(0, events("ftue").size() + events("tutorial").size() + natives("nativeOnLogFtueSuccess").size());

        SwsdkAPI.loginInit();
        awaitNative("nativeOnLoginInitSuccess");
        // An empty receipt is rejected with code 3, and native gets that code and message as
        // given.
        SwsdkAPI.logIapPurchase("com.drasano.shinsengoku.gem120", 0.99, "", "USD");
        assertEquals("nativeOnLogIapPurchaseFail(3, receipt is required for purchase)", awaitNative("nativeOnLogIapPurchaseFail"));
    }

    @Test
    public void purchasesUnderACommaLocale() throws Exception {
        // The default locale is changed for the whole process, so finally puts back US for later
        // tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            initSdkWith("\"requireItemDeliveryConfig\": true");
            login();
            SwsdkAPI.logIapPurchase("com.drasano.shinsengoku.gem610", 4.999, "receipt-1", "USD");
            awaitNative("nativeOnLogIapPurchaseSuccess");
            // Under the German locale, the value must still use a dot: "5.00", not "5,00".
            assertEquals("5.00", events("purchase").get(0).get("val"));
            // The config maps web_gem to 1200 JPY and its own revenue token, which the revenue
            // event below uses in place of the receipt's EUR price.
            SwsdkAPI.prepareForItemDeliveryWithConfig("{\"items\":[{\"product_id\":\"web_gem\",\"jpy_price\":1200,\"adjust_token\":\"webgemrev\"}]}");
            String receipt = "{\"transactionId\":\"t-1\",\"transactionTime\":1700000000,\"pspReference\":\"psp\",\"status\":\"paid\","
                    + "\"key\":\"web_gem\",\"userId\":\"u1\",\"price\":12.5,\"priceCurrency\":\"EUR\",\"sig\":\"s\"}";
            SwsdkAPI.logItemDelivery(receipt);
            awaitNative("nativeOnLogItemDeliverySuccess");
            Map<String, String> delivery = events("purchase").get(1);
            // The receipt's price 12.5 is expected as "12.50" with a dot under the German locale,
            // with channel web and transactionId sent as txnid.
            assertEquals("web 12.50 EUR t-1", delivery.get("channel") + " " + delivery.get("val") + " " + delivery.get("currency") + " " + delivery.get("txnid"));
            // Passing the whole log as the message shows every line if none matches.
            assertTrue(logs("AppsFlyer").toString(), logs("AppsFlyer").stream().anyMatch(
                    l -> l.startsWith("logEvent sw_webshop_purchase") && l.contains("af_revenue=12.5") && l.contains("af_currency=EUR")));
            assertTrue(logs("Adjust").contains("trackEvent webgemrev revenue 1200.0 JPY"));
        } finally {
            Locale.setDefault(Locale.US);
        }
    }

    @Test
    public void customEventsGoToAttributionAndAnalytics() throws Exception {
        startSdk();
        // The JSON parameters are expected as a map in one log and as a Bundle in the analytics
        // log.
        SwsdkAPI.logCustomEvent("gacha", "{\"count\":10}");
        SwsdkAPI.logPatchingStart();
        SwsdkAPI.logResourceUnzipEnd();
        // The fixed-name events carry empty parameter maps.
        assertTrue(logs("AppsFlyer").containsAll(java.util.Arrays.asList(
                "logEvent gacha {count=10}", "logEvent sw_patch_start {}", "logEvent sw_unzip_complete {}")));
        assertTrue(logs("FirebaseAnalytics").contains("logEvent gacha Bundle[{count=10}]"));
    }

    @Test
    public void notificationPermission() throws Exception {
        startSdk();
        // Status 0 before any change, 2 once a rationale should be shown, and -1 once the
        // permission is granted.
        assertEquals(0, SwsdkAPI.evaluatePermissionRequestStatus());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true);
        assertEquals(2, SwsdkAPI.evaluatePermissionRequestStatus());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertEquals(-1, SwsdkAPI.evaluatePermissionRequestStatus());

        SwsdkAPI.requestNotificationPermission();
        // The request is made through the activity, so its shadow records POST_NOTIFICATIONS as
        // the first requested permission.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        SwsdkAPI.openAppNotificationSettings();
        // The settings screen is opened with the app's package name in EXTRA_APP_PACKAGE.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals("com.drasano.shinsengoku", settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }
}
