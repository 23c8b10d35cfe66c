package app.net.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obvania.buttonmaster.service.ServiceFloatingBall;
import com.obvania.buttonmaster.weatherold.WeatherInfo;

import weather.WeatherService;
import weather.WeatherServiceRegistry;
import prefs.AppPreferences;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Keeps the weather state of the floating ball up to date and refreshes the weather data on
 * network, screen-on and timer events. Use {@link #stop()} when no longer required.
 */

public final class WeatherUpdater implements NetworkChangeReceiver.NetworkStateListener  {

    /** Handler for refresh and state messages */
    public static final class ServiceHandler extends Handler {

        /**
         * The handler holds its owner weakly, so pending messages do not keep a stopped updater
         * alive; after collection they are dropped.
         */
        public final WeakReference<WeatherUpdater> ownerRef;

        public ServiceHandler(WeatherUpdater owner) {
            //make sure messages are dispatched on UI thread
            super(Looper.getMainLooper());
            this.ownerRef = new WeakReference<>(owner);
        }


        @Override
        public final void handleMessage(Message msg) {
            WeatherUpdater owner = ownerRef.get();
            if (owner == null) return;

            final int what = msg.what;
            switch (what) {

                // Message 0 is a normal update and 1 a forced one; both drop any queued message 2
                // first, so the refresh that follows replaces it.
                case 0:
                    if(owner.handler != null)
                        owner.handler.removeMessages(2); // drop pending refresh messages

                    owner.refresh(false);
                    break;

                case 1:
                    // drop pending refresh messages
                    if(owner.handler != null)
                    owner.handler.removeMessages(2);

                    owner.refresh(true);
                    break;

                case 2:
                    owner.refresh(false);
                    break;

                case WeatherUpdater.MESSAGE_INVALID_SETTINGS:
                    owner.setState(WeatherUpdater.STATE_ERROR);
                    break;

                case 4:
                    owner.setState(WeatherUpdater.STATE_GOTDATA);
                    break;

            }
        }
    }


    /** Callback implemented by the floating ball service */
    public interface FloatingBallCallback {
    }


    /** Requests a refresh of the weather data */
    static final int MESSAGE_WEATHER_UPDATE = 0;
    /** Sets the error state */
    static final int MESSAGE_INVALID_SETTINGS = 3;

    /** A refresh has started */
    public static final int STATE_LOADING = 1;
    /** The weather service is not ready */
    public static final int STATE_ERROR = 2;
    /** Initial state, also set when stopped */
    public static final int STATE_FATAL = -1;
    /** No network connection */
    static final int STATE_NO_PERMISSION = 3;
    /**
     * Sent with message 4; setState then keeps weatherInfo and marks the data as ready.
     */
    static final int STATE_GOTDATA = 5;
    /** Weather info is being fetched */
    public static final int STATE_UNKNOWN = 6;
    /**
     * The current state, one of the STATE_ constants.
     */
    public int state;

    public final Context context;
    public WeatherInfo weatherInfo;

    /** True while the updater is running */
    public boolean started = false;
    public long lastRefresh = 0;
    /** True if {@link WeatherInfo} is available */
    public boolean dataReady = false;

    public FloatingBallCallback floatingBall = null;

    public ScheduledExecutorService executor = null;
    public ScheduledFuture scheduledTask = null;

    public final NetworkChangeReceiver networkReceiver;
    public boolean networkAvailable = true;

    public ServiceHandler handler = null;

    public final IntentFilter screenFilter = new IntentFilter();
    public final ScreenOnReceiver screenOnReceiver = new ScreenOnReceiver();

    /**
     * The updater starts in STATE_FATAL. Only the screen-on action is registered for in the
     * filter.
     */
    public WeatherUpdater(Context context) {

        this.state = STATE_FATAL;
        this.context = context;
        this.networkReceiver = new NetworkChangeReceiver();
        new ShapeProviderImpl();
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);

    }

    @Override
    public final void onNetworkStateChanged(boolean connected) {
        // Refreshes only on a change from offline to online, and skips it if an update is already
        // queued.
        if(connected && (connected != networkAvailable)) {
            if(handler != null) {
                if (!handler.hasMessages(MESSAGE_WEATHER_UPDATE)) {
                    handler.sendEmptyMessage(MESSAGE_WEATHER_UPDATE);
                }
            }
        }

        networkAvailable = connected;
    }


    /**
     * Stops updates and releases the receivers and the weather service.
     */

    public final void stop() {
        // Running stop twice does nothing, which also prevents unregistering the receivers twice.
        if (!started) return;
        this.started = false;
        this.state = STATE_FATAL;
        this.weatherInfo = null;
        this.floatingBall = null;

        if(handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (this.scheduledTask != null && !this.scheduledTask.isDone()) {
            scheduledTask.cancel(false);
            scheduledTask = null;
        }

        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }

        // unregisterReceiver throws IllegalArgumentException if the screen receiver was never
        // registered.
        context.unregisterReceiver(screenOnReceiver);

        // Remove this listener; the network receiver is unregistered with the last one
        String key = toString();
        ReentrantLock lock = NetworkChangeReceiver.lock;
        lock.lock();
        ConcurrentHashMap<String, NetworkChangeReceiver.NetworkStateListener> listeners = networkReceiver.listeners;
        if (listeners.containsKey(key)) {
            listeners.remove(key);
            // The network receiver is shared, so it is unregistered only when the last listener
            // leaves; the shared lock keeps this check in step with onReceive.
            if (listeners.size() <= 0) {
                context.unregisterReceiver(networkReceiver);
            }
        }
        lock.unlock();

        WeatherService baseServiceInstance = WeatherServiceRegistry.getInstance().baseService;
        if(baseServiceInstance != null) {
            baseServiceInstance.release();
        }

    }


    // #################################### State handling ####################################

    /** Sets the current state, clears the weather data unless data was received and notifies the floating ball */
    public final void setState(int current) {
        // Setting the same state again returns at once, so it neither clears data nor notifies the
        // ball a second time.
        if (this.state == current) return;
        this.state = current;
        if (current != STATE_GOTDATA) {
            this.weatherInfo = null;
        }
        this.dataReady = current == STATE_GOTDATA;
        // dataReady is true only for the got-data state, and IsDataReady stores that value.
        AppPreferences.getInstance().preferences.putBoolean("IsDataReady", dataReady);

        if (this.floatingBall == null) return;

        ((ServiceFloatingBall)this.floatingBall).sendWeatherStatus(null,current);
    }


    public final void refresh(boolean force) {

        // Keeps a single 180 minute timer, rescheduled only when none is pending; without an
        // executor no timer runs.
        if(scheduledTask == null || scheduledTask.isDone()){
            if(executor != null) {
                if(scheduledTask != null) scheduledTask.cancel(false);
                scheduledTask = executor.schedule(new DelayedTask(0, this), 180, TimeUnit.MINUTES);
            }
        }

        long currentTime = System.currentTimeMillis();
        // The 3 hour window is 3 * 60 * 60 * 1000 = 10,800,000 ms, which matches the 180 minute
        // timer.
        boolean shouldUpdate = currentTime - lastRefresh  > 3 * 60 * 60 * 1000;

        // Skips the refresh only when the data is recent, the call is not forced, and data is
        // ready.
        if(!shouldUpdate && !force && dataReady) return;

        // LOADING is skipped during a fetch so the check at 723 still sees UNKNOWN and no second
        // fetch starts.
        if(this.state != STATE_UNKNOWN) {
            setState(STATE_LOADING);
        }

        if(!NetworkChangeReceiver.isNetworkAvailable(context)) {
            // No network is reported with STATE_NO_PERMISSION.
            setState(STATE_NO_PERMISSION);
            return;
        }

        WeatherServiceRegistry registry = WeatherServiceRegistry.getInstance();
        registry.bind(context);
        WeatherService service = registry.baseService;
        if(service == null || !service.isReady()) {
            setState(STATE_ERROR);
            return;
        }

        // A fetch already in progress is not started again.
        if(this.state == STATE_UNKNOWN) return;

        setState(STATE_UNKNOWN);
        WeatherServiceRegistry fetchRegistry = WeatherServiceRegistry.getInstance();
        fetchRegistry.bind(context);
        WeatherService fetchService = fetchRegistry.baseService;
        if(fetchService != null) {
            fetchService.fetch();
        }
    }


    // ##################################### Struct helper classes ##################################################

    private final class ScreenOnReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) return;

            final String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                if(handler != null) {
                    if (!handler.hasMessages(MESSAGE_WEATHER_UPDATE)) {
                        handler.sendEmptyMessage(MESSAGE_WEATHER_UPDATE);
                    }
                }
            }
        }
    }
}
