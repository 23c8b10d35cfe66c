/*
 * Drives the developer options screen under Robolectric: the first list row toggles the stored
 * DebugMode flag and its switch, and the second row opens the remote config monitor fragment. The
 * app() helper is imported from FlipCoverTest, so both test classes reach the application the same
 * way.
 */
package com.obvania.buttonmaster.other;

import static com.obvania.buttonmaster.other.FlipCoverTest.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.ui.ActivityDeveloperMode;
import com.obvania.buttonmaster.ui.widget.MySwitchButton;

import app.settings.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The developer options: the debug mode switch and the remote config row. */
@RunWith(RobolectricTestRunner.class)
public class DeveloperModeTest {

    /**
     * Populates the list's item views through the shadow so that child 0 exists, then returns the
     * switch inside the first row; the test calls it again after each click to read the switch's
     * current state.
     */
    static MySwitchButton debugSwitch(ListView list) {
        shadowOf(list).populateItems();
        return list.getChildAt(0).findViewById(R.id.checkbox);
    }

    @Test
    public void debugRowFlipsTheStoredFlag() {
        ActivityDeveloperMode screen = Robolectric.buildActivity(ActivityDeveloperMode.class,
                new Intent(app(), ActivityDeveloperMode.class)).setup().get();
        ListView list = screen.listView;
        assertEquals("1. Debug mode", ((TextView) list.getChildAt(0).findViewById(R.id.setting_title)).getText().toString());
        assertFalse(debugSwitch(list).isChecked());

        // The click goes to the whole row, not the switch, and must flip the stored flag; a second
        // click sets it back to false, which shows it toggles rather than just sets.
        list.getChildAt(0).performClick();
        assertTrue(AppSettings.getInstance().store.getBoolean("DebugMode", false));
        assertTrue(debugSwitch(list).isChecked());
        list.getChildAt(0).performClick();
        assertFalse(AppSettings.getInstance().store.getBoolean("DebugMode", false));

        // performItemClick goes through the list's item click handling with position 1; the
        // fragment transaction commits on the main looper, so the looper is idled before the
        // fragment is looked up by tag.
        list.performItemClick(list.getChildAt(1), 1, 0);
        ShadowLooper.idleMainLooper();
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("remote config monitor"));
    }
}
