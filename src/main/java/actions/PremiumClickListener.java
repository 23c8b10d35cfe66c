/*
 * Handles a click by kind. Kind 9 picks a subscription from the premium screen's loaded products
 * and asks its billing manager to start the purchase. A toast reports when no purchase could be
 * launched.
 */
package actions;

import android.view.View;

import com.android.billingclient.api.ProductDetails;
import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.ui.ActivityPremiumUpgrade;

import app.notice.ButtonMasterUtils;

import common.BillingManager;

/**
 * One of the app's merged click listeners: kind picks the case, target is what it acts on.
 */
public final class PremiumClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public PremiumClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 9: {
                // Premium: the free trial, which starts with the monthly (else the yearly) subscription.
                ActivityPremiumUpgrade screen = (ActivityPremiumUpgrade) target;
                ProductDetails subscription = null;
                // The monthly product wins wherever it sits; the yearly one is kept only while
                // nothing is picked yet. For the list [year, month] the year is taken, then
                // replaced by month; for [month, year] the year is skipped. With neither,
                // subscription stays null and is passed on as null.
                for (ProductDetails product : screen.productDetailsList) {
                    String id = product.getProductId();
                    if (BillingManager.PRODUCT_MONTH.equalsIgnoreCase(id)
                            || (subscription == null && BillingManager.PRODUCT_YEAR.equalsIgnoreCase(id))) {
                        subscription = product;
                    }
                }
                // The toast covers two cases: the screen has no billing manager yet, or
                // launchPurchase returns false. The null check comes first, so launchPurchase is
                // never called on a null manager.
                if (screen.billingManager == null || !screen.billingManager.launchPurchase(screen, subscription)) {
                    ButtonMasterUtils.showToast(screen, screen.getString(R.string.premium_purchase_unavailable));
                }
                return;
            }
            default:
        }
    }
}
