/*
 * Stand-in for Google Play Billing, which no registry here serves and which is a billing service.
 * It answers unpaid: no purchases and no products, unless a test records them by its own call
 * (BillingClient.recordPurchase / recordProductDetails); a purchase flow is never completed.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A client without a store behind it: it connects at once and reports only what was recorded.
 */
public final class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    /** Recorded purchases with their product type. */
    public static final Map<Purchase, String> recordedPurchases = new LinkedHashMap<>();
    public static final List<ProductDetails> recordedProducts = new ArrayList<>();

    /** Records a purchase the next purchase query reports; for tests only. */
    public static synchronized void recordPurchase(String productType, Purchase purchase) {
        recordedPurchases.put(purchase, productType);
    }

    /** Records a product the next product query reports; for tests only. */
    public static synchronized void recordProductDetails(ProductDetails productDetails) {
        recordedProducts.add(productDetails);
    }

    /**
     * The context is ignored and build() never checks for a listener, unlike the library, whose
     * build() refuses a missing one.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        public PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public final PurchasesUpdatedListener listener;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    /**
     * This always reports OK on the next main-looper turn, unlike the library, whose result
     * depends on reaching the Play service.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        handler.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public void endConnection() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Replies only with purchases recorded under this product type.
     */
    public void queryPurchasesAsync(String productType, PurchasesResponseListener responseListener) {
        List<Purchase> purchases = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Map.Entry<Purchase, String> recorded : recordedPurchases.entrySet()) {
                if (productType.equals(recorded.getValue())) {
                    purchases.add(recorded.getKey());
                }
            }
        }
        handler.post(() -> responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK), purchases));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> products = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (QueryProductDetailsParams.Product wanted : params.productList) {
                for (ProductDetails details : recordedProducts) {
                    if (wanted.productId.equals(details.getProductId()) && wanted.productType.equals(details.getProductType())) {
                        products.add(details);
                    }
                }
            }
        }
        handler.post(() -> responseListener.onProductDetailsResponse(result(BillingResponseCode.OK), products));
    }

    /** There is no store to pay in: the flow is refused and nothing is bought. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // The library opens the purchase screen here. The stub never does, so the builder's
        // PurchasesUpdatedListener is never called.
        return result(BillingResponseCode.BILLING_UNAVAILABLE);
    }
}
