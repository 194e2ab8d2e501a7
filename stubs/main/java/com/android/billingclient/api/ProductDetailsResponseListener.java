// Stand-in for com.android.billingclient.api.ProductDetailsResponseListener (Play Billing is not served by any registry here).
package com.android.billingclient.api;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, java.util.List<ProductDetails> productDetailsList);
}
