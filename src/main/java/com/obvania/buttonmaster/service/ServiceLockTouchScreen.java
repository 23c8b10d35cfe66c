/*
 * The lock runs as a foreground service. startLockTouchScreen checks the overlay permission and
 * starts it, and onStartCommand calls lock(). lock() inflates the overlay, wires its listeners,
 * adds the window, optionally listens for a ringing phone and enters layout 2 or 3. Every touch
 * goes through onTouch. A long press on the unlock button reaches onUnlockButtonLongPress, which
 * starts the tip drag or startUnlock. The countdown runs in layout 1 and ends in disableService
 * and finishLock, which remove the overlay, may open the result page and stop the service. All
 * timed work is posted on one main-thread handler, and locked and currentLayout gate every step.
 */
package com.obvania.buttonmaster.service;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.ui.ActivityFunctionPermissionRequester;
import com.obvania.buttonmaster.ui.ActivityLockTouchScreenResult;
import com.obvania.buttonmaster.ui.widget.AutoFullscreenRelativeLayout;

import app.backup.PermissionRequester;
import app.notice.ButtonMasterUtils;
import app.permission.PermissionHelper;
import app.service.listeners.BackgroundService;
import app.service.listeners.SystemUiVisibilityListener;
import app.service.listeners.TouchScreenDragListener;
import app.service.listeners.WindowInsetsListener;
import app.settings.LockTouchScreenSettingMgr;

/**
 * Foreground service that locks the touch screen: a full-screen overlay swallows and counts every
 * touch until the user unlocks it by the ways chosen in the settings (long press on the floating
 * unlock button, double tap), after the unlock countdown. On the first lock a tip shows how to
 * drag the unlock button onto a target. When it ends, ActivityLockTouchScreenResult shows the
 * blocked touches and the lock time.
 */
public class ServiceLockTouchScreen extends BackgroundService implements View.OnTouchListener {

    public static final int LOG_NONE = 0;
    /**
     * onStartCommand locks only for intents that carry this action; any other start stops a
     * service that holds no lock.
     */
    public static final String ACTION_LOCK = "com.obvania.buttonmaster.ServiceLockTouchScreen.action.LOCK";
    /**
     * Milliseconds the unlock button stays fully opaque after a touch before dimRunnable fades it
     * to 30% alpha over 500 ms.
     */
    private static final long DIM_DELAY = 3000;

    /**
     * 1 = unlock countdown running, 2 = locked with the floating unlock button, 3 = locked without
     * it (double tap only).
     */
    public int currentLayout;
    public AutoFullscreenRelativeLayout rootView;
    public View touchArea;
    public View unlockButton;
    public View guideView;
    public View hintLabel;
    public View targetView;
    public View dragHint;
    public View dropTarget;
    public TextView countdownText;

    /**
     * Set from elapsedRealtime when the lock begins, so the measured lock time also counts time
     * the device slept.
     */
    public long startTime;
    /**
     * Counts only ACTION_DOWN events on the overlay, so a two-finger tap counts once; touches on
     * the unlock button are never counted.
     */
    public long blockTouchCount;
    /**
     * Seconds left in the unlock countdown, seeded by startUnlock and decremented by
     * countdownRunnable.
     */
    public int countdownLeft;
    /**
     * True from the end of lock() until finishLock or onDestroy; it keeps lock, startUnlock and
     * finishLock from running twice.
     */
    public boolean locked;
    /**
     * The dim, long press and countdown runnables all go through this handler, so removeOverlay
     * can drop every one of them with a single call.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public GestureDetector doubleTapDetector;
    public BroadcastReceiver callReceiver;

    public final Runnable dimRunnable = new Runnable() {
        @Override
        public void run() {
            if (unlockButton != null) {
                unlockButton.animate().alpha(0.3f).setDuration(500).start();
            }
        }
    };

    /**
     * Posted on ACTION_DOWN on the button and removed on UP or CANCEL, so it fires only when the
     * finger stays down past the configured timeout.
     */
    public final Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            onUnlockButtonLongPress();
        }
    };

    /**
     * With CountdownDuration 3, startUnlock shows 3 and posts this. After 1 s it shows 2, after 2
     * s it shows 1, and after 3 s the count reaches 0 and the lock ends.
     */
    public final Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            countdownLeft--;
            if (countdownLeft <= 0) {
                disableService();
            } else {
                countdownText.setText(String.valueOf(countdownLeft));
                handler.postDelayed(this, 1000);
            }
        }
    };

    public static Intent createLockIntent() {
        // Built from the application context, so any caller can create it without a Context of its
        // own.
        Intent intent = new Intent(ButtonMasterUtils.appContext, ServiceLockTouchScreen.class);
        intent.setAction(ACTION_LOCK);
        return intent;
    }

    /**
     * Without the overlay permission the permission screen opens instead of the lock.
     */
    public static void startLockTouchScreen(Context context) {
        if (!PermissionHelper.checkOverlayPermission(context)) {
            // The caller's context may not be an Activity, hence the new-task flag on the
            // permission screen.
            Intent intent = ActivityFunctionPermissionRequester.createIntent(context, 7);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        }
        ContextCompat.startForegroundService(context, createLockIntent());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The resource id doubles as the notification id. It is called before the action
            // check, so even a start that only stops the service has entered the foreground first.
            startForeground(R.id.lock_touch_root, createNotification());
        }
        // A null or foreign intent never ends a running lock; it stops the service only when
        // nothing is locked.
        if (intent == null || !ACTION_LOCK.equals(intent.getAction())) {
            if (!locked) {
                stopSelf();
            }
            return START_NOT_STICKY;
        }
        // Repeated lock intents while already locked are ignored.
        if (!locked) {
            lock();
        }
        return START_NOT_STICKY;
    }

    public final void lock() {
        // The permission is checked again because it may have been revoked after
        // startLockTouchScreen checked it.
        if (!PermissionHelper.checkOverlayPermission(this)) {
            stopSelf();
            return;
        }
        LockTouchScreenSettingMgr settings = LockTouchScreenSettingMgr.getInstance();
        // The layout is inflated without a parent because it becomes the root view of its own
        // window.
        rootView = (AutoFullscreenRelativeLayout) LayoutInflater.from(this).inflate(R.layout.lock_touch_screen, null);
        touchArea = rootView.findViewById(R.id.lock_touch_area);
        unlockButton = rootView.findViewById(R.id.lock_touch_unlock_button);
        guideView = rootView.findViewById(R.id.lock_touch_guide);
        hintLabel = rootView.findViewById(R.id.lock_touch_hint);
        targetView = rootView.findViewById(R.id.lock_touch_target);
        dragHint = rootView.findViewById(R.id.lock_touch_drag_hint);
        dropTarget = rootView.findViewById(R.id.lock_touch_drop_target);
        countdownText = rootView.findViewById(R.id.lock_touch_countdown);

        // The panel lock is off: the layout must leave the notification shade alone.
        rootView.suppressCloseDialogs = !settings.isLockNotificationPanel();
        // The overlay and the unlock button share one listener; onTouch tells them apart by
        // comparing the view with unlockButton.
        rootView.setOnTouchListener(this);
        unlockButton.setOnTouchListener(this);
        doubleTapDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The double-tap switch is read on every double tap, so changing it takes effect
                // during a lock; the event is consumed either way.
                if (settings.store.getBoolean("UnLockDoubleTap", false)) {
                    startUnlock();
                }
                return true;
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            touchArea.setOnApplyWindowInsetsListener(new WindowInsetsListener(this, 0));
        } else {
            touchArea.setOnSystemUiVisibilityChangeListener(new SystemUiVisibilityListener(0, this));
        }
        // The drag listener and the pulse (alpha 1 to 0.4 over 700 ms, reversing forever) are set
        // up only when tips are on at lock time.
        if (settings.store.getBoolean("Tips", true)) {
            dropTarget.setOnDragListener(new TouchScreenDragListener(this));
            Animation pulse = new AlphaAnimation(1f, 0.4f);
            pulse.setDuration(700);
            pulse.setRepeatMode(Animation.REVERSE);
            pulse.setRepeatCount(Animation.INFINITE);
            dropTarget.startAnimation(pulse);
        }

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = ServiceFloatingBall.overlayType();
        params.format = PixelFormat.TRANSLUCENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.TOP | Gravity.START;
        // The window fills the whole screen, including the area under the system bars.
        params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // A focused overlay pauses some video players; in the fix mode it takes no focus and the
        // layout keeps closing the system dialogs on its own.
        if (settings.isFixVideoPlaybackStop()) {
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        // KeepScreenOn defaults to true, so the screen stays awake for the whole lock unless it is
        // turned off.
        if (settings.store.getBoolean("KeepScreenOn", true)) {
            params.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // The overlay also covers the cutout area on short screen edges.
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        ((WindowManager) getSystemService(WINDOW_SERVICE)).addView(rootView, params);
        // This is turned on once the window exists and turned off in removeOverlay before the view
        // is removed.
        rootView.setAutoHidNavigationBarEnabled(true);

        // The call receiver is registered only when the setting is on and READ_PHONE_STATE is
        // granted. A ringing call ends the lock without showing the result page.
        if (settings.store.getBoolean("IncomingCall", false)
                && !PermissionRequester.hasMissingPermission(new String[]{Manifest.permission.READ_PHONE_STATE})) {
            callReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))) {
                        finishLock(false);
                    }
                }
            };
            ContextCompat.registerReceiver(this, callReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED),
                    ContextCompat.RECEIVER_EXPORTED);
        }

        // locked and startTime are set only after the window and receiver are in place; any early
        // return above leaves locked false.
        locked = true;
        startTime = SystemClock.elapsedRealtime();
        blockTouchCount = 0;
        // The floating-button setting picks layout 2; without it the lock uses layout 3, where
        // double tap is the unlock.
        setLayout(settings.isUnLockFloatingBtn() ? 2 : 3);
    }

    public final void setLayout(int layout) {
        currentLayout = layout;
        // The layout is also mirrored into ButtonMasterUtils.touchLockState, which removeOverlay
        // resets to 0 when the lock ends.
        ButtonMasterUtils.touchLockState = layout;
        updateLockLayout();
    }

    /**
     * Shows the views of the current layout. The tip views show until the first drag is done.
     */
    public final void updateLockLayout() {
        // rootView is null once removeOverlay has run, so a late call does nothing.
        if (rootView == null) {
            return;
        }
        // Tips is read again on each call, so a finished tip disappears at the next layout change.
        // The countdown layout never shows tips.
        boolean tips = LockTouchScreenSettingMgr.getInstance().store.getBoolean("Tips", true) && currentLayout != 1;
        int tipsVisibility = tips ? View.VISIBLE : View.GONE;
        hintLabel.setVisibility(tipsVisibility);
        targetView.setVisibility(tipsVisibility);
        dragHint.setVisibility(tipsVisibility);
        dropTarget.setVisibility(tipsVisibility);
        countdownText.setVisibility(currentLayout == 1 ? View.VISIBLE : View.GONE);
        // While the button is dragged it stays hidden under its shadow.
        if (guideView.getVisibility() != View.VISIBLE) {
            // In layout 3 the button shows only for the tip drag. In layout 1 it is always hidden.
            unlockButton.setVisibility(currentLayout == 2 || (tips && currentLayout == 3) ? View.VISIBLE : View.GONE);
        }
        // Only layout 2 dims the button; in layout 3 it stays at full alpha.
        if (currentLayout == 2) {
            scheduleDim();
        }
    }

    /**
     * The unlock button lights up and fades again after a few seconds.
     */
    public final void scheduleDim() {
        // Any pending fade is removed and any running fade cancelled, so each touch restarts the
        // full 3 s at full opacity.
        handler.removeCallbacks(dimRunnable);
        unlockButton.animate().cancel();
        unlockButton.setAlpha(1f);
        handler.postDelayed(dimRunnable, DIM_DELAY);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touches on the button are consumed here and never reach the counter or the double-tap
        // detector.
        if (v == unlockButton) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    scheduleDim();
                    handler.postDelayed(longPressRunnable, LockTouchScreenSettingMgr.getInstance().getLongPressTimeout());
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    handler.removeCallbacks(longPressRunnable);
                    break;
            }
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            blockTouchCount++;
            if (currentLayout == 2) {
                scheduleDim();
            }
        }
        // During the countdown, touches are still counted but double taps are not detected.
        if (currentLayout != 1) {
            doubleTapDetector.onTouchEvent(event);
        }
        // Returning true consumes every event, so nothing below the overlay receives a touch.
        return true;
    }

    /**
     * With the tip showing, a long press picks the button up to be dropped on the target;
     * otherwise it starts the unlock.
     */
    public final void onUnlockButtonLongPress() {
        // During the countdown the long press does nothing.
        if (currentLayout == 1) {
            return;
        }
        unlockButton.performHapticFeedback(0);
        // dropTarget is visible only when tips are on outside the countdown, so this branch is the
        // tip drag.
        if (dropTarget.getVisibility() == View.VISIBLE) {
            ClipData data = ClipData.newPlainText("unlock", "unlock");
            View.DragShadowBuilder shadow = new View.DragShadowBuilder(unlockButton);
            // startDragAndDrop is used from Android N on, and the older startDrag before that.
            boolean started = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? unlockButton.startDragAndDrop(data, shadow, null, 0)
                    : unlockButton.startDrag(data, shadow, null, 0);
            if (started) {
                // Once the drag starts, the guide shows and the button turns INVISIBLE, keeping
                // its layout space. updateLockLayout leaves the button alone while the guide
                // shows.
                guideView.setVisibility(View.VISIBLE);
                unlockButton.setVisibility(View.INVISIBLE);
            }
        } else if (currentLayout == 2) {
            startUnlock();
        }
    }

    /**
     * Unlocks after the countdown chosen in the settings, at once when it is 0.
     */
    public final void startUnlock() {
        if (!locked || currentLayout == 1) {
            return;
        }
        // The duration defaults to 5 seconds.
        countdownLeft = LockTouchScreenSettingMgr.getInstance().store.getInt("CountdownDuration", 5);
        // A countdown of 0 or less unlocks at once without entering layout 1.
        if (countdownLeft <= 0) {
            disableService();
            return;
        }
        // The button is hidden in layout 1, so its pending fade is dropped.
        handler.removeCallbacks(dimRunnable);
        countdownText.setText(String.valueOf(countdownLeft));
        // No shown path leaves layout 1 except ending the lock, so a started countdown cannot be
        // cancelled.
        setLayout(1);
        handler.postDelayed(countdownRunnable, 1000);
    }

    public final void disableService() {
        // ShowResult defaults to true. This is the normal unlock path; a ringing call calls
        // finishLock directly with false.
        finishLock(LockTouchScreenSettingMgr.getInstance().store.getBoolean("ShowResult", true));
    }

    /**
     * Removes the overlay and stops; the result page gets the lock time in ms and the touches.
     */
    public final void finishLock(boolean showResult) {
        // The countdown and a ringing call can both arrive, so only the first one finishes the
        // lock.
        if (!locked) {
            return;
        }
        locked = false;
        // A drop on the target ends the tip; the removed window may miss the drag-ended event.
        if (guideView != null && guideView.getVisibility() == View.VISIBLE) {
            LockTouchScreenSettingMgr.getInstance().store.setBoolean("Tips", false);
        }
        // The duration is taken before teardown. For example, startTime 10000 and now 70500 give
        // 60500 ms.
        long duration = SystemClock.elapsedRealtime() - startTime;
        removeOverlay();
        if (showResult) {
            Intent intent = new Intent(this, ActivityLockTouchScreenResult.class);
            // A service has no task of its own, so NEW_TASK is needed; CLEAR_TOP reuses a result
            // page that is already open.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("duration", duration);
            intent.putExtra("blockTouchCount", blockTouchCount);
            startActivity(intent);
        }
        // stopSelf leads to onDestroy, which calls removeOverlay again; the nulled fields make
        // that second call a no-op.
        stopSelf();
    }

    public final void removeOverlay() {
        // This drops the dim, long press and countdown runnables so none of them touches views
        // after the window is gone.
        handler.removeCallbacksAndMessages(null);
        ButtonMasterUtils.touchLockState = 0;
        if (callReceiver != null) {
            unregisterReceiver(callReceiver);
            // The field is cleared so a second removeOverlay does not unregister the receiver
            // twice.
            callReceiver = null;
        }
        if (rootView != null) {
            rootView.setAutoHidNavigationBarEnabled(false);
            ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(rootView);
            rootView = null;
        }
    }

    @Override
    public void onDestroy() {
        // locked is cleared first, so a service destroyed without finishLock tears down quietly
        // and shows no result page.
        locked = false;
        removeOverlay();
        super.onDestroy();
    }
}
