/*
 * Drives Play Billing purchases from script. notifyLoginGame sets the role, purchaseItem opens the
 * purchase flow with the order id as the account, and consumeItems consumes or acknowledges.
 * PaidPlayStore.pay makes the flow complete as paid; without it, only the purchase screen is
 * logged. Purchases that are delivered reach script as RECHARGE_BASE messages, which recharges()
 * counts. A purchase whose order id belongs to another role is dropped, and a consumed one is not
 * replayed on a later login.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.PaidPlayStore;

import host.NativeSide;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

/** com.sdk.BillingManager through notifyLoginGame, purchaseItem and consumeItems. */
public class GooglePlayPurchaseTest extends AppTest {
    /**
     * Only RECHARGE_BASE messages are kept, in the order they arrived.
     */
    private static List<String> recharges() {
        return NativeSide.messages().stream().filter(m -> m.startsWith("RECHARGE_BASE")).collect(Collectors.toList());
    }

    private void loginGame(String roleId) throws Exception {
        call("notifyLoginGame", "{\"roleId\":\"" + roleId + "\",\"serverId\":1,\"account\":\"acc\",\"accountType\":0}");
        // Login can replay purchases that were not consumed, in the background, and settle lets
        // that work finish.
        settle();
    }

    @Test
    public void unpaidPurchaseReachesNothing() throws Exception {
        loginGame("role7");
        call("purchaseItem", "{\"itemId\":\"com.drasano.shinsengoku.gem120\",\"orderId\":\"role7-1\"}");
        settle();
        assertTrue(logs("PlayBilling").contains("purchase screen for com.drasano.shinsengoku.gem120 account role7-1"));
        assertEquals(0, recharges().size());
    }

    @Test
    public void paidPurchaseReachesScriptEscapedAndIsConsumed() throws Exception {
        PaidPlayStore.pay();
        loginGame("role7");
        // The apostrophe tests escaping: the order id is placed in a single-quoted script string,
        // so it arrives as role7-it\'s, and the JSON's own quotes arrive backslash-escaped.
        call("purchaseItem", "{\"itemId\":\"com.drasano.shinsengoku.gem120\",\"orderId\":\"role7-it's\"}");
        await(() -> recharges().size() == 1);
        String message = recharges().get(0);
        assertTrue(message, message.startsWith("RECHARGE_BASE.shareRechargeObj():onRechargeRes('{\\\"orderId\\\""));
        assertTrue(message, message.endsWith("', 'role7-it\\'s')"));

        call("consumeItems", "{\"itemIds\":\"com.drasano.shinsengoku.gem120\"}");
        // Consuming is asynchronous, and a consume log line ending in -> 0 marks that it finished.
        await(() -> logs("PlayBilling").stream().anyMatch(l -> l.startsWith("consume ") && l.endsWith("-> 0")));
        // Consumed, so a new login no longer replays it.
        loginGame("role7");
        assertEquals(1, recharges().size());
    }

    @Test
    public void purchaseForAnotherAccountIsDropped() throws Exception {
        PaidPlayStore.pay();
        loginGame("role7");
        // Order id role8-1 does not belong to role7, so no recharge is sent even though the store
        // pays.
        call("purchaseItem", "{\"itemId\":\"com.drasano.shinsengoku.gem610\",\"orderId\":\"role8-1\"}");
        settle();
        assertEquals(0, recharges().size());
    }

    @Test
    public void subscriptionUpgradeAndAcknowledge() throws Exception {
        PaidPlayStore.pay();
        loginGame("role7");
        call("purchaseItem", "{\"itemId\":\"com.drasano.shinsengoku.pass_monthly\",\"orderId\":\"role7-a\",\"isSubs\":1}");
        await(() -> recharges().size() == 1);
        // A subscription is acknowledged rather than consumed, which shows as an acknowledge log
        // line.
        call("consumeItems", "{\"itemIds\":\"com.drasano.shinsengoku.pass_monthly\",\"isSubs\":1}");
        await(() -> logs("PlayBilling").stream().anyMatch(l -> l.startsWith("acknowledge ") && l.endsWith("-> 0")));

        // The upgrade names the current subscription, and a second recharge for pass_premium shows
        // it went through.
        call("purchaseItem", "{\"itemId\":\"com.drasano.shinsengoku.pass_premium\",\"orderId\":\"role7-b\","
                + "\"isSubs\":1,\"upgradeItemId\":\"com.drasano.shinsengoku.pass_monthly\"}");
        await(() -> recharges().size() == 2);
        assertTrue(recharges().get(1).contains("pass_premium"));
    }
}
