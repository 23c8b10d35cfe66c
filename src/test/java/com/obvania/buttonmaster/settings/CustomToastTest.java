/*
 * Produces a real toast by tapping a switch on the permission screen under a forced device
 * manufacturer, and captures the intent that the screen starts for ActivityCustomToast. It then
 * builds that activity from the captured intent and checks three things: the text it shows, that
 * it closes on a tap, and that it closes after a long toast's time. Both tests share the helper,
 * so they check the exact intent the app builds rather than one written by hand.
 */
package com.obvania.buttonmaster.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.ui.ActivityCustomToast;
import com.obvania.buttonmaster.ui.ActivityFunctionPermissionRequester;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

/** On Xiaomi devices a toast from the background goes through ActivityCustomToast. */
@RunWith(RobolectricTestRunner.class)
public class CustomToastTest {

    /** Taps the notification-access switch of the permission screen, which toasts its hint, and returns the toast screen it opens. */
    static Intent toastFromThePermissionScreen() {
        // The manufacturer is set before the requester is built, so that screen already sees it
        // when its switch is tapped.
        ShadowBuild.setManufacturer("Xiaomi");
        ActivityFunctionPermissionRequester requester = Robolectric.buildActivity(ActivityFunctionPermissionRequester.class,
                ActivityFunctionPermissionRequester.createIntent(RuntimeEnvironment.getApplication(), 0)).setup().get();
        requester.binding.titleText.enableSwitch.performClick();
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", app.getNextStartedActivity().getAction());
        // getNextStartedActivity pops started intents in order, so the settings page comes off
        // first. The toast intent is read only after the looper has run any work the click posted.
        ShadowLooper.idleMainLooper();
        Intent toast = app.getNextStartedActivity();
        assertEquals(ActivityCustomToast.class.getName(), toast.getComponent().getClassName());
        return toast;
    }

    @Test
    public void toastWindowShowsTheMessageAndClosesOnTap() {
        Intent intent = toastFromThePermissionScreen();
        ActivityCustomToast toast = Robolectric.buildActivity(ActivityCustomToast.class, intent).setup().get();
        TextView text = toast.findViewById(R.id.text_message);
        // The window shows the message extra unchanged. The next check keeps the test from passing
        // on two empty strings.
        assertEquals(intent.getStringExtra("message"), text.getText().toString());
        assertFalse(text.getText().toString().isEmpty());
        ((ViewGroup) toast.findViewById(android.R.id.content)).getChildAt(0).performClick();
        // The tap went to the root child of the content area, so a tap anywhere on the window
        // closes it, not only on the text.
        assertTrue(toast.isFinishing());
    }

    @Test
    public void toastWindowClosesAfterItsTime() {
        Intent intent = toastFromThePermissionScreen();
        // The permission hint is sent as a long toast, and the window uses this duration extra to
        // time itself.
        assertEquals(Toast.LENGTH_LONG, intent.getIntExtra("duration", -1));
        ActivityCustomToast toast = Robolectric.buildActivity(ActivityCustomToast.class, intent).setup().get();
        // The window is still open after six seconds and finishing by seven, which pins its
        // closing time between the two.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertFalse(toast.isFinishing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(toast.isFinishing());
    }
}
