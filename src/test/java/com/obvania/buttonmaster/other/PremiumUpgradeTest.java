/*
 * Checks how the premium upgrade screen reacts to what billing reports: each test records product
 * details and purchases in static lists on BillingClient before opening the screen, then reads
 * buttons, texts, toasts and started intents. With nothing recorded the screen offers the store
 * through ServiceForegroundAction; with offers recorded the trial and price buttons show, but
 * buying only shows an unavailable toast; recorded purchases turn LifetimeState or
 * SubscriptionState on. Because the lists are static, unpaidStore empties them before every test.
 */
package com.obvania.buttonmaster.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.service.ServiceForegroundAction;
import com.obvania.buttonmaster.ui.ActivityPremiumUpgrade;

import app.dialog.AlertDialogFragment;
import prefs.LifetimeState;
import prefs.SubscriptionState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The premium screen over the billing stand-in: unpaid unless the test records a purchase. */
@RunWith(RobolectricTestRunner.class)
public class PremiumUpgradeTest {

    /**
     * A monthly subscription with one offer token; with it recorded, the trial button reads "Try
     * it free for 7 days".
     */
    static final String MONTH = "{\"productId\":\"com.obvania.buttonmaster.premium_month\",\"type\":\"subs\","
            + "\"subscriptionOfferDetails\":[{\"offerIdToken\":\"trial\"}]}";
    /**
     * A one-time product whose formatted price becomes the price button text, "$4.99 / lifetime".
     */
    static final String LIFETIME = "{\"productId\":\"com.obvania.buttonmaster.premium_lifetime\",\"type\":\"inapp\","
            + "\"oneTimePurchaseOfferDetails\":{\"formattedPrice\":\"$4.99\"}}";

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Before
    public void unpaidStore() {
        // The stand-in's records live as long as the process; each test starts from an empty store.
        BillingClient.recordedPurchases.clear();
        BillingClient.recordedProducts.clear();
    }

    static ActivityController<ActivityPremiumUpgrade> open() {
        // setup brings the activity to resumed; the idle runs work it posted on the main looper
        // before the test reads views.
        ActivityController<ActivityPremiumUpgrade> controller = Robolectric.buildActivity(ActivityPremiumUpgrade.class,
                new Intent(app(), ActivityPremiumUpgrade.class)).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /**
     * Builds a Purchase from JSON and a fixed signature; only the product id and the autoRenewing
     * flag vary between tests.
     */
    static Purchase purchase(String productId, boolean autoRenewing) throws Exception {
        return new Purchase("{\"productId\":\"" + productId + "\",\"purchaseState\":0,\"autoRenewing\":" + autoRenewing
                + ",\"purchaseToken\":\"t\"}", "sig");
    }

    static int visibility(ActivityPremiumUpgrade screen, int id) {
        return screen.findViewById(id).getVisibility();
    }

    @Test
    public void opensUnpaidAndOffersTheStore() {
        ActivityPremiumUpgrade screen = open().get();
        assertFalse(LifetimeState.getInstance().isPurchased());
        assertFalse(SubscriptionState.getInstance().isActive());
        assertEquals(View.GONE, visibility(screen, R.id.premium_trial_button));
        assertEquals(View.GONE, visibility(screen, R.id.premium_price_button));
        assertEquals(screen.getString(R.string.premium_go_buy_hint), screen.binding.subtitleView.getText().toString());
        // With no offers recorded, the action button asks ServiceForegroundAction to launch the
        // Play Store.
        screen.binding.actionButton.performClick();
        Intent store = shadowOf(app()).getNextStartedService();
        assertEquals(ServiceForegroundAction.class.getName(), store.getComponent().getClassName());
        assertEquals("com.obvania.buttonmaster.action.LAUNCH_PLAY_STORE", store.getAction());
    }

    @Test
    public void offersShowButAPurchaseFlowBuysNothing() throws Exception {
        BillingClient.recordProductDetails(new ProductDetails(MONTH));
        BillingClient.recordProductDetails(new ProductDetails(LIFETIME));
        ActivityPremiumUpgrade screen = open().get();
        assertEquals("Try it free for 7 days", screen.binding.trialButton.getText().toString());
        assertEquals("$4.99 / lifetime", screen.binding.priceButton.getText().toString());
        assertEquals(View.GONE, visibility(screen, R.id.premium_go_buy));
        assertTrue(screen.binding.featuresView.getText().toString().startsWith("Premium gives you:\n◉ No ads"));

        screen.binding.trialButton.performClick();
        assertEquals(screen.getString(R.string.premium_purchase_unavailable), ShadowToast.getTextOfLatestToast());
        // Clearing the toast record makes the next check prove that the price button shows its own
        // toast.
        ShadowToast.reset();
        screen.binding.priceButton.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(screen.getString(R.string.premium_purchase_unavailable), ShadowToast.getTextOfLatestToast());
        // Neither click bought anything, so the lifetime state stays off and the price button
        // stays offered.
        assertFalse(LifetimeState.getInstance().isPurchased());
        assertEquals(View.VISIBLE, visibility(screen, R.id.premium_price_button));
    }

    @Test
    public void recordedLifetimePurchaseShowsOnResumeAndAsksToCancelTheSubscription() throws Exception {
        BillingClient.recordProductDetails(new ProductDetails(MONTH));
        ActivityController<ActivityPremiumUpgrade> controller = open();
        ActivityPremiumUpgrade screen = controller.get();
        assertEquals(View.VISIBLE, visibility(screen, R.id.premium_buttons));

        // Bought in the store while the screen was away: the next resume asks billing again.
        BillingClient.recordPurchase(BillingClient.ProductType.INAPP, purchase("com.obvania.buttonmaster.premium_lifetime", false));
        BillingClient.recordPurchase(BillingClient.ProductType.SUBS, purchase("com.obvania.buttonmaster.premium_month", true));
        // Pausing and resuming makes the screen query billing again; it now finds the lifetime
        // purchase and a renewing monthly subscription, so the buttons and subtitle hide and the
        // cancel-subscription dialog appears.
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        assertTrue(LifetimeState.getInstance().isPurchased());
        assertEquals(View.GONE, visibility(screen, R.id.premium_buttons));
        assertEquals(View.GONE, visibility(screen, R.id.premium_subtitle));
        AlertDialogFragment dialog = (AlertDialogFragment) screen.getSupportFragmentManager().findFragmentByTag("cancel sub dlg");
        assertNotNull(dialog);
    }

    @Test
    public void renewingSubscriptionOffersToCancelTheRenewal() throws Exception {
        BillingClient.recordProductDetails(new ProductDetails(MONTH));
        // Recorded before the screen opens, so the first billing query already sees the active
        // renewing subscription.
        BillingClient.recordPurchase(BillingClient.ProductType.SUBS, purchase("com.obvania.buttonmaster.premium_month", true));
        ActivityPremiumUpgrade screen = open().get();
        assertTrue(SubscriptionState.getInstance().isActive());
        assertFalse(LifetimeState.getInstance().isPurchased());
        assertEquals("Premium\n(renews automatically)", screen.binding.titleView.getText().toString());
        assertEquals("Cancel the renewal", screen.binding.trialButton.getText().toString());
        // For a renewing subscription the trial button is reused to open the Play Store's
        // subscription page for this product and package.
        screen.binding.trialButton.performClick();
        Intent open = shadowOf(app()).getNextStartedActivity();
        assertEquals("https://play.google.com/store/account/subscriptions?sku=com.obvania.buttonmaster.premium_month"
                + "&package=com.obvania.buttonmaster", open.getDataString());
    }
}
