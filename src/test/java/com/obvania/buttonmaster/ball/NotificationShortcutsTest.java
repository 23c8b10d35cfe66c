/*
 * Robolectric tests of the shortcut notification and its four button slots. The first test enables
 * the notification and starts the app through AppStartTest.launch. It then inflates the posted
 * notification's RemoteViews into a real view tree and follows a slot click through
 * ActivityPerformActionHelper to the action's activity. The second test starts the floating ball,
 * whose foreground notification uses the same layout, then turns the ball off, destroys it, and
 * checks that the shortcut notification is still posted.
 */
package com.obvania.buttonmaster.ball;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.obvania.buttonmaster.AppStartTest;
import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.service.ServiceFloatingBall;
import com.obvania.buttonmaster.ui.ActivityFlashLight;
import com.obvania.buttonmaster.ui.ActivityPerformActionHelper;

import app.notice.ButtonMasterUtils;
import app.settings.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The notification shortcuts: four slots, each running its button. */
@RunWith(RobolectricTestRunner.class)
public class NotificationShortcutsTest {

    @Test
    public void notificationHoldsTheSlotsAndASlotRunsItsButton() {
        // Enabled before launch, because the notification is read right after start.
        AppSettings.getInstance().store.setBoolean("NotificationEnabled", true);
        AppStartTest.launch();
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        // RemoteViews.apply inflates the layout and applies its settings, so visibility and click
        // handlers can be checked like normal views.
        View shown = notification.contentView.apply(app, new FrameLayout(app));
        // Default slots: quick menu, screenshot, flashlight, and an empty fourth.
        assertEquals(View.VISIBLE, shown.findViewById(R.id.notification_slot_1).getVisibility());
        assertEquals(View.VISIBLE, shown.findViewById(R.id.notification_slot_3).getVisibility());
        // Slot 4 has no button by default, so it is hidden rather than shown blank.
        assertEquals(View.GONE, shown.findViewById(R.id.notification_slot_4).getVisibility());
        shown.findViewById(R.id.notification_slot_3).performClick();
        // The slot click leads to the helper activity, and fromType 2014 in the intent marks the
        // notification as the source.
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityPerformActionHelper.class.getName(), tap.getComponent().getClassName());
        assertEquals(2014, tap.getIntExtra("fromType", 0));
        ActivityPerformActionHelper helper = Robolectric.buildActivity(ActivityPerformActionHelper.class, tap).setup().get();
        ShadowLooper.idleMainLooper();
        // The helper runs slot 3's default flashlight button, which starts ActivityFlashLight.
        assertEquals(ActivityFlashLight.class.getName(), shadowOf(helper).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shortcutsStayWhenTheBallThatCarriedThemStops() {
        AppSettings.getInstance().store.setBoolean("NotificationEnabled", true);
        ServiceFloatingBall ball = FloatingBallTest.startBall();
        // While the ball runs, its foreground notification carries the shortcut layout.
        assertEquals(R.layout.floating_ball_notification_layout,
                shadowOf(ball).getLastForegroundNotification().contentView.getLayoutId());
        AppSettings.getInstance().setFloatingBallEnabled(false);
        ButtonMasterUtils.refreshFloatingBall(ball);
        // The shared FloatingBallTest.service controller is destroyed and cleared, so later tests
        // start a new ball.
        FloatingBallTest.service.destroy();
        FloatingBallTest.service = null;
        ShadowLooper.idleMainLooper();
        NotificationManager nm = (NotificationManager) ball.getSystemService(Context.NOTIFICATION_SERVICE);
        // With the ball service gone, the notification manager still holds a notification with the
        // same layout.
        assertEquals(R.layout.floating_ball_notification_layout,
                shadowOf(nm).getAllNotifications().get(0).contentView.getLayoutId());
    }
}
