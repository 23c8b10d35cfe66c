package com.obvania.buttonmaster.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.obvania.base.icon.ButtonIcon;
import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.ui.ActivityButtonSettings;
import com.obvania.buttonmaster.ui.ActivityIconPicker;
import com.obvania.buttonmaster.ui.IconPickerTag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The icon picker, opened from the floating button's icon row. */
@RunWith(RobolectricTestRunner.class)
public class IconPickerTest {

    static ActivityIconPicker start(Intent intent) {
        ActivityIconPicker picker = Robolectric.buildActivity(ActivityIconPicker.class, intent).setup().get();
        ActionPickerTest.idle();
        return picker;
    }

    static ActivityIconPicker openFromFloatingButtonIconRow() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityButtonSettings.class).putExtra("type", 1);
        ActivityButtonSettings settings = Robolectric.buildActivity(ActivityButtonSettings.class, intent).setup().get();
        settings.binding.buttonBackgroundRow.root.performClick();
        return start(Shadows.shadowOf(settings).getNextStartedActivity());
    }

    /** Taps the grid cell of the icon of this type and key. */
    static void tapIcon(ActivityIconPicker picker, int type, int key) {
        RecyclerView grid = picker.findViewById(R.id.iconList);
        IconPickerTag adapter = (IconPickerTag) grid.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ButtonIcon icon = adapter.getIcon(i);
            if (icon.sourceType == type && icon.key == key) {
                grid.scrollToPosition(i);
                ActionPickerTest.idle();
                grid.findViewHolderForAdapterPosition(i).itemView.performClick();
                ActionPickerTest.idle();
                return;
            }
        }
        throw new AssertionError("no icon " + type + "/" + key);
    }

    static ButtonIcon returned(ActivityIconPicker picker) {
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(picker).getResultCode());
        return Shadows.shadowOf(picker).getResultIntent().getParcelableExtra("buttonIcon");
    }

    @Test
    public void builtInIconIsReturned() {
        ActivityIconPicker picker = openFromFloatingButtonIconRow();
        tapIcon(picker, 1, 48);
        assertTrue(picker.isFinishing());
        assertEquals(48, returned(picker).key);
        assertEquals(2, Shadows.shadowOf(picker).getResultIntent().getIntExtra("category", 0));
    }
}
