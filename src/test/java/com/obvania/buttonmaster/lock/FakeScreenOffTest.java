/*
 * Drives the fake screen-off activity under Robolectric and checks that it always gives back the
 * user's screen-off timeout. setUp writes 30000 ms as the user's value. show() builds the activity
 * and asserts that it forced the timeout to 1. The first tests leave the screen by different exits
 * and expect 30000 again. Later tests walk every clock style, set the exit options through the
 * list reached from the fingerprint row, and check the secure-device lock-timeout row. The options
 * live in shared settings singletons, and values written early in a test decide how the activity
 * built later behaves.
 */
package com.obvania.buttonmaster.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.ui.ActivityClockViewPicker;
import com.obvania.buttonmaster.ui.ActivityFakeScreenOff;
import com.obvania.buttonmaster.ui.ActivityFakeScreenOffSettings;
import com.obvania.buttonmaster.ui.ActivityLockScreenSettings;

import app.buttons.holder.ButtonItemViewHolder;
import app.clock.AlternateAnalogClockFragment;
import app.clock.AnalogClockFragment;
import app.clock.VectorClockFragment;
import app.permission.PrefsStore;
import app.settings.FakePowerOffScreenSettings;
import app.settings.LockScreenSettings;
import clock.FlipClockFragment;
import clock.NeonClockFragment;
import clock.RefreshableComponent;
import clock.WordClockFragment;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The fake screen-off that the lock action opens when fingerprint support is on. */
@RunWith(RobolectricTestRunner.class)
public class FakeScreenOffTest {

    Application app;
    PrefsStore store;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Options written here are in place before show() builds the activity. They decide which
        // clock it shows and which inputs end it.
        store = FakePowerOffScreenSettings.getInstance().store;
        // 30000 stands for the user's own timeout. Tests compare against it after an exit to prove
        // the saved value was put back rather than the forced 1.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);
    }

    int timeout() {
        // The -1 default makes a missing setting fail both the forced-value check and the
        // restored-value check.
        return Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1);
    }

    ActivityController<ActivityFakeScreenOff> show() {
        // setup() runs create, start and resume, so the assert below proves the timeout is forced
        // during that lifecycle. The controller is returned so callers can pause, stop or destroy
        // it later.
        ActivityController<ActivityFakeScreenOff> controller = Robolectric.buildActivity(ActivityFakeScreenOff.class,
                new Intent(app, ActivityFakeScreenOff.class)).setup();
        assertEquals(1, timeout());
        return controller;
    }

    @Test
    public void lockOpensTheBlackScreenUntilAVolumeKey() {
        // The lock command's way in when fingerprint support is on.
        ActivityFakeScreenOff.launch(app);
        // launch() only records the start intent on the application shadow. The activity is then
        // built from that same intent, so its extras reach it.
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityFakeScreenOff.class.getName(), intent.getComponent().getClassName());

        ActivityFakeScreenOff screen = Robolectric.buildActivity(ActivityFakeScreenOff.class, intent).setup().get();
        assertEquals(1, timeout());
        // A window brightness of 0f is what makes the screen look switched off while the activity
        // runs.
        assertEquals(0f, screen.getWindow().getAttributes().screenBrightness, 0f);
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.clock_container) instanceof RefreshableComponent);

        // dispatchKeyEvent returning true means the volume key was consumed. The same key must
        // also finish the screen and restore 30000.
        assertTrue(screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertTrue(screen.isFinishing());
        assertEquals(30000, timeout());
    }

    @Test
    public void timeoutComesBackOnEveryExit() {
        ActivityController<ActivityFakeScreenOff> paused = show();
        // Pausing alone must restore the timeout, so leaving the app without finishing the
        // activity does not strand the user at 1 ms.
        paused.pause();
        assertEquals(30000, timeout());

        ActivityFakeScreenOff screenOff = show().get();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The system screen-off broadcast is delivered on the main looper. Without idling, the
        // receiver would not run before the asserts.
        ShadowLooper.idleMainLooper();
        assertTrue(screenOff.isFinishing());
        assertEquals(30000, timeout());

        ActivityFakeScreenOff told = show().get();
        // This exit comes through the local broadcast manager, a separate path from the system
        // broadcast above.
        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent("com.obvania.buttonmaster.ActivityFakeScreenOff.action.FINISH_ACTIVITY"));
        ShadowLooper.idleMainLooper();
        assertTrue(told.isFinishing());
        assertEquals(30000, timeout());

        // Double tap is switched on before show() so the activity is built with the option already
        // set.
        store.putBoolean("DoubleTapUnlockEnabled", true);
        ActivityFakeScreenOff tapped = show().get();
        View screen = tapped.findViewById(R.id.webview);
        tap(screen);
        // A 100 ms gap between the two taps keeps them close enough to count as one double tap.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        tap(screen);
        assertTrue(tapped.isFinishing());
        assertEquals(30000, timeout());
    }

    @Test
    public void aTimeoutAlreadyForcedIsNotTakenForTheUsers() {
        show();
        // A second screen finds the timeout already forced to 1: it restores the saved value.
        ActivityFakeScreenOff second = show().get();
        // The restore is called on the second screen while the first is still open. Getting 30000
        // shows the second screen did not record the already-forced 1 as the user's value.
        second.restoreScreenOffTimeout();
        assertEquals(30000, timeout());
    }

    @Test
    public void eachClockStyleShowsItsFace() {
        // Indexed by clock style. A non-null entry must match the fragment's exact class. A null
        // entry only requires some fragment that shows and draws. Style 4 is expected to show no
        // clock fragment at all.
        Class<?>[] faces = {RefreshableComponent.class, null, null, VectorClockFragment.class, null,
                AnalogClockFragment.class, AlternateAnalogClockFragment.class, FlipClockFragment.class,
                WordClockFragment.class, NeonClockFragment.class};
        for (int style = 0; style < faces.length; style++) {
            FakePowerOffScreenSettings.getInstance().setClockStyle(style);
            ActivityController<ActivityFakeScreenOff> controller = show();
            Fragment clock = controller.get().getSupportFragmentManager().findFragmentById(R.id.clock_container);
            if (style == 4) {
                assertNull(clock);
            } else {
                if (faces[style] != null) {
                    assertEquals(faces[style], clock.getClass());
                }
                View face = clock.requireView();
                assertTrue(face.isShown());
                // Drawing into a 1080x1920 bitmap runs the face's draw code, so a failure while
                // rendering fails the test.
                face.draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));
            }
            // Advancing 61 seconds of fake time lets any work the face schedules within the next
            // minute run while it is still showing.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            // Each controller is torn down before the next style is set, so callbacks from one
            // face cannot run during the next style's checks.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void optionsFromTheFingerprintRowStoreTheClockAndTheWaysToStop() {
        // Fingerprint support must be on for that row's cover click to open the fake screen-off
        // options.
        LockScreenSettings.getInstance().store.putBoolean("FingerprintSupportEnabled", true);
        ActivityLockScreenSettings lockScreen = LockScreenSettingsTest.open().get();
        lockScreen.settingsList.findViewWithTag("FINGERPRINT").findViewById(R.id.listitem_checkbox_cover).performClick();
        Intent intent = Shadows.shadowOf(lockScreen).getNextStartedActivity();
        ActivityFakeScreenOffSettings options = Robolectric.buildActivity(ActivityFakeScreenOffSettings.class, intent).setup().get();
        ListView list = options.listView;
        // Rows only exist as children after a measure and layout pass, so getChildAt depends on
        // this call.
        LockScreenSettingsTest.layout(list);

        // Row 0's tag holds its view holder. Its action button opens the clock picker.
        ButtonItemViewHolder clock = (ButtonItemViewHolder) list.getChildAt(0).getTag();
        clock.actionButton.performClick();
        assertEquals(ActivityClockViewPicker.class.getName(),
                Shadows.shadowOf(options).getNextStartedActivity().getComponent().getClassName());
        // Clicking each of the first three rows once flips it. The asserts below therefore show
        // that clock and volume-key unlock started on and double tap started off.
        for (int row = 0; row < 3; row++) {
            list.performItemClick(list.getChildAt(row), row, 0);
        }
        assertFalse(store.getBoolean("ClockEnabled", true));
        // The clock picker button hides once the clock is switched off.
        assertEquals(View.GONE, clock.actionButton.getVisibility());
        assertFalse(store.getBoolean("VolumeKeyUnlockEnabled", true));
        assertTrue(store.getBoolean("DoubleTapUnlockEnabled", false));

        ActivityFakeScreenOff screen = show().get();
        // The screen built after those changes has no clock, ignores volume up, and has a gesture
        // helper because double tap is on.
        assertNull(screen.getSupportFragmentManager().findFragmentById(R.id.clock_container));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(screen.isFinishing());
        assertTrue(screen.gestureHelper != null);
    }

    @Test
    public void onASecureDeviceALockTimeoutRowOpensTheSecuritySettings() {
        // On a secure device with a lock-after-timeout value set, the options list gains a fourth
        // row with the key LOCK_TIMEOUT.
        Shadows.shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceSecure(true);
        Settings.Secure.putInt(app.getContentResolver(), "lock_screen_lock_after_timeout", 5000);
        ActivityFakeScreenOffSettings options = Robolectric.buildActivity(ActivityFakeScreenOffSettings.class,
                new Intent(app, ActivityFakeScreenOffSettings.class)).setup().get();
        assertEquals("LOCK_TIMEOUT", options.items.get(3));
        LockScreenSettingsTest.layout(options.listView);
        options.listView.performItemClick(options.listView.getChildAt(3), 3, 0);
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, Shadows.shadowOf(options).getNextStartedActivity().getAction());
    }

    static void tap(View view) {
        // A tap is a down and an up at the same point, (100, 100), with the up 50 ms after the
        // down. These are dispatched straight to the view.
        long now = android.os.SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
    }
}
