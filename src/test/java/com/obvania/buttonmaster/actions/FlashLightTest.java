/*
 * Checks ActivityFlashLight as the flashlight action opens it. camera fakes one camera with a
 * flash, and open performs action 11 and builds the activity from the Intent it started. The torch
 * state is read both from the shadow camera manager and from the activity's torchOn field, and the
 * two must match through taps, pause and resume. When another flashlight package has a launcher
 * activity, the screen hands over to it and finishes without lighting the torch.
 */
package com.obvania.buttonmaster.actions;

import static com.obvania.buttonmaster.actions.PerformActionHelperTest.app;
import static com.obvania.buttonmaster.actions.PerformActionHelperTest.perform;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraManager;
import android.view.View;

import com.obvania.buttonmaster.item.ButtonItem;
import com.obvania.buttonmaster.ui.ActivityFlashLight;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;

/** ActivityFlashLight drives the torch (its quick-settings tile is in QuickTilesTest). */
@RunWith(RobolectricTestRunner.class)
public class FlashLightTest {

    static CameraManager camera() {
        CameraManager manager = (CameraManager) app().getSystemService(Context.CAMERA_SERVICE);
        // The torch is read back for camera id "0" in the tests, so that is the id added here.
        shadowOf(manager).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        // Both the camera and the flash feature must be set up before open is called.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        return manager;
    }

    /** The flashlight as the flashlight action opens it. */
    static ActivityController<ActivityFlashLight> open() {
        Intent intent = shadowOf(perform(ButtonItem.createButton(3, 0, 11))).getNextStartedActivity();
        // setup takes the activity through create, start and resume. The looper pass then lets
        // posted work run before the test reads the torch state.
        ActivityController<ActivityFlashLight> controller = Robolectric.buildActivity(ActivityFlashLight.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    @Test
    public void torchIsOnWhileShownAndTogglesOnTap() {
        CameraManager manager = camera();
        ActivityController<ActivityFlashLight> controller = open();
        ActivityFlashLight flashlight = controller.get();
        assertTrue(shadowOf(manager).getTorchMode("0"));
        assertTrue(flashlight.torchOn);
        // While the torch is lit, torchView is fully transparent.
        assertEquals(0f, ((View) flashlight.binding.torchView).getAlpha(), 0f);
        // The first start recommends the standalone flashlight app, once.
        assertNotNull(flashlight.getSupportFragmentManager().findFragmentByTag("install app dialog"));

        ((View) flashlight.binding.clickTarget).performClick();
        // Each tap on clickTarget flips the torch and torchOn together.
        assertFalse(shadowOf(manager).getTorchMode("0"));
        assertFalse(flashlight.torchOn);
        ((View) flashlight.binding.clickTarget).performClick();
        assertTrue(shadowOf(manager).getTorchMode("0"));

        controller.pause();
        // Pausing turns the torch off, and resuming lights it again.
        assertFalse(shadowOf(manager).getTorchMode("0"));
        controller.resume();
        assertTrue(shadowOf(manager).getTorchMode("0"));
        ((View) flashlight.binding.closeButton).performClick();
        assertTrue(flashlight.isFinishing());
    }

    @Test
    public void flashlightAppTakesOverWhenInstalled() {
        camera();
        PackageInfo other = new PackageInfo();
        other.packageName = "com.obvania.flashlight";
        // The package is installed and given a launcher activity, so a launch intent for it
        // resolves.
        shadowOf(app().getPackageManager()).installPackage(other);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(other.packageName);
        ActivityInfo launcher = new ActivityInfo();
        launcher.packageName = other.packageName;
        launcher.name = "com.obvania.flashlight.Main";
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        info.activityInfo = launcher;
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(main, info);

        ActivityFlashLight flashlight = open().get();
        // The handover start is read from the activity. torchOn stays false because the torch was
        // never lit.
        assertEquals("com.obvania.flashlight", shadowOf(flashlight).getNextStartedActivity().getComponent().getPackageName());
        assertTrue(flashlight.isFinishing());
        assertFalse(flashlight.torchOn);
    }
}
