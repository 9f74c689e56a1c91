// Stand-in for Play Billing's BillingClient (not served here): a connected store where nothing is ever paid for.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    /** Purchases the account owns. Only tests add to it; the stand-in itself never creates one. */
    private static final List<Purchase> OWNED_PURCHASES = new ArrayList<>();

    private final PurchasesUpdatedListener purchasesUpdatedListener;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * The context is ignored here; nothing binds to the Play Store service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Called only by tests: makes the account own the given purchase. */
    public static void addOwnedPurchaseForTest(Purchase purchase) {
        synchronized (OWNED_PURCHASES) {
            OWNED_PURCHASES.add(purchase);
        }
    }

    /** Called only by tests: forgets every owned purchase. */
    public static void clearOwnedPurchasesForTest() {
        synchronized (OWNED_PURCHASES) {
            OWNED_PURCHASES.clear();
        }
    }

    public void startConnection(BillingClientStateListener listener) {
        // Reports OK at once on the caller's thread and never disconnects; Play Billing answers
        // later, after binding its service.
        listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), ownedPurchases());
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK, ""), ownedPurchases());
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            // One entry per requested id, whether or not such a product exists; Play Billing
            // returns only products it knows.
            details.add(new ProductDetails(product.getProductId(), product.getProductType()));
        }
        listener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), details);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            details.add(new SkuDetails(sku, params.getType()));
        }
        listener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), details);
    }

    /** The flow opens, and the user leaves it without paying. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final PurchasesUpdatedListener listener = purchasesUpdatedListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "User canceled."), null);
                }
            });
        }
        return result(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        synchronized (OWNED_PURCHASES) {
            for (Purchase purchase : OWNED_PURCHASES) {
                if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                    purchase.markAcknowledged();
                }
            }
        }
        // Reports OK even when no owned purchase carries the token.
        listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK, ""));
    }

    /** Only one-time products are sold, so every owned purchase answers a query. */
    private static List<Purchase> ownedPurchases() {
        synchronized (OWNED_PURCHASES) {
            return new ArrayList<>(OWNED_PURCHASES);
        }
    }

    private static BillingResult result(int responseCode, String debugMessage) {
        return BillingResult.newBuilder().setResponseCode(responseCode).setDebugMessage(debugMessage).build();
    }

    public static final class Builder {

        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Builds without a listener; Play Billing's build throws in that case.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static final class BillingResponseCode {

        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;

        private BillingResponseCode() {
        }
    }

    public static final class ProductType {

        public static final String INAPP = "inapp";

        private ProductType() {
        }
    }

    public static final class SkuType {

        public static final String INAPP = "inapp";

        private SkuType() {
        }
    }
}
