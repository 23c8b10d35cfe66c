/*
 * Fakes a powered-off screen: a full-screen activity that sets the window brightness to 0, hides
 * the system UI, and forces the system screen-off timeout to 1 ms while it is shown. It can also
 * show a clock fragment chosen from settings. Volume keys, a double tap, a local finish broadcast,
 * real screen on/off broadcasts, and a return after being stopped all end it the same way. Each of
 * these exits hides the bottom toolbar, restores the saved timeout, detaches the UI listener and
 * finishes. originalScreenOffTimeout (-1 means nothing to restore) and wasStopped are shared
 * across lifecycle callbacks. UnlockHandler re-hides the system UI 200 ms after
 * applySystemUiHidden(false).
 */
package com.obvania.buttonmaster.ui;

import app.action.BaseActivity;
import app.action.FakeScreenOffTouchListener;
import app.backup.GestureHelper;
import app.logging.ViewUtils;
import app.notice.ButtonMasterUtils;
import app.service.listeners.SystemUiVisibilityListener;
import app.service.listeners.WindowInsetsListener;
import app.clock.AlternateAnalogClockFragment;
import app.clock.AnalogClockFragment;
import clock.ClockFragmentFactory;
import clock.FlipClockFragment;
import clock.NeonClockFragment;
import clock.RefreshableComponent;
import app.clock.VectorClockFragment;
import clock.WordClockFragment;
import app.settings.FakePowerOffScreenSettings;
import app.settings.AppSettings;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.service.ServiceAppAccessibility;
import com.obvania.buttonmaster.service.ServiceFloatingBall;

import java.lang.ref.WeakReference;
import java.util.Locale;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class ActivityFakeScreenOff extends BaseActivity {
    /**
     * Class.hashCode is an identity hash, so this request code is not a fixed constant and can
     * differ between process runs.
     */
    public static final int REQUEST_CODE = ActivityFakeScreenOff.class.hashCode();
    public static final int LOG_NONE = 0;

    private static final String FINISH_ACTIVITY_ACTION = "com.obvania.buttonmaster.ActivityFakeScreenOff.action.FINISH_ACTIVITY";
    private static final int MSG_RESTORE_UI = 1001;

    /**
     * The saved system timeout in milliseconds; -1 means no value is held and
     * restoreScreenOffTimeout writes nothing.
     */
    public int originalScreenOffTimeout = -1;
    public boolean clockMode = true;
    /**
     * Set in onStop and never cleared, so any later onStart finishes the activity.
     */
    public boolean wasStopped = false;
    public GestureHelper gestureHelper;
    public UnlockHandler unlockHandler;

    public static void launch(Context ctx) {
        if (ctx == null) return;
        Intent intent = new Intent(ctx, ActivityFakeScreenOff.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // On Android 10 and later, when the "BtnSlowResponseEnabled" setting (default true) is on
        // and the accessibility service is running, the start goes through that service and skips
        // the fallback and transition below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && AppSettings.getInstance().prefs.getBoolean("BtnSlowResponseEnabled", true)
                && ServiceAppAccessibility.isServiceRunning()) {
            ServiceAppAccessibility.launchActivity(ctx, intent);
            return;
        }

        ButtonMasterUtils.startActivityOrFallback(ctx, intent, REQUEST_CODE, null);

        // overridePendingTransition exists only on Activity, so the fade-out is applied only when
        // the caller is one.
        if (ctx instanceof Activity) {
            ((Activity) ctx).overridePendingTransition(0, android.R.anim.fade_out);
        }
    }

    /**
     * Resets the field to -1 after writing, so the several exit paths that each call this write
     * the timeout at most once. A failed write (for example without permission to change system
     * settings) is logged and the field is still cleared.
     */
    public void restoreScreenOffTimeout() {
        if (this.originalScreenOffTimeout != -1) {
            try {
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, this.originalScreenOffTimeout);
            } catch (Exception e) {
                ViewUtils.logError("ActivityFakeScreenOff", e.getMessage());
            }
            this.originalScreenOffTimeout = -1;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Closes with no animation.
        overridePendingTransition(0, 0);
    }

    @Override
    public String getScreenName() {
        // Example: clock mode in landscape gives "FakeScreenOffClockL", and no clock in portrait
        // gives "FakeScreenOff".
        String base = "FakeScreenOff";

        if (clockMode) {
            base += "Clock";
        }

        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        if (isLandscape) {
            base += "L";
        }

        return base;
    }

    @SuppressLint("ClickableViewAccessibility")
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        clockMode = FakePowerOffScreenSettings.getInstance().prefs.getBoolean("ClockEnabled", true);

        setContentView(R.layout.fake_screen_off);

        IntentFilter screenFilter = new IntentFilter();

        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // Registered here and unregistered in onDestroy, where a failure to unregister is
        // swallowed.
        registerReceiver(screenStateReceiver, screenFilter);

        if (clockMode) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            androidx.fragment.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            // Maps the "ClockStyle" setting (default 0) to a fragment. Style 4, negative values
            // and values above 9 add nothing, but the empty transaction is still committed.
            int clockStyle = FakePowerOffScreenSettings.getInstance().prefs.getInt("ClockStyle", 0);

            switch (clockStyle) {
                case 5: // AnalogClock
                    fragmentTransaction.add(R.id.clock_container, new AnalogClockFragment());
                    break;
                case 6: // AlternateAnalogClock
                    fragmentTransaction.add(R.id.clock_container, new AlternateAnalogClockFragment());
                    break;
                case 7: // FlipClock
                    fragmentTransaction.add(R.id.clock_container, new FlipClockFragment());
                    break;
                case 8: // WordClock
                    fragmentTransaction.add(R.id.clock_container, new WordClockFragment());
                    break;
                case 9: // NeonClock
                    fragmentTransaction.add(R.id.clock_container, new NeonClockFragment());
                    break;
                case 3: // VectorClock
                    fragmentTransaction.add(R.id.clock_container, new VectorClockFragment());
                    break;
                case 1:
                case 2:
                    int styleId = clockStyle;
                    // Styles 1 and 2 are built by ClockFragmentFactory with the style number as
                    // its argument.
                    Fragment clockFragment = ClockFragmentFactory.Creator.create(styleId);
                    fragmentTransaction.add(R.id.clock_container, clockFragment);
                    break;
                case 0:
                    fragmentTransaction.add(R.id.clock_container, new RefreshableComponent());
                    break;
                default:
                    // Other styles add no clock
                    break;
            }
            fragmentTransaction.commit();

            long pageViews = FakePowerOffScreenSettings.getInstance().prefs.getLong("PageViews", 0L);
            // The hint shows only while PageViews is 0, 1 or 2, which means the first three
            // clock-mode screens; the counter below goes up on every clock-mode creation.
            if (pageViews < 3L) {
                boolean volumeKeyUnlockEnabled = FakePowerOffScreenSettings.getInstance().prefs.getBoolean("VolumeKeyUnlockEnabled", true);
                String volumeKeyMsg = "";

                if (volumeKeyUnlockEnabled) {
                    if (!TextUtils.isEmpty(volumeKeyMsg))
                        volumeKeyMsg = "\n";
                    volumeKeyMsg += String.format(Locale.getDefault(), "* %s", getString(R.string.press_any_volume_key_to_turn_on_screen));
                }

                // With volume-key unlock off the message stays empty and the hint view is hidden.
                if (TextUtils.isEmpty(volumeKeyMsg))
                    findViewById(R.id.clock_exit_hint).setVisibility(View.GONE);
                else {
                    findViewById(R.id.clock_exit_hint).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.clock_exit_hint)).setText(volumeKeyMsg);
                }

                // In portrait only, hideClockRunnable hides the bottom toolbar 20 seconds later.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                    postDelayedIfAlive(hideClockRunnable, 20000L); // 20s
            }
            FakePowerOffScreenSettings.getInstance().prefs.putLong("PageViews", pageViews + 1L);

            // Both views fade in over 1000 ms.
            ButtonMasterUtils.fadeInView(findViewById(R.id.bottom_toolbar), 1000L, null);
            ButtonMasterUtils.fadeInView(findViewById(R.id.txc_ad), 1000L, null);
        }

        boolean doubleTapUnlockEnabled = FakePowerOffScreenSettings.getInstance().prefs.getBoolean("DoubleTapUnlockEnabled", false);
        if (doubleTapUnlockEnabled) {
            // Double-tap unlock is off unless "DoubleTapUnlockEnabled" is set. Touches on the
            // R.id.webview view go to FakeScreenOffTouchListener, which is given this activity.
            gestureHelper = new GestureHelper(this, doubleTapListener, true);
            findViewById(R.id.webview).setOnTouchListener(new FakeScreenOffTouchListener(this));
        }

        IntentFilter finishFilter = new IntentFilter();
        finishFilter.addAction(FINISH_ACTIVITY_ACTION);
        // LocalBroadcastManager delivers only broadcasts sent inside this app process.
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, finishFilter);

        // The handler is created once per instance and released in onDestroy.
        if (unlockHandler == null) unlockHandler = new UnlockHandler(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (unlockHandler != null) {
            // Drops any pending MSG_RESTORE_UI so the system UI isn't re-hidden after the activity
            // is gone.
            unlockHandler.removeCallbacksAndMessages(null);
            unlockHandler = null;
        }

        // Clears whichever listener onStart installed for this API level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            getWindow().getDecorView().setOnApplyWindowInsetsListener(null);
        else
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);

        try {
            unregisterReceiver(screenStateReceiver);
        } catch (Exception ignored) {
        }

        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean volumeKeyUnlockEnabled = FakePowerOffScreenSettings.getInstance().prefs.getBoolean("VolumeKeyUnlockEnabled", true);

        // Key codes 24 and 25 are volume up and volume down; when unlock is enabled, the key is
        // consumed and the activity closes.
        if (volumeKeyUnlockEnabled && (25 == keyCode || 24 == keyCode)) {
            hideClockView();
            restoreScreenOffTimeout();

            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Any pause ends the fake screen-off effects by putting back the real timeout. The
        // floating ball icon is shown again only when the pause comes from finishing.
        hideClockView();
        restoreScreenOffTimeout();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            getWindow().getDecorView().setOnApplyWindowInsetsListener(null);

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);

        if (isFinishing()) {
            ServiceFloatingBall.sendShowHideIcon(this, true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Because wasStopped is never reset, reaching onStart a second time always finishes.
        if (wasStopped) {
            // Coming back after having been stopped ends the fake screen-off
            hideClockView();
            restoreScreenOffTimeout();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                getWindow().getDecorView().setOnApplyWindowInsetsListener(null);

            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
            finish();
        } else {
            Window win = getWindow();

            try {
                // Reading without a default throws when the setting is missing. The catch logs
                // that and still dims the window and hides the system UI below.
                int s = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);

                // SCREEN_OFF_TIMEOUT is in milliseconds. Example: 30000 is saved as the original
                // and replaced with 1. If it is already 1 (a previous instance ended without
                // restoring it), the stored value is reused; if none is stored, the field stays -1
                // and nothing is restored on exit.
                if (s != 1) {
                    // Capture the current timeout before forcing the minimum
                    originalScreenOffTimeout = s;
                    FakePowerOffScreenSettings.getInstance().prefs.putInt(s, "ScreenOffTimeout");
                    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 1);
                } else {
                    // Timeout is already forced; use the stored original if there is one
                    int s2 = FakePowerOffScreenSettings.getInstance().prefs.getInt("ScreenOffTimeout", -1);

                    if (s2 != -1) {
                        originalScreenOffTimeout = s2;
                    }
                }
            } catch (Exception e) {
                ViewUtils.logError("ActivityFakeScreenOff", e.getMessage());
            }

            WindowManager.LayoutParams wattr = win.getAttributes();

            // 0.0 is the lowest brightness for this window only; the system brightness setting is
            // unchanged.
            wattr.screenBrightness = 0.0F;
            win.setAttributes(wattr);
            applySystemUiHidden(true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                getWindow().getDecorView().setOnApplyWindowInsetsListener(new WindowInsetsListener(this, 1));
            else
                getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibilityListener);
            // Hides the floating ball icon while the fake screen-off is shown; onPause shows it
            // again on finishing.
            ServiceFloatingBall.sendShowHideIcon(this, false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        wasStopped = true;
    }

    /**
     * A method reference bound to this instance, used with the 20-second delay in onCreate.
     */
    public final Runnable hideClockRunnable = this::hideClockView;

    public void hideClockView() {
        findViewById(R.id.bottom_toolbar).setVisibility(View.INVISIBLE);
        findViewById(R.id.bottom_toolbar).setAlpha(0.0f);
    }

    public void hideOverlay() {
        hideClockView();
    }

    public void releaseWakeLock() {
        restoreScreenOffTimeout();
    }



    /**
     * Only onDoubleTap2 takes an action. The remaining boolean callbacks return true, and the void
     * ones do nothing.
     */
    public final GestureHelper.GestureCallback doubleTapListener = new GestureHelper.GestureCallback() {
        @Override
        public void onSwipeDown() {
        }

        @Override
        public void onSwipeRight() {
        }

        @Override
        public void onSwipeUp() {
        }

        @Override
        public void onMotion(MotionEvent motionEvent) {
        }

        @Override
        public void onLongPress2() {
        }

        @Override
        public void onShowPress2() {
        }

        @Override
        public void onSwipeLeft() {
        }

        @Override
        public boolean onFlingConsumed() {
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDoubleTap2() {
            // Follows the same exit sequence as the volume-key path.
            hideClockView();
            restoreScreenOffTimeout();

            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
            finish();

            return true;
        }

        @Override
        public boolean onDoubleTapEvent2() {
            return true;
        }

        @Override
        public boolean onScroll2(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed2() {
            return true;
        }

        @Override
        public boolean onSingleTapUp2() {
            return true;
        }
    };

    /**
     * With true, the system UI is hidden at once. With false, the UI is not shown; instead a
     * re-hide is scheduled 200 ms later. Any pending re-hide is removed first, so calls at 0 ms
     * and 150 ms give a single re-hide at 350 ms. The false branch needs unlockHandler, which
     * exists only between onCreate and onDestroy.
     */
    public void applySystemUiHidden(boolean hidden) {
        if (hidden) {
            ButtonMasterUtils.hideSystemUi(this);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                // Only sent on Android 11 and below
                sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            }
        } else {
            unlockHandler.removeMessages(MSG_RESTORE_UI);
            unlockHandler.sendEmptyMessageDelayed(MSG_RESTORE_UI, 200L);
        }
    }

    public final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            // Other actions reaching this receiver are ignored.
            if (FINISH_ACTIVITY_ACTION.equals(intent.getAction())) {
                hideClockView();
                restoreScreenOffTimeout();

                getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
                finish();
            }
        }
    };

    public final BroadcastReceiver screenStateReceiver = new BroadcastReceiver() {
        // Kept per receiver instance and starts false; it records that a real screen-off was seen.
        public boolean screenWasOff = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            String action = intent.getAction();

            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                // A SCREEN_ON with no earlier SCREEN_OFF, such as one already queued when the
                // activity started, is ignored.
                if (!screenWasOff) return;
                screenWasOff = false;

                hideClockView();
                restoreScreenOffTimeout();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    getWindow().getDecorView().setOnApplyWindowInsetsListener(null);
                } else {
                    getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
                }
                finish();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                // A real screen-off ends the fake one too, restoring the timeout before the device
                // sleeps.
                screenWasOff = true;

                hideClockView();
                restoreScreenOffTimeout();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    getWindow().getDecorView().setOnApplyWindowInsetsListener(null);
                } else {
                    getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
                }
                finish();
            }
        }
    };

    public final SystemUiVisibilityListener visibilityListener = new SystemUiVisibilityListener(1, this);

    /**
     * Static, holding the activity only weakly, so delayed messages on the main looper don't keep
     * a destroyed activity alive.
     */
    public static final class UnlockHandler extends Handler {
        public final WeakReference<ActivityFakeScreenOff> activityRef;

        public UnlockHandler(ActivityFakeScreenOff activity) {
            super(Looper.getMainLooper());
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_RESTORE_UI) {
                ActivityFakeScreenOff activity = activityRef.get();
                // If the activity has already been collected, the message is dropped.
                if (activity == null) return;

                activity.applySystemUiHidden(true);
            }
        }
    }
}
