package com.android.billingclient.api;

/** Test-only: makes the billing stand-in's purchase flows end paid. */
public final class PaidPlayStore {
    private PaidPlayStore() {
    }

    public static void pay() {
        BillingClient.paid = true;
    }
}
