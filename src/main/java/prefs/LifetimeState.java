/*
 * Keeps whether the lifetime product is owned as one boolean, false by default. It lives in the
 * private "PremiumState" file, which it shares with SubscriptionState under a key of its own.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.notice.ButtonMasterUtils;

/**
 * Whether the one-time premium product is owned, as the last purchase query reported it. Only
 * BillingManager writes it; the file is not part of the settings backup.
 */
public final class LifetimeState {
    public static volatile LifetimeState instance;

    public final SharedPreferences prefs;

    public LifetimeState() {
        prefs = ButtonMasterUtils.appContext.getSharedPreferences("PremiumState", Context.MODE_PRIVATE);
    }

    /**
     * The volatile field and the second null check build a single instance even when two threads
     * make the first call together. ButtonMasterUtils.appContext must be set before that call.
     */
    public static LifetimeState getInstance() {
        if (instance == null) {
            synchronized (LifetimeState.class) {
                if (instance == null) {
                    instance = new LifetimeState();
                }
            }
        }
        return instance;
    }

    public boolean isPurchased() {
        return prefs.getBoolean("LifetimePurchased", false);
    }

    public void setPurchased(boolean purchased) {
        // apply changes the in-memory value at once and writes the file in the background.
        prefs.edit().putBoolean("LifetimePurchased", purchased).apply();
    }
}
