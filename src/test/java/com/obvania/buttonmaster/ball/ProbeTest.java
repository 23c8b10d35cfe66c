package com.obvania.buttonmaster.ball;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;

import com.obvania.buttonmaster.item.ButtonItem;
import com.obvania.buttonmaster.service.ServiceFloatingBall;

import java.util.concurrent.TimeUnit;

import app.permission.JsonHelper;
import app.permission.PrefsStore;
import app.settings.FloatingBtnSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
    @After
    public void stop() { new FloatingBallTest().stopBall(); }

    @Test
    public void gestures() {
        PrefsStore actions = new PrefsStore(RuntimeEnvironment.getApplication(), "ButtonActionSettings");
        actions.setString("SwipeDown1", JsonHelper.getInstance().toJson(ButtonItem.createButton(1, 2004, 11)));
        actions.setString("Double1", JsonHelper.getInstance().toJson(ButtonItem.createButton(1, 2001, 11)));
        ServiceFloatingBall ball = FloatingBallTest.startBall();
        int y = ball.layoutParams.y;
        FloatingBallTest.touch(ball.floatingRoot, MotionEvent.ACTION_DOWN, 100, 100);
        FloatingBallTest.touch(ball.floatingRoot, MotionEvent.ACTION_MOVE, 100, 160);
        FloatingBallTest.touch(ball.floatingRoot, MotionEvent.ACTION_UP, 100, 160);
        System.out.println("PROBE swipe started=" + shadowOf(ball).getNextStartedActivity());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        System.out.println("PROBE after swipe y=" + ball.layoutParams.y + " was " + y + " pressing=" + ball.pressing);
        // double tap
        FloatingBallTest.touch(ball.floatingRoot, MotionEvent.ACTION_DOWN, 10, 10);
        FloatingBallTest.touch(ball.floatingRoot, MotionEvent.ACTION_UP, 10, 10);
        System.out.println("PROBE single so far=" + shadowOf(ball).getNextStartedActivity());
        FloatingBallTest.touch(ball.floatingRoot, MotionEvent.ACTION_DOWN, 10, 10);
        FloatingBallTest.touch(ball.floatingRoot, MotionEvent.ACTION_UP, 10, 10);
        System.out.println("PROBE double=" + shadowOf(ball).getNextStartedActivity());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        System.out.println("PROBE later=" + shadowOf(ball).getNextStartedActivity());
        // single with double set
        FloatingBallTest.touch(ball.floatingRoot, MotionEvent.ACTION_DOWN, 10, 10);
        FloatingBallTest.touch(ball.floatingRoot, MotionEvent.ACTION_UP, 10, 10);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        System.out.println("PROBE single=" + shadowOf(ball).getNextStartedActivity());
    }

    @Test
    public void perApp() {
        FloatingBtnSettings.getInstance().store.setBoolean("AutoHideInApps", true);
        FloatingBtnSettings.getInstance().store.prefs.edit().putStringSet("AutoHideAppWhiteList", java.util.Collections.singleton("com.game")).commit();
        ServiceFloatingBall ball = FloatingBallTest.startBall();
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(ball).sendBroadcast(new Intent("com.obvania.buttonmaster.ServiceAppAccessibility.action.FOREGROUND_AP_CHANGED").putExtra("packageName", "com.game"));
        ShadowLooper.idleMainLooper();
        System.out.println("PROBE in game vis=" + ball.floatingRoot.getVisibility());
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(ball).sendBroadcast(new Intent("com.obvania.buttonmaster.ServiceAppAccessibility.action.FOREGROUND_AP_CHANGED").putExtra("packageName", "com.other"));
        ShadowLooper.idleMainLooper();
        System.out.println("PROBE other vis=" + ball.floatingRoot.getVisibility());
        // battery icon
        ball.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 50).putExtra("scale", 100));
        ShadowLooper.idleMainLooper();
        System.out.println("PROBE label=" + ball.labelView.getText() + " bat=" + ball.batteryLevel);
    }
}
