/*
 * Fetches store details for the three premium products and hands them to one listener. query
 * stores the listener and starts the connection. A successful setup clears the list and sends a
 * SUBS request and an INAPP request. Each answer adds what it got and counts down from 2, and
 * deliver runs at 0. A failed setup calls deliver at once. The purchase listener passed to the
 * builder does nothing, because this class only reads product details.
 */
package common;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.ArrayList;
import java.util.List;

import app.notice.ButtonMasterUtils;

/**
 * Reads the store details of the premium products: the two subscriptions and the lifetime product.
 * A failed query reports no products.
 */
public final class ProductQuery implements BillingClientStateListener {

    public interface Listener {
        void onProductsLoaded(List<ProductDetails> products);
    }

    public final BillingClient client;
    public Listener listener;
    /**
     * The list object itself is passed to the listener. Later additions to it are visible to
     * anyone holding it.
     */
    public final List<ProductDetails> products = new ArrayList<>();
    public int pendingQueries;

    public ProductQuery() {
        // The client is built here, but the connection starts only in query(Listener).
        client = BillingClient.newBuilder(ButtonMasterUtils.appContext).setListener((result, purchases) -> {
        }).enablePendingPurchases().build();
    }

    public void query(Listener listener) {
        // The listener is stored before the connection starts, so the setup answer always finds
        // it.
        this.listener = listener;
        client.startConnection(this);
    }

    public void cancel() {
        // Cleared before endConnection, so any answer still arriving is dropped in deliver.
        listener = null;
        client.endConnection();
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            deliver();
            return;
        }
        products.clear();
        // Set before both requests go out, so neither answer can reach 0 early.
        pendingQueries = 2;
        query(BillingClient.ProductType.SUBS, BillingManager.PRODUCT_MONTH, BillingManager.PRODUCT_YEAR);
        query(BillingClient.ProductType.INAPP, BillingManager.PRODUCT_LIFETIME);
    }

    @Override
    public void onBillingServiceDisconnected() {
    }

    /**
     * Sends one request for every id of the given type. Example: SUBS with the month and year ids
     * builds a two-entry product list.
     */
    public void query(String productType, String... productIds) {
        List<QueryProductDetailsParams.Product> list = new ArrayList<>();
        for (String productId : productIds) {
            list.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(productType).build());
        }
        client.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(list).build(), (result, details) -> {
            // A failed or null answer adds nothing but still counts down. If the INAPP answer
            // fails, the listener receives only the subscription details.
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && details != null) {
                products.addAll(details);
            }
            if (--pendingQueries == 0) {
                deliver();
            }
        });
    }

    /**
     * With no listener, the products are dropped and nothing else happens.
     */
    public void deliver() {
        if (listener != null) {
            listener.onProductsLoaded(products);
        }
    }
}
