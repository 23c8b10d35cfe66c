/*
 * Puts an Audience Network AdView into a host ViewGroup and passes its load, click, error and
 * impression events to an AdManager. init must run first. It starts the SDK once per process under
 * AdSession.LOCK, stores the context, container and callback, and builds an AdView sized from the
 * config. load then attaches the view and requests an ad through a listener that holds the adapter
 * only weakly, and destroy detaches and releases everything. The listener reaches the manager
 * through the callback's weak managerRef and updates AdManager's static isLoading and loaded
 * flags.
 */
package app.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;

import app.action.BaseActivity;
import app.permission.DisplayUtils;
import logging.Logger;
import adcore.AdConfig;
import adcore.AdController;
import adcore.AdEventListener;


import java.lang.ref.WeakReference;

public class BannerAdAdapter implements AdController {

    public static final int defaultType = 0;
    public Context context;
    public AdEventListener listener;
    public ViewGroup container;
    /**
     * Stays null when the display type or size is not handled, which turns load into a no-op.
     */
    public AdView adView;
    public AdSession state;

    public BannerAdAdapter() {
    }

    @Override
    public void init(Context context, AdConfig adConfig,
                     ViewGroup viewGroup,
                     AdManager.ControllerCallback adEventListener) {
        AdSession adSession;
        // Check and set happen under one shared lock, so adapters initializing at the same time
        // start the SDK at most once. The flag is set even when the SDK already reports itself
        // initialized, so later adapters skip the query.
        synchronized (AdSession.LOCK) {
            if (!AdSession.initialized) {
                if (!AudienceNetworkAds.isInitialized(context)) {
                    AudienceNetworkAds
                            .buildInitSettings(context)
                            .withInitListener(new AdInitListener())
                            .initialize();
                }
                AdSession.initialized = true;
            }
            adSession = new AdSession(adConfig);
        }
        this.state = adSession;
        this.context = context;
        this.container = viewGroup;
        this.listener = adEventListener;

        // Only display type 1 builds an AdView. Any other type is logged and leaves adView null.
        if (adConfig.displayType == 1) {
            long adSize = adConfig.adSize;
            // Size 1 depends on the device: a tablet gets BANNER_HEIGHT_90 and a phone
            // BANNER_HEIGHT_50. Size 2 is always 90 and size 3 is RECTANGLE_HEIGHT_250. Any other
            // value leaves adView null.
            if (adSize == 1L) {
                if (DisplayUtils.isTablet(context)) {
                    this.adView = new AdView(this.context, this.state.config.placementId, AdSize.BANNER_HEIGHT_90);
                } else {
                    this.adView = new AdView(this.context, this.state.config.placementId, AdSize.BANNER_HEIGHT_50);
                }
            } else if (adSize == 2L) {
                this.adView = new AdView(this.context, this.state.config.placementId, AdSize.BANNER_HEIGHT_90);
            } else if (adSize == 3L) {
                this.adView = new AdView(this.context, this.state.config.placementId, AdSize.RECTANGLE_HEIGHT_250);
            }
        } else {
            Logger.getInstance().log("c", "init not support display type " + adConfig.displayType);
        }

    }

    @Override
    public void load() {
        if (this.adView != null) {
            this.container.setVisibility(View.VISIBLE);
            ViewGroup viewGroup = this.container;
            if (viewGroup instanceof RelativeLayout) {
                // Width MATCH_PARENT (-1), height WRAP_CONTENT (-2). Rule 13 with -1 is
                // CENTER_IN_PARENT set to true, so the ad is centered.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -2);
                layoutParams.addRule(13, -1);
                container.addView(adView, layoutParams);
            } else {
                viewGroup.addView(adView);
            }

            // The listener holds this adapter through a WeakReference, so a pending callback does
            // not keep the adapter alive. Each callback checks the reference before use.
            AdView.AdViewLoadConfig adViewLoadConfig = adView
                    .buildLoadAdConfig()
                    .withAdListener(new BannerAdAdapter.WeakBannerListener(this))
                    .build();
            adView.loadAd(adViewLoadConfig);
        }
    }

    @Override
    public void show() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void destroy() {
        // The view is removed only if it is still a child of the container, and then destroyed.
        // Nulling the fields makes a later load a no-op and makes late callbacks find no listener
        // and stop.
        ViewGroup viewGroup = this.container;
        AdView adView = this.adView;
        if (viewGroup != null && adView != null && viewGroup.indexOfChild(adView) >= 0) {
            viewGroup.removeView(adView);
        }

        this.container = null;
        AdView adView2 = this.adView;
        if (adView2 != null) {
            adView2.destroy();
            this.adView = null;
        }

        this.context = null;
        this.listener = null;
    }

    /**
     * Every callback walks from adapter to listener to AdManager and returns quietly at the first
     * null. The listener is cast to AdManager.ControllerCallback, so any other AdEventListener
     * type throws ClassCastException.
     */
    public static final class WeakBannerListener implements AdListener {

        public final WeakReference<BannerAdAdapter> bannerRef;

        public WeakBannerListener(BannerAdAdapter bannerAdAdapter) {
            this.bannerRef = new WeakReference<>(bannerAdAdapter);
        }

        @Override
        public final void onAdClicked(Ad ad) {
            BannerAdAdapter bannerAdAdapter = this.bannerRef.get();
            if (bannerAdAdapter != null) {
                AdEventListener eventListener = bannerAdAdapter.listener;
                if (eventListener != null) {
                    // A click also clears the pending timeout and the static loading flag.
                    AdManager adManager = ((AdManager.ControllerCallback) eventListener).managerRef.get();
                    if (adManager != null) {
                        adManager.cancelTimeout();
                        AdManager.isLoading = false;

                    }
                }

            }
        }

        @Override
        public final void onAdLoaded(Ad ad) {
            Logger.getInstance().log("c", "onAdLoaded");
            BannerAdAdapter bannerAdAdapter = this.bannerRef.get();
            if (bannerAdAdapter != null) {
                AdEventListener eventListener = bannerAdAdapter.listener;
                if (eventListener != null) {
                    AdManager adManager = ((AdManager.ControllerCallback) eventListener).managerRef.get();
                    // Requires a live controller. It ends loading, marks the ad loaded and, if the
                    // manager's show flag is set, calls show on the controller.
                    if (adManager != null && adManager.controller != null) {
                        adManager.cancelTimeout();
                        AdManager.isLoading = false;
                        AdManager.loaded = true;

                        boolean show = adManager.show;
                        if (show) {
                            AdController adController = adManager.controller;
                            if (adController != null) {
                                adController.show();
                                adManager.show = true;

                            }
                        }
                    }
                }
            }
        }

        @Override
        public final void onError(Ad ad, AdError adError) {
            // Logging is wrapped so that an exception while reading or logging the error cannot
            // stop the failure from reaching the manager.
            try {
                Logger adLogger = Logger.getInstance();
                adLogger.log("c", "onError " + adError.getErrorCode());
                Logger.getInstance()
                        .log("c", "onError " + adError.getErrorMessage());
            } catch (Exception exception) {

            }

            BannerAdAdapter bannerAdAdapter = bannerRef.get();
            if (bannerAdAdapter != null) {
                AdEventListener eventListener = bannerAdAdapter.listener;
                if (eventListener != null) {
                    AdManager adManager = ((AdManager.ControllerCallback) eventListener).managerRef.get();
                    if (adManager != null) {
                        adManager.cancelTimeout();
                        AdManager.isLoading = false;
                        // After the timeout and loading flag are cleared, the manager handles the
                        // failure.
                        adManager.onAdFailed();
                    }
                }

            }
        }

        @Override
        public final void onLoggingImpression(Ad ad) {
            BannerAdAdapter bannerAdAdapter = this.bannerRef.get();
            if (bannerAdAdapter != null) {
                AdEventListener eventListener = bannerAdAdapter.listener;
                if (eventListener != null) {
                    AdManager adManager = ((AdManager.ControllerCallback) eventListener).managerRef.get();
                    if (adManager != null) {
                        adManager.cancelTimeout();
                        AdManager.isLoading = false;
                        AdManager.ProviderImpressionCallback adProviderImpressionCallback = adManager.callback;
                        if (adProviderImpressionCallback != null) {
                            // Only the first impression per manager ends the activity's ad-loading
                            // wait and removes its timeout callback. impressionLogged then blocks
                            // repeats. The callback is cast to
                            // BaseActivity.ImpressionTrackerCallback.
                            if (!adManager.impressionLogged) {
                                BaseActivity activity = ((BaseActivity.ImpressionTrackerCallback) adProviderImpressionCallback).activity;
                                if (activity.loadingAds) {
                                    activity.loadingAds = false;
                                    activity.removeTimeoutCallback();
                                }
                            }
                            adManager.impressionLogged = true;

                        }
                    }
                }
            }
        }
    }
}
