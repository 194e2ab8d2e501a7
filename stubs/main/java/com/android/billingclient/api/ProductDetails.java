// Stand-in for com.android.billingclient.api.ProductDetails (Play Billing is not served by any registry here): a product that the store lists.
package com.android.billingclient.api;

public final class ProductDetails {
    private final String productId;

    ProductDetails(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
