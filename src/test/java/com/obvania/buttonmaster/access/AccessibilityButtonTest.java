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
import com.obvania.buttonmaster.ui.ActivityButtonSettings;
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

/** ServiceAccBtn: the system accessibility button runs the button picked on ActivityAccBtnSettings. */
@RunWith(RobolectricTestRunner.class)
public class AccessibilityButtonTest {

    final Application app = RuntimeEnvironment.getApplication();

    /** The settings screen the system's accessibility settings offer for the service. */
    ActivityAccBtnSettings openSettingsOfTheService() throws Exception {
        Intent filter = new Intent(AccessibilityService.SERVICE_INTERFACE).setPackage(app.getPackageName());
        for (ResolveInfo info : app.getPackageManager().queryIntentServices(filter, PackageManager.GET_META_DATA)) {
            if (ServiceAccBtn.class.getName().equals(info.serviceInfo.name)) {
                String settings = new AccessibilityServiceInfo(info, app).getSettingsActivityName();
                return Robolectric.buildActivity(ActivityAccBtnSettings.class,
                        new Intent().setClassName(app.getPackageName(), settings)).setup().get();
            }
        }
        throw new AssertionError("ServiceAccBtn is not declared");
    }

    @Test
    public void theAccessibilityButtonRunsTheButtonPickedOnItsSettingsScreen() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + ServiceAccBtn.class.getName());
        ServiceAccBtn service = Robolectric.buildService(ServiceAccBtn.class).create().get();
        service.onServiceConnected();
        ActivityAccBtnSettings screen = openSettingsOfTheService();
        NavigationRowBinding row = (NavigationRowBinding) screen.binding.s;
        assertEquals(View.VISIBLE, row.root.getVisibility());

        row.clickArea.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ActivityButtonSettings.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(14, pick.intent.getIntExtra("type", 0));
        ButtonItem screenshot = ButtonItem.createButton(14, -1, 8);
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("buttonItem", screenshot));
        assertEquals(screenshot.getName(), row.value.getText().toString());

        service.buttonCallback.onClicked(null);
        Intent action = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityPerformActionHelper.class.getName(), action.getComponent().getClassName());
        assertEquals(2012, action.getIntExtra("fromType", 0));
        assertEquals(8, action.getIntExtra("actionId", -1));
        service.onDestroy();
        assertFalse(ServiceAccBtn.isRunning());
    }

    @Test
    public void theHeaderSwitchAsksToEnableTheServiceWhenItIsOff() throws Exception {
        ActivityAccBtnSettings screen = openSettingsOfTheService();
        assertEquals(View.GONE, ((NavigationRowBinding) screen.binding.s).root.getVisibility());
        ((bindings.SwitchHeaderBinding) screen.binding.t).root.performClick();
        Intent setup = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityAccessibilitySetup.class.getName(), setup.getComponent().getClassName());
        assertEquals(3, setup.getIntExtra("service_type", 0));
        assertEquals(ServiceAccBtn.class.getName(), setup.getStringExtra("service_class_name"));
        assertTrue(screen.needsRefresh);
    }

    @Test
    public void hardwareKeysAreSwallowedOnlyWhileTheTouchScreenIsLockedWithThatOption() {
        ServiceAccBtn service = Robolectric.buildService(ServiceAccBtn.class).create().get();
        service.onServiceConnected();
        KeyEvent volumeUp = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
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
