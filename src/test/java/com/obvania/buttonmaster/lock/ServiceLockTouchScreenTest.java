/*
 * Tests the lock-touch service from the button action through to unlock. lock() runs the action
 * with overlay permission granted, builds the service from the intent it starts, and lays out the
 * overlay root so dispatched touches land. The tests then tap the overlay and count the swallowed
 * touches. They unlock by long-pressing the floating button, by a double tap followed by the
 * countdown, by an incoming call, or by a drop on the tip target. Fake time is advanced with
 * idle(), and the result page intent carries the touch count and duration.
 */
package com.obvania.buttonmaster.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.obvania.buttonmaster.item.ButtonItem;
import com.obvania.buttonmaster.service.ServiceLockTouchScreen;
import com.obvania.buttonmaster.ui.ActivityFunctionPermissionRequester;
import com.obvania.buttonmaster.ui.ActivityLockTouchScreenResult;

import app.notice.ButtonMasterUtils;
import app.permission.PrefsStore;
import app.settings.LockTouchScreenSettingMgr;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The lock-touch action: the service's overlay swallows and counts touches until unlocked. */
@RunWith(RobolectricTestRunner.class)
public class ServiceLockTouchScreenTest {

    Application app;
    PrefsStore store;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        store = LockTouchScreenSettingMgr.getInstance().store;
        // Tips are off by default here, so a long press unlocks directly instead of showing the
        // guide.
        store.putBoolean("Tips", false);
    }

    /** Runs the lock-touch button's action and starts the service with the intent it sends. */
    ServiceLockTouchScreen lock() {
        // With overlay drawing allowed, the action starts the service instead of the permission
        // screen.
        ShadowSettings.setCanDrawOverlays(true);
        // The action only records a service start on the application shadow. The service is then
        // built and started from that intent by hand.
        ButtonItem.createButton(0, 0, 21).performAction(app, 0, false, 0L, null, 0, 0, null, 0L, 0, 0);
        Intent intent = Shadows.shadowOf(app).getNextStartedService();
        assertEquals(ServiceLockTouchScreen.class.getName(), intent.getComponent().getClassName());
        ServiceLockTouchScreen service = Robolectric.buildService(ServiceLockTouchScreen.class, intent)
                .create().startCommand(0, 1).get();
        // Laying out the overlay at 1080x1920 gives its views bounds, so the touch coordinates
        // used by the tests reach them.
        layoutOverlay(service);
        return service;
    }

    static void layoutOverlay(ServiceLockTouchScreen service) {
        service.rootView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        service.rootView.layout(0, 0, 1080, 1920);
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Each event is recycled after dispatch, because tests send many events.
        event.recycle();
    }

    static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    List<View> overlays() {
        // Lists the views currently added through the window manager, so tests can see whether the
        // overlay is attached.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    static void idle(long millis) {
        // Advances the main looper's fake clock by this many milliseconds, running every task that
        // falls due.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    Intent nextActivity() {
        return Shadows.shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void lockActionCountsTouchesAndLongPressUnlocksToTheResultPage() {
        // A zero countdown makes the unlock happen right when the long press completes.
        store.putInt(0, "CountdownDuration");
        ServiceLockTouchScreen service = lock();
        assertTrue(overlays().contains(service.rootView));
        assertEquals(2, ButtonMasterUtils.touchLockState);
        assertEquals(View.VISIBLE, service.unlockButton.getVisibility());

        tap(service.rootView, 300, 300);
        tap(service.rootView, 500, 900);
        tap(service.rootView, 700, 400);
        // The three taps are swallowed and counted, but none of them unlocks.
        assertNull(nextActivity());

        touch(service.unlockButton, MotionEvent.ACTION_DOWN, 10, 10);
        // The down is held with no up for the long-press timeout. That completes the long press
        // without adding to the touch count, which stays at 3.
        idle(LockTouchScreenSettingMgr.getInstance().getLongPressTimeout());
        Intent result = nextActivity();
        assertEquals(ActivityLockTouchScreenResult.class.getName(), result.getComponent().getClassName());
        assertEquals(3L, result.getLongExtra("blockTouchCount", -1));
        assertTrue(result.getLongExtra("duration", -1) >= 0);
        assertFalse(overlays().contains(service.rootView));
        assertEquals(0, ButtonMasterUtils.touchLockState);
        // On unlock the overlay is removed, the lock state returns to 0, and the service stops
        // itself.
        assertTrue(Shadows.shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void doubleTapUnlocksAfterTheCountdownWhenTheButtonIsOff() {
        store.putBoolean("UnLockFloatingBtn", false);
        store.putBoolean("UnLockDoubleTap", true);
        store.putInt(2, "CountdownDuration");
        ServiceLockTouchScreen service = lock();
        // With the button off, the overlay starts in layout 3. The double tap switches it to
        // layout 1, which shows the countdown.
        assertEquals(3, service.currentLayout);
        assertEquals(View.GONE, service.unlockButton.getVisibility());

        tap(service.rootView, 400, 400);
        idle(100);
        tap(service.rootView, 400, 400);
        assertEquals(1, service.currentLayout);
        assertEquals("2", service.countdownText.getText().toString());
        // Touches during the countdown are still swallowed and counted.
        tap(service.rootView, 400, 400);
        idle(1000);
        // The countdown text drops by one each 1000 ms of fake time. No result page appears until
        // it reaches the end.
        assertEquals("1", service.countdownText.getText().toString());
        assertNull(nextActivity());
        idle(1000);
        Intent result = nextActivity();
        assertEquals(ActivityLockTouchScreenResult.class.getName(), result.getComponent().getClassName());
        assertEquals(3L, result.getLongExtra("blockTouchCount", -1));
        // The tap during the countdown makes the count 3, and the recorded duration covers at
        // least the two seconds of countdown.
        assertTrue(result.getLongExtra("duration", -1) >= 2000);
    }

    @Test
    public void incomingCallUnlocksWithoutTheResultPage() {
        store.putBoolean("IncomingCall", true);
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ServiceLockTouchScreen service = lock();
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        ShadowLooper.idleMainLooper();
        // An incoming call ends the lock and removes the overlay without starting the result page.
        assertFalse(service.locked);
        assertFalse(overlays().contains(service.rootView));
        assertNull(nextActivity());
    }

    @Test
    public void firstLockTeachesToDragTheButtonOntoTheTarget() {
        store.putBoolean("Tips", true);
        store.putInt(0, "CountdownDuration");
        ServiceLockTouchScreen service = lock();
        assertEquals(View.VISIBLE, service.hintLabel.getVisibility());
        assertEquals(View.VISIBLE, service.dropTarget.getVisibility());

        touch(service.unlockButton, MotionEvent.ACTION_DOWN, 10, 10);
        idle(LockTouchScreenSettingMgr.getInstance().getLongPressTimeout());
        // With tips on, a long press shows the guide instead of unlocking.
        assertEquals(View.VISIBLE, service.guideView.getVisibility());
        assertNull(nextActivity());

        // Dropping onto the target is what unlocks in tips mode. It also switches tips off for the
        // next lock.
        service.dropTarget.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).build());
        assertEquals(ActivityLockTouchScreenResult.class.getName(), nextActivity().getComponent().getClassName());
        assertFalse(store.getBoolean("Tips", true));
    }

    @Test
    public void withoutTheOverlayPermissionTheActionOpensItsScreen() {
        ShadowSettings.setCanDrawOverlays(false);
        // Without overlay permission, starting the lock opens the permission requester and never
        // starts the service.
        ServiceLockTouchScreen.startLockTouchScreen(app);
        Intent intent = nextActivity();
        assertEquals(ActivityFunctionPermissionRequester.class.getName(), intent.getComponent().getClassName());
        assertEquals(7, intent.getIntExtra("function", 0));
        assertNull(Shadows.shadowOf(app).getNextStartedService());
    }

    @Test
    public void overlayFollowsTheOptionsAndKeepsTheShadeClosedWhenLocked() {
        store.putBoolean("KeepScreenOn", false);
        store.putBoolean("LockNotificationPanel", true);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/com.obvania.buttonmaster.service.ServiceAppAccessibility");
        ServiceLockTouchScreen service = lock();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) service.rootView.getLayoutParams();
        // With keep-screen-on off, that window flag is clear. FLAG_NOT_FOCUSABLE is also clear, so
        // the overlay can hold focus and notice when it loses it.
        assertEquals(0, params.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertEquals(0, params.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        assertFalse(service.rootView.suppressCloseDialogs);

        // The shade took the focus: the overlay has the accessibility service close it.
        Shadows.shadowOf(app).clearStartedServices();
        // The loss of focus is reported to the overlay's listener by hand. After 200 ms the
        // overlay starts the accessibility service with the close-system-dialogs action.
        service.rootView.windowFocusListener.onWindowFocusChanged(false);
        idle(200);
        Intent close = Shadows.shadowOf(app).getNextStartedService();
        assertEquals("com.obvania.buttonmaster.ServiceAppAccessibility.action.CLOSE_SYSTEM_DIALOGS", close.getAction());
    }
}
