/*
 * Robolectric tests of ActivityCustomWebPage and of the device-admin setup that the lock action
 * starts. The first opens the page through openUrl and checks its WebView through the shadow. The
 * second runs the lock button with admin lock on but no active admin, follows
 * ActivityDevicePolicySetup's admin request, and answers it to see the screen lock.
 */
package com.obvania.buttonmaster.actions;

import static com.obvania.buttonmaster.actions.PerformActionHelperTest.app;
import static com.obvania.buttonmaster.actions.PerformActionHelperTest.perform;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.obvania.buttonmaster.item.ButtonItem;
import com.obvania.buttonmaster.service.IntentReceiverDeviceAdministrator;
import com.obvania.buttonmaster.ui.ActivityCustomWebPage;
import com.obvania.buttonmaster.ui.ActivityDevicePolicySetup;

import app.settings.LockScreenSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** The in-app web page and the device-admin request of the lock action. */
@RunWith(RobolectricTestRunner.class)
public class WebPageAndDeviceAdminTest {

    @Test
    public void webPageLoadsTheAddressAndKeepsLinksOnHttps() {
        // openUrl starts the activity from the application, so its intent is taken from the
        // application shadow.
        ActivityCustomWebPage.openUrl("https://example.com/help");
        ActivityCustomWebPage page = Robolectric.buildActivity(ActivityCustomWebPage.class,
                shadowOf(app()).getNextStartedActivity()).setup().get();
        ShadowWebView web = shadowOf(page.webView);
        assertEquals("https://example.com/help", web.getLastLoadedUrl());
        // The client returns true for an http link, taking over the navigation, and loads the same
        // address over https instead.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(page.webView, "http://example.com/next"));
        assertEquals("https://example.com/next", web.getLastLoadedUrl());
    }

    @Test
    public void deviceAdminGrantLocksTheScreen() {
        LockScreenSettings.getInstance().store.putBoolean("AdminLockEnabled", true);
        perform(ButtonItem.createButton(3, 0, 16));
        // The flag is reset right after perform so later tests see it off; the setup start is
        // already queued by then.
        LockScreenSettings.getInstance().store.putBoolean("AdminLockEnabled", false);
        Intent setup = shadowOf(app()).getNextStartedActivity();
        assertEquals(ActivityDevicePolicySetup.class.getName(), setup.getComponent().getClassName());
        ActivityDevicePolicySetup activity = Robolectric.buildActivity(ActivityDevicePolicySetup.class, setup).setup().get();
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.getAction());
        ComponentName admin = ask.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);
        assertEquals(IntentReceiverDeviceAdministrator.class.getName(), admin.getClassName());

        // The admin is made active on the shadow before the result arrives. When the setup
        // activity handles RESULT_OK it finds the admin active, locks the screen and finishes.
        shadowOf((DevicePolicyManager) app().getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(admin);
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, null);
        assertTrue(((KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());
        assertTrue(activity.isFinishing());
    }
}
