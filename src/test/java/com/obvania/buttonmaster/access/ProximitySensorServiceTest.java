/*
 * Drives ServiceProximitySensor through one full cycle, as the app does. A flag in the AppSettings
 * store turns a sensor feature on, and AutoStartHelper picks the service to start. The shadow
 * sensor manager then shows whether the service registered itself for the proximity sensor.
 * Turning the flag off and calling reload must stop the service, and destroying it must drop its
 * listener.
 */
package com.obvania.buttonmaster.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.obvania.buttonmaster.service.ServiceProximitySensor;

import app.autostart.AutoStartHelper;
import app.settings.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** ServiceProximitySensor as its callers use it: started while a sensor feature is on, stopped when none is. */
@RunWith(RobolectricTestRunner.class)
public class ProximitySensorServiceTest {

    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theServiceWatchesTheSensorWhileASensorFeatureIsOn() {
        // The shadow sensor manager has no sensors until one is added, and without the proximity
        // sensor the service would have nothing to register with.
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        sensors.addSensor(proximity);
        AppSettings.getInstance().store.setBoolean("FlipCoverEnabled", true);
        try {
            AutoStartHelper.requestAutoStart(app);
            // requestAutoStart only records the start with Robolectric and does not create the
            // service, so the test builds the service from the very Intent that was sent.
            Intent start = shadowOf(app).getNextStartedService();
            assertEquals(ServiceProximitySensor.class.getName(), start.getComponent().getClassName());
            ServiceController<ServiceProximitySensor> controller =
                    Robolectric.buildService(ServiceProximitySensor.class, start).create().startCommand(0, 1);
            assertTrue(ServiceProximitySensor.isRunning());
            assertTrue(sensors.hasListener(controller.get(), proximity));

            AppSettings.getInstance().store.setBoolean("FlipCoverEnabled", false);
            // reload reads the flag again. With the feature off it asks for the service to stop.
            // Robolectric records that request but does not carry it out, which is why destroy is
            // called by hand below.
            ServiceProximitySensor.reload(app);
            assertEquals(ServiceProximitySensor.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
            controller.destroy();
            assertFalse(ServiceProximitySensor.isRunning());
            assertFalse(sensors.hasListener(controller.get(), proximity));
        } finally {
            // AppSettings is reached through getInstance, so its store is shared. Resetting the
            // flag here keeps a failed assertion from leaving the feature on for later tests.
            AppSettings.getInstance().store.setBoolean("FlipCoverEnabled", false);
        }
    }
}
