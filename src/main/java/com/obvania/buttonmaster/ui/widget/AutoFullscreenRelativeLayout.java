/*
 * Keeps its window fullscreen by hiding the status and navigation bars and, while enabled,
 * repeatedly asks the system to close system dialogs. Both jobs run through LayoutHandler, a
 * main-looper handler. scheduleHide and scheduleCloseDialogs replace any pending message of their
 * kind with a new delayed one, so bursts of calls collapse into one. Focus changes reach
 * applyFullscreen, and reappearing bars reach onSystemBarsVisible, through listeners installed by
 * setAutoHidNavigationBarEnabled and onAttachedToWindow: the insets listener on Android R and
 * later, the system UI visibility listener before that. The handler exists from construction or
 * attach until detach, when it is dropped with all its messages, and the schedule methods rely on
 * it being present.
 */
package com.obvania.buttonmaster.ui.widget;

import app.notice.ButtonMasterUtils;
import app.notice.WindowInsetsUtils;
import app.permission.DisplayUtils;
import app.service.listeners.SystemUiVisibilityListener;
import app.settings.LockTouchScreenSettingMgr;
import app.ui.battery.FullscreenFocusListener;
import app.ui.battery.FullscreenInsetsListener;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.obvania.buttonmaster.help.MyWorkMgr;
import com.obvania.buttonmaster.service.ServiceAppAccessibility;

import java.lang.ref.WeakReference;

/**
 * A custom RelativeLayout that automatically hides the status and navigation bars,
 * and repeatedly closes system dialogs while it is shown.
 */
public class AutoFullscreenRelativeLayout extends RelativeLayout {

    /**
     * Message codes for LayoutHandler; MAX_CLOSE_DIALOG_RETRIES bounds how often the close loop
     * re-posts itself while the video-playback setting is off.
     */
    private static final int MSG_CLOSE_DIALOGS = 1000;
    private static final int MSG_HIDE_SYSTEM_UI = 1001;
    private static final int MAX_CLOSE_DIALOG_RETRIES = 30;

    /**
     * Flags used below Android R; the field is static, so a tablet override made by one
     * constructor applies to every instance created after it in the process.
     */
    public static int systemUiFlags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;

    @Nullable
    public LayoutHandler handler;
    /**
     * Set to true to prevent further attempts to close dialogs.
     */
    public boolean suppressCloseDialogs = false;
    /**
     * Counts re-posts of the close-dialog loop and is reset to 0 whenever the loop is restarted.
     */
    public int retryCount = 0;
    @Nullable
    public FullscreenInsetsListener insetsListener; /* Only for 30 (R) and above */
    /**
     * Pre-R route by which bar visibility changes reach this layout.
     */
    public final SystemUiVisibilityListener visibilityListener = new SystemUiVisibilityListener(2, this);
    /**
     * Registered as a window focus listener on the view tree between attach and detach.
     */
    public final FullscreenFocusListener windowFocusListener = new FullscreenFocusListener(this);

    public boolean autoHideNavBar = false;
    public boolean windowFocused = false;
    /** Hides done since the focus last flipped; FullscreenFocusListener resets it. */
    public int autoHideCount = 0;
    private static final int MAX_AUTO_HIDES = 10;

    /**
     * Called on a focus change: a focused window hides the bars again, a lost focus (the shade or
     * a system dialog took it) restarts the close-dialog loop.
     */
    public final void applyFullscreen() {
        // Without auto-hide, or once detach has dropped the handler, nothing is scheduled.
        if (!autoHideNavBar || handler == null) {
            return;
        }
        if (windowFocused) {
            scheduleHide();
        } else if (!suppressCloseDialogs) {
            // A fresh focus loss gets the full retry budget again.
            retryCount = 0;
            scheduleCloseDialogs();
        }
    }

    /** The bars came back: hide them again, a bounded number of times per focus change. */
    public final void onSystemBarsVisible() {
        // After ten re-hides within one focus period the bars are left visible until the counter
        // is reset.
        if (autoHideNavBar && handler != null && autoHideCount < MAX_AUTO_HIDES) {
            autoHideCount++;
            scheduleHide();
        }
    }

    public AutoFullscreenRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // On tablets only the fullscreen flag is kept, so the pre-R path does not hide the
        // navigation bar.
        boolean isTablet = DisplayUtils.isTablet(getContext());

        if (isTablet) {
            systemUiFlags = View.SYSTEM_UI_FLAG_FULLSCREEN;
        }

        if (handler == null) {
            handler = new LayoutHandler(this);
        }
        if (autoHideNavBar) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                setOnApplyWindowInsetsListener(getOnApplyWindowInsetsListener());
            } else {
                setOnSystemUiVisibilityChangeListener(visibilityListener);
            }

            scheduleHide();
        }
    }

    /**
     * Creates the insets listener lazily and reuses it, so repeated enabling registers the same
     * instance.
     */
    @RequiresApi(api = Build.VERSION_CODES.R)
    private View.OnApplyWindowInsetsListener getOnApplyWindowInsetsListener() {
        if (insetsListener != null) {
            return insetsListener;
        }
        return insetsListener = new FullscreenInsetsListener(this);
    }

    /**
     * Removing first means only the last of several quick calls fires, 200 ms after it.
     */
    public final void scheduleHide() {
        handler.removeMessages(MSG_HIDE_SYSTEM_UI);
        handler.sendEmptyMessageDelayed(MSG_HIDE_SYSTEM_UI, 200);
    }

    public final void hideSystemUi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On R and later the controller hides both bar types; below S it is told to show bars
            // only transiently on a swipe, while on S and later the behavior is set through
            // WindowInsetsUtils.
            setFitsSystemWindows(false);

            WindowInsetsController controller = getWindowInsetsController();
            if (controller != null) {
                controller.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    WindowInsetsUtils.setShowBarsBySwipe(controller);
                } else {
                    controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                }
            }
        } else {

            int currentFlags = systemUiFlags;

            // On M and later only the layout flags are added to systemUiFlags, while below M the
            // fullscreen flags are also added directly; IMMERSIVE keeps the bars hidden until the
            // user swipes rather than showing them on the first touch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                currentFlags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            } else {
                currentFlags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
            }

            currentFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE;

            setSystemUiVisibility(currentFlags);
        }

        // With the video-playback setting on, each hide also restarts the close-dialog loop with a
        // fresh retry count.
        if (LockTouchScreenSettingMgr.getInstance().isFixVideoPlaybackStop()) {
            retryCount = 0;
            scheduleCloseDialogs();
        }
    }

    /**
     * Replaces any pending close message; the loop runs every 400 ms with the video-playback
     * setting on and every 200 ms otherwise.
     */
    public final void scheduleCloseDialogs() {
        handler.removeMessages(MSG_CLOSE_DIALOGS);
        if (LockTouchScreenSettingMgr.getInstance().isFixVideoPlaybackStop()) {
            handler.sendEmptyMessageDelayed(MSG_CLOSE_DIALOGS, 400);
        } else {
            handler.sendEmptyMessageDelayed(MSG_CLOSE_DIALOGS, 200);
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoHideNavBar) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                setOnApplyWindowInsetsListener(getOnApplyWindowInsetsListener());
            } else {
                setOnSystemUiVisibilityChangeListener(visibilityListener);
            }
        }
        if (handler == null) {
            handler = new LayoutHandler(this);
        }
        // Added on every attach and removed on every detach, keeping the registrations balanced.
        getViewTreeObserver().addOnWindowFocusChangeListener(windowFocusListener);
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Listener removal follows the same API split as installation; the insets listener is
        // dropped so a new one is built after reattach.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            setOnApplyWindowInsetsListener(null);
            insetsListener = null;
        } else {
            setOnSystemUiVisibilityChangeListener(null);
        }

        if (handler != null) {
            // Clearing all messages stops both the hide and the close loops; the handler is
            // recreated on the next attach.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        getViewTreeObserver().removeOnWindowFocusChangeListener(windowFocusListener);
    }

    /**
     * Enabling installs the bar-visibility listener for the running API level and schedules a
     * hide; disabling only removes the listener and leaves already posted messages to run.
     */
    public void setAutoHidNavigationBarEnabled(boolean enabled) {
        autoHideNavBar = enabled;
        if (enabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                setOnApplyWindowInsetsListener(getOnApplyWindowInsetsListener());
            } else {
                setOnSystemUiVisibilityChangeListener(visibilityListener);
            }

            scheduleHide();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                setOnApplyWindowInsetsListener(null);
            } else {
                setOnSystemUiVisibilityChangeListener(null);
            }
        }
    }

    /**
     * Runs on the main looper and holds the layout through a WeakReference, so queued delayed
     * messages do not keep a detached layout alive; messages for a collected layout are dropped.
     */
    public static final class LayoutHandler extends Handler {

        public final WeakReference<AutoFullscreenRelativeLayout> layoutRef;

        public LayoutHandler(AutoFullscreenRelativeLayout layout) {
            super(Looper.getMainLooper());
            this.layoutRef = new WeakReference<>(layout);
        }

        @Override
        public final void handleMessage(@NonNull Message msg) {
            final int value = msg.what;
            if (value == MSG_CLOSE_DIALOGS) {
                AutoFullscreenRelativeLayout parent = layoutRef.get();
                if (parent == null) {
                    return;
                }
                if (!parent.suppressCloseDialogs) {
                    // Below Android S the close request is a broadcast; from S on it is a start
                    // request to the app's accessibility service, sent only when that service is
                    // enabled and followed by queueing an accessibility check.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                        final Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                        Context context = parent.getContext();
                        context.sendBroadcast(closeDialog);
                    } else {
                        final boolean isAccessibilityEnabled = ServiceAppAccessibility.isAccessibilityEnabled();
                        if (isAccessibilityEnabled) {
                            final Context context = ButtonMasterUtils.appContext;
                            final Intent closeDialog = new Intent(context, ServiceAppAccessibility.class);
                            closeDialog.setAction("com.obvania.buttonmaster.ServiceAppAccessibility.action.CLOSE_SYSTEM_DIALOGS");
                            context.startService(closeDialog);
                            MyWorkMgr.enqueueAccessibilityCheck();
                        }
                    }
                    // With the video-playback setting off, the loop stops once retryCount reaches
                    // 30, so a loop started at 0 sends 31 requests over about 6 seconds at 200 ms;
                    // with the setting on the count never grows, and the loop repeats every 400 ms
                    // until suppressed or detached.
                    if (parent.retryCount < MAX_CLOSE_DIALOG_RETRIES) {
                        final LockTouchScreenSettingMgr settingMgr = LockTouchScreenSettingMgr.getInstance();
                        if (!settingMgr.isFixVideoPlaybackStop()) {
                            parent.retryCount += 1;
                        }
                        parent.scheduleCloseDialogs();
                    }
                }
            } else if (value == MSG_HIDE_SYSTEM_UI) {
                AutoFullscreenRelativeLayout parent = layoutRef.get();
                if (parent == null) {
                    return;
                }
                // Hide messages call hideSystemUi on the main thread.
                parent.hideSystemUi();
            }
        }
    }
}
