/*
 * Receives billing results for ActivityPremiumUpgrade and writes them into its fields. Loaded
 * purchases and failures both end the progress display and redraw the premium UI; a completed
 * purchase only raises a flag that the screen reads later.
 */
package activities;

import com.android.billingclient.api.Purchase;
import com.obvania.buttonmaster.ui.ActivityPremiumUpgrade;

import java.util.List;

import common.BillingManager;

/**
 * The premium screen's billing callback: it takes the owned purchases and redraws the screen.
 */
public final class BillingPurchaseListener implements BillingManager.Callback {
    public final ActivityPremiumUpgrade activity;

    public BillingPurchaseListener(ActivityPremiumUpgrade activity) {
        this.activity = activity;
    }

    @Override
    public void onPurchasesLoaded(List<Purchase> purchases) {
        activity.showProgress(null, false);
        // The list is cleared before filling, so each callback replaces the purchases rather than
        // adding to them; repeated loads never create duplicates.
        activity.purchaseList.clear();
        activity.purchaseList.addAll(purchases);
        ActivityPremiumUpgrade.updatePremiumUi(activity);
    }

    @Override
    public void onPurchaseCompleted() {
        // Only the flag is set here; no redraw happens until purchases are loaded again.
        activity.purchaseMessagePending = true;
    }

    @Override
    public void onBillingFailed(int responseCode) {
        activity.showProgress(null, false);
        ActivityPremiumUpgrade.updatePremiumUi(activity);
    }
}
