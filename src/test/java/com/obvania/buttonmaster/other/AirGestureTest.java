/*
 * Tests the air gesture settings screens and ServiceProximitySensor's gesture detection. Proximity
 * readings are fed in through FlipCoverTest's static helpers: sensor, sense, idle, startService
 * and nextServiceAction. A wave alternates a near reading of 0 and a far reading of 5 with looper
 * time between them. Only cover, uncover, cover, uncover followed by a wait counts as the gesture.
 * The result shows up as the service's next action, such as LOCK, or as a started activity.
 * Settings changes come either from the screen's switches, which notify the service themselves, or
 * from writes to the store followed by ServiceProximitySensor.sync.
 */
package com.obvania.buttonmaster.other;

import static com.obvania.buttonmaster.other.FlipCoverTest.LOCK;
import static com.obvania.buttonmaster.other.FlipCoverTest.app;
import static com.obvania.buttonmaster.other.FlipCoverTest.idle;
import static com.obvania.buttonmaster.other.FlipCoverTest.nextServiceAction;
import static com.obvania.buttonmaster.other.FlipCoverTest.sense;
import static com.obvania.buttonmaster.other.FlipCoverTest.sensor;
import static com.obvania.buttonmaster.other.FlipCoverTest.startService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.media.AudioManager;
import android.os.PowerManager;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.TextView;

import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.item.ButtonItem;
import com.obvania.buttonmaster.service.ServiceProximitySensor;
import com.obvania.buttonmaster.ui.ActivityAirGestureSettings;
import com.obvania.buttonmaster.ui.ActivityAirGestureTestingMode;
import com.obvania.buttonmaster.ui.ActivityPerformActionHelper;
import com.obvania.buttonmaster.ui.ActivityPickerAction;

import app.dialog.AlertDialogFragment;
import app.notice.ButtonMasterUtils;
import app.settings.AppSettings;
import app.settings.FlipCoverSettings;

import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

/** The air gesture screens and the proximity service's gesture. */
@RunWith(RobolectricTestRunner.class)
public class AirGestureTest {

    /**
     * A new proximity sensor each test, registered through FlipCoverTest.sensor.
     */
    Sensor proximity;

    @Before
    public void defaults() {
        proximity = sensor(Sensor.TYPE_PROXIMITY);
    }

    static ActivityAirGestureSettings open() {
        // The activity is started with an explicit intent, and idling lets it finish its setup
        // before a test clicks anything.
        ActivityAirGestureSettings screen = Robolectric.buildActivity(ActivityAirGestureSettings.class,
                new Intent(app(), ActivityAirGestureSettings.class)).setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /** Cover, uncover, cover, uncover, with the given pause after each step. */
    void wave(long... pauses) {
        for (int i = 0; i < pauses.length; i++) {
            // Even steps cover with 0 and odd steps uncover with 5. For example, wave(100, 100,
            // 100, 600) gives cover, uncover, cover and uncover, with 600 ms of wait after the
            // last one.
            sense(proximity, i % 2 == 0 ? 0f : 5f);
            idle(pauses[i]);
        }
    }

    /** The highlighted step of the instructions. */
    static String highlighted(TextView view) {
        Spanned text = (Spanned) view.getText();
        // Takes the first bold span, so this throws when no step is highlighted.
        StyleSpan bold = text.getSpans(0, text.length(), StyleSpan.class)[0];
        return text.subSequence(text.getSpanStart(bold), text.getSpanEnd(bold)).toString();
    }

    @Test
    public void screenOnGestureLocksAndScreenOffGestureWakesAndRunsThePickedAction() {
        ActivityAirGestureSettings screen = open();
        screen.binding.screenOnGestureItem.switchButton.performClick();
        assertTrue(AppSettings.getInstance().isAirGestureLockEnabled());
        ServiceProximitySensor service = startService();
        // Steps 100 ms apart and then a 600 ms wait make a complete gesture, so the service issues
        // LOCK.
        wave(100, 100, 100, 600);
        assertEquals(LOCK, nextServiceAction());

        // The screen-off gesture gets the flashlight from the action picker.
        screen.binding.screenOffGestureItem.switchButton.performClick();
        assertTrue(AppSettings.getInstance().isAirGestureEnabled());
        // Switching the screen-off gesture on sends ACTION_RELOAD to the service so it picks up
        // the new setting.
        assertEquals(ServiceProximitySensor.ACTION_RELOAD, nextServiceAction());
        screen.binding.screenOffButtonItem.content.performClick();
        Intent picker = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityPickerAction.class.getName(), picker.getComponent().getClassName());
        ButtonItem flashlight = ButtonItem.createButton(14, 0, 11);
        // launchFromType is echoed back from the picker's own intent so the screen assigns the
        // result to the screen-off item. Its summary then shows the button's label.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("buttonItem", flashlight)
                .putExtra("launchFromType", picker.getIntExtra("launchFromType", -1)));
        assertEquals(flashlight.getLabel(), screen.binding.screenOffButtonItem.summary.getText().toString());

        // With the screen not interactive, the same wave takes a wake lock. It starts
        // ActivityPerformActionHelper with actionId 11, the third argument given to createButton
        // above.
        shadowOf(app().getSystemService(PowerManager.class)).setIsInteractive(false);
        wave(100, 100, 100, 600);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        Intent run = shadowOf(app()).getNextStartedActivity();
        assertEquals(ActivityPerformActionHelper.class.getName(), run.getComponent().getClassName());
        assertEquals(11, run.getIntExtra("actionId", -1));
        // onDestroy is called by hand, since the service was started outside a controller.
        service.onDestroy();
    }

    @Test
    public void testingScreenShowsEachStepOfTheGesture() {
        AppSettings.getInstance().store.putBoolean("AirGestureEnabled", true);
        ActivityAirGestureSettings screen = open();
        screen.binding.iconPreviewRow.root.performClick();
        Intent test = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityAirGestureTestingMode.class.getName(), test.getComponent().getClassName());
        ActivityAirGestureTestingMode testing = Robolectric.buildActivity(ActivityAirGestureTestingMode.class, test).setup().get();
        TextView description = testing.binding.description;
        String cover = testing.getString(R.string.air_gesture_step_cover);

        // Each reading moves the bold highlight to the next numbered step. 500 ms after the fourth
        // step it moves to the action line, and 1500 ms later no step is bold at all.
        sense(proximity, 0f);
        assertEquals("1. " + cover, highlighted(description));
        sense(proximity, 5f);
        assertEquals("2. " + testing.getString(R.string.air_gesture_step_uncover), highlighted(description));
        sense(proximity, 0f);
        assertEquals("3. " + cover, highlighted(description));
        sense(proximity, 5f);
        assertEquals("4. " + testing.getString(R.string.air_gesture_step_hold), highlighted(description));
        idle(500);
        assertEquals("→ " + testing.getString(R.string.gesture_action), highlighted(description));
        idle(1500);
        assertEquals(0, ((Spanned) description.getText()).getSpans(0, description.length(), StyleSpan.class).length);
    }

    /** Only cover, uncover, cover, uncover-and-wait, each step in time, is the gesture. */
    @Test
    public void gestureNeedsEveryStepInTime() {
        AppSettings.getInstance().store.putBoolean("AirGestureLockEnabled", true);
        // The setting was written straight into the store, so sync is needed for the service to
        // see it.
        ServiceProximitySensor.sync(app());
        ServiceProximitySensor service = startService();
        // A step too late starts over.
        wave(100, 1100, 100, 1100);
        assertNull(nextServiceAction());
        // Covered again during the wait.
        wave(100, 100, 100, 200, 100, 1100);
        assertNull(nextServiceAction());
        // In a call without the phone permission, and in a listed app, the gesture does nothing.
        app().getSystemService(AudioManager.class).setMode(AudioManager.MODE_IN_CALL);
        wave(100, 100, 100, 600);
        assertNull(nextServiceAction());
        app().getSystemService(AudioManager.class).setMode(AudioManager.MODE_NORMAL);
        AppSettings.getInstance().store.putBoolean("AirGestureScreenOnStopInAppsEnabled", true);
        AppSettings.getInstance().store.putStringSet("AirGestureScreenOnStopInApps", Set.of("com.example.game"));
        // foregroundPackage is a static the service reads. A package in the stop list blocks the
        // gesture, and any other package lets LOCK through.
        ButtonMasterUtils.foregroundPackage = "com.example.game";
        wave(100, 100, 100, 600);
        assertNull(nextServiceAction());
        ButtonMasterUtils.foregroundPackage = "com.example.other";
        wave(100, 100, 100, 600);
        assertEquals(LOCK, nextServiceAction());
        service.onDestroy();
    }

    @Test
    public void turningOnAGestureWhileTheCoverIsOnAsksFirst() {
        // With the flip cover wake-up on, turning on the screen-on gesture first shows a conflict
        // dialog and leaves the setting off. Confirming it enables the gesture, disables the flip
        // cover and checks the switch.
        FlipCoverSettings.getInstance().setFlipCoverWakeUpEnabled(true);
        ActivityAirGestureSettings screen = open();
        screen.binding.screenOnGestureItem.switchButton.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(AppSettings.getInstance().isAirGestureLockEnabled());
        AlertDialogFragment dialog = (AlertDialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("functions conflict dialog");
        assertEquals(screen.getString(R.string.sensor_conflict, "Air gesture", "Flip cover"), dialog.message);
        dialog.positiveListener.onPositive();
        assertTrue(AppSettings.getInstance().isAirGestureLockEnabled());
        assertFalse(FlipCoverSettings.getInstance().isFlipCoverWakeUpEnabled());
        assertTrue(screen.binding.screenOnGestureItem.switchButton.isChecked());
    }
}
