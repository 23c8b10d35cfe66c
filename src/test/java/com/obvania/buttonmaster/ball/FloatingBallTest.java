/*
 * Robolectric tests of ServiceFloatingBall: the overlay it adds, dragging and snapping, taps that
 * open the quick menu as an activity or as service-drawn windows, idle fading, and the ways the
 * ball is hidden and shown again. startBall grants overlay permission, turns the ball on, launches
 * the app through AppStartTest and builds the service from the start request that launch queued.
 * It keeps the controller in the static service field, which stopBall destroys after each test.
 * touch and drag feed synthetic MotionEvents to the ball's root view. The main looper is advanced
 * by set amounts so delayed work such as long presses, snapping and fade timers runs.
 */
package com.obvania.buttonmaster.ball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvania.buttonmaster.AppStartTest;
import com.obvania.buttonmaster.service.ServiceFloatingBall;
import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.item.ButtonItem;
import com.obvania.buttonmaster.ui.ActivityFlashLight;
import com.obvania.buttonmaster.ui.ActivityFloatingBallPosChangeConfirm;
import com.obvania.buttonmaster.ui.ActivityMenu;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import app.notice.ButtonMasterUtils;
import app.permission.JsonHelper;
import app.permission.PrefsStore;
import app.settings.AppSettings;
import app.settings.FloatingBtnSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The floating ball as the main page starts it: its overlay, a drag and a tap. */
@RunWith(RobolectricTestRunner.class)
public class FloatingBallTest {

    /** Turns the ball on, opens the main page and starts the service the page asks for. */
    static ServiceController<ServiceFloatingBall> service;

    /**
     * The settings singletons outlive each test's application in this JVM, with the values the
     * test stored: every test starts and ends with fresh ones.
     */
    @After
    public void stopBall() {
        // Destroys the service the test started, if any. Clearing the field means a test that
        // never calls startBall does not destroy a stale controller again.
        if (service != null) service.destroy();
        service = null;
    }

    static ServiceFloatingBall startBall() {
        // Overlay permission and the enabled flag are set before launch, because the launch is
        // what queues the service start that the next lines expect.
        ShadowSettings.setCanDrawOverlays(true);
        AppSettings.getInstance().setFloatingBallEnabled(true);
        AppStartTest.launch();
        Application app = RuntimeEnvironment.getApplication();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ServiceFloatingBall.class.getName(), started.getComponent().getClassName());
        // The service is built from the queued intent and given one start command. The looper is
        // then idled so the overlay is in place before tests look at it.
        service = Robolectric.buildService(ServiceFloatingBall.class, started).create().startCommand(0, 1);
        ServiceFloatingBall ball = service.get();
        ShadowLooper.idleMainLooper();
        return ball;
    }

    static void touch(View view, int action, float x, float y) {
        // Down time and event time are both now. The event goes straight to the view and is
        // recycled afterwards, since obtain takes it from a shared pool.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void serviceShowsTheBallOverlay() {
        ServiceFloatingBall ball = startBall();
        WindowManager wm = (WindowManager) ball.getSystemService(Context.WINDOW_SERVICE);
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().contains(ball.floatingRoot));
        assertEquals(View.VISIBLE, ball.floatingRoot.getVisibility());
        assertTrue(ServiceFloatingBall.isRunning());
    }

    @Test
    public void dragMovesTheBallAndStoresItsPlace() {
        ServiceFloatingBall ball = startBall();
        // A 100 px move with a 400 ms pause before release must raise the ball's y by exactly 100.
        // A stored icon Y other than -1 shows the new place was saved.
        int y = ball.layoutParams.y;
        touch(ball.floatingRoot, MotionEvent.ACTION_DOWN, 10, 10);
        touch(ball.floatingRoot, MotionEvent.ACTION_MOVE, 10, 110);
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        touch(ball.floatingRoot, MotionEvent.ACTION_UP, 10, 110);
        assertEquals(y + 100, ball.layoutParams.y);
        assertNotEquals(-1f, FloatingBtnSettings.getInstance().getIconY(), 0f);
    }

    @Test
    public void tapOpensTheQuickMenu() {
        ServiceFloatingBall ball = startBall();
        // Down and up at the same point with no time between count as a tap, which starts
        // ActivityMenu from the service.
        touch(ball.floatingRoot, MotionEvent.ACTION_DOWN, 10, 10);
        touch(ball.floatingRoot, MotionEvent.ACTION_UP, 10, 10);
        ShadowLooper.idleMainLooper();
        Intent menu = shadowOf(ball).getNextStartedActivity();
        assertEquals(ActivityMenu.class.getName(), menu.getComponent().getClassName());
    }

    @Test
    public void menuButtonRunsItsAction() {
        ServiceFloatingBall ball = startBall();
        touch(ball.floatingRoot, MotionEvent.ACTION_DOWN, 10, 10);
        touch(ball.floatingRoot, MotionEvent.ACTION_UP, 10, 10);
        ShadowLooper.idleMainLooper();
        ActivityMenu menu = Robolectric.buildActivity(ActivityMenu.class, shadowOf(ball).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        // While the menu activity is open, the ball is made invisible.
        assertEquals(View.INVISIBLE, ball.floatingRoot.getVisibility());
        RecyclerView grid = menu.menu.pageList.get(0).recyclerView;
        // The grid is measured and laid out at up to 1000 by 1000 so its view holders exist for
        // findViewHolderForAdapterPosition.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 1000, 1000);
        // The default first page: screenshot, screen record, flashlight...
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        ShadowLooper.idleMainLooper();
        // The third item starts ActivityFlashLight, and the menu finishes within one more second.
        assertEquals(ActivityFlashLight.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void fixedBallAsksBeforeTakingTheNewPlace() {
        // With Pos set to 3, a drag does not simply move the ball; it starts
        // ActivityFloatingBallPosChangeConfirm first.
        FloatingBtnSettings.getInstance().store.setInt(3, "Pos");
        ServiceFloatingBall ball = startBall();
        touch(ball.floatingRoot, MotionEvent.ACTION_DOWN, 10, 10);
        touch(ball.floatingRoot, MotionEvent.ACTION_MOVE, 10, 110);
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        touch(ball.floatingRoot, MotionEvent.ACTION_UP, 10, 110);
        Intent confirm = shadowOf(ball).getNextStartedActivity();
        assertEquals(ActivityFloatingBallPosChangeConfirm.class.getName(), confirm.getComponent().getClassName());
        Robolectric.buildActivity(ActivityFloatingBallPosChangeConfirm.class, confirm).setup();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The view with id brightness_system_settings is clicked before the negative button.
        // Afterwards UpdatePositionConfirmDlg is stored as false, and the ball keeps the dragged
        // place.
        dialog.findViewById(R.id.brightness_system_settings).performClick();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse(FloatingBtnSettings.getInstance().store.getBoolean("UpdatePositionConfirmDlg", true));
        assertEquals(ball.layoutParams.y, ball.targetY);
        // The ball rests at targetY, and the stored icon Y is y divided by screen height minus
        // icon width. For example, y 500 on a 2000 px screen with a 100 px icon gives 500 / 1900,
        // about 0.263.
        assertEquals(ball.layoutParams.y / (float) (ball.screenHeight() - ball.iconWidth), FloatingBtnSettings.getInstance().getIconY(), 0.01f);
    }

    static void drag(ServiceFloatingBall ball, int dx, int dy) {
        // The same 400 ms pause before release as the other drags. The one-second idle after
        // release lets the ball settle before its position is read.
        touch(ball.floatingRoot, MotionEvent.ACTION_DOWN, 100, 100);
        touch(ball.floatingRoot, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy);
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        touch(ball.floatingRoot, MotionEvent.ACTION_UP, 100 + dx, 100 + dy);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void releasedBallSnapsToTheNearerSide() {
        // With Pos set to 1, the ball starts at the right edge, x = screenWidth - iconWidth.
        FloatingBtnSettings.getInstance().store.setInt(1, "Pos");
        ServiceFloatingBall ball = startBall();
        int right = ball.screenWidth() - ball.iconWidth;
        assertEquals(right, ball.layoutParams.x);
        // Worked example with width 1080 and icon 100, so right is 980. The first drag moves by
        // -970 to x 10 and snaps to 0. The second moves +540 to 540, nearer the right, and snaps
        // back to 980.
        drag(ball, -(right - 10), 0);
        assertEquals(0, ball.layoutParams.x);
        drag(ball, ball.screenWidth() / 2, 0);
        assertEquals(right, ball.layoutParams.x);
    }

    @Test
    public void idleBallFadesAfterItsIdleTime() {
        // Idle after 3000 ms at an alpha of 40, which the view shows as 0.4.
        FloatingBtnSettings.getInstance().store.setBoolean("IdleEnabled", true);
        FloatingBtnSettings.getInstance().store.setLong("IdleTime", 3000L);
        FloatingBtnSettings.getInstance().store.setInt(40, "IdleAlpha");
        ServiceFloatingBall ball = startBall();
        // The ball is still fully opaque at 2900 ms and faded by 3400 ms.
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertEquals(1f, ball.iconImage.getAlpha(), 0f);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(0.4f, ball.iconImage.getAlpha(), 0.001f);
        // A touch wakes it; the idle time counts again from the release.
        touch(ball.floatingRoot, MotionEvent.ACTION_DOWN, 10, 10);
        assertEquals(1f, ball.iconImage.getAlpha(), 0f);
        // ACTION_CANCEL ends the touch like a release: 2900 ms after it the ball is still opaque.
        touch(ball.floatingRoot, MotionEvent.ACTION_CANCEL, 10, 10);
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertEquals(1f, ball.iconImage.getAlpha(), 0f);
    }

    @Test
    public void nativeMenuIsDrawnByTheService() {
        // With the native menu on, the tap adds the menu as a window of the service instead of
        // starting ActivityMenu.
        AppSettings.getInstance().store.setBoolean("QuickMenuNativeEnabled", true);
        ServiceFloatingBall ball = startBall();
        touch(ball.floatingRoot, MotionEvent.ACTION_DOWN, 10, 10);
        touch(ball.floatingRoot, MotionEvent.ACTION_UP, 10, 10);
        ShadowLooper.idleMainLooper();
        WindowManager wm = (WindowManager) ball.getSystemService(Context.WINDOW_SERVICE);
        // The first menu window is in the window manager, and the ball is hidden while it shows.
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().contains(ball.menuWindows.get(0)));
        assertEquals(View.INVISIBLE, ball.floatingRoot.getVisibility());
        RecyclerView grid = ball.currentMenu.pageList.get(0).recyclerView;
        grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 1000, 1000);
        // Running the third item starts ActivityFlashLight, empties the service's menus list and
        // shows the ball again.
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(ActivityFlashLight.class.getName(), shadowOf(ball).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ball.menus.isEmpty());
        assertEquals(View.VISIBLE, ball.floatingRoot.getVisibility());
    }

    @Test
    public void ballHiddenByItsButtonComesBackFromTheNotification() {
        // The long press runs "hide floating button" (action 50).
        new PrefsStore(RuntimeEnvironment.getApplication(), "ButtonActionSettings")
                .setString("Long1", JsonHelper.getInstance().toJson(ButtonItem.createButton(1, 2002, 50)));
        ServiceFloatingBall ball = startBall();
        // Holding the touch for two seconds before release runs the long-press button, which hides
        // the ball and posts the hidden notification.
        touch(ball.floatingRoot, MotionEvent.ACTION_DOWN, 10, 10);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        touch(ball.floatingRoot, MotionEvent.ACTION_UP, 10, 10);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.INVISIBLE, ball.floatingRoot.getVisibility());
        NotificationManager nm = (NotificationManager) ball.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification hidden = shadowOf(nm).getNotification(ServiceFloatingBall.NOTIFICATION_ID_HIDDEN);
        // The notification's content intent is replayed on the same controller with start id 2.
        // This brings the ball back and clears hide-to-notification.
        Intent show = shadowOf(hidden.contentIntent).getSavedIntent();
        service.withIntent(show).startCommand(0, 2);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, ball.floatingRoot.getVisibility());
        assertFalse(FloatingBtnSettings.getInstance().isHideToNotification());
    }

    @Test
    public void savedBallButtonReachesTheRunningBall() {
        ServiceFloatingBall ball = startBall();
        // The ball's default button has custom id 7 before anything is saved.
        assertEquals(7, ball.ballItem.getCustomId());
        // As the button settings screen saves the ball's button.
        FloatingBtnSettings.getInstance().store.setString("ButtonItem",
                JsonHelper.getInstance().toJson(ButtonItem.createButton(1, 2000, 11)));
        // refreshFloatingBall makes the running service reread the stored ButtonItem, so the new
        // id 11 shows after idling.
        ButtonMasterUtils.refreshFloatingBall(ball);
        ShadowLooper.idleMainLooper();
        assertEquals(11, ball.ballItem.getCustomId());
    }

    static void foregroundApp(Context context, String packageName) {
        // Sends the foreground-app broadcast the ball listens for, and idles so the local
        // broadcast is delivered before the caller checks visibility.
        LocalBroadcastManager.getInstance(context).sendBroadcast(
                new Intent(ServiceFloatingBall.ACTION_FOREGROUND_APP_CHANGED).putExtra("packageName", packageName));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void ballHidesInTheAppsOfItsHideList() {
        FloatingBtnSettings.getInstance().store.setBoolean("AutoHideInApps", true);
        // The set is written through the raw preferences, and commit stores it synchronously
        // before the service starts and reads it.
        FloatingBtnSettings.getInstance().store.prefs.edit().putStringSet("AutoHideAppWhiteList", Collections.singleton("com.game")).commit();
        ServiceFloatingBall ball = startBall();
        // The ball hides for the listed package and shows again when an app off the list comes to
        // the foreground.
        foregroundApp(ball, "com.game");
        assertEquals(View.INVISIBLE, ball.floatingRoot.getVisibility());
        foregroundApp(ball, "com.mail");
        assertEquals(View.VISIBLE, ball.floatingRoot.getVisibility());
    }

    @Test
    public void ballHiddenForAWhileComesBackByItself() {
        ServiceFloatingBall ball = startBall();
        // A temporary hide of 5 seconds: the ball is still hidden at 4 seconds and visible again
        // by 6 seconds.
        ServiceFloatingBall.sendHideButtonTemp(ball, 5L);
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(View.INVISIBLE, ball.floatingRoot.getVisibility());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, ball.floatingRoot.getVisibility());
    }
}
