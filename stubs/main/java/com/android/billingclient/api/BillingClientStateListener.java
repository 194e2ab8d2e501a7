// Stand-in for com.android.billingclient.api.BillingClientStateListener (Play Billing is not served by any registry here).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
