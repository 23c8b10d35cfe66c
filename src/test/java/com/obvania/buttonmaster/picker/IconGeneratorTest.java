/*
 * Tests the screen that draws ring and bar icons. open() taps a generator cell in the icon picker,
 * checks the request code 2000 and builds the generator from the requested intent. save() presses
 * OK, hands the generator's result back to the picker and returns the new key. The asserted keys
 * are negative and counted separately per kind: ring icons start at -10001, vertical bars at
 * -20001, horizontal bars at -30001. The user icon set records keys in save order across all
 * kinds.
 */
package com.obvania.buttonmaster.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.obvania.buttonmaster.ui.ActivityCircleIconGenerator;
import com.obvania.buttonmaster.ui.ActivityIconPicker;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.notice.ButtonMasterUtils;

/** The ring and bar icon generator, opened from the icon picker's generator cells. */
@RunWith(RobolectricTestRunner.class)
public class IconGeneratorTest {

    @Before
    public void freshInstall() {
        // AsyncTask work runs inline, so the picker's lists and the generator's background work
        // finish where they are started.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Taps the generator cell of this type in the icon picker and opens the generator. */
    static ActivityCircleIconGenerator open(ActivityIconPicker picker, int type, int key) {
        IconPickerTest.tapIcon(picker, type, key);
        ShadowActivity.IntentForResult asked = Shadows.shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(2000, asked.requestCode);
        ActivityCircleIconGenerator generator = Robolectric.buildActivity(ActivityCircleIconGenerator.class, asked.intent).setup().get();
        ActionPickerTest.idle();
        return generator;
    }

    static int save(ActivityIconPicker picker, ActivityCircleIconGenerator generator) {
        generator.binding.okButton.performClick();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(generator).getResultCode());
        // Robolectric matches a result to its request by intent. The generator was built from the
        // requested intent, so its getIntent() finds the request code 2000.
        Shadows.shadowOf(picker).receiveResult(generator.getIntent(), Activity.RESULT_OK, Shadows.shadowOf(generator).getResultIntent());
        ActionPickerTest.idle();
        // The new icon's key comes from the "key" extra, or 0 if the extra is absent.
        return Shadows.shadowOf(generator).getResultIntent().getIntExtra("key", 0);
    }

    @Test
    public void ringIconIsSavedWithItsColoursAndListed() {
        ActivityIconPicker picker = IconPickerTest.openFromFloatingButtonIconRow();
        ActivityCircleIconGenerator generator = open(picker, 101, -1);
        // Slider value 100 gives a strokeWidth of 10.
        generator.binding.strokeSlider.setValue(100f);
        assertEquals(10f, generator.strokeWidth, 0f);
        // The left image opens the colour picker for id 0. The test then calls onColorSelected
        // directly: id 0 sets the stroke colour and id 1 sets the fill colour.
        generator.binding.leftImage.performClick();
        ActionPickerTest.idle();
        assertNotNull(generator.getSupportFragmentManager().findFragmentByTag("ColorPickerDialog 0"));
        generator.onColorSelected(0, Color.RED);
        generator.onColorSelected(1, Color.YELLOW);
        assertEquals(Color.RED, generator.strokeColor);
        assertEquals(Color.YELLOW, generator.fillColor);

        int key = save(picker, generator);
        assertEquals(-10001, key);
        // The icon is written to the file path for its key, at the generator's icon width.
        Bitmap icon = BitmapFactory.decodeFile(ButtonMasterUtils.customIconPath(picker, key));
        assertEquals(generator.iconWidth, icon.getWidth());
        assertEquals(List.of(-10001), ButtonMasterUtils.loadUserIconSet());
        // Saved ring icons appear in the grid as source type 102 under the same key, and tapping
        // one returns that key.
        IconPickerTest.tapIcon(picker, 102, -10001);
        assertEquals(-10001, IconPickerTest.returned(picker).key);
    }

    @Test
    public void barIconsCountTheirOwnKeys() {
        ActivityIconPicker picker = IconPickerTest.openFromFloatingButtonIconRow();
        ActivityCircleIconGenerator horizontal = open(picker, 103, -5);
        // Type 103 produces icons wider than tall, and type 104 produces icons taller than wide.
        assertTrue(horizontal.iconWidth > horizontal.iconHeight);
        assertEquals(-30001, save(picker, horizontal));
        ActivityCircleIconGenerator vertical = open(picker, 104, -4);
        assertTrue(vertical.iconHeight > vertical.iconWidth);
        assertEquals(-20001, save(picker, vertical));
        // Saving a vertical bar in between does not advance the horizontal counter, so the next
        // horizontal key is -30002.
        assertEquals(-30002, save(picker, open(picker, 103, -5)));
        assertTrue(new File(ButtonMasterUtils.customIconPath(picker, -20001)).exists());
        assertEquals(List.of(-30001, -20001, -30002), ButtonMasterUtils.loadUserIconSet());
    }
}
