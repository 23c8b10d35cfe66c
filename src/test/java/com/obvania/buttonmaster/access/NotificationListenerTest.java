/*
 * These tests check which posted notifications ServiceCustomNotificationListener snoozes.
 * ShadowSnooze replaces the platform's snoozeNotification and records each call as "key@duration"
 * in a static list, which is cleared before every test. notice() builds a StatusBarNotification
 * for a given process, title and hide flag, carrying an ApplicationInfo in its extras. Tests post
 * notices, or set up active notices before connecting, and compare the recorded snoozes.
 */
package com.obvania.buttonmaster.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.pm.ApplicationInfo;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.obvania.buttonmaster.service.ServiceCustomNotificationListener;

import app.notice.ButtonMasterUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNotificationListenerService;

/** ServiceCustomNotificationListener: which notices it snoozes. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NotificationListenerTest.ShadowSnooze.class)
public class NotificationListenerTest {

    /** The system side of snoozeNotification, which Robolectric does not shadow: it records the call. */
    @Implements(NotificationListenerService.class)
    public static class ShadowSnooze extends ShadowNotificationListenerService {
        /**
         * Synchronized because the connect test polls this list while the snooze may be recorded
         * from another thread.
         */
        static final List<String> snoozed = Collections.synchronizedList(new ArrayList<>());

        @Implementation
        protected void snoozeNotification(String key, long durationMs) {
            // Recording the key and the duration together lets one assertion check both.
            snoozed.add(key + "@" + durationMs);
        }
    }

    final Application app = RuntimeEnvironment.getApplication();
    ServiceCustomNotificationListener listener;

    @Before
    public void connected() {
        // The list is static, so it is cleared for each test.
        ShadowSnooze.snoozed.clear();
        listener = Robolectric.buildService(ServiceCustomNotificationListener.class).create().get();
    }

    /** A posted notice of the given process, as the system hands it to the listener. */
    StatusBarNotification notice(int id, String process, String title, boolean hide) {
        Notification notification = new Notification.Builder(app, "channel").setContentTitle(title).build();
        ApplicationInfo info = new ApplicationInfo();
        info.processName = process;
        // The notice's process is also stored as an ApplicationInfo in the extras.
        notification.extras.putParcelable("android.appInfo", info);
        if (hide) {
            notification.extras.putBoolean("hide_notification", true);
        }
        // The package and op package are both set to the process name, with the current uid and
        // user.
        return new StatusBarNotification(process, process, id, null, Process.myUid(), 0, notification,
                Process.myUserHandle(), null, 0L);
    }

    @Test
    public void theSystemNoticeAboutTheAppIsSnoozed() {
        // A system notice naming this app as drawing over other apps is snoozed for 999999999999
        // ms.
        StatusBarNotification overlay = notice(1, "android", ButtonMasterUtils.getAppName() + " is displaying over other apps", false);
        listener.onNotificationPosted(overlay);
        assertEquals(Collections.singletonList(overlay.getKey() + "@999999999999"), ShadowSnooze.snoozed);
    }

    @Test
    public void onlyTheAppsOwnNoticesMarkedHiddenAreSnoozed() {
        StatusBarNotification hidden = notice(2, app.getPackageName(), ButtonMasterUtils.getAppName(), true);
        listener.onNotificationPosted(hidden);
        // The app's own notice is snoozed only when it carries hide_notification; this one does
        // not.
        listener.onNotificationPosted(notice(3, app.getPackageName(), ButtonMasterUtils.getAppName(), false));
        // The same system wording about a different app is left alone.
        listener.onNotificationPosted(notice(4, "android", "Other app is displaying over other apps", false));
        assertEquals(Collections.singletonList(hidden.getKey() + "@999999999999"), ShadowSnooze.snoozed);
    }

    @Test
    public void noticesShownBeforeAccessWasGrantedAreSnoozedOnConnect() throws Exception {
        // Grants notification access in secure settings, which isNotificationAccessEnabled reads.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/" + ServiceCustomNotificationListener.class.getName());
        assertTrue(ServiceCustomNotificationListener.isNotificationAccessEnabled());
        StatusBarNotification background = notice(5, "android", ButtonMasterUtils.getAppName() + " is running in the background", false);
        // The notice is already showing before the listener connects.
        shadowOf(listener).addActiveNotification(background);
        listener.onListenerConnected();
        // Polls for up to 50 × 20 ms, one second, because the connect-time sweep does not finish
        // inside onListenerConnected.
        for (int i = 0; i < 50 && ShadowSnooze.snoozed.isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertEquals(Collections.singletonList(background.getKey() + "@999999999999"), ShadowSnooze.snoozed);
        listener.onListenerDisconnected();
        // Disconnecting clears the listener's connected flag.
        assertFalse(listener.connected);
    }
}
