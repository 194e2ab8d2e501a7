// Stand-in for com.android.billingclient.api.PurchasesUpdatedListener (Play Billing is not served by any registry here).
package com.android.billingclient.api;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, java.util.List<Purchase> purchases);
}
