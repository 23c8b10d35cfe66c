/*
 * Robolectric tests of ServiceAccBtn and its settings screen. openSettingsOfTheService finds the
 * service among the package's accessibility services, reads the settings activity named in its
 * metadata and starts ActivityAccBtnSettings with that name. The tests pick an action through the
 * real picker, then check the row's label and the intent started when the accessibility button is
 * clicked. They also check that the header switch opens setup while the service is off, and how
 * keys are swallowed under touch lock.
 */
package com.obvania.buttonmaster.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;

import com.obvania.buttonmaster.item.ButtonItem;
import com.obvania.buttonmaster.service.ServiceAccBtn;
import com.obvania.buttonmaster.ui.ActivityAccBtnSettings;
import com.obvania.buttonmaster.ui.ActivityAccessibilitySetup;
import com.obvania.buttonmaster.picker.ActionPickerTest;
import com.obvania.buttonmaster.ui.ActivityPickerAction;
import com.obvania.buttonmaster.ui.ActivityPerformActionHelper;

import app.notice.ButtonMasterUtils;
import app.settings.LockTouchScreenSettingMgr;
import bindings.NavigationRowBinding;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** ServiceAccBtn: the system accessibility button runs the button picked on ActivityAccBtnSettings. */
@RunWith(RobolectricTestRunner.class)
public class AccessibilityButtonTest {

    /**
     * JUnit creates a new instance for each test, so this is the application of the test that is
     * running.
     */
    final Application app = RuntimeEnvironment.getApplication();

    /** The settings screen the system's accessibility settings offer for the service. */
    ActivityAccBtnSettings openSettingsOfTheService() throws Exception {
        Intent filter = new Intent(AccessibilityService.SERVICE_INTERFACE).setPackage(app.getPackageName());
        // GET_META_DATA is needed so AccessibilityServiceInfo can parse the service's
        // accessibility metadata, including the settings activity name.
        for (ResolveInfo info : app.getPackageManager().queryIntentServices(filter, PackageManager.GET_META_DATA)) {
            if (ServiceAccBtn.class.getName().equals(info.serviceInfo.name)) {
                String settings = new AccessibilityServiceInfo(info, app).getSettingsActivityName();
                return Robolectric.buildActivity(ActivityAccBtnSettings.class,
                        new Intent().setClassName(app.getPackageName(), settings)).setup().get();
            }
        }
        // Reached only when no service in the package has ServiceAccBtn's class name.
        throw new AssertionError("ServiceAccBtn is not declared");
    }

    @Test
    public void theAccessibilityButtonRunsTheButtonPickedOnItsSettingsScreen() throws Exception {
        // Listing the service as enabled makes the button row visible here; the header test leaves
        // this unset, and the row is gone there.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + ServiceAccBtn.class.getName());
        ServiceAccBtn service = Robolectric.buildService(ServiceAccBtn.class).create().get();
        // onServiceConnected is called by hand, because create() alone does not connect an
        // accessibility service.
        service.onServiceConnected();
        ActivityAccBtnSettings screen = openSettingsOfTheService();
        NavigationRowBinding row = screen.binding.buttonRow;
        assertEquals(View.VISIBLE, row.root.getVisibility());

        // The row opens the action picker; the screenshot action picked there becomes button 14.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        row.clickArea.performClick();
        // The click's startActivityForResult is only recorded. The picker is started from that
        // same intent, and its result is fed back with receiveResult to complete the round trip.
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        ActivityPickerAction picker = ActionPickerTest.start(pick.intent);
        ActionPickerTest.tap(picker, "GENERAL", 8);
        shadowOf(screen).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The expected label comes from building the same button directly, ButtonItem 14 with
        // action 8, matching the tap above.
        String screenshot = ButtonItem.createButton(14, -1, 8).getName();
        assertEquals(screenshot, row.value.getText().toString());
        // Backing out of the picker changes nothing.
        row.clickArea.performClick();
        // A RESULT_CANCELED result with null data must leave both the saved button and the label
        // unchanged.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(screenshot, row.value.getText().toString());

        // onClicked is what the system calls when the accessibility button is pressed; null is
        // passed for the controller.
        service.buttonCallback.onClicked(null);
        // The action is started through the application, so the application's shadow records it,
        // not the settings screen's.
        Intent action = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityPerformActionHelper.class.getName(), action.getComponent().getClassName());
        // fromType 2012 marks the accessibility button as the source, and actionId 8 is the action
        // picked above.
        assertEquals(2012, action.getIntExtra("fromType", 0));
        assertEquals(8, action.getIntExtra("actionId", -1));
        // onDestroy must clear the running state that isRunning reports.
        service.onDestroy();
        assertFalse(ServiceAccBtn.isRunning());
    }

    @Test
    public void theHeaderSwitchAsksToEnableTheServiceWhenItIsOff() throws Exception {
        ActivityAccBtnSettings screen = openSettingsOfTheService();
        // With the service not listed as enabled, the button row is hidden.
        assertEquals(View.GONE, screen.binding.buttonRow.root.getVisibility());
        screen.binding.switchHeader.root.performClick();
        Intent setup = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityAccessibilitySetup.class.getName(), setup.getComponent().getClassName());
        // The setup intent must name the service by type 3 and by class name, and the screen must
        // set needsRefresh after the click.
        assertEquals(3, setup.getIntExtra("service_type", 0));
        assertEquals(ServiceAccBtn.class.getName(), setup.getStringExtra("service_class_name"));
        assertTrue(screen.needsRefresh);
    }

    @Test
    public void hardwareKeysAreSwallowedOnlyWhileTheTouchScreenIsLockedWithThatOption() {
        ServiceAccBtn service = Robolectric.buildService(ServiceAccBtn.class).create().get();
        service.onServiceConnected();
        KeyEvent volumeUp = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        // Three cases with one key. Locked without the option, the key passes through (false).
        // Locked with LockHardwareButtons, it is swallowed (true). Unlocked, it passes through
        // again, even with the option set.
        ButtonMasterUtils.touchLockState = 1;
        try {
            assertFalse(service.onKeyEvent(volumeUp));
            LockTouchScreenSettingMgr.getInstance().store.setBoolean("LockHardwareButtons", true);
            assertTrue(service.onKeyEvent(volumeUp));
            ButtonMasterUtils.touchLockState = 0;
            assertFalse(service.onKeyEvent(volumeUp));
        } finally {
            ButtonMasterUtils.touchLockState = 0;
            LockTouchScreenSettingMgr.getInstance().store.setBoolean("LockHardwareButtons", false);
        }
    }
}
