/*
 * Tests the clock-face picker in two ways. One test reaches the picker from the fake screen-off
 * settings list and checks that a tap both writes the chosen style to the settings store and
 * closes the picker. The other recreates the picker and checks that its clock container is filled
 * only once. Both tests drive the controller through destroy so that the clocks' minute timers
 * stop.
 */
package com.obvania.buttonmaster.picker;

import android.view.ViewGroup;
import org.robolectric.android.controller.ActivityController;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.ui.ActivityClockViewPicker;
import com.obvania.buttonmaster.ui.ActivityFakeScreenOffSettings;
import com.obvania.buttonmaster.ui.widget.CustomRadioBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import app.buttons.holder.ButtonItemViewHolder;
import app.settings.FakePowerOffScreenSettings;

/** The clock face picker of the fake screen-off settings (type 1). */
@RunWith(RobolectricTestRunner.class)
public class ClockViewPickerTest {

    @Test
    public void fakeScreenOffClockRowStoresTheChosenStyle() {
        ActivityFakeScreenOffSettings settings = Robolectric.buildActivity(ActivityFakeScreenOffSettings.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityFakeScreenOffSettings.class)).setup().get();
        ListView rows = settings.listView;
        ((ButtonItemViewHolder) rows.getAdapter().getView(0, null, rows).getTag()).actionButton.performClick();
        // The picker is built from the recorded intent, so it receives every extra the settings
        // screen supplied.
        ActivityController<ActivityClockViewPicker> picker = Robolectric.buildActivity(ActivityClockViewPicker.class,
                Shadows.shadowOf(settings).getNextStartedActivity()).setup();
        ActivityClockViewPicker clocks = picker.get();
        // The digital face starts out checked.
        assertTrue(((CustomRadioBox) clocks.findViewById(R.id.digit_check)).isChecked());
        clocks.findViewById(R.id.analog_radiobox).performClick();
        // A tap on the analog face writes 6 under "ClockStyle" right away and finishes the picker.
        // No result intent is involved.
        assertEquals(6, FakePowerOffScreenSettings.getInstance().store.getInt("ClockStyle", 0));
        assertTrue(clocks.isFinishing());
        picker.pause().stop().destroy(); // the clocks' minute timers stop with the screen
    }

    @Test
    public void aRecreatedPickerShowsEachClockOnce() {
        ActivityController<ActivityClockViewPicker> clocks = Robolectric.buildActivity(ActivityClockViewPicker.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityClockViewPicker.class)).setup().recreate();
        assertEquals(1, ((ViewGroup) clocks.get().findViewById(R.id.classical_clock)).getChildCount());
        clocks.pause().stop().destroy();
    }
}
