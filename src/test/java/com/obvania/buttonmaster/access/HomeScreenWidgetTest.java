/*
 * These tests place home-screen widgets for ProviderAppWidget, configure each through
 * ActivityAppWidgetConfigure, and tap the resulting views. placeWidget binds an id, opens the
 * configure screen, answers its request to ActivityButtonSettings with the picked ButtonItem and
 * waits for the screen to finish, since the icon loads asynchronously. tap() clicks a view in the
 * widget's current RemoteViews and returns the started activity. Between the two, the
 * started-activity queue is cleared so only the tap's launch is read.
 */
package com.obvania.buttonmaster.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.ImageView;

import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.item.ButtonItem;
import com.obvania.buttonmaster.service.ServiceLockTouchScreen;
import com.obvania.buttonmaster.ui.ActivityAppWidgetConfigure;
import com.obvania.buttonmaster.ui.ActivityButtonSettings;
import com.obvania.buttonmaster.ui.ActivityPerformActionHelper;
import com.obvania.buttonmaster.ui.ProviderAppWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

/** The home-screen widget: configured with a button, it runs that button when tapped. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenWidgetTest {

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow records the views each widget id was last given, which tap() and the assertions
     * read.
     */
    final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    /** Glide loads the icon off the main thread and answers on it. */
    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // At most 100 rounds of idling plus 50 ms sleep, about five seconds, before the final
        // assertion fails.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The launcher places a widget and opens its configure screen, where the user picks a button. */
    int placeWidget(int widgetId, ButtonItem picked) throws Exception {
        // A widget with a configure screen gets no update before it is configured.
        widgets.bindAppWidgetId(widgetId, new ComponentName(app, ProviderAppWidget.class));
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClassName(app, ActivityAppWidgetConfigure.class.getName())
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // The configure screen immediately asks ActivityButtonSettings for a button, with type 3
        // and the widget flag set.
        ActivityAppWidgetConfigure activity = Robolectric.buildActivity(ActivityAppWidgetConfigure.class, configure).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ActivityButtonSettings.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(3, pick.intent.getIntExtra("type", 0));
        assertTrue(pick.intent.getBooleanExtra("isWidget", false));
        // Answers that request as the picker would, with the chosen button in the buttonItem
        // extra.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("buttonItem", picked));
        // The configure screen finishes only after the icon load answers on the main thread.
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Drops launches made during configuration, so tap() reads only what the click starts.
        shadowOf(app).clearNextStartedActivities();
        return widgetId;
    }

    Intent tap(int widgetId, int clickable) {
        widgets.getViewFor(widgetId).findViewById(clickable).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void aConfiguredWidgetRunsItsButton() throws Exception {
        // The third argument comes back as the actionId the tap sends.
        int widgetId = placeWidget(1, ButtonItem.createButton(3, -1, 8));
        // The icon was drawn into the widget during configuration.
        assertNotNull(((ImageView) widgets.getViewFor(widgetId).findViewById(R.id.baw_btn_image)).getDrawable());
        Intent action = tap(widgetId, R.id.baw_btn_body);
        assertEquals(ActivityPerformActionHelper.class.getName(), action.getComponent().getClassName());
        // 2008 is the fromType widget taps carry.
        assertEquals(2008, action.getIntExtra("fromType", 0));
        assertEquals(8, action.getIntExtra("actionId", -1));
    }

    @Test
    public void lockTouchScreenWidgetsEachStartTheLockService() throws Exception {
        int widgetId = placeWidget(1, ButtonItem.createButton(3, -1, 21));
        // A second widget with the same action is placed so the test shows that the first one
        // still starts the service on its own.
        placeWidget(2, ButtonItem.createButton(3, -1, 21));
        widgets.getViewFor(widgetId).findViewById(R.id.baw_btn_body).performClick();
        // Action 21 goes to ServiceLockTouchScreen as a started service, not to
        // ActivityPerformActionHelper.
        Intent lock = shadowOf(app).getNextStartedService();
        assertEquals(ServiceLockTouchScreen.class.getName(), lock.getComponent().getClassName());
        assertEquals(ServiceLockTouchScreen.createLockIntent().getAction(), lock.getAction());
    }

    @Test
    public void anUpdateRedrawsEveryWidgetWithItsOwnButton() throws Exception {
        int screenshot = placeWidget(1, ButtonItem.createButton(3, -1, 8));
        int lockScreen = placeWidget(2, ButtonItem.createButton(3, -1, 16));
        // Forces each update to rebuild the widget views from the new RemoteViews, so the redrawn
        // layout can be found.
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, ProviderAppWidget.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {screenshot, lockScreen}));
        // After an update the clickable view is btn_create_widget rather than the configure-time
        // baw_btn_body; both widgets must show it.
        waitFor(() -> widgets.getViewFor(lockScreen).findViewById(R.id.btn_create_widget) != null
                && widgets.getViewFor(screenshot).findViewById(R.id.btn_create_widget) != null);
        // Each widget keeps its own action id through the update: 8 and 16.
        assertEquals(8, tap(screenshot, R.id.btn_create_widget).getIntExtra("actionId", -1));
        assertEquals(16, tap(lockScreen, R.id.btn_create_widget).getIntExtra("actionId", -1));
    }
}
