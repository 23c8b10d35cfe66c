package app.net.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A broadcast receiver for monitoring network connectivity changes.
 * It notifies registered {@link NetworkStateListener} instances when the network state changes.
 */
public final class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * Listeners are keyed by string; a key already present has its listener replaced.
     */
    public final ConcurrentHashMap<String, NetworkStateListener> listeners = new ConcurrentHashMap<>();
    public static final IntentFilter connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    /**
     * The lock is static, so it is shared by every receiver instance and also guards the
     * unregister step in WeatherUpdater.stop.
     */
    public static final ReentrantLock lock = new ReentrantLock();

    /**
     * A listener for network state changes.
     */
    public interface NetworkStateListener {
        /**
         * Called when network state changes.
         * @param isNetworkAvailable whether network is currently available
         */
        void onNetworkStateChanged(boolean isNetworkAvailable);
    }

    /**
     * Checks whether any network is currently connected.
     *
     * Uses modern API for Android Q and newer, and falls back to legacy method.
     *
     * @param context Application context
     * @return true if network is available, false otherwise
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) return false;
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // On Q and later the network counts as available only when it has the internet capability
        // and is validated, so a captive portal reports false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            cm = context.getSystemService(ConnectivityManager.class);
            if (cm == null) return false;
            NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
            return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        } else {
            // Before Q this uses the deprecated NetworkInfo connection state.
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        }
    }

    /**
     * Handles connectivity changes and notifies all registered listeners.
     *
     * @param context App context
     * @param intent The broadcast intent (should be a connectivity change)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || context == null) return;
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) return;

        // Availability is computed before the lock is taken, so the slow system query does not
        // hold the lock.
        boolean networkAvailable = isNetworkAvailable(context);

        // Critical section: accessing shared listeners
        lock.lock();


        // The early return has to unlock first, or the lock would stay held.
        if (listeners.size() <= 0) {
            lock.unlock();
            return;
        }

        for (Map.Entry<String, NetworkStateListener> entry : listeners.entrySet()) {
            if (entry == null) continue;

            // Listeners run while the lock is held. An exception thrown by a listener skips the
            // unlock, leaving the lock held.
            entry.getValue().onNetworkStateChanged(networkAvailable);
        }

        lock.unlock();

    }

}
