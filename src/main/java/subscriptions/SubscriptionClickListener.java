/*
 * A click listener that switches on kind. Only kind 3 acts: it passes extra, cast to a Purchase,
 * to BillingManager.openSubscriptionSettings. Every other kind ignores the click.
 */
package subscriptions;

import android.view.View;

import com.android.billingclient.api.Purchase;

import common.BillingManager;

/**
 * One of the app's merged click listeners: kind picks the case; target and extra are what it acts
 * on.
 */
public final class SubscriptionClickListener implements View.OnClickListener {
    public final Object target;
    public final int kind;
    public final Object extra;

    public SubscriptionClickListener(Object target, int kind, Object extra) {
        this.target = target;
        this.kind = kind;
        this.extra = extra;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 3:
                // Premium: cancel the renewal of the subscription in the store.
                BillingManager.openSubscriptionSettings((Purchase) extra);
                return;
            default:
        }
    }
}
