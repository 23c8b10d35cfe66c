/*
 * Stores the premium screen's views as given, including three Buttons for the action, the price
 * and the trial.
 */
package bindings;

import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * View binding of the premium screen (layout activity_premium_upgrade).
 */
public final class PremiumUpgradeBinding {
    public final CoordinatorLayout root;
    /**
     * container is a RelativeLayout and contentFrame a FrameLayout; both are stored as passed.
     */
    public final RelativeLayout container;
    public final Button actionButton;
    public final FrameLayout contentFrame;
    public final Button priceButton;
    public final TextView titleView;
    public final TextView subtitleView;
    public final Button trialButton;
    public final TextView featuresView;

    /**
     * Three Buttons and three TextViews share their types, so swapping actionButton, priceButton
     * or trialButton in a call compiles but wires the wrong button; keep the declared order.
     */
    public PremiumUpgradeBinding(CoordinatorLayout root, RelativeLayout container, Button actionButton,
            FrameLayout contentFrame, Button priceButton, TextView titleView, TextView subtitleView,
            Button trialButton, TextView featuresView) {
        this.root = root;
        this.container = container;
        this.actionButton = actionButton;
        this.contentFrame = contentFrame;
        this.priceButton = priceButton;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.trialButton = trialButton;
        this.featuresView = featuresView;
    }
}
