/*
 * Runs the negative button of a dialog; kind 7 opens the store's subscription settings for the
 * Purchase held in extra, and any other kind does nothing.
 */
package listeners;

import com.android.billingclient.api.Purchase;

import app.dialog.AlertDialogFragment;

import common.BillingManager;

/**
 * One of the app's merged dialog callbacks: kind picks the case; target and extra are what it acts
 * on.
 */
public final class CancelSubscriptionListener implements AlertDialogFragment.NegativeListener {
    public final Object target;
    public final int kind;
    public final Object extra;

    /**
     * The arguments come in the order target, kind, extra, unlike the merged listeners that take
     * kind first.
     */
    public CancelSubscriptionListener(Object target, int kind, Object extra) {
        this.target = target;
        this.kind = kind;
        this.extra = extra;
    }

    @Override
    public void onNegative() {
        switch (kind) {
            case 7:
                // Premium: lifetime owned while a subscription still renews: cancel it in the store.
                BillingManager.openSubscriptionSettings((Purchase) extra);
                return;
            default:
        }
    }
}
