/*
 * Wraps the Play Billing client in one shared instance that connects, launches purchases and
 * reports owned purchases to the game script layer. initialize builds the client and then either
 * connects, so that onBillingSetupFinished runs the query, or queries at once if the client is
 * already connected. purchaseItem stores the order id and looks up product details; for a
 * subscription change, upgradeSubs first finds the held purchase of oldSku before the flow
 * launches. Purchases from onPurchasesUpdated and from queries all go through handlePurchase,
 * which checks them in verifyPurchase against the id from setCurrentUser and sends each accepted
 * one as a script call; consumeItem later consumes or acknowledges it.
 */
package com.sdk;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.easyndk.classes.AndroidNDKHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BillingManager implements PurchasesUpdatedListener, BillingClientStateListener {
    /**
     * Because this constant is false, Logd never prints, so only the Log.e and Log.w calls produce
     * output.
     */
    private static final boolean LOG_ENABLED = false;
    private static final String TAG = "BillingManager";
    /**
     * volatile is required for the double-checked locking in getInstance, so another thread never
     * sees a reference to a half-built instance.
     */
    private static volatile BillingManager INSTANCE;
    /**
     * The Activity from the first getInstance call; it is used to build the client, to launch the
     * billing flow and to show Tips toasts.
     */
    private Activity app = null;
    private BillingClient billingClient;
    /**
     * Must be set through setCurrentUser before any purchase is handled, because verifyPurchase
     * calls contains on it.
     */
    private String currentUserId;
    private String currentSku;
    /**
     * Set by purchaseItem and passed as the account identifier of the billing flow; Play returns
     * it in getAccountIdentifiers, and handlePurchase forwards it as the order id.
     */
    private String currentOrder;

    /**
     * 構造関数
     */
    private BillingManager(Activity app) {
        this.app = app;
    }

    // 外部呼び出し時のインスタンスの取得
    public static BillingManager getInstance(Activity app) {
        /* Double checked locking */
        if (INSTANCE == null) {
            // The second null check inside the lock stops two threads that both passed the outer
            // check from creating two instances; the Activity given in later calls is ignored and
            // the first one stays.
            synchronized (BillingManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new BillingManager(app);
                }
            }
        }
        return INSTANCE;
    }

    public void initialize() {
        Logd("initialize");
        // The client is built once and reused by later initialize calls unless destroy has cleared
        // it.
        if (billingClient == null) {
            billingClient = BillingClient
                .newBuilder(app)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        }

        // When the client is already connected, no setup callback will arrive, so purchases are
        // queried here; otherwise onBillingSetupFinished runs the query.
        if (!billingClient.isReady()) {
            Logd("BillingClient: Start connection...");
            billingClient.startConnection(this);
        } else {
            Logd("BillingService is connected.");
            queryPurchases();
        }
    }

    public void destroy() {
        Logd("destroy");

        // The field is cleared only when the client was connected; a client that is not ready
        // stays and is reused by the next initialize.
        if (billingClient != null && billingClient.isReady()) {
            Logd("closing connection");
            billingClient.endConnection();
            billingClient = null;
        }
    }

    /**
     * Looks up details for one product id, with isSubs choosing the subs or in-app type, then
     * starts a plain purchase, or a subscription change when oldSku is non-null.
     */
    private void querySkuDetails2Purchase(final String sku, boolean isSubs, final String oldSku) {
        Logd("querySkuDetails");
        if (!billingClient.isReady()) {
            Log.e(TAG, "querySkuDetails: BillingClient is not ready");
        }

        String productType = isSubs ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP;
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(QueryProductDetailsParams.Product.newBuilder()
            .setProductId(sku)
            .setProductType(productType)
            .build());
        QueryProductDetailsParams queryProductDetailsParams =
            QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult,
                                                 List<ProductDetails> productDetailsList) {
                int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    if (productDetailsList == null) {
                        Log.w(TAG, "onSkuDetailsResponse: null SkuDetails list");
                        return;
                    }

                    // Only the first entry whose id equals sku is used; if none matches, nothing
                    // launches and no message is shown.
                    for (ProductDetails productDetails : productDetailsList) {
                        if (productDetails.getProductId().equals(sku)) {
                            // A subscription change needs the held purchase's token, so it goes
                            // through upgradeSubs instead of launching directly.
                            if (oldSku == null) {
                                launchPurchase(productDetails, null);
                            } else {
                                upgradeSubs(productDetails, oldSku);
                            }
                            break;
                        }
                    }
                } else {
                    String debugMessage = billingResult.getDebugMessage();
                    Log.e(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                    // Tips shows the billing debug message to the player as a long Toast.
                    Tips(debugMessage);
                }
            }
        });
    }

    /**
     * Queries the owned subscriptions and launches the flow with the first purchase that contains
     * oldSku, so its token goes into the update params; if the query fails or nothing matches, no
     * flow starts and nothing is reported.
     */
    private void upgradeSubs(final ProductDetails skuDetails, final String oldSku) {
        Logd("upgradeSubs");

        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.SUBS)
            .build();
        PurchasesResponseListener listener = new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchasesList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The label lets the break leave both loops at the first match, so at most one
                    // flow is launched.
                    loop:
                    for (Purchase purchase : purchasesList) {
                        for (String sku : purchase.getProducts()) {
                            if (sku.equals(oldSku)) {
                                launchPurchase(skuDetails, purchase);
                                break loop;
                            }
                        }
                    }
                }
            }
        };
        billingClient.queryPurchasesAsync(params, listener);
    }

    private void launchPurchase(ProductDetails skuDetails, Purchase oldPurchase) {
        Logd("launchBillingFlow");

        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(skuDetails)
            .build());

        // The order id rides along as the account identifier and comes back on the resulting
        // Purchase, where handlePurchase reads it.
        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(productDetailsParamsList)
            .setObfuscatedAccountId(currentOrder);
        // The update params are only set for a subscription change; a null oldPurchase gives a
        // plain purchase.
        if (oldPurchase != null) {
            builder.setSubscriptionUpdateParams(BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                .setOldPurchaseToken(oldPurchase.getPurchaseToken())
                .build());
        }

        // An OK result only means the purchase screen opened; the outcome arrives later through
        // onPurchasesUpdated.
        BillingResult responseResult = billingClient.launchBillingFlow(app, builder.build());
        int responseCode = responseResult.getResponseCode();
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            String debugMessage = responseResult.getDebugMessage();
            Log.e(TAG, "launchBillingFlow: BillingResponse " + responseCode + " " + debugMessage);
            Tips(debugMessage);
        }
    }

    /**
     * Runs two independent async queries, in-app and subscriptions, and each feeds its list to
     * handlePurchase separately; the two callbacks may arrive in either order.
     */
    private void queryPurchases() {
        Logd("queryPurchases");
        if (!billingClient.isReady()) {
            Log.e(TAG, "queryPurchases: BillingClient is not ready");
        }

        QueryPurchasesParams params1 = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.INAPP)
            .build();
        PurchasesResponseListener listener1 = new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchasesList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    handlePurchase(purchasesList);
                } else {
                    Log.e(TAG, "Problem getting purchases: " + billingResult.getDebugMessage());
                }
            }
        };
        billingClient.queryPurchasesAsync(params1, listener1);

        QueryPurchasesParams params2 = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.SUBS)
            .build();
        PurchasesResponseListener listener2 = new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchasesList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    handlePurchase(purchasesList);
                } else {
                    Log.e(TAG, "Problem getting purchases: " + billingResult.getDebugMessage());
                }
            }
        };
        billingClient.queryPurchasesAsync(params2, listener2);
    }

    /**
     * Consumes the first owned in-app purchase that lists sku; the return ensures at most one
     * purchase is consumed per call.
     */
    private void queryPurchases2Consume(final String sku) {
        Logd("queryPurchases2Consume");
        if (!billingClient.isReady()) {
            Log.e(TAG, "queryPurchases2Consume: BillingClient is not ready");
        }

        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.INAPP)
            .build();
        PurchasesResponseListener listener = new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchasesList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (Purchase purchase : purchasesList) {
                        for (String sku1 : purchase.getSkus()) {
                            if (sku1.equals(sku)) {
                                consumePurchase(purchase);
                                return;
                            }
                        }
                    }
                } else {
                    Log.e(TAG, "Problem getting purchases: " + billingResult.getDebugMessage());
                }
            }
        };
        billingClient.queryPurchasesAsync(params, listener);
    }

    /**
     * Acknowledges the first owned subscription that lists sku and is not yet acknowledged, so
     * already acknowledged ones are passed over.
     */
    private void queryPurchases2Acknowledge(final String sku) {
        Logd("queryPurchases2Acknowledge");
        if (!billingClient.isReady()) {
            Log.e(TAG, "queryPurchases2Acknowledge: BillingClient is not ready");
        }

        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.SUBS)
            .build();
        PurchasesResponseListener listener = new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchasesList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Logd("query purchasesList: " + purchasesList.toString());
                    for (Purchase purchase : purchasesList) {
                        for (String sku1 : purchase.getProducts()) {
                            if (sku1.equals(sku) && !purchase.isAcknowledged()) {
                                acknowledgePurchase(purchase);
                                return;
                            }
                        }
                    }
                } else {
                    Log.e(TAG, "Problem getting purchases: " + billingResult.getDebugMessage());
                }
            }
        };
        billingClient.queryPurchasesAsync(params, listener);
    }

    /**
     * A failed consume is only logged; nothing is sent back to the script layer.
     */
    private void consumePurchase(Purchase purchase) {
        Logd("consumePurchase");

        ConsumeParams consumeParams = ConsumeParams.newBuilder()
            .setPurchaseToken(purchase.getPurchaseToken())
            .build();
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                int responseCode = billingResult.getResponseCode();
                if (responseCode != BillingClient.BillingResponseCode.OK) {
                    Log.e(TAG, "onConsumeResponse: " + responseCode + " " + billingResult.getDebugMessage());
                }
            }
        };
        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * As with consuming, a failed acknowledge is only logged.
     */
    private void acknowledgePurchase(Purchase purchase) {
        Logd("acknowledgePurchase");

        AcknowledgePurchaseParams acknowledgePurchaseParams =
            AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                if (responseCode != BillingClient.BillingResponseCode.OK) {
                    Log.e(TAG, "onAcknowledgePurchaseResponse: " + responseCode + " " + billingResult.getDebugMessage());
                }
            }
        });
    }

    /**
     * Once the connection is up, queryPurchases reports purchases the user already holds; on
     * failure the debug text is shown as a Tips toast.
     */
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            queryPurchases();
        } else {
            String debugMessage = billingResult.getDebugMessage();
            Log.e(TAG, "onBillingSetupFinished: " + responseCode + " " + debugMessage);
            Tips(debugMessage);
        }
    }

    /**
     * Nothing reconnects here; the connection only comes back when initialize is called again.
     */
    @Override
    public void onBillingServiceDisconnected() {
        Logd("onBillingServiceDisconnected");
    }

    /**
     * Purchases are handled whenever the list is non-null, whatever the response code; a null
     * list, as on a cancel with no purchases, is ignored.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        Logd("onPurchasesUpdated: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());

        if (purchases != null) {
            Logd("processPurchases: " + purchases.size() + " purchase(s)");
            handlePurchase(purchases);
        }
    }

    /**
     * Sends one script call per purchase that passes verifyPurchase, carrying its JSON, signature
     * and account id; rejected purchases are logged and skipped.
     */
    private void handlePurchase(List<Purchase> purchases) {
        Logd("handlePurchase: " + purchases.toString());

        for (Purchase purchase : purchases) {
            if (!verifyPurchase(purchase)) {
                Log.e(TAG, "Error purchasing. Authenticity verification failed.");
                continue;
            }

            String payResult = purchase.getOriginalJson();
            String sign = purchase.getSignature();
            // This is the order id that purchaseItem stored in currentOrder when the flow was
            // launched.
            String orderId = purchase.getAccountIdentifiers().getObfuscatedAccountId();

            // Send the purchase result to the Cocos side for further processing
            AndroidNDKHelper.SendMessage(
                String.format(Locale.US, "RECHARGE_BASE.shareRechargeObj():onRechargeRes('%s', '%s', '%s')",
                    escapeScriptString(payResult), escapeScriptString(sign), escapeScriptString(orderId)));
        }
    }

    /**
     * Escapes a value so it can sit inside a single-quoted script string literal; for example,
     * it's becomes it\'s, and a newline becomes the two characters \n. A null input returns null,
     * which String.format then writes as the text null.
     */
    private static String escapeScriptString(String value) {
        if (value == null) {
            return null;
        }
        // Adds 16 chars of headroom for the escape backslashes, so short bursts of escapes need no
        // regrowth.
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\0': sb.append("\\0"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Rejects purchases that are not in the PURCHASED state (a pending one, for example), that are
     * already acknowledged, or whose account id is missing or does not contain the current user
     * id. Because acknowledged purchases are rejected, a purchase is not sent again after
     * consumeItem acknowledges it.
     */
    private boolean verifyPurchase(Purchase purchase) {
        int purchaseState = purchase.getPurchaseState();
        if (purchaseState != Purchase.PurchaseState.PURCHASED) {
            Logd("verifyPurchase fail. purchaseState " + purchaseState);
            return false;
        }

        if (purchase.isAcknowledged()) {
            Logd("verifyPurchase fail. purchase isAcknowledged");
            return false;
        }

        AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
        if (accountIdentifiers == null || accountIdentifiers.getObfuscatedAccountId() == null) {
            Log.e(TAG, "purchase account is null");
            return false;
        }

        String obfuscatedAccountId = accountIdentifiers.getObfuscatedAccountId();
        // This is a substring test, not equality: an account id of 123_u42 passes for user u42.
        if (!obfuscatedAccountId.contains(currentUserId)) {
            Log.w(TAG, "purchase account: " + obfuscatedAccountId + ", current account: " + currentUserId);
            return false;
        }

        return true;
    }

    public void setCurrentUser(String id) {
        currentUserId = id;
    }

    // 消耗品を消費にする
    public void consumeItem(String sku, boolean isSub) {
        // In-app items are consumed so they can be bought again, while subscriptions are
        // acknowledged instead.
        if (!isSub)
            queryPurchases2Consume(sku);
        else
            queryPurchases2Acknowledge(sku);
    }

    // 購入の実行
    public void purchaseItem(String sku, String orderId, boolean isSubs, String oldSku) {
        // The order id is stored before the async lookup because launchPurchase reads currentOrder
        // later, inside the callback.
        currentSku = sku;
        currentOrder = orderId;
        querySkuDetails2Purchase(sku, isSubs, oldSku);
    }

    private static void Logd(String message) {
        if (LOG_ENABLED)
            Log.d(TAG, message);
    }

    /**
     * Reads the Activity from INSTANCE, so getInstance must have run before any message is shown.
     */
    private static void Tips(final String msg) {
        Toast.makeText(INSTANCE.app, msg, Toast.LENGTH_LONG).show();
    }
}
