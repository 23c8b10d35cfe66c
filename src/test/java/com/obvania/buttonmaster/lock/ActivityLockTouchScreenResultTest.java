/*
 * Tests the result page opened after the touch lock ends, which reads a lock duration in
 * milliseconds and a blocked-touch count from its intent extras. The title shows the touch count.
 * The subtitle shows the duration as a whole number of seconds, minutes or hours, using the
 * matching plural string. A row offering a video-playback option appears when a launcher activity
 * is registered for the video package that one test installs. Its switch stores the option and
 * hides the row. The menu opens the lock settings.
 */
package com.obvania.buttonmaster.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.ui.ActivityLockTouchScreenResult;
import com.obvania.buttonmaster.ui.ActivityLockTouchScreenSettings;

import app.settings.LockTouchScreenSettingMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The page the lock-touch service opens when it unlocks. */
@RunWith(RobolectricTestRunner.class)
public class ActivityLockTouchScreenResultTest {

    /**
     * Builds and fully sets up the page with a duration in milliseconds and a blocked-touch count.
     */
    static ActivityLockTouchScreenResult show(long duration, long touches) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityLockTouchScreenResult.class)
                .putExtra("duration", duration).putExtra("blockTouchCount", touches);
        return Robolectric.buildActivity(ActivityLockTouchScreenResult.class, intent).setup().get();
    }

    @Test
    public void showsTouchesAndLockTimeAndTheMenuOpensTheOptions() {
        ActivityLockTouchScreenResult page = show(125000L, 7L);
        // The title shows the blocked-touch count as plain digits.
        assertEquals("7", page.binding.titleText.getText().toString());
        // 125000 ms is 125 s, shown as 2 minutes; the remaining 5 s are not shown.
        assertEquals(page.getResources().getQuantityString(R.plurals.string_lock_touch_screen_result_min, 2, 2),
                page.binding.subtitleText.getText().toString());
        // With no launcher activity registered for the video package, the option row stays hidden.
        assertEquals(View.GONE, page.binding.rowLayout.getVisibility());

        // The options menu item starts the lock settings screen.
        Shadows.shadowOf(page).clickMenuItem(R.id.action_settings);
        assertEquals(ActivityLockTouchScreenSettings.class.getName(),
                Shadows.shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lockTimeUnitsAndTheVideoFixOfferedWithAVideoApp() {
        // 500 ms, under one second, is still shown as 1 second.
        assertEquals(page(500L), RuntimeEnvironment.getApplication().getResources()
                .getQuantityString(R.plurals.string_lock_touch_screen_result_sec, 1, 1));
        // 5400000 ms is 90 minutes, shown as 1 hour.
        assertEquals(page(5400000L), RuntimeEnvironment.getApplication().getResources()
                .getQuantityString(R.plurals.string_lock_touch_screen_result_hour, 1, 1));

        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.netflix.mediaclient";
        launcher.activityInfo.name = "com.netflix.mediaclient.Main";
        // Registers a launcher activity for the video package, so a launcher query limited to that
        // package finds it.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.netflix.mediaclient"), launcher);
        ActivityLockTouchScreenResult page = show(3000L, 1L);
        // With that package resolving, the option row is shown.
        assertEquals(View.VISIBLE, page.binding.rowLayout.getVisibility());
        // Turning the switch on stores the option, leaves the switch checked and hides the row,
        // since there is nothing more to offer.
        page.binding.toggleSwitch.performClick();
        assertTrue(LockTouchScreenSettingMgr.getInstance().isFixVideoPlaybackStop());
        assertTrue(page.binding.toggleSwitch.isChecked());
        assertEquals(View.GONE, page.binding.rowLayout.getVisibility());
    }

    /**
     * The subtitle text of a page shown for the given duration with zero touches.
     */
    static String page(long duration) {
        return show(duration, 0L).binding.subtitleText.getText().toString();
    }
}
