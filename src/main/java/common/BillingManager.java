/*
 * Reads which premium products the user owns from the billing service, stores what they unlock,
 * and starts purchase flows. The constructor connects at once, and a successful setup runs
 * queryPurchases. That call sends a subscription query and a one-time-product query in parallel.
 * Both answers add their PURCHASED items to the shared purchases list, and the second answer to
 * arrive decides the outcome. A completed purchase flow comes back through onPurchasesUpdated,
 * which runs the same query again so the stored state follows the new purchase. disconnect drops
 * the callback before it closes the client, so answers that arrive late reach no one.
 */
package common;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.notice.ButtonMasterUtils;

import prefs.LifetimeState;
import prefs.SubscriptionState;

/**
 * Connects to billing, reads the owned premium products into LifetimeState and SubscriptionState
 * and starts purchase flows. A failed query leaves the stored state as it was.
 */
public final class BillingManager implements BillingClientStateListener, PurchasesUpdatedListener {
    /**
     * These product ids are matched without regard to case in updateStates. ProductQuery also uses
     * them to ask for store details.
     */
    public static final String PRODUCT_MONTH = "com.obvania.buttonmaster.premium_month";
    public static final String PRODUCT_YEAR = "com.obvania.buttonmaster.premium_year";
    public static final String PRODUCT_LIFETIME = "com.obvania.buttonmaster.premium_lifetime";

    /**
     * Every call is guarded by a null check. With no callback set, the results are still stored
     * through updateStates, and only the notice is lost.
     */
    public interface Callback {
        /** The owned purchases, once both product types were read. */
        void onPurchasesLoaded(List<Purchase> purchases);

        /** A purchase flow ended with a purchase. */
        void onPurchaseCompleted();

        /**
         * Receives the setup result code, SERVICE_UNAVAILABLE on disconnection, or the result code
         * of the query answer that finished the pair.
         */
        void onBillingFailed(int responseCode);
    }

    /**
     * Built with this object as its purchase listener. The connection starts in the constructor,
     * so setup can finish before setCallback is called.
     */
    public final BillingClient client;
    public Callback callback;
    /**
     * Shared by the two queries and cleared at the start of each queryPurchases. The same list
     * object goes to onPurchasesLoaded, so a later query clears and refills the list the caller
     * holds.
     */
    public final List<Purchase> purchases = new ArrayList<>();
    /**
     * Counts down from 2, once per query answer. The answer that brings it to 0 finishes the pair.
     */
    public int pendingQueries;
    /**
     * Stays set for the whole pair once either answer fails, so one failed half stops both halves
     * from being stored.
     */
    public boolean queryFailed;

    public BillingManager() {
        // ButtonMasterUtils.appContext must already be set when this runs, because the builder
        // takes that context.
        client = BillingClient.newBuilder(ButtonMasterUtils.appContext).setListener(this).enablePendingPurchases().build();
        client.startConnection(this);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void disconnect() {
        // Cleared before endConnection, so nothing reaches the caller once this returns.
        callback = null;
        client.endConnection();
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // Only an OK setup queries the purchases. Any other code is passed to the callback and
            // nothing is stored.
            queryPurchases();
        } else if (callback != null) {
            callback.onBillingFailed(billingResult.getResponseCode());
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        if (callback != null) {
            // Every disconnection is reported as SERVICE_UNAVAILABLE, and this method does not
            // reconnect.
            callback.onBillingFailed(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE);
        }
    }

    public void queryPurchases() {
        // All three fields are reset before either query goes out, so no answer can count against
        // the state left by an earlier pair.
        purchases.clear();
        queryFailed = false;
        pendingQueries = 2;
        client.queryPurchasesAsync(BillingClient.ProductType.SUBS, this::onPurchasesQueried);
        client.queryPurchasesAsync(BillingClient.ProductType.INAPP, this::onPurchasesQueried);
    }

    /**
     * Example: the SUBS answer is OK with a monthly PURCHASED item and a yearly PENDING item, so
     * only the monthly one is added and the count goes from 2 to 1. The INAPP answer is OK and
     * empty, so the count goes from 1 to 0 and updateStates receives the monthly item. That stores
     * lifetime false and subscribed true.
     */
    public void onPurchasesQueried(BillingResult billingResult, List<Purchase> list) {
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            queryFailed = true;
        } else if (list != null) {
            for (Purchase purchase : list) {
                // Purchases in any other state, such as pending, are skipped. They unlock nothing
                // until a later query sees them as PURCHASED.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    purchases.add(purchase);
                }
            }
        }
        // The first answer returns here. Only the second goes on to report or store.
        if (--pendingQueries > 0) {
            return;
        }
        // On failure, LifetimeState and SubscriptionState keep their old values. The items
        // gathered so far remain in purchases until the next query clears them.
        if (queryFailed) {
            if (callback != null) {
                callback.onBillingFailed(billingResult.getResponseCode());
            }
            return;
        }
        updateStates(purchases);
        if (callback != null) {
            callback.onPurchasesLoaded(purchases);
        }
    }

    /** Stores what the owned purchases unlock: the lifetime product, or a subscription. */
    public static void updateStates(List<Purchase> owned) {
        boolean lifetime = false;
        boolean subscribed = false;
        boolean autoRenewing = false;
        for (Purchase purchase : owned) {
            for (String product : purchase.getProducts()) {
                if (PRODUCT_LIFETIME.equalsIgnoreCase(product)) {
                    lifetime = true;
                } else if (PRODUCT_MONTH.equalsIgnoreCase(product) || PRODUCT_YEAR.equalsIgnoreCase(product)) {
                    subscribed = true;
                    // Uses OR across all subscription purchases, so one renewing subscription
                    // among several makes the stored value true.
                    autoRenewing |= purchase.isAutoRenewing();
                }
            }
        }
        LifetimeState.getInstance().setPurchased(lifetime);
        SubscriptionState.getInstance().update(subscribed, autoRenewing);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // Only an OK result with at least one purchase counts. A cancelled flow, an error or an
        // empty list does nothing here.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && !list.isEmpty()) {
            if (callback != null) {
                // The completion notice comes before the query runs again, so onPurchasesLoaded
                // arrives later with the refreshed list.
                callback.onPurchaseCompleted();
            }
            queryPurchases();
        }
    }

    /** Starts the store's purchase flow; false when it could not be started. */
    public boolean launchPurchase(Activity activity, ProductDetails productDetails) {
        if (productDetails == null) {
            return false;
        }
        BillingFlowParams.ProductDetailsParams.Builder params =
                BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails);
        List<ProductDetails.SubscriptionOfferDetails> offers = productDetails.getSubscriptionOfferDetails();
        // Subscriptions take the token of their first offer. A product with no offers, such as the
        // lifetime one, is sent without a token.
        if (offers != null && !offers.isEmpty()) {
            params.setOfferToken(offers.get(0).getOfferToken());
        }
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(params.build())).build();
        return client.launchBillingFlow(activity, flowParams).getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    /** Opens the store's page where the subscription of the purchase can be cancelled. */
    public static void openSubscriptionSettings(Purchase purchase) {
        List<String> products = purchase.getProducts();
        String product = products.isEmpty() ? "" : products.get(0);
        ButtonMasterUtils.openUrl("https://play.google.com/store/account/subscriptions?sku=" + product
                + "&package=" + ButtonMasterUtils.appContext.getPackageName());
    }
}
