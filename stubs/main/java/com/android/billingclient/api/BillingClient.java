// Stand-in for com.android.billingclient.api.BillingClient (Play Billing is not served by any registry
// here). The store lists every product asked for, but nobody pays on this machine: a purchase flow
// ends cancelled (USER_CANCELED), unless a test's own call to setNextPurchasePaid has paid for the
// next one. Paid purchases are acknowledged and consumed as on the store.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    private static boolean nextPurchasePaid;
    private static int orders;

    private final PurchasesUpdatedListener listener;
    private final Map<String, Purchase> owned = new HashMap<>();

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Stand-in control, for a test's own call only: the next purchase flow is paid for. */
    public static void setNextPurchasePaid(boolean paid) {
        nextPurchasePaid = paid;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Setup always reports OK at once, before startConnection returns, and
        // onBillingServiceDisconnected is never called; the library connects to the Play service
        // asynchronously.
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.products) {
            // Every requested id is listed, whatever its type; the library leaves out ids that the
            // store does not know.
            found.add(new ProductDetails(p.productId));
        }
        responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), found);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        boolean paid = nextPurchasePaid;
        nextPurchasePaid = false;
        if (!paid) {
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
        } else {
            List<Purchase> purchases = new ArrayList<>();
            for (BillingFlowParams.ProductDetailsParams p : params.products) {
                String id = p.productDetails.getProductId();
                Purchase purchase = new Purchase("GPA.0000-" + (++orders), id, "token-" + id + "-" + orders);
                owned.put(purchase.getPurchaseToken(), purchase);
                purchases.add(purchase);
            }
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), purchases);
        }
        // The purchase listener has already run by the time this returns; in the library it runs
        // later, after the user leaves the purchase screen.
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        Purchase purchase = owned.get(params.purchaseToken);
        if (purchase == null) {
            responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED));
            return;
        }
        purchase.acknowledged = true;
        responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        Purchase purchase = owned.remove(params.purchaseToken);
        int code = purchase == null ? BillingResponseCode.ITEM_NOT_OWNED : BillingResponseCode.OK;
        responseListener.onConsumeResponse(new BillingResult(code), params.purchaseToken);
    }
}
