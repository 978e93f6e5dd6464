/*
 * Checks in-app purchases end to end. The SDK start is expected to fetch the configured products,
 * and a purchase ends cancelled unless PaidPlayStore.pay() ran first. A finished in-app item is
 * consumed and logged, while a subscription is acknowledged. The purchased helper waits for and
 * parses the purchase callbacks, and the tests feed its JSON back into finishTransaction.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.PaidPlayStore;
import com.drasano.SwsdkHelper;
import com.drasano.swsdkapi.SwsdkAPI;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The SDK's purchases through SWIAPHelper and the IAP module. */
public class SdkPurchaseTest extends AppTest {
    /**
     * GEM is an in-app item (type inapp in the fetched list) and is consumed; PASS is only ever
     * acknowledged in these tests.
     */
    private static final String GEM = "com.drasano.shinsengoku.gem120";
    private static final String PASS = "com.drasano.shinsengoku.pass_monthly";

    /**
     * Waits until more than index purchased callbacks are recorded, since index is zero-based and
     * purchased(1) needs two. It then parses the text from the first '[' up to, but not including,
     * the closing ')' as a JSON array and returns its first purchase object.
     */
    private static JSONObject purchased(int index) throws Exception {
        await(() -> natives("nativeOnTransactionStatePurchased").size() > index);
        String call = natives("nativeOnTransactionStatePurchased").get(index);
        return new JSONArray(call.substring(call.indexOf('['), call.length() - 1)).getJSONObject(0);
    }

    @Test
    public void startFetchesTheConfiguredProducts() throws Exception {
        startSdk();
        assertEquals("nativeOnIAPHelperInitialized(GooglePlay)", natives("nativeOnIAPHelperInitialized").get(0));
        assertEquals("nativeOnBillingSetupFinished(GooglePlay, true)", natives("nativeOnBillingSetupFinished").get(0));
        String products = awaitNative("nativeOnFetchProductsSucceeded");
        JSONArray list = new JSONArray(products.substring(products.indexOf('['), products.length() - 1));
        // The shipped config yields four products.
        assertEquals(4, list.length());
        assertTrue(products.contains("\"productId\":\"" + GEM + "\",\"type\":\"inapp\",\"title\":\"120 Gems\""));
        assertTrue(SwsdkAPI.isIAPReady());

        // Initialising again with a one-item config is expected to start a second fetch, which is
        // why the next line waits for two success callbacks.
        SwsdkHelper.initializeIAPHelperWithConfig("{\"items\":[{\"android_product_id\":\"" + GEM + "\",\"type\":\"inapp\"}]}");
        await(() -> natives("nativeOnFetchProductsSucceeded").size() == 2);
        // Splitting on the first ", " drops the leading store name, and the regex strips the final
        // ')', so "x(GooglePlay, [..])" gives "[..]", an array of one product.
        assertEquals(1, new JSONArray(natives("nativeOnFetchProductsSucceeded").get(1).split(", ", 2)[1].replaceAll("\\)$", "")).length());
    }

    @Test
    public void unpaidPurchaseIsCancelled() throws Exception {
        startSdk();
        SwsdkHelper.purchase(GEM);
        // Without pay(), the billing flow ends unpaid, and this reaches native as a cancelled
        // transaction.
        assertEquals("nativeOnTransactionStateCancelled(GooglePlay)", awaitNative("nativeOnTransactionStateCancelled"));
    }

    @Test
    public void paidItemIsConsumedAndLogged() throws Exception {
        PaidPlayStore.pay();
        login();
        // A user is created first so that the purchase carries this user's id as accountId.
        SwsdkAPI.loginNewUser();
        awaitNative("nativeOnLoginNewUserSuccess");
        SwsdkHelper.purchase(GEM);
        JSONObject purchase = purchased(0);
        assertEquals(SwsdkAPI.getUserID(), purchase.getString("accountId"));

        // finishTransaction takes the same JSON that the purchased callback produced.
        SwsdkHelper.finishTransaction(purchase.toString());
        String consumed = awaitNative("nativeOnConsumeFinished");
        assertTrue(consumed, consumed.contains("\"productId\":\"" + GEM + "\""));
        await(() -> events("purchase").size() == 1);
        Map<String, String> logged = events("purchase").get(0);
        // Item, price and currency are joined so that one assertion checks all three.
        assertEquals(GEM + " 0.99 USD", logged.get("item") + " " + logged.get("val") + " " + logged.get("currency"));
        assertEquals(purchase.getString("receipt"), logged.get("receipt"));
        assertTrue(logs("Adjust").contains("trackEvent gem120rev revenue 120.0 JPY"));
    }

    @Test
    public void subscriptionIsAcknowledged() throws Exception {
        PaidPlayStore.pay();
        login();
        SwsdkHelper.purchase(PASS);
        SwsdkHelper.finishTransaction(purchased(0).toString());
        assertTrue(awaitNative("nativeOnAcknowledgePurchaseFinished").contains(PASS));
        assertTrue(logs("Adjust").contains("trackEvent passrev revenue 980.0 JPY"));
        // A subscription is acknowledged and never consumed.
        assertEquals(0, natives("nativeOnConsumeFinished").size());
    }

    @Test
    public void unfinishedPurchasesAreResumedRestoredAndQueried() throws Exception {
        PaidPlayStore.pay();
        startSdk();
        SwsdkHelper.purchase(GEM);
        JSONObject purchase = purchased(0);
        // With false, getQueryTransactions lists only unfinished purchases, so the new token must
        // appear here.
        assertTrue(SwsdkHelper.getQueryTransactions(false).contains(purchase.getString("purchaseToken")));

        // resumePurchases is expected to hand the unfinished purchase to native again as a second
        // purchased callback with the same token.
        SwsdkHelper.resumePurchases();
        assertEquals(purchase.getString("purchaseToken"), purchased(1).getString("purchaseToken"));
        SwsdkHelper.restorePurchases();
        assertTrue(awaitNative("nativeOnTransactionStateRestored").contains(purchase.getString("purchaseToken")));

        SwsdkHelper.finishTransaction(purchase.toString());
        awaitNative("nativeOnConsumeFinished");
        // Once consumed, the purchase is no longer unfinished ("[]"), while the true variant still
        // lists its token.
        assertEquals("[]", SwsdkHelper.getQueryTransactions(false));
        assertTrue(SwsdkHelper.getQueryTransactions(true).contains(purchase.getString("purchaseToken")));
    }

    @Test
    public void failuresReachNative() throws Exception {
        // IAP is not ready before the SDK starts.
        assertFalse(SwsdkAPI.isIAPReady());
        startSdk();
        SwsdkHelper.setIAPDebug(true);
        SwsdkHelper.purchase("com.drasano.shinsengoku.unknown");
        // An unknown product fails with code 4, and consuming a token never bought fails with code
        // 8; these match Play Billing's ITEM_UNAVAILABLE and ITEM_NOT_OWNED response codes.
        assertEquals("nativeOnTransactionStateFailed(GooglePlay, 4)", awaitNative("nativeOnTransactionStateFailed"));
        SwsdkHelper.finishTransaction("{\"productId\":\"" + GEM + "\",\"purchaseToken\":\"never-bought\"}");
        assertEquals("nativeOnConsumeFailed(GooglePlay, 8)", awaitNative("nativeOnConsumeFailed"));
    }
}
