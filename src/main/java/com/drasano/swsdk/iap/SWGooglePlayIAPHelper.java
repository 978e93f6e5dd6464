/*
 * Bridges the game to Google Play Billing. initialize builds one BillingClient and connects it,
 * retrieveProducts caches ProductDetails by id and records each id's type, purchase launches the
 * flow for a cached product, and the results come back through onPurchasesUpdated.
 * finishTransaction then consumes or acknowledges the purchase according to the recorded type,
 * while restorePurchases and resumePurchases read owned purchases again from Play. Each purchase
 * seen is kept by token in transactions, and each token finished this session in finished;
 * getQueryTransactions and the JSON isAcknowledged field both read these. initialize must run
 * first, since every other path uses its callback and client.
 */
package com.drasano.swsdk.iap;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's Google Play IAP module, which SWIAPHelper loads by name and drives by reflection. It
 * fetches the configured products, runs purchase flows for the player's account, and finishes a
 * purchase by consuming an in-app item or acknowledging a subscription. Every outcome goes to the
 * callback given to initialize.
 */
public class SWGooglePlayIAPHelper implements PurchasesUpdatedListener, BillingClientStateListener {
    private static final String VERSION = "1.0.0";
    /**
     * Passed as the last argument of every callback, so the receiver can tell which store
     * answered.
     */
    private static final String PLATFORM = "GooglePlay";
    private static final String TAG = "SWGooglePlayIAPHelper";
    /**
     * Created on the first getSharedInstance call and reused after that; the public constructor
     * still allows other instances, each with its own state.
     */
    private static SWGooglePlayIAPHelper sharedInstance;

    private SWGooglePlayIAPHelperCallback callback;
    private BillingClient billingClient;
    private String accountId;
    private boolean isDebug;
    /**
     * Maps product id to the type string given to retrieveProducts. It only grows across calls,
     * and typeOf reads it for queries, for finishing and for the JSON type field.
     */
    private final Map<String, String> productTypes = new HashMap<>();
    /**
     * Holds ProductDetails from successful queries, by product id; purchase can only launch flows
     * for ids present here.
     */
    private final Map<String, ProductDetails> products = new HashMap<>();
    /** Every purchase seen this session by token; finished holds those consumed or acknowledged. */
    private final Map<String, Purchase> transactions = new LinkedHashMap<>();
    private final Set<String> finished = new HashSet<>();

    public SWGooglePlayIAPHelper() {
    }

    public static String getVersion() {
        return VERSION;
    }

    public static SWGooglePlayIAPHelper getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new SWGooglePlayIAPHelper();
        }
        return sharedInstance;
    }

    /**
     * Replaces the callback on every call but builds the client only once. onInitialized is
     * reported at once; setup success is reported right away when the client is already connected,
     * and otherwise later from onBillingSetupFinished.
     */
    public void initialize(Activity activity, Context context, SWGooglePlayIAPHelperCallback callback) {
        this.callback = callback;
        if (billingClient == null) {
            // enablePendingPurchases lets pending purchases reach onPurchasesUpdated, where they
            // are recorded but not reported as purchased.
            billingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(this).build();
        }
        callback.onInitialized(PLATFORM);
        if (billingClient.isReady()) {
            callback.onBillingSetupFinished(true, PLATFORM);
        } else {
            billingClient.startConnection(this);
        }
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setIsDebug(boolean isDebug) {
        this.isDebug = isDebug;
    }

    /**
     * False before initialize, and false while the client is not connected.
     */
    public boolean isAuthorizedForPayments() {
        return billingClient != null && billingClient.isReady();
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        debug("onBillingSetupFinished " + billingResult.getResponseCode());
        // BILLING_UNAVAILABLE reports onStoreNotAvailable and then still onBillingSetupFinished
        // with false; any other non-OK code gives only the false.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
            callback.onStoreNotAvailable(PLATFORM);
        }
        callback.onBillingSetupFinished(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK, PLATFORM);
    }

    @Override
    public void onBillingServiceDisconnected() {
        callback.onBillingServiceDisconnected(PLATFORM);
    }

    /**
     * items maps product id to its type, "subs" for a subscription and anything else for an in-app
     * product. The products of both types are reported together once both queries answer.
     */
    public void retrieveProducts(Map<String, String> items) {
        // Types are recorded before querying so that typeOf sees them when grouping below.
        productTypes.putAll(items);
        // Groups ids into one query per type, since each Product carries its own type; for example
        // {gem100: inapp, vip: subs} makes two queries, and {gem100: inapp} makes one.
        Map<String, List<QueryProductDetailsParams.Product>> byType = new HashMap<>();
        for (Map.Entry<String, String> item : items.entrySet()) {
            String type = typeOf(item.getKey());
            if (!byType.containsKey(type)) {
                byType.put(type, new ArrayList<>());
            }
            byType.get(type).add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(item.getKey()).setProductType(type).build());
        }
        // An empty map sends no query and reports an empty array at once.
        if (byType.isEmpty()) {
            callback.onFetchProductsSucceeded("[]", PLATFORM);
            return;
        }
        // One-element arrays are used because the lambda can only capture effectively final
        // locals. pending counts queries not yet answered, and failure holds the last non-OK code
        // seen.
        int[] pending = {byType.size()};
        int[] failure = {BillingClient.BillingResponseCode.OK};
        for (List<QueryProductDetailsParams.Product> query : byType.values()) {
            billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(query).build(),
                (result, detailsList) -> {
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        for (ProductDetails details : detailsList) {
                            products.put(details.getProductId(), details);
                        }
                    } else {
                        failure[0] = result.getResponseCode();
                    }
                    // Only the last answer to arrive reports. With two queries, the first answer
                    // decrements 2 to 1 and returns, and the second reaches 0 and reports once for
                    // both.
                    if (--pending[0] > 0) {
                        return;
                    }
                    // Any failed query fails the whole fetch, even though details from a
                    // successful query are already cached in products.
                    if (failure[0] != BillingClient.BillingResponseCode.OK) {
                        callback.onFetchProductsFailed(failure[0], PLATFORM);
                    } else {
                        // Built from all requested ids, so an id that Play did not return is
                        // simply absent from the array.
                        callback.onFetchProductsSucceeded(productsJson(items.keySet()).toString(), PLATFORM);
                    }
                });
        }
    }

    /**
     * Needs the product's details from retrieveProducts; an unknown id fails at once with
     * ITEM_UNAVAILABLE.
     */
    public void purchase(Activity activity, String productId) {
        ProductDetails details = products.get(productId);
        if (details == null) {
            debug("purchase: unknown product " + productId);
            callback.onTransactionStateFailed(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, PLATFORM);
            return;
        }
        BillingFlowParams.Builder params = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(Collections.singletonList(
                BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build()));
        // The account id set by setAccountId travels with the purchase and comes back as the
        // accountId field built in purchasesJson.
        if (accountId != null) {
            params.setObfuscatedAccountId(accountId);
        }
        BillingResult result = billingClient.launchBillingFlow(activity, params.build());
        // OK only means the flow was launched; its outcome arrives later in onPurchasesUpdated.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            callback.onTransactionStateFailed(result.getResponseCode(), PLATFORM);
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int code = billingResult.getResponseCode();
        debug("onPurchasesUpdated " + code);
        // Every purchase is stored by token, but only PURCHASED ones are reported, so a PENDING
        // one is kept without a callback. A null list with OK takes the final branch, so
        // onTransactionStateFailed receives OK as its code.
        if (code == BillingClient.BillingResponseCode.OK && purchases != null) {
            List<Purchase> purchased = new ArrayList<>();
            for (Purchase purchase : purchases) {
                transactions.put(purchase.getPurchaseToken(), purchase);
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    purchased.add(purchase);
                }
            }
            if (!purchased.isEmpty()) {
                callback.onTransactionStatePurchased(purchasesJson(purchased).toString(), PLATFORM);
            }
        } else if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
            callback.onTransactionStateCancelled(PLATFORM);
        } else {
            callback.onTransactionStateFailed(code, PLATFORM);
        }
    }

    /**
     * purchaseJson is one purchase as reported: an in-app item is consumed, a subscription
     * acknowledged, and the result carries its productId and receipt.
     */
    public void finishTransaction(String purchaseJson) {
        // A string that is not JSON is reported as a consume failure with DEVELOPER_ERROR,
        // whatever the product's type.
        JSONObject purchase;
        try {
            purchase = new JSONObject(purchaseJson);
        } catch (JSONException e) {
            callback.onConsumeFailed(BillingClient.BillingResponseCode.DEVELOPER_ERROR, PLATFORM);
            return;
        }
        // Missing keys read as empty strings instead of failing here.
        String token = purchase.optString("purchaseToken");
        String productId = purchase.optString("productId");
        // The result object echoes the productId, the token and the receipt passed in, and callers
        // receive it on success.
        JSONObject finishedJson = new JSONObject();
        try {
            finishedJson.put("productId", productId);
            finishedJson.put("purchaseToken", token);
            finishedJson.put("receipt", purchase.optString("receipt"));
        } catch (JSONException e) {
            // The keys are literals and the values are strings, so this checked exception is not
            // expected; it is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        // The type comes from the map filled by retrieveProducts. Only an id recorded as subs is
        // acknowledged; any other id, including one never retrieved, is consumed.
        if (BillingClient.ProductType.SUBS.equals(typeOf(productId))) {
            billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build(), result -> {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Marking the token lets getQueryTransactions and purchasesJson treat the
                    // purchase as finished, because the stored Purchase snapshot still says it is
                    // not acknowledged.
                    finished.add(token);
                    callback.onAcknowledgePurchaseFinished(finishedJson.toString(), PLATFORM);
                } else {
                    callback.onAcknowledgePurchaseFailed(result.getResponseCode(), PLATFORM);
                }
            });
        } else {
            billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(token).build(), (result, purchaseToken) -> {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    finished.add(token);
                    callback.onConsumeFinished(finishedJson.toString(), PLATFORM);
                } else {
                    callback.onConsumeFailed(result.getResponseCode(), PLATFORM);
                }
            });
        }
    }

    /** Reports every purchase the player owns, finished or not. */
    public void restorePurchases() {
        // queryOwned reports its failures as onTransactionStateFailed, and in that case no restore
        // callback follows.
        queryOwned(owned -> callback.onTransactionStateRestored(purchasesJson(owned).toString(), PLATFORM));
    }

    /** Reports again the owned purchases that were never finished, so the game can deliver them. */
    public void resumePurchases() {
        queryOwned(owned -> {
            List<Purchase> unfinished = new ArrayList<>();
            for (Purchase purchase : owned) {
                // Goes by Play's own acknowledged flag on the freshly queried purchase, and skips
                // anything not PURCHASED, such as a pending one.
                if (!purchase.isAcknowledged() && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    unfinished.add(purchase);
                }
            }
            // When nothing is unfinished, no callback is made.
            if (!unfinished.isEmpty()) {
                callback.onTransactionStatePurchased(purchasesJson(unfinished).toString(), PLATFORM);
            }
        });
    }

    /**
     * The purchases seen this session as a JSON array; without includeHistory only those not yet
     * consumed or acknowledged.
     */
    public String getQueryTransactions(boolean includeHistory) {
        List<Purchase> result = new ArrayList<>();
        for (Purchase purchase : transactions.values()) {
            // With includeHistory every recorded purchase is returned. Without it, a purchase
            // drops out once it is finished this session or was acknowledged when it was read.
            if (includeHistory || (!finished.contains(purchase.getPurchaseToken()) && !purchase.isAcknowledged())) {
                result.add(purchase);
            }
        }
        return purchasesJson(result).toString();
    }

    private interface OwnedListener {
        void onOwned(List<Purchase> owned);
    }

    /**
     * Queries in-app purchases first, then subscriptions only after that succeeds, so owned holds
     * both. A failure at either step reports onTransactionStateFailed and the listener never runs;
     * on success each owned purchase is recorded in transactions before the listener is called.
     */
    private void queryOwned(OwnedListener listener) {
        List<Purchase> owned = new ArrayList<>();
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
            (inappResult, inapp) -> {
                if (inappResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    callback.onTransactionStateFailed(inappResult.getResponseCode(), PLATFORM);
                    return;
                }
                owned.addAll(inapp);
                billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                    (subsResult, subs) -> {
                        if (subsResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            callback.onTransactionStateFailed(subsResult.getResponseCode(), PLATFORM);
                            return;
                        }
                        owned.addAll(subs);
                        for (Purchase purchase : owned) {
                            transactions.put(purchase.getPurchaseToken(), purchase);
                        }
                        listener.onOwned(owned);
                    });
            });
    }

    /**
     * Only an id recorded as exactly subs maps to SUBS; any other value, or an id never passed to
     * retrieveProducts, maps to INAPP.
     */
    private String typeOf(String productId) {
        return BillingClient.ProductType.SUBS.equals(productTypes.get(productId))
            ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP;
    }

    /** The known products among those ids; an id Play does not sell is left out. */
    private JSONArray productsJson(Set<String> productIds) {
        JSONArray array = new JSONArray();
        try {
            for (String productId : productIds) {
                ProductDetails details = products.get(productId);
                if (details == null) {
                    continue;
                }
                JSONObject product = new JSONObject();
                product.put("productId", details.getProductId());
                product.put("type", details.getProductType());
                product.put("title", details.getTitle());
                product.put("description", details.getDescription());
                // Subscriptions have no one-time offer, so their entries carry no price fields.
                ProductDetails.OneTimePurchaseOfferDetails offer = details.getOneTimePurchaseOfferDetails();
                if (offer != null) {
                    product.put("price", offer.getFormattedPrice());
                    // Micros are millionths of the currency unit, for example 1990000 for a price
                    // of 1.99.
                    product.put("priceAmountMicros", offer.getPriceAmountMicros());
                    product.put("priceCurrencyCode", offer.getPriceCurrencyCode());
                }
                array.put(product);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return array;
    }

    private JSONArray purchasesJson(List<Purchase> purchases) {
        JSONArray array = new JSONArray();
        try {
            for (Purchase purchase : purchases) {
                JSONObject json = new JSONObject();
                // Only the first product of a purchase is reported.
                json.put("productId", purchase.getProducts().get(0));
                json.put("type", typeOf(purchase.getProducts().get(0)));
                json.put("orderId", purchase.getOrderId());
                json.put("purchaseToken", purchase.getPurchaseToken());
                json.put("purchaseTime", purchase.getPurchaseTime());
                json.put("accountId", purchase.getAccountIdentifiers() == null ? null : purchase.getAccountIdentifiers().getObfuscatedAccountId());
                // Also true for a token finished this session, since the stored Purchase does not
                // change after it is consumed or acknowledged.
                json.put("isAcknowledged", purchase.isAcknowledged() || finished.contains(purchase.getPurchaseToken()));
                // Holds the raw purchase JSON from Play, with its signature on the next line;
                // finishTransaction reads receipt back from this same object.
                json.put("receipt", purchase.getOriginalJson());
                json.put("signature", purchase.getSignature());
                array.put(json);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return array;
    }

    /**
     * Logs only after setIsDebug(true).
     */
    private void debug(String message) {
        if (isDebug) {
            Log.d(TAG, message);
        }
    }
}
