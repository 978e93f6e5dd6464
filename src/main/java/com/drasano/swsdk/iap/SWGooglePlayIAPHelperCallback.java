package com.drasano.swsdk.iap;

/**
 * What the Google Play IAP module reports. Purchase lists are JSON arrays of purchases, consume
 * and acknowledge results JSON objects with productId and receipt; error codes are Play Billing's
 * response codes. Every call names its platform last.
 */
public interface SWGooglePlayIAPHelperCallback {
    void onInitialized(String platform);

    void onBillingSetupFinished(boolean isOk, String platform);

    void onBillingServiceDisconnected(String platform);

    void onFetchProductsSucceeded(String productsJson, String platform);

    void onFetchProductsFailed(int errorCode, String platform);

    void onTransactionStatePurchased(String purchasesJson, String platform);

    void onTransactionStateFailed(int errorCode, String platform);

    void onTransactionStateCancelled(String platform);

    void onTransactionStateRestored(String purchasesJson, String platform);

    void onConsumeFinished(String consumeJson, String platform);

    void onConsumeFailed(int errorCode, String platform);

    void onAcknowledgePurchaseFinished(String acknowledgeJson, String platform);

    void onAcknowledgePurchaseFailed(int errorCode, String platform);

    void onStoreNotAvailable(String platform);
}
