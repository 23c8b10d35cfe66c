/*
 * Checks the screen that keeps the list of icons the floating ball cycles through, along with its
 * change interval and random-order switch. Each test reaches the screen the way a user would,
 * through the floating-button icon picker. Every icon-settings broadcast sent to the ball
 * afterwards is recorded in ballTold. Icons are picked by tapping a list cell, running the icon
 * picker it starts, and handing the picker's result back by hand. Saved values are read from
 * ConfigManager storage, where the icon list is a comma-separated string of keys.
 */
package com.obvania.buttonmaster.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.service.ServiceFloatingBall;
import com.obvania.buttonmaster.ui.ActivityIconPicker;
import com.obvania.buttonmaster.ui.ActivityMultipleIconsSetting;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import config.ConfigManager;

/** The floating button's changing icons, opened from the animated cell of its icon picker. */
@RunWith(RobolectricTestRunner.class)
public class MultipleIconsTest {

    /**
     * Collects the ball's icon-settings broadcasts; each test gets a new instance, so every count
     * starts at zero.
     */
    final List<Intent> ballTold = new ArrayList<>();

    @Before
    public void freshInstall() {
        // Runs background tasks inline, so the icon list is already filled when the screen is set
        // up.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    ActivityMultipleIconsSetting open() {
        ActivityIconPicker picker = IconPickerTest.openFromFloatingButtonIconRow();
        // Tapping key -9 in group 11 of the picker starts this settings screen, which is then
        // built from the intent that tap started.
        IconPickerTest.tapIcon(picker, 11, -9);
        ActivityMultipleIconsSetting settings = Robolectric.buildActivity(ActivityMultipleIconsSetting.class,
                Shadows.shadowOf(picker).getNextStartedActivity()).setup().get();
        ActionPickerTest.idle();
        // The receiver is registered only after setup and idling, so anything sent while the
        // screen opens is not counted, and the tests' counts cover only their own changes.
        LocalBroadcastManager.getInstance(settings).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ballTold.add(intent);
            }
        }, new IntentFilter(ServiceFloatingBall.ACTION_ICON_SETTINGS_UPDATE));
        return settings;
    }

    /** Taps a cell of the list and picks this built-in icon in the icon picker it opens. */
    static void pick(ActivityMultipleIconsSetting settings, int position, int key) {
        // Cells are found by adapter position through their view holder, so the position must
        // already be laid out; tapping any cell, including the add cell, requests an icon with
        // code 1000.
        settings.recyclerView.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.container).performClick();
        ShadowActivity.IntentForResult asked = Shadows.shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(1000, asked.requestCode);
        ActivityIconPicker picker = IconPickerTest.start(asked.intent);
        IconPickerTest.tapIcon(picker, 1, key);
        // RESULT_OK is passed directly rather than read from the picker, while the chosen key
        // comes from the picker's result intent.
        Shadows.shadowOf(settings).receiveResult(asked.intent, Activity.RESULT_OK, Shadows.shadowOf(picker).getResultIntent());
        ActionPickerTest.idle();
    }

    static String stored() {
        // Gives the empty string when no list has been saved.
        return ConfigManager.getInstance().storage.getString("IconKeyList", "");
    }

    @Test
    public void iconsAreAddedReplacedAndSavedForTheBall() {
        ActivityMultipleIconsSetting settings = open();
        // A fresh list shows only the add cell.
        assertEquals(1, settings.iconAdapter.getItemCount());
        // Picking into cell 0 and then into the add cell, which has moved to position 1, appends
        // 48 and 49, with the trailing -1 kept last: "48,49,-1".
        pick(settings, 0, 48);
        pick(settings, 1, 49);
        assertEquals("48,49,-1", stored());
        // Picking into a filled cell replaces its key in place instead of inserting a new one,
        // giving "50,49,-1".
        pick(settings, 0, 50);
        assertEquals("50,49,-1", stored());
        // Three picks produce three broadcasts to the ball.
        assertEquals(3, ballTold.size());
    }

    @Test
    public void intervalAndRandomOrderAreSaved() {
        ActivityMultipleIconsSetting settings = open();
        settings.binding.durationItem.itemLayout.performClick();
        ActionPickerTest.idle();
        // The duration row opens a choice dialog tagged "language list"; row 1 of it stores 10000
        // ms and shows "10 seconds".
        ListView list = ((DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("language list"))
                .getDialog().findViewById(R.id.vlList);
        list.getAdapter().getView(1, null, list).performClick();
        ActionPickerTest.idle();
        assertEquals(10000L, ConfigManager.getInstance().storage.getLong("IconChangeDuration", 0));
        assertEquals("10 seconds", settings.binding.durationItem.valueText.getText().toString());

        // Tapping the row, not the switch itself, flips the switch, and the saved flag matches it;
        // the interval change and this one send one broadcast each.
        settings.binding.randomItem.itemLayout.performClick();
        ActionPickerTest.idle();
        assertTrue(ConfigManager.getInstance().storage.getBoolean("RandomChange", false));
        assertTrue(settings.binding.randomItem.switchButton.isChecked());
        assertEquals(2, ballTold.size());
    }

    @Test
    public void draggingReordersTheIconsButNotTheAddCell() {
        ActivityMultipleIconsSetting settings = open();
        pick(settings, 0, 48);
        pick(settings, 1, 49);
        ActivityMultipleIconsSetting.IconAdapter adapter = settings.iconAdapter;
        // With 48 and 49 at positions 0 and 1, the add cell at position 2 cannot start a drag, and
        // the draggable range ends at 1, so no icon can be dropped past it.
        assertFalse(adapter.onCheckCanStartDrag(null, 2, 0, 0));
        assertTrue(adapter.onCheckCanStartDrag(null, 1, 0, 0));
        assertEquals(1, adapter.onGetItemDraggableRange(null, 1).getEnd());
        // The new order "49,48,-1" is read after both the move and onItemDragFinished, matching
        // the sequence a real drag produces.
        adapter.onMoveItem(1, 0);
        adapter.onItemDragFinished(1, 0, true);
        assertEquals("49,48,-1", stored());
    }
}
