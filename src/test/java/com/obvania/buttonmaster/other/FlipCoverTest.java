/*
 * Exercises the flip-cover settings screen and the proximity service it starts, with Robolectric
 * shadows faking sensors, time and service starts. Helpers register a proximity or light sensor,
 * push single readings to its listeners, advance the main looper by a given time, and pop queued
 * service starts so a test can see which action the service was sent. The usual path is: a switch
 * on the screen writes AppSettings and asks for ServiceProximitySensor, the test runs that start,
 * then feeds readings and idles to see whether a LOCK or ACTION_RELOAD start follows. The static
 * helpers are shared with other tests in this package.
 */
package com.obvania.buttonmaster.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.service.ServiceProximitySensor;
import com.obvania.buttonmaster.ui.ActivityFlipCoverSettings;
import com.obvania.buttonmaster.ui.ActivityLockScreenSettings;

import app.dialog.AlertDialogFragment;
import app.dialog.AppsChooserFragment;
import app.notice.ButtonMasterUtils;
import app.settings.AppSettings;
import app.settings.FlipCoverSettings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

/** The flip-cover screen and the proximity service's flip-cover rules. */
@RunWith(RobolectricTestRunner.class)
public class FlipCoverTest {

    /**
     * The action the service sends when it decides to lock; tests compare popped service starts
     * against it.
     */
    static final String LOCK = "com.obvania.buttonmaster.action.LOCK_SCREEN";

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A sensor of the device, as the system lists it. */
    static Sensor sensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        // A maximum range of 5 lets the tests use 5f as an uncovered reading and 0f as a covered
        // one.
        shadowOf(sensor).setMaximumRange(5f);
        // Adding the sensor to the shadow sensor manager is what lets code asking the manager for
        // this type find it.
        shadowOf((SensorManager) app().getSystemService(Context.SENSOR_SERVICE)).addSensor(sensor);
        return sensor;
    }

    static void sense(Sensor sensor, float value) {
        // Delivers one event with a single value to every listener registered for this sensor.
        shadowOf((SensorManager) app().getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[]{value}).build(), sensor);
    }

    static void idle(long millis) {
        // Advances the main looper's clock so that delayed posts, such as the service's lock
        // delay, run once their time is reached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the service start that the screen asked for. */
    static ServiceProximitySensor startService() {
        // Pops the oldest queued service start and fails unless it targets the proximity service;
        // building the service with that intent and calling startCommand runs it the way the
        // system would.
        Intent start = shadowOf(app()).getNextStartedService();
        assertEquals(ServiceProximitySensor.class.getName(), start.getComponent().getClassName());
        return Robolectric.buildService(ServiceProximitySensor.class, start).create().startCommand(0, 1).get();
    }

    /** The action of the next service start, or null. */
    static String nextServiceAction() {
        // Each call consumes one queued start, so two calls in a row check two separate starts;
        // null means nothing further was sent.
        Intent next = shadowOf(app()).getNextStartedService();
        return next == null ? null : next.getAction();
    }

    static ActivityFlipCoverSettings open() {
        // setup takes the activity through create, start and resume; the idle that follows runs
        // whatever it posted before views are read.
        ActivityFlipCoverSettings screen = Robolectric.buildActivity(ActivityFlipCoverSettings.class,
                new Intent(app(), ActivityFlipCoverSettings.class)).setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    static void pick(AlertDialogFragment dialog, int i) {
        // The row view for index i is built straight from the dialog list's adapter and clicked,
        // which fires the dialog's item handling; in the delay test index 2 yields 1000 ms.
        ListView list = dialog.customView.findViewById(R.id.vlList);
        list.getAdapter().getView(i, null, list).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void lockOnCloseStartsTheServiceWhichLocksAfterTheChosenDelay() {
        Sensor proximity = sensor(Sensor.TYPE_PROXIMITY);
        ActivityFlipCoverSettings screen = open();
        // The delay row stays hidden until the close feature is on.
        assertEquals(View.GONE, screen.binding.closeDelayRow.root.getVisibility());

        // Switching the feature on must store it, reveal the delay and light sensor rows, show the
        // light sensor tips and queue a service start.
        screen.binding.flipCoverCloseRow.switchButton.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(AppSettings.getInstance().isFlipCoverEnabled());
        assertTrue(screen.binding.flipCoverCloseRow.switchButton.isChecked());
        assertEquals(View.VISIBLE, screen.binding.closeDelayRow.root.getVisibility());
        assertEquals(View.VISIBLE, screen.binding.lightSensorRow.root.getVisibility());
        // The light sensor's tips show once.
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("Light sensor"));
        // The start the switch queued is run here so the service exists and listens to the
        // proximity sensor for the rest of the test.
        ServiceProximitySensor service = startService();
        assertTrue(ServiceProximitySensor.isRunning());

        screen.binding.closeDelayRow.root.performClick();
        ShadowLooper.idleMainLooper();
        // Index 2 stores 1000 ms (the read falls back to 500 when nothing is stored), the row
        // shows 1.0 seconds, and the running service is sent ACTION_RELOAD to pick up the new
        // delay.
        pick((AlertDialogFragment) screen.getSupportFragmentManager().findFragmentByTag("flip cover delay dialog"), 2);
        assertEquals(1000, AppSettings.getInstance().store.getInt("LockDelay", 500));
        assertEquals(screen.getString(R.string.delay_seconds, "1.0"), screen.binding.closeDelayRow.value.getText().toString());
        assertEquals(ServiceProximitySensor.ACTION_RELOAD, nextServiceAction());

        // Covered at time 0: nothing is sent after 900 ms, and LOCK appears once the clock reaches
        // 1000 ms, matching the chosen delay exactly.
        sense(proximity, 0f);
        idle(900);
        assertNull(nextServiceAction());
        idle(100);
        assertEquals(LOCK, nextServiceAction());

        // The options row opens the lock-screen options.
        screen.binding.optionRow.root.performClick();
        Intent options = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityLockScreenSettings.class.getName(), options.getComponent().getClassName());

        // Switched off, the last feature stops the running service and its sensor listening.
        screen.binding.flipCoverCloseRow.switchButton.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(AppSettings.getInstance().isFlipCoverEnabled());
        assertTrue(shadowOf(service).isStoppedBySelf());
        service.onDestroy();
        assertFalse(shadowOf((SensorManager) app().getSystemService(Context.SENSOR_SERVICE)).hasListener(service));
    }

    @Test
    public void wakeUpOnOpenWakesTheScreenOnlyAfterALongCover() {
        Sensor proximity = sensor(Sensor.TYPE_PROXIMITY);
        ActivityFlipCoverSettings screen = open();
        // The flag and the delay row are checked without idling the looper, so both change as part
        // of the click itself.
        screen.binding.flipCoverWakeUpRow.switchButton.performClick();
        assertTrue(FlipCoverSettings.getInstance().isFlipCoverWakeUpEnabled());
        assertEquals(View.VISIBLE, screen.binding.wakeUpDelayRow.root.getVisibility());
        ServiceProximitySensor service = startService();
        // The screen is reported as off, which is the state where a wake-up is wanted.
        shadowOf(app().getSystemService(android.os.PowerManager.class)).setIsInteractive(false);

        // A hand over the sensor (shorter than a closed cover) wakes nothing.
        sense(proximity, 0f);
        // Covered for 300 ms then uncovered, like a hand passing over: no wake lock exists even a
        // full second later.
        idle(300);
        sense(proximity, 5f);
        idle(1000);
        assertNull(org.robolectric.shadows.ShadowPowerManager.getLatestWakeLock());

        // Covered for 3000 ms then uncovered: 500 ms later the latest wake lock is held, which is
        // how the screen gets woken.
        sense(proximity, 0f);
        idle(3000);
        sense(proximity, 5f);
        idle(500);
        assertTrue(org.robolectric.shadows.ShadowPowerManager.getLatestWakeLock().isHeld());
        service.onDestroy();
    }

    /** Charging, a call, a listed app in front and daylight each keep the cover from locking. */
    @Test
    public void coverLockSkipsWhatItsOptionsExclude() {
        Sensor proximity = sensor(Sensor.TYPE_PROXIMITY);
        Sensor light = sensor(Sensor.TYPE_LIGHT);
        // The feature is switched on in storage directly and sync asks for the service, so the
        // screen is not needed to start it.
        AppSettings.getInstance().store.putBoolean("FlipCoverEnabled", true);
        ServiceProximitySensor.sync(app());
        ServiceProximitySensor service = startService();
        // The apps are chosen on the screen, with the accessibility service on.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app().getPackageName() + "/.service.ServiceAppAccessibility");
        ActivityFlipCoverSettings screen = open();
        // With the accessibility service marked enabled, the switch opens the app chooser found
        // below by its tag.
        screen.binding.stopInAppsRow.switchButton.performClick();
        ShadowLooper.idleMainLooper();
        AppsChooserFragment.AppItem video = new AppsChooserFragment.AppItem();
        video.packageName = "com.example.video";
        video.selected = true;
        ((AppsChooserFragment) screen.getSupportFragmentManager().findFragmentByTag("auto stop in apps chooser"))
                .callback.onAppsChosen(new ArrayList<>(List.of(video)));
        assertTrue(AppSettings.getInstance().isStopInAppsEnabled());
        // The chosen package ends up stored as a string set under StopInAppsList.
        assertEquals(Set.of("com.example.video"), AppSettings.getInstance().store.preferences.getStringSet("StopInAppsList", null));
        assertTrue(screen.binding.stopInAppsRow.switchButton.isChecked());
        // The switch and the choice each make the running service read the settings again.
        assertEquals(ServiceProximitySensor.ACTION_RELOAD, nextServiceAction());
        assertEquals(ServiceProximitySensor.ACTION_RELOAD, nextServiceAction());
        // The stop-in-apps list needs the foreground app from the accessibility service.
        assertTrue(com.obvania.buttonmaster.service.ServiceAppAccessibility.shouldShowOverlay());
        BatteryManager battery = app().getSystemService(BatteryManager.class);
        AudioManager audio = app().getSystemService(AudioManager.class);

        // excluded[i] and restored[i] are pairs: each pass sets one condition, covers the sensor
        // for 600 ms, expects no LOCK, uncovers, and undoes the condition so the next case is
        // tested on its own; a light reading of 200 stands for daylight and 0 for dark.
        Runnable[] excluded = {
                () -> shadowOf(battery).setIsCharging(true),
                () -> audio.setMode(AudioManager.MODE_IN_CALL),
                () -> ButtonMasterUtils.foregroundPackage = "com.example.video",
                () -> sense(light, 200f),
        };
        Runnable[] restored = {
                () -> shadowOf(battery).setIsCharging(false),
                () -> audio.setMode(AudioManager.MODE_NORMAL),
                () -> ButtonMasterUtils.foregroundPackage = "com.example.other",
                () -> sense(light, 0f),
        };
        for (int i = 0; i < excluded.length; i++) {
            excluded[i].run();
            sense(proximity, 0f);
            idle(600);
            // The case index in the message tells which condition let a lock through.
            assertNull("case " + i, nextServiceAction());
            sense(proximity, 5f);
            restored[i].run();
        }
        // Each is an option: switched on, the cover locks in that case too.
        AppSettings.getInstance().store.putBoolean("RunningInCharging", true);
        shadowOf(battery).setIsCharging(true);
        sense(proximity, 0f);
        idle(600);
        assertEquals(LOCK, nextServiceAction());
        service.onDestroy();
    }

    /** Flip cover and air gestures share the sensor: turning one on asks to turn the other off. */
    @Test
    public void turningOnTheCoverWhileAnAirGestureIsOnAsksFirst() {
        sensor(Sensor.TYPE_PROXIMITY);
        // The air gesture flag is stored before the screen opens, so turning on flip cover meets a
        // conflict.
        AppSettings.getInstance().store.putBoolean("AirGestureLockEnabled", true);
        ActivityFlipCoverSettings screen = open();
        screen.binding.flipCoverCloseRow.switchButton.performClick();
        ShadowLooper.idleMainLooper();
        // The click alone does not enable flip cover; it shows the conflict dialog naming both
        // features instead.
        assertFalse(AppSettings.getInstance().isFlipCoverEnabled());
        AlertDialogFragment dialog = (AlertDialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("functions conflict dialog");
        assertEquals(screen.getString(R.string.sensor_conflict, "Flip cover", "Air gesture"), dialog.message);

        // Confirming enables flip cover, turns the air gesture off and updates the switch to
        // checked.
        dialog.positiveListener.onPositive();
        ShadowLooper.idleMainLooper();
        assertTrue(AppSettings.getInstance().isFlipCoverEnabled());
        assertFalse(AppSettings.getInstance().isAirGestureLockEnabled());
        assertTrue(screen.binding.flipCoverCloseRow.switchButton.isChecked());
    }
}
