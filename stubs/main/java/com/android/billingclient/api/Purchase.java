// Stand-in for Google Play Billing (not served): a purchase as its JSON and signature.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getOrderId() {
        return json.optString("orderId");
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public long getPurchaseTime() {
        return json.optLong("purchaseTime");
    }

    public List<String> getProducts() {
        return getSkus();
    }

    /**
     * Reads only the single productId key, giving a list of one empty string when that key is
     * missing. Play Billing also reads a productIds array and gives an empty list when neither key
     * is present.
     */
    public ArrayList<String> getSkus() {
        ArrayList<String> products = new ArrayList<>();
        products.add(json.optString("productId"));
        return products;
    }

    /** The JSON keeps Play's codes: 0 purchased, 4 pending. */
    public int getPurchaseState() {
        switch (json.optInt("purchaseState", 1)) {
            case 0:
                return PurchaseState.PURCHASED;
            case 4:
                return PurchaseState.PENDING;
            default:
                return PurchaseState.UNSPECIFIED_STATE;
        }
    }

    public boolean isAcknowledged() {
        return json.optBoolean("acknowledged");
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return json.has("obfuscatedAccountId") ? new AccountIdentifiers(json.optString("obfuscatedAccountId")) : null;
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }
}
