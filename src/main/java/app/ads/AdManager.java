/*
 * Drives one banner. The constructor copies the builder's values and either loads at once or waits
 * for message 0. load creates BannerAdAdapter on first use, arms a 10 second timeout on the main
 * handler and asks the adapter for an ad. If the timeout fires first, the container is hidden. The
 * static flags are shared by every manager in the process.
 */
package app.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import adcore.AdConfig;
import adcore.AdController;
import adcore.AdEventListener;

import java.lang.ref.WeakReference;

/**
 * Runs one banner for an activity: builds the adapter, loads it into the container, and hides the
 * container when no ad comes within the timeout or the network reports an error. Message 0 of
 * handler (re)loads the banner.
 */
public class AdManager {

    /**
     * In milliseconds, so the container is hidden ten seconds after a load that gets no answer.
     */
    public static final long LOAD_TIMEOUT = 10000L;

    /**
     * Whether a banner has been loaded in this process since the last pause.
     */
    public static boolean loaded = false;
    /**
     * Whether a load is waiting for its answer.
     */
    public static boolean isLoading = false;

    /**
     * Activity, config, container and callback come from the builder; load returns early while any
     * of the first three is null.
     */
    public Activity activity;
    public AdConfig adRequest;
    public ViewGroup container;
    public ProviderImpressionCallback callback;
    /**
     * After the first load, controller and adView refer to the same adapter.
     */
    public AdController controller;
    public AdController adView;
    public boolean autoRefresh;
    public boolean show = true;
    public boolean impressionLogged = false;

    /**
     * Bound to the main looper, so a load started by message 0 runs on the UI thread. Every
     * message is reported as handled, including ones other than 0.
     */
    public final Handler handler = new Handler(Looper.getMainLooper(), msg -> {
        if (msg.what == 0) {
            load();
        }
        return true;
    });

    /**
     * Clears the shared isLoading flag before hiding the container, so a timed-out load no longer
     * counts as pending.
     */
    public final Runnable timeoutRunnable = () -> {
        isLoading = false;
        onAdFailed();
    };

    public AdManager(AdManagerBuilder builder) {
        this.activity = builder.activity;
        this.adRequest = builder.adRequest;
        this.container = builder.container;
        this.callback = builder.callback;
        this.autoRefresh = adRequest.autoRefresh;
        // With autoRefresh, the activity's onResume sends message 0, which loads.
        if (!autoRefresh) {
            load();
        }
    }

    /**
     * Builds the adapter when there is none, then asks it for an ad.
     */
    public void load() {
        if (activity == null || container == null || adRequest == null) {
            return;
        }
        // The adapter is built and initialised only once; later loads reuse it with the same
        // container and ControllerCallback.
        if (adView == null) {
            adView = new BannerAdAdapter();
            adView.init(activity, adRequest, container, new ControllerCallback(this));
        }
        controller = adView;
        isLoading = true;
        // Removing the old timeout before posting a new one keeps only one pending per manager. A
        // second load restarts the ten-second window instead of adding a second timeout.
        handler.removeCallbacks(timeoutRunnable);
        handler.postDelayed(timeoutRunnable, LOAD_TIMEOUT);
        adView.load();
    }

    /**
     * Leaves the container as it is; only the pending hide is dropped.
     */
    public void cancelTimeout() {
        handler.removeCallbacks(timeoutRunnable);
    }

    /**
     * No ad: the empty container is hidden.
     */
    public void onAdFailed() {
        // A null container makes this a no-op rather than a crash.
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }

    public void stopRefresh() {
        // Drops a queued reload as well as the timeout, so nothing from this manager runs
        // afterwards until load is called again.
        handler.removeMessages(0);
        cancelTimeout();
    }

    /**
     * Told of the banner's impressions; BaseActivity.ImpressionTrackerCallback is the one in use.
     */
    public interface ProviderImpressionCallback {
    }

    /**
     * Activity and config are required up front. Container and callback are optional fields set on
     * the builder before it is handed to AdManager.
     */
    public static class AdManagerBuilder {
        public final Activity activity;
        public final AdConfig adRequest;
        public ViewGroup container;
        public ProviderImpressionCallback callback;

        public AdManagerBuilder(Activity activity, AdConfig adRequest) {
            this.activity = activity;
            this.adRequest = adRequest;
        }
    }

    /**
     * Hands the adapter's events to its manager, held weakly so the adapter does not keep it alive.
     */
    public static class ControllerCallback implements AdEventListener {
        /**
         * The adapter keeps only this callback, so the manager can be collected once its activity
         * lets go of it; after that the reference reads null.
         */
        public final WeakReference<AdManager> managerRef;

        public ControllerCallback(AdManager adManager) {
            this.managerRef = new WeakReference<>(adManager);
        }
    }
}
