/*
 * Opens each action dialog and works its controls as a user would. The brightness and volume
 * dialogs come through the shared perform and dialog helpers of PerformActionHelperTest, and the
 * delay dialog comes through its settings screen. Each effect is read back from Settings.System,
 * AudioManager or LockTouchScreenSettingMgr. Brightness and volume changes take effect at once,
 * while the delay is stored only after its dialog is dismissed.
 */
package com.obvania.buttonmaster.actions;

import static com.obvania.buttonmaster.actions.PerformActionHelperTest.app;
import static com.obvania.buttonmaster.actions.PerformActionHelperTest.dialog;
import static com.obvania.buttonmaster.actions.PerformActionHelperTest.perform;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.ListView;

import com.google.android.material.slider.Slider;
import com.obvania.buttonmaster.item.ButtonItem;
import com.obvania.buttonmaster.ui.ActivityLockTouchScreenSettings;
import com.obvania.buttonmaster.ui.ActivityPerformActionHelper;

import app.dialog.BrightnessDialogFragment;
import app.dialog.DelayDialogFragment;
import app.dialog.VolumeDialog;
import app.settings.LockTouchScreenSettingMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The dialogs of the actions: brightness, volume, and the long-press delay. */
@RunWith(RobolectricTestRunner.class)
public class ActionDialogsTest {

    /** A step of the slider as the user makes it, with the arrow key. */
    static void stepRight(Slider slider) {
        // Moves the slider by one step the way a key press does, so the change arrives as if from
        // the user.
        slider.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
    }

    @Test
    public void brightnessDialogSetsLevelAndMode() {
        ContentResolver resolver = app().getContentResolver();
        // Seeds level 100 with mode 1, so the dialog must open showing both the level and the
        // checked auto box.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 100);
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, 1);
        // Action 17 opens the brightness dialog, found under the tag used below.
        ActivityPerformActionHelper helper = perform(ButtonItem.createButton(3, 0, 17));
        BrightnessDialogFragment brightness = (BrightnessDialogFragment) dialog(helper, "DialogFragmentScreenBrightness");
        assertEquals(100f, brightness.brightnessSlider.getValue(), 0f);
        assertTrue(brightness.autoCheckBox.isChecked());

        stepRight(brightness.brightnessSlider);
        // One step right raises the level from 100 to 101 in Settings.System at once.
        assertEquals(101, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 0));
        ((android.view.View) brightness.binding.listProvider).performClick();
        // Clicking listProvider turns automatic mode off in two places: the checkbox and mode 0 in
        // Settings.System.
        assertFalse(brightness.autoCheckBox.isChecked());
        assertEquals(0, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, 1));

        brightness.dismiss();
        ShadowLooper.idleMainLooper();
        // Dismissing the dialog also finishes the helper activity behind it.
        assertTrue(helper.isFinishing());
    }

    @Test
    public void volumeDialogSetsEachStreamWhenThereIsNoPanel() {
        // Without the system volume panel the app's own dialog is shown.
        shadowOf(app()).checkActivities(true);
        // Action 10 otherwise goes to the system volume panel, as ButtonItemActionsTest's table
        // shows.
        ActivityPerformActionHelper helper = perform(ButtonItem.createButton(3, 0, 10));
        VolumeDialog volume = (VolumeDialog) dialog(helper, "DialogFragmentVolumeControl");
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        // Each slider is bound to one stream and writes it as soon as its value changes.
        volume.musicSlider.setValue(3);
        volume.alarmSlider.setValue(4);
        volume.notificationSlider.setValue(2);
        volume.callSlider.setValue(1);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
    }

    @Test
    public void longPressDelayIsStoredWhenTheDialogCloses() {
        ActivityLockTouchScreenSettings settings = Robolectric.buildActivity(ActivityLockTouchScreenSettings.class).setup().get();
        ListView list = settings.listView;
        // The delay row is the last one in the list. Clicking it opens the dialog under the tag
        // looked up below.
        int row = list.getAdapter().getCount() - 1;
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        ShadowLooper.idleMainLooper();
        DelayDialogFragment delay = (DelayDialogFragment) settings.getSupportFragmentManager()
                .findFragmentByTag("long press settings dlg");
        // The slider is found by its raw resource id.
        Slider slider = delay.contentView.findViewById(2131297023);
        slider.setValue(600f);
        // Only digits and dots are kept, so any unit text around the number does not matter. The
        // shown value must agree with the 800 stored below.
        assertEquals("0.8", delay.valueText.getText().toString().replaceAll("[^0-9.]", ""));
        delay.dismiss();
        ShadowLooper.idleMainLooper();
        // The value reaches LockTouchScreenSettingMgr only after dismiss and a looper pass.
        assertEquals(800L, LockTouchScreenSettingMgr.getInstance().getLongPressTimeout());
    }
}
