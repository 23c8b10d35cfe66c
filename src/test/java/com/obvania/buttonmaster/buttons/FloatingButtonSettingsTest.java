/*
 * Drives the floating button mode of the settings screen and checks what each control writes to
 * the FloatingBtnSettings preferences. Each test starts from the screen opened by the
 * FLOATING_SHORTCUT row, with overlay and listener access granted and the header switch turned on.
 * Most assertions read the stored preferences back, not the widgets, so they prove each value was
 * saved. Dialogs are reached by their fragment tags through the shared helpers. The static fields
 * set by open are used to pause and resume the screen.
 */
package com.obvania.buttonmaster.buttons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.slider.Slider;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;
import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.item.ButtonItem;
import com.obvania.buttonmaster.service.ServiceFloatingBall;
import com.obvania.buttonmaster.ui.ActivityAccessibilitySetup;
import com.obvania.buttonmaster.ui.ActivityButtonSettings;
import com.obvania.buttonmaster.ui.widget.MySwitchButton;

import app.dialog.AppsChooserFragment;
import com.obvania.buttonmaster.ui.ActivityPickerAction;

import app.permission.JsonHelper;
import app.settings.AppSettings;
import app.settings.FloatingBtnSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Mode 1, the floating button, opened from its row on the main page. */
@RunWith(RobolectricTestRunner.class)
public class FloatingButtonSettingsTest extends ButtonScreens {

    /**
     * The screen from open for the current test; shown and started point to the same activity.
     */
    ActivityButtonSettings screen;

    @Before
    public void openWithTheButtonOn() {
        grantOverlayAndListener();
        screen = open("FLOATING_SHORTCUT");
        // The switch starts off; this click turns the floating button on, which the gesture rows
        // need in order to be visible.
        screen.binding.functionHeader.enableSwitch.performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * The FloatingBtnSettings singleton, whose prefs field the assertions read.
     */
    static FloatingBtnSettings settings() {
        return FloatingBtnSettings.getInstance();
    }

    @Test
    public void headerSwitchTurnsTheFloatingButtonOnAndOff() {
        assertTrue(AppSettings.getInstance().isFloatingBallEnabled());
        assertEquals(ServiceFloatingBall.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        // The stored ButtonItem is JSON, and its display place for this mode is 1.
        assertEquals(1, JsonHelper.getInstance().fromJson(settings().prefs.getString("ButtonItem", ""), ButtonItem.class).getButtonDisplayPlace());
        assertEquals(View.VISIBLE, screen.binding.actionSwipeUp.root.getVisibility());

        // A second click turns the button off again and hides the gesture rows.
        screen.binding.functionHeader.enableSwitch.performClick();
        assertFalse(AppSettings.getInstance().isFloatingBallEnabled());
        assertEquals(View.GONE, screen.binding.actionSwipeUp.root.getVisibility());
    }

    @Test
    public void gestureRowsOpenThePickerAndShowTheStoredChoice() {
        // Row i starts the picker with launchFromType 2000 + i, so the app row gives 2000 and
        // swipe left, the seventh, gives 2006.
        int[] rows = {R.id.item_select_app, R.id.item_double_tap, R.id.item_long_press, R.id.item_swipe_up,
                R.id.item_swipe_down, R.id.item_swipe_right, R.id.item_swipe_left};
        Intent picker = null;
        for (int i = 0; i < rows.length; i++) {
            screen.findViewById(rows[i]).findViewById(R.id.action_row_layout).performClick();
            // Each click starts exactly one activity for result; reading it takes it off the
            // queue, so the next row's intent comes next.
            picker = shadowOf(screen).getNextStartedActivityForResult().intent;
            assertEquals(ActivityPickerAction.class.getName(), picker.getComponent().getClassName());
            assertEquals(2000 + i, picker.getIntExtra("launchFromType", -1));
        }
        // The picker answers for the last row (swipe left) with the flashlight.
        ButtonItem flashlight = ButtonItem.createButton(1, 2006, 11);
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("buttonItem", flashlight).putExtra("launchFromType", 2006));
        ShadowLooper.idleMainLooper();
        // The choice is stored as JSON in the "ButtonActionSettings" file under "SwipeLeft1"; mode
        // 0 is Context.MODE_PRIVATE.
        String stored = RuntimeEnvironment.getApplication().getSharedPreferences("ButtonActionSettings", 0).getString("SwipeLeft1", "");
        assertEquals(11, JsonHelper.getInstance().fromJson(stored, ButtonItem.class).getCustomId());
        TextView name = screen.findViewById(R.id.item_swipe_left).findViewById(R.id.action_row_value);
        assertEquals(flashlight.getDisplayName(), name.getText().toString());
    }

    @Test
    public void switchRowsStoreTheirSetting() {
        View[] rows = {(View) screen.binding.autoMoveRow.rowLayout, (View) screen.binding.autoHidePortraitRow.rowLayout,
                (View) screen.binding.autoHideLandscapeRow.rowLayout, (View) screen.binding.vibrateRow.rowLayout,
                (View) screen.binding.playSoundRow.rowLayout};
        String[] keys = {"AutoMove", "AutoHideInPortrait", "AutoHideInLandscape", "ActionVibrate", "ActionPlaySound"};
        // Default values: move and auto-hide start off, vibrate and sound start on.
        boolean[] before = {false, false, false, true, true};
        for (int i = 0; i < rows.length; i++) {
            rows[i].performClick();
            // The default passed to getBoolean equals the old value, so the check fails unless the
            // first click actually wrote the flipped value.
            assertEquals(keys[i], !before[i], settings().prefs.getBoolean(keys[i], before[i]));
            rows[i].performClick();
            // Here the default is the flipped value, so the second click must write the original
            // value back, not just remove the key.
            assertEquals(keys[i], before[i], settings().prefs.getBoolean(keys[i], !before[i]));
        }
        // The help of auto move, vibrate and sound feedback.
        ((View) screen.binding.autoMoveRow.extraLayout).performClick();
        // The help opens as a dialog fragment tagged "auto move tips".
        assertTrue(dialog(screen, "auto move tips").isShowing());
    }

    @Test
    public void iconColourSizeAndOpacityAreStored() {
        // The slider value is not stored as is: 200 is stored as an icon scale of 150, checked
        // below.
        screen.binding.sizeSlider.setValue(200);
        // Opacity 100 is stored as alpha 100 unchanged.
        screen.binding.opacitySlider.setValue(100);
        screen.binding.colorContainer.performClick();
        // storedButton reads and parses the preference again on each call, so these checks see
        // what was written, not a cached copy.
        assertTrue(storedButton().isIconColorEnabled());
        assertEquals(150f, storedButton().getCustomIcon().scale, 0.01f);
        assertEquals(100, storedButton().getCustomIcon().alpha);

        screen.binding.colorRow.performClick();
        ShadowLooper.idleMainLooper();
        // The colour picker is a fragment tagged with its dialog id, 10000.
        ColorPickerDialog picker = (ColorPickerDialog) screen.getSupportFragmentManager().findFragmentByTag("ColorPickerDialog 10000");
        ((ColorPickerDialogListener) picker.getActivity()).onColorSelected(10000, 0xFF00FF00);
        assertEquals(0xFF00FF00, storedButton().getIconColor());
    }

    @Test
    public void positionAndMoveBackCountdownDialogs() {
        screen.binding.positionRow.itemLayout.performClick();
        ListView choices = dialog(screen, "button position chooser").findViewById(R.id.listView);
        // The dialog's ListView has no child views until Robolectric populates its items, so
        // getChildAt would return null without this.
        shadowOf(choices).populateItems();
        // Choice 3 is stored as "Pos" 3, and the row then shows the fixed-position text.
        choices.getChildAt(3).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(3, settings().prefs.getInt("Pos", 0));
        assertEquals(screen.getString(R.string.fb_position_fixed), screen.binding.positionRow.valueText.getText().toString());

        // The last position's help sets the countdown before the button moves back.
        screen.binding.positionRow.extraButton.performClick();
        AlertDialog countdown = dialog(screen, "floating ball idle mode dlg");
        ((Slider) countdown.findViewById(R.id.countdown_slider)).setValue(5);
        press(countdown, DialogInterface.BUTTON_POSITIVE);
        assertEquals(5000L, settings().prefs.getLong("MoveBackCountdown", 0L));
    }

    @Test
    public void idleModeAndLongPressDialogs() {
        ((View) screen.binding.idleRow.rowLayout).performClick();
        AlertDialog idle = dialog(screen, "idle mode settings dlg");
        ((Slider) idle.findViewById(R.id.idle_time_slider)).setValue(8);
        ((Slider) idle.findViewById(R.id.idle_alpha_slider)).setValue(40);
        // In this dialog the negative button saves: it turns idle mode on and stores 8 as 8000 ms
        // and alpha 40 unchanged.
        press(idle, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(settings().prefs.getBoolean("IdleEnabled", false));
        assertEquals(8000L, settings().prefs.getLong("IdleTime", 0L));
        assertEquals(40, settings().prefs.getInt("IdleAlpha", 0));
        // The idle row's settings button shows only once idle mode is on.
        assertEquals(View.VISIBLE, ((View) screen.binding.idleRow.settingsButton).getVisibility());

        screen.findViewById(R.id.item_long_press).findViewById(R.id.action_row_button).performClick();
        AlertDialog longPress = dialog(screen, "long press settings dlg");
        ((Slider) longPress.findViewById(R.id.vibrate_dialog_duration)).setValue(1000);
        press(longPress, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1200L, settings().prefs.getLong("LongPressTimeout", 0L));
    }

    @Test
    public void hideInChosenAppsAsksForAccessibilityThenStoresTheApps() {
        ((View) screen.binding.autoHideInAppsRow.rowLayout).performClick();
        // Without the accessibility service on, the row first starts the accessibility setup
        // screen instead of the app chooser.
        assertEquals(ActivityAccessibilitySetup.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // Back from the accessibility settings with the service on, the chooser opens.
        Settings.Secure.putString(screen.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                screen.getPackageName() + "/.service.ServiceAppAccessibility");
        // Makes AsyncTask work run at once on the calling thread, so the chooser's app list is
        // loaded before the adapter is read.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Uses the controller from open to pause and resume the screen, which makes it check the
        // service again and open the chooser.
        shown.pause().resume();
        ShadowLooper.idleMainLooper();
        AppsChooserFragment chooser = (AppsChooserFragment) screen.getSupportFragmentManager().findFragmentByTag("auto hide app list chooser");
        // Requires the chooser to have loaded at least one app; the first is taken.
        AppsChooserFragment.AppItem app = (AppsChooserFragment.AppItem) chooser.adapter.items.get(0);
        // The item is marked in place instead of clicking its row.
        app.selected = true;
        // The chooser saves on its negative button, storing the checked packages and switching the
        // feature on.
        press((AlertDialog) chooser.getDialog(), DialogInterface.BUTTON_NEGATIVE);

        assertTrue(settings().isAutoHideInApps());
        assertTrue(settings().prefs.preferences.getStringSet("AutoHideAppWhiteList", null).contains(app.packageName));
        assertTrue(((MySwitchButton) screen.binding.autoHideInAppsRow.switchButton).isChecked());
    }

    /**
     * Parses the stored ButtonItem JSON; a missing key gives an empty string to the parser.
     */
    static ButtonItem storedButton() {
        return JsonHelper.getInstance().fromJson(settings().prefs.getString("ButtonItem", ""), ButtonItem.class);
    }
}
