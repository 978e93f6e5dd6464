// Stand-in for Google Play Billing's client (a billing service, not rebuilt). It sells the products
// listed in the billing-catalog.json resource and answers unpaid: a purchase flow ends as
// cancelled and nothing becomes owned. Owned purchases are kept in memory for the process.
// Replies come on the main thread, as Play's do.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class BillingClient {
    private static final String TAG = "PlayBilling";

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    /** Unpaid unless code among the tests of this package sets it. */
    static boolean paid;
    private static List<Purchase> owned;
    private static JSONArray catalog;

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Builds without checks; Play's build throws IllegalArgumentException when no listener is
         * set or pending purchases were not enabled.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Becomes ready at once and always reports OK; Play's client is ready only after binding
        // to the store service, which can fail or disconnect later.
        ready = true;
        mainThread.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    public void endConnection() {
        ready = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        if (!ready) {
            mainThread.post(() -> responseListener.onProductDetailsResponse(disconnected(), new ArrayList<>()));
            return;
        }
        List<ProductDetails> found = new ArrayList<>();
        JSONArray catalog = catalog();
        for (QueryProductDetailsParams.Product product : params.products) {
            for (int i = 0; i < catalog.length(); i++) {
                JSONObject item = catalog.optJSONObject(i);
                if (item.optString("productId").equals(product.productId) && item.optString("type").equals(product.productType)) {
                    found.add(new ProductDetails(item));
                }
            }
        }
        mainThread.post(() -> responseListener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        if (!ready) {
            mainThread.post(() -> responseListener.onQueryPurchasesResponse(disconnected(), new ArrayList<>()));
            return;
        }
        List<Purchase> ofType = new ArrayList<>();
        for (Purchase purchase : owned()) {
            if (typeOf(purchase.getProducts().get(0)).equals(params.productType)) {
                ofType.add(purchase);
            }
        }
        mainThread.post(() -> responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), ofType));
    }

    /** OK means the purchase screen opened; its outcome reaches the PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return disconnected();
        }
        ProductDetails details = params.productDetailsParams.get(0).productDetails;
        for (Purchase purchase : owned()) {
            if (purchase.getProducts().contains(details.getProductId())) {
                return result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned.");
            }
        }
        Log.i(TAG, "purchase screen for " + details.getProductId() + " account " + params.obfuscatedAccountId);
        if (!paid) {
            mainThread.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "User canceled."), null));
            return result(BillingResponseCode.OK, "");
        }
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA." + UUID.randomUUID());
            json.put("packageName", context.getPackageName());
            json.put("productId", details.getProductId());
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("purchaseToken", UUID.randomUUID().toString());
            if (params.obfuscatedAccountId != null) {
                json.put("obfuscatedAccountId", params.obfuscatedAccountId);
            }
            json.put("quantity", 1);
            json.put("acknowledged", false);
            if (params.subscriptionUpdateParams != null) {
                owned().remove(find(params.subscriptionUpdateParams.oldPurchaseToken));
            }
            Purchase purchase = signed(json);
            owned().add(purchase);
            mainThread.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), Collections.singletonList(purchase)));
        } catch (Exception e) {
            return result(BillingResponseCode.ERROR, e.toString());
        }
        return result(BillingResponseCode.OK, "");
    }

    /**
     * Unlike Play, this does not check that the connection is ready, so it answers even after
     * endConnection instead of SERVICE_DISCONNECTED; acknowledgePurchase does the same.
     */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        Purchase purchase = find(params.purchaseToken);
        BillingResult result = purchase == null ? notOwned() : result(BillingResponseCode.OK, "");
        owned().remove(purchase);
        Log.i(TAG, "consume " + params.purchaseToken + " -> " + result.getResponseCode());
        mainThread.post(() -> responseListener.onConsumeResponse(result, params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        Purchase purchase = find(params.purchaseToken);
        BillingResult result = purchase == null ? notOwned() : result(BillingResponseCode.OK, "");
        if (purchase != null) {
            try {
                JSONObject json = new JSONObject(purchase.getOriginalJson());
                json.put("acknowledged", true);
                owned().set(owned().indexOf(purchase), signed(json));
            } catch (Exception e) {
                result = result(BillingResponseCode.ERROR, e.toString());
            }
        }
        Log.i(TAG, "acknowledge " + params.purchaseToken + " -> " + result.getResponseCode());
        BillingResult reply = result;
        mainThread.post(() -> responseListener.onAcknowledgePurchaseResponse(reply));
    }

    private static List<Purchase> owned() {
        if (owned == null) {
            owned = new ArrayList<>();
        }
        return owned;
    }

    private static Purchase find(String purchaseToken) {
        for (Purchase purchase : owned()) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }

    private static Purchase signed(JSONObject json) throws Exception {
        String text = json.toString();
        // The signature is Base64 of a SHA-256 digest of the JSON, not Play's RSA signature, so
        // verifying it with the app's Play public key fails.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        return new Purchase(text, Base64.encodeToString(digest, Base64.NO_WRAP));
    }

    private static String typeOf(String productId) {
        JSONArray catalog = catalog();
        for (int i = 0; i < catalog.length(); i++) {
            if (catalog.optJSONObject(i).optString("productId").equals(productId)) {
                return catalog.optJSONObject(i).optString("type");
            }
        }
        return "";
    }

    /** The catalog resource, read once per process. */
    private static JSONArray catalog() {
        if (catalog == null) {
            try (InputStream in = BillingClient.class.getClassLoader().getResourceAsStream("billing-catalog.json")) {
                catalog = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("products");
            } catch (Exception e) {
                throw new IllegalStateException("billing-catalog.json unreadable", e);
            }
        }
        return catalog;
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Billing service is not connected.");
    }

    private static BillingResult notOwned() {
        return result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.");
    }
}
