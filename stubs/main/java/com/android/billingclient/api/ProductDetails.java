// Stand-in for Google Play Billing (not served): one product of the stand-in catalog.
package com.android.billingclient.api;

import org.json.JSONObject;

public final class ProductDetails {
    private final JSONObject item;

    ProductDetails(JSONObject item) {
        this.item = item;
    }

    public String getProductId() {
        return item.optString("productId");
    }

    public String getProductType() {
        return item.optString("type");
    }

    public String getTitle() {
        return item.optString("title");
    }

    public String getDescription() {
        return item.optString("description");
    }

    /** Null for a subscription, as only one-time products have this offer. */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return BillingClient.ProductType.INAPP.equals(getProductType()) ? new OneTimePurchaseOfferDetails() : null;
    }

    public final class OneTimePurchaseOfferDetails {
        /**
         * Built here from the currency symbol and the micros amount, so 990000 micros in USD gives
         * "$0.99" in a US locale. Play returns its own formatted string.
         */
        public String getFormattedPrice() {
            return java.util.Currency.getInstance(getPriceCurrencyCode()).getSymbol()
                    + java.math.BigDecimal.valueOf(getPriceAmountMicros(), 6).stripTrailingZeros().toPlainString();
        }

        public long getPriceAmountMicros() {
            return item.optLong("priceAmountMicros");
        }

        public String getPriceCurrencyCode() {
            return item.optString("priceCurrencyCode");
        }
    }
}
