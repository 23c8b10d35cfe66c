/*
 * Renders the premium purchase screen and switches its buttons, title and feature list between
 * free, subscribed and lifetime states. onCreate looks up every required child view, throws if any
 * is not found, and builds the binding. onResume discards and recreates the billing connection and
 * the product query, handing each a listener that holds this activity. updatePremiumUi is the
 * static redraw step: it reads purchaseList, productDetailsList and premiumProduct together with
 * the subscription and lifetime singletons, so those fields must be filled and binding must exist
 * before it runs. onDestroy releases both billing objects and clears the premium badge.
 */
package com.obvania.buttonmaster.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.logging.ViewUtils;

import common.BillingManager;
import common.ProductQuery;
import app.notice.ButtonMasterUtils;

import com.obvania.buttonmaster.R;

import config.RemoteConfig;

import java.util.ArrayList;
import java.util.Locale;

import badges.BadgeHelper;

import prefs.LifetimeState;
import prefs.SubscriptionState;

import bindings.PremiumUpgradeBinding;

import actions.ClickRouter;
import app.dialog.AlertDialogFragment;
import actions.PremiumClickListener;

import listeners.CancelSubscriptionListener;

import subscriptions.SubscriptionClickListener;

import pricing.PriceClickListener;

import app.action.BaseActivity;
import activities.BillingPurchaseListener;
import activities.ProductQueryListener;

/**
 * Extends BaseActivity and overrides its screen name and lifecycle callbacks; the billing and UI
 * state is kept in public fields so it can be reached from outside the class.
 */
public class ActivityPremiumUpgrade extends BaseActivity{
    //读取该字段会触发类初始化
    public static final int CLASS_INIT_MARKER;

    /**
     * Built in onCreate only after every required view is found; updatePremiumUi dereferences it
     * without a null check, so it must not run before onCreate completes.
     */
    public PremiumUpgradeBinding binding;

    /**
     * One-shot flags checked in onResume; each shows the same thanks toast and is reset when
     * shown. Only one toast appears per resume and the restore flag wins: with both set, the first
     * resume clears only restoreMessagePending and the purchase toast waits for the next resume.
     */
    public boolean purchaseMessagePending = false;
    public boolean restoreMessagePending = false;
    /**
     * Disconnected or cancelled and set to null both at the start of each onResume and in
     * onDestroy, together with productQuery below.
     */
    public BillingManager billingManager;
    public ProductQuery productQuery;
    /**
     * Read by updatePremiumUi to decide whether the trial button appears; final so the reference
     * stays fixed while its contents change.
     */
    public final ArrayList<ProductDetails> productDetailsList = new ArrayList<>();
    /**
     * Scanned by updatePremiumUi for a purchase of the monthly or yearly subscription product.
     */
    public final ArrayList<Purchase> purchaseList = new ArrayList<>();

    /**
     * Any sheet still open is dismissed and dropped at the start of updatePremiumUi, so each
     * redraw starts without it.
     */
    public BottomSheetDialog sheetDialog;

    /**
     * The one-time lifetime product; when non-null it supplies the formatted price, and if the
     * remote flag is off or no store app launches, its presence alone decides whether the price
     * button is enabled.
     */
    public ProductDetails premiumProduct;

    /**
     * 为true时不显示取消订阅的提示对话框
     */
    public boolean noCancelSubTips = false;

    static {
        // Assigning the value in this static block instead of at the declaration keeps the field
        // from being a compile-time constant, so reads are not inlined and a read from another
        // class goes through class initialization.
        CLASS_INIT_MARKER = 0;
    }

    @Override
    public final String getScreenName() {
        return "PremiumUpgrade";
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated without a parent; the root is later cast to CoordinatorLayout, so the layout's
        // top-level element must be one.
        View view = getLayoutInflater().inflate(R.layout.activity_premium_upgrade, null, false);
        // id always holds the view about to be looked up, so when a lookup returns null the code
        // falls through to the throw with that id; for example, if premium_card is not found, the
        // exception message names premium_card.
        int id = R.id.premium_buttons;
        RelativeLayout container = (RelativeLayout) ViewUtils.findChildViewById(view, R.id.premium_buttons);
        if (container != null) {
            id = R.id.premium_go_buy;
            Button actionButton = (Button) ViewUtils.findChildViewById(view, R.id.premium_go_buy);
            if (actionButton != null) {
                id = R.id.ad_container;
                FrameLayout contentFrame = (FrameLayout) ViewUtils.findChildViewById(view, R.id.ad_container);
                if (contentFrame != null) {
                    id = R.id.premium_price_button;
                    Button priceButton = (Button) ViewUtils.findChildViewById(view, R.id.premium_price_button);
                    if (priceButton != null) {
                        id = R.id.premium_title;
                        TextView titleView = (TextView) ViewUtils.findChildViewById(view, R.id.premium_title);
                        if (titleView != null) {
                            id = R.id.premium_header;
                            // The header, icon, card, scroll and toolbarLayout views are only
                            // checked for presence and are not kept in the binding.
                            if (ViewUtils.findChildViewById(view, R.id.premium_header) != null) {
                                id = R.id.premium_icon;
                                if (ViewUtils.findChildViewById(view, R.id.premium_icon) != null) {
                                    id = R.id.premium_card;
                                    if (ViewUtils.findChildViewById(view, R.id.premium_card) != null) {
                                        id = R.id.premium_scroll;
                                        if (ViewUtils.findChildViewById(view, R.id.premium_scroll) != null) {
                                            id = R.id.premium_subtitle;
                                            TextView subtitleView = (TextView) ViewUtils.findChildViewById(view, R.id.premium_subtitle);
                                            if (subtitleView != null) {
                                                id = R.id.premium_trial_button;
                                                Button trialButton = (Button) ViewUtils.findChildViewById(view, R.id.premium_trial_button);
                                                if (trialButton != null) {
                                                    id = R.id.premium_features;
                                                    TextView featuresView = (TextView) ViewUtils.findChildViewById(view, R.id.premium_features);
                                                    if (featuresView != null) {
                                                        id = R.id.toolbarLayout;
                                                        if (ViewUtils.findChildViewById(view, R.id.toolbarLayout) != null) {
                                                            // Reached only after all thirteen lookups succeed;
                                                            // the binding keeps the root plus nine of the found
                                                            // views.
                                                            binding = new PremiumUpgradeBinding((CoordinatorLayout) view, container, actionButton,
                                                                    contentFrame, priceButton, titleView, subtitleView, trialButton, featuresView);

                                                            Intent intent = getIntent();
                                                            if(intent != null){
                                                                // The extra key is read exactly as spelled; when it
                                                                // is absent the default false keeps the
                                                                // cancel-subscription dialog enabled in
                                                                // updatePremiumUi.
                                                                noCancelSubTips = intent.getBooleanExtra("no_cancle_sub_tips", false);
                                                            }

                                                            // The content view is set before the action bar is
                                                            // requested; a null action bar simply skips the
                                                            // up-button setup.
                                                            setContentView(binding.root);

                                                            ActionBar actionBar = getSupportActionBar();
                                                            if(actionBar != null){
                                                                actionBar.setDisplayHomeAsUpEnabled(true);
                                                                actionBar.setHomeButtonEnabled(true);
                                                            }
                                                            // Returning here is the only way past the throw
                                                            // below.
                                                            return;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Only reached when a lookup returned null; getResourceName turns the numeric id into its
        // resource name for the exception message.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        if(billingManager != null) {
            billingManager.disconnect();
            billingManager = null;
        }

        if(productQuery != null) {
            productQuery.cancel();
            productQuery = null;
        }

        BadgeHelper.clearBadge(this, "BADGE_MAIN_PREMIUM");
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Any existing manager and query are torn down first, so the null checks below always pass
        // and each resume opens a fresh billing connection and starts a new product query.
        if(billingManager != null) {
            billingManager.disconnect();
            billingManager = null;
        }

        if(productQuery != null) {
            productQuery.cancel();
            productQuery = null;
        }
        if (billingManager == null) {
            billingManager = new BillingManager();
            // showProgress is called once for the billing connection and once more for the product
            // query, one call per pending asynchronous step.
            showProgress(null, true);
            billingManager.setCallback(new BillingPurchaseListener(this));
        }
        if (productQuery == null) {
            productQuery = new ProductQuery();
            showProgress(null, true);
            productQuery.query(new ProductQueryListener(this));
        }
        if (restoreMessagePending){
            restoreMessagePending = false;
            ButtonMasterUtils.showToast(getString(R.string.premium_thanks));
        }else if (purchaseMessagePending){
            purchaseMessagePending = false;
            ButtonMasterUtils.showToast(getString(R.string.premium_thanks));
        }
    }

    /**
     * Takes the activity as a parameter instead of using this; each call recomputes every control
     * from the current fields and singletons rather than applying changes incrementally.
     */
    public static void updatePremiumUi(ActivityPremiumUpgrade context){
        if(context.sheetDialog != null){
            context.sheetDialog.dismiss();
            context.sheetDialog = null;
        }

        // Subscription and lifetime status come from the state singletons, not from purchaseList,
        // so the lists only decide which purchase object and products are used.
        boolean subEnabled   = SubscriptionState.getInstance().isActive();
        boolean permEnabled  = LifetimeState.getInstance().isPurchased();
        // oldPurchase ends as the last purchase in list order that contains either subscription
        // product id, matched case-insensitively; for purchases [monthly, yearly] it is the yearly
        // one, and it stays null when none match.
        Purchase oldPurchase = null;
        for(Purchase purchase: context.purchaseList){
            for(String productId: purchase.getProducts()){
                if("com.obvania.buttonmaster.premium_month".equalsIgnoreCase(productId)){
                    oldPurchase = purchase;
                }
                else if("com.obvania.buttonmaster.premium_year".equalsIgnoreCase(productId)){
                    oldPurchase = purchase;
                }
            }
        }

        //是否显示免费试用
        boolean showTrialButton = false;
        // The trial button is offered when the fetched details include either subscription
        // product; the one-time product does not count, and an empty list leaves the flag false.
        for(ProductDetails productDetails: context.productDetailsList) {
            if("com.obvania.buttonmaster.premium_month".equalsIgnoreCase(productDetails.getProductId())){
                showTrialButton = true;
            }
            else if("com.obvania.buttonmaster.premium_year".equalsIgnoreCase(productDetails.getProductId())){
                showTrialButton = true;
            }
        }

        if(showTrialButton) {
            context.binding.trialButton.setVisibility(View.VISIBLE);

            //当前订阅的定期付款是否启用《自动续费》
            boolean subscriptionAutoRenew = false;
            // A matching subscription that is still auto-renewing turns the button into a
            // cancel-renewal action carrying that purchase with code 3; otherwise, including when
            // no subscription matched, it offers the free trial.
            if(oldPurchase != null) {
                subscriptionAutoRenew = oldPurchase.isAutoRenewing();
            }

            // In the else branch the label is formatted with the day count from remote config,
            // default 7, so it gets the string "7" when no value is set, and clicks go to
            // PremiumClickListener with code 9.
            if(oldPurchase != null && subscriptionAutoRenew){
                //如果用户订阅了，且启用了《自动续费》，则需要取消续订
                context.binding.trialButton.setText(R.string.premium_cancel_renewal);
                context.binding.trialButton.setOnClickListener(new SubscriptionClickListener(context, 3, oldPurchase));
            }else {
                //显示免费试用
                context.binding.trialButton.setText(context.getString(R.string.premium_free_trial,
                        String.valueOf(RemoteConfig.getInstance().getLong("v1_subscription_free_trial_days", 7L))));
                context.binding.trialButton.setOnClickListener(new PremiumClickListener(9, context));
            }
        }else {
            //隐藏免费试用按钮
            context.binding.trialButton.setVisibility(View.GONE);
        }
        // The feature list is filled only when the trial button is shown; otherwise featuresView
        // keeps whatever visibility and text it already had.
        if(showTrialButton) {
            StringBuilder contentText = new StringBuilder();
            contentText.append(context.getString(R.string.premium_features_title)).append("\n");
            contentText.append(String.format("◉ %1$s", context.getString(R.string.premium_feature_1))).append("\n");
            contentText.append(String.format("◉ %1$s", context.getString(R.string.premium_feature_2))).append("\n");
            // The third line uses the same remote config key and default as the trial button, so
            // both show the same day count.
            contentText.append(String.format("◉ %1$s", context.getString(R.string.premium_feature_3, String.valueOf(RemoteConfig.getInstance().getLong("v1_subscription_free_trial_days", 7L))))).append("\n");
            contentText.append(String.format("◉ %1$s", context.getString(R.string.premium_feature_4))).append("\n");
            contentText.append(String.format("◉ %1$s", context.getString(R.string.premium_feature_5))).append("\n");
            contentText.append(String.format("◉ %1$s", context.getString(R.string.premium_feature_6))).append("\n");
            // Every line, including the last, is followed by a newline, so the text ends with a
            // trailing line break.
            context.binding.featuresView.setText(contentText);

            context.binding.featuresView.setVisibility(View.VISIBLE);
        }

        // Starts from the remote flag; the steps below force it false when no store app launches,
        // set it from premiumProduct when it is false, and clear it for a non-renewing
        // subscription.
        boolean forceShowPriceButton = RemoteConfig.getInstance().getBoolean("v1_premium_purchase_support");
        Intent playStoreLaunch = null;
        try{
            // getLaunchIntentForPackage returns null when the Play Store package is not installed
            // or has no launch activity; an exception is ignored and treated the same way.
            playStoreLaunch = context.getPackageManager().getLaunchIntentForPackage("com.android.vending");
        }catch (Exception e){
            //ignored
        }
        if(playStoreLaunch == null){
            forceShowPriceButton = false;
        }
        // When the flag is off or the store is absent, the outcome is just whether premiumProduct
        // exists. Trace: flag false with premiumProduct set gives true; flag true, store present
        // and premiumProduct null stays true, but the block below then skips the price setup and
        // leaves priceButton's visibility as it was.
        if(!forceShowPriceButton){
            //未开启或没有Play商店时，只要有一次性购买的产品信息也显示定价按钮
            if(context.premiumProduct != null){
                forceShowPriceButton = true;
            }else {
                forceShowPriceButton = false;
            }
        }
        // An active subscription that will not renew hides the one-time price option, overriding
        // every earlier step.
        if(SubscriptionState.getInstance().isActive()//已订阅
            && SubscriptionState.getInstance().isNonRenewing()
        ){
            //已订阅但不自动续费时，不显示一次性购买选项
            forceShowPriceButton = false;
        }

        if(forceShowPriceButton){
            if(context.premiumProduct != null) {
                ProductDetails.OneTimePurchaseOfferDetails offerDetails = context.premiumProduct.getOneTimePurchaseOfferDetails();
                // Without one-time offer details the price is an empty string, so the label
                // becomes " / " followed by the lifetime text; with a price it reads like "<price>
                // / <lifetime text>".
                String priceString = offerDetails != null ? offerDetails.getFormattedPrice() : "";
                context.binding.priceButton.setText(String.format(Locale.getDefault(),"%1$s / %2$s", priceString, context.getString(R.string.premium_lifetime)));
                context.binding.priceButton.setOnClickListener(new PriceClickListener(10, context));
                // An earlier refresh (purchases before products) may have hidden it.
                context.binding.priceButton.setVisibility(View.VISIBLE);
            }
        }else {
            context.binding.priceButton.setVisibility(View.GONE);
        }

        // Lifetime ownership takes precedence over a subscription: every purchase control and the
        // button container are hidden.
        if(permEnabled) {
            //已经升级永久版了
            context.setTitle("");
            context.binding.titleView.setText(R.string.premium_title);
            context.binding.priceButton.setVisibility(View.GONE);
            context.binding.trialButton.setVisibility(View.GONE);
            context.binding.actionButton.setVisibility(View.GONE);
            context.binding.subtitleView.setVisibility(View.GONE);
            context.binding.container.setVisibility(View.GONE);

            //如果同时还有订阅，则提示取消订阅
            if(subEnabled && oldPurchase != null) {
                // The dialog appears only when a subscription is active and matched to a purchase
                // and the caller did not pass the suppressing extra; its action hands oldPurchase
                // to CancelSubscriptionListener with code 7.
                if(!context.noCancelSubTips) {
                    //显示带有取消订阅按钮的对话框
                    AlertDialogFragment dialog = new AlertDialogFragment();
                    dialog.messageRes = R.string.premium_cancel_sub_message;
                    dialog.iconRes = R.drawable.ic_premium;
                    dialog.titleRes = R.string.premium_cancel_sub_title;
                    dialog.setActionButton(R.string.premium_cancel_renewal, new CancelSubscriptionListener(context, 7, oldPurchase), true);
                    dialog.show(context.getSupportFragmentManager(), "cancel sub dlg");
                }
            }
        } else if(subEnabled){
            //周期订阅有效期中
            context.setTitle("");
            // The title gets a second line, in parentheses, stating whether the subscription
            // renews.
            if(SubscriptionState.getInstance().isNonRenewing()) {
                context.binding.titleView.setText(ButtonMasterUtils.formatLocalized(context, "%1$s\n(%2$s)", context.getString(R.string.premium_title), context.getString(R.string.premium_non_renewing)));
            }else {
                context.binding.titleView.setText(ButtonMasterUtils.formatLocalized(context, "%1$s\n(%2$s)", context.getString(R.string.premium_title), context.getString(R.string.premium_auto_renewing)));
            }
            context.binding.subtitleView.setVisibility(View.GONE);
        } else {
            //免费版
            context.setTitle("");
            context.binding.titleView.setText(R.string.premium_title);
            // In the free state the go-buy hint and button appear only when neither the trial nor
            // the price option is offered; the go-buy button routes through ClickRouter with code
            // 5.
            if(showTrialButton || forceShowPriceButton) {
                context.binding.subtitleView.setVisibility(View.GONE);
            }else {
                //既没有试用按钮也没有定价按钮时，显示提示和去购买按钮
                context.binding.subtitleView.setVisibility(View.VISIBLE);
                context.binding.subtitleView.setText(R.string.premium_go_buy_hint);
                context.binding.actionButton.setVisibility(View.VISIBLE);
                context.binding.actionButton.setOnClickListener(new ClickRouter(5, context));
            }
        }

        // This final pass is keyed on the flags but decides the container from the buttons' actual
        // visibility: if the price flag is true yet premiumProduct was null, a previously hidden
        // priceButton stays hidden, and with the trial also gone the container is hidden. In the
        // lifetime state both buttons are already gone, so the container stays hidden here too.
        if(showTrialButton || forceShowPriceButton){
            //有试用或者定价按钮显示，就隐藏“去购买”按钮
            context.binding.actionButton.setVisibility(View.GONE);

            //两个按钮都隐藏时，隐藏按钮容器
            if(context.binding.priceButton.getVisibility() == View.GONE && context.binding.trialButton.getVisibility() == View.GONE){
                context.binding.container.setVisibility(View.GONE);
            }
            else {
                context.binding.container.setVisibility(View.VISIBLE);
            }
        }
    }
}
