/*
 * Stores whether a subscription is active and whether it auto-renews, as two booleans. It uses the
 * same private "PremiumState" file as LifetimeState, under keys of its own. The single instance is
 * built lazily with double-checked locking and reads ButtonMasterUtils.appContext, so that must be
 * set first.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.notice.ButtonMasterUtils;

/**
 * Whether a monthly or yearly premium subscription is active and whether it renews, as the last
 * purchase query reported it. Only BillingManager writes it; the file is not part of the settings
 * backup.
 */
public final class SubscriptionState {
    public static volatile SubscriptionState instance;

    public final SharedPreferences prefs;

    public SubscriptionState() {
        prefs = ButtonMasterUtils.appContext.getSharedPreferences("PremiumState", Context.MODE_PRIVATE);
    }

    public static SubscriptionState getInstance() {
        if (instance == null) {
            synchronized (SubscriptionState.class) {
                if (instance == null) {
                    instance = new SubscriptionState();
                }
            }
        }
        return instance;
    }

    public boolean isActive() {
        return prefs.getBoolean("SubscriptionActive", false);
    }

    /** True for an active subscription whose renewal was cancelled. */
    public boolean isNonRenewing() {
        // Example: active with auto-renew false gives true; an inactive subscription gives false
        // whatever the renewal flag holds.
        return isActive() && !prefs.getBoolean("SubscriptionAutoRenewing", false);
    }

    public void update(boolean active, boolean autoRenewing) {
        // Both flags go in one edit, so the in-memory values change together.
        prefs.edit().putBoolean("SubscriptionActive", active).putBoolean("SubscriptionAutoRenewing", autoRenewing).apply();
    }
}
