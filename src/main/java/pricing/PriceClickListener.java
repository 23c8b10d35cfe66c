/*
 * Handles taps on the premium upgrade screen. Kind 10 starts the lifetime purchase; any other kind
 * does nothing.
 */
package pricing;

import android.view.View;

import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.ui.ActivityPremiumUpgrade;

import app.notice.ButtonMasterUtils;

/**
 * One of the app's merged click listeners: kind picks the case, target is what it acts on.
 */
public final class PriceClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public PriceClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 10: {
                // Premium: buy the lifetime product.
                ActivityPremiumUpgrade screen = (ActivityPremiumUpgrade) target;
                // The null check runs first, so a missing billing manager shows the toast without
                // being called. A false return from launchPurchase shows the same toast.
                if (screen.billingManager == null || !screen.billingManager.launchPurchase(screen, screen.premiumProduct)) {
                    ButtonMasterUtils.showToast(screen, screen.getString(R.string.premium_purchase_unavailable));
                }
                return;
            }
            default:
        }
    }
}
