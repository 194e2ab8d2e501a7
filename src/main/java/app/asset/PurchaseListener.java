/*
 * A single method covers every outcome, success, cancellation and failure alike; the
 * BillingResult's response code tells them apart, and sku names the product.
 */
package app.asset;

import com.android.billingclient.api.BillingResult;

/**
 * Receives the outcome of a store purchase: the billing result and the product id it is for. The
 * launcher's billing flow reports here once the purchase is consumed, or when it was cancelled or
 * failed.
 */
public interface PurchaseListener {
    void onPurchaseResponse(BillingResult billingResult, String sku);
}
