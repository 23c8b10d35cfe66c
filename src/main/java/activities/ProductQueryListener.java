/*
 * Receives the product query result for ActivityPremiumUpgrade. It replaces the screen's product
 * list, picks out the lifetime product by id, and redraws the premium UI.
 */
package activities;

import com.android.billingclient.api.ProductDetails;
import com.obvania.buttonmaster.ui.ActivityPremiumUpgrade;

import java.util.List;

import common.BillingManager;
import common.ProductQuery;

/**
 * The premium screen's product callback: subscriptions and the lifetime product, then a redraw.
 */
public final class ProductQueryListener implements ProductQuery.Listener {
    public final ActivityPremiumUpgrade activity;

    public ProductQueryListener(ActivityPremiumUpgrade activity) {
        this.activity = activity;
    }

    @Override
    public void onProductsLoaded(List<ProductDetails> products) {
        activity.showProgress(null, false);
        activity.productDetailsList.clear();
        activity.productDetailsList.addAll(products);
        // Reset before the scan so that a lifetime product from an earlier query does not survive
        // a result that lacks it. When several products match the lifetime id, the last one wins.
        activity.premiumProduct = null;
        for (ProductDetails product : products) {
            if (BillingManager.PRODUCT_LIFETIME.equalsIgnoreCase(product.getProductId())) {
                activity.premiumProduct = product;
            }
        }
        ActivityPremiumUpgrade.updatePremiumUi(activity);
    }
}
