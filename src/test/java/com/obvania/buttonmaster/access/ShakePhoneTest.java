/*
 * Tests ServiceShakePhone end to end with a shadow accelerometer. Setup turns the Shake feature on
 * and advances the clock. startService starts the service the way the app does and builds it from
 * the recorded Intent. shake feeds accelerometer events straight to the registered listeners. What
 * a shake triggers is read as the next started activity or service, and the tests check both that
 * one thing ran and that nothing else did. Teardown switches the feature off and clears the static
 * foreground activity name, which the service consults.
 */
package com.obvania.buttonmaster.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;

import com.obvania.buttonmaster.item.ButtonItem;
import com.obvania.buttonmaster.service.ServiceLockTouchScreen;
import com.obvania.buttonmaster.service.ServiceShakePhone;
import com.obvania.buttonmaster.ui.ActivityPerformActionHelper;
import com.obvania.buttonmaster.ui.MainApplication;

import app.permission.JsonHelper;
import app.permission.PrefsStore;
import app.settings.AppSettings;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSettings;

/** ServiceShakePhone: a shake of the phone runs the Shake button. */
@RunWith(RobolectricTestRunner.class)
public class ShakePhoneTest {

    final Application app = RuntimeEnvironment.getApplication();
    ShadowSensorManager sensors;
    Sensor accelerometer;

    @Before
    public void shakeIsOn() {
        SensorManager manager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        sensors = shadowOf(manager);
        // A fresh accelerometer is added for every test so the service has a sensor to register
        // with. The field is kept so shake can build events for it.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        AppSettings.getInstance().store.setBoolean("ShakePhoneEnabled", true);
        // The detector drops a shake within a second of the last one; the clock starts near zero here.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    @After
    public void shakeIsOff() {
        AppSettings.getInstance().store.setBoolean("ShakePhoneEnabled", false);
        // foregroundActName is static. If FakeScreenOffClock were left there, later tests would
        // see every shake ignored.
        MainApplication.activityTracker.foregroundActName = "";
    }

    ServiceShakePhone startService() {
        ServiceShakePhone.start(app);
        Intent sent = shadowOf(app).getNextStartedService();
        assertEquals(ServiceShakePhone.class.getName(), sent.getComponent().getClassName());
        // start only records the Intent. create and startCommand actually run the service so that
        // it registers its listener.
        return Robolectric.buildService(ServiceShakePhone.class, sent).create().startCommand(0, 1).get();
    }

    /** Half a second of strong acceleration, as seismic's detector wants it. */
    void shake() {
        // Timestamps are based on the shadow clock, so they move on with idleMainLooper. Eleven
        // events spaced 50 ms apart span 0 to 500 ms, each with 30 on every axis.
        long start = SystemClock.elapsedRealtimeNanos();
        for (int i = 0; i <= 10; i++) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer)
                    .setValues(new float[] {30f, 30f, 30f})
                    .setTimestamp(start + i * 50_000_000L)
                    .build());
        }
    }

    @Test
    public void aShakeRunsTheShakeButton() {
        ServiceShakePhone service = startService();
        // The listener the service registers is its detector's sensorFilter, not the service
        // itself.
        assertTrue(sensors.hasListener(service.shakeDetector.sensorFilter));
        shake();
        Intent action = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityPerformActionHelper.class.getName(), action.getComponent().getClassName());
        // With no Shake button stored, the helper gets fromType 2011 and quickMenuId 1013.
        assertEquals(2011, action.getIntExtra("fromType", 0));
        assertEquals(1013L, action.getLongExtra("quickMenuId", 0));
    }

    @Test
    public void shakesAreIgnoredDuringFakeScreenOffAndRepeatsWithinASecond() {
        startService();
        // While the fake screen-off clock is in front, the shake must be dropped and nothing
        // started.
        MainApplication.activityTracker.foregroundActName = "FakeScreenOffClock";
        shake();
        assertNull(shadowOf(app).getNextStartedActivity());
        MainApplication.activityTracker.foregroundActName = "";
        // Moving the clock two seconds keeps the earlier shake out of the one-second window. The
        // two back-to-back shakes that follow must then start exactly one activity.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        shake();
        shake();
        assertEquals(ActivityPerformActionHelper.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aShakeOnTheLockTouchScreenButtonLocksTheTouchScreen() {
        // Granting overlay permission lets action 21 start its service. Without it, action 21 goes
        // to ActivityFunctionPermissionRequester, as ButtonItemActionsTest shows.
        ShadowSettings.setCanDrawOverlays(true);
        // Stores a button for action 21 under the Shake key of the ButtonActionSettings prefs,
        // serialized with the app's JsonHelper, so the service runs it in place of the default.
        new PrefsStore(app, "ButtonActionSettings").setString("Shake", JsonHelper.getInstance().toJson(ButtonItem.createButton(13, -1, 21)));
        startService();
        shake();
        Intent lock = shadowOf(app).getNextStartedService();
        assertEquals(ServiceLockTouchScreen.class.getName(), lock.getComponent().getClassName());
        // The lock runs as a service alone, with no helper activity started along with it.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theScreenGoingOffStopsListeningAndOnStartsItAgain() {
        startService();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The screen broadcasts reach the service's receiver only when the main looper runs. After
        // screen off, every sensor listener must be gone.
        ShadowLooper.idleMainLooper();
        assertTrue(sensors.getListeners().isEmpty());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ShadowLooper.idleMainLooper();
        // A shake works again after screen on, so the listener was registered anew.
        shake();
        assertEquals(ActivityPerformActionHelper.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
