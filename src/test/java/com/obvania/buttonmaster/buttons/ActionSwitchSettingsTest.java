/*
 * Robolectric tests of three button settings screens opened through ButtonScreens.open: assistant,
 * shake and quick-settings tile. Each test turns the enable switch on and makes the system side
 * agree, through a Secure setting, an overlay grant or a state broadcast. It then uses pickAction
 * to choose a button for the single action row. pickAction answers the picker with a button of
 * custom id 11 and reads the JSON back from the "ButtonActionSettings" prefs, so every test also
 * proves the choice is stored under the mode's key.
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

import app.settings.ButtonActionSettings;

import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.item.ButtonItem;
import com.obvania.buttonmaster.service.ServiceShakePhone;
import com.obvania.buttonmaster.ui.ActivityButtonSettings;
import com.obvania.buttonmaster.ui.ActivityPickerAction;

import app.permission.JsonHelper;
import app.settings.AppSettings;
import app.settings.ShakePhoneSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Modes 12 (assist), 13 (shake phone) and 18 (quick-settings tile): a switch and one action. */
@RunWith(RobolectricTestRunner.class)
public class ActionSwitchSettingsTest extends ButtonScreens {

    /** The action row opens the picker with the mode's code and stores its choice under the key. */
    static void pickAction(ActivityButtonSettings screen, int code, String key) {
        // The action row is visible only once the feature is on; calling this earlier fails here.
        assertEquals(View.VISIBLE, screen.binding.actionSingleTap.root.getVisibility());
        screen.binding.actionSingleTap.root.findViewById(R.id.action_row_layout).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(ActivityPickerAction.class.getName(), picker.getComponent().getClassName());
        // The picker is told which mode it serves: 2007 for assistant, 2011 for shake, 2016 for
        // the tile.
        assertEquals(code, picker.getIntExtra("launchFromType", -1));
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("buttonItem", ButtonItem.createButton(screen.mode, code, 11)).putExtra("launchFromType", code));
        ShadowLooper.idleMainLooper();
        // Reads the raw prefs instead of going through ButtonActionSettings, so the key name
        // itself is checked; a missing key gives an empty string and the assert fails.
        String stored = RuntimeEnvironment.getApplication().getSharedPreferences("ButtonActionSettings", 0).getString(key, "");
        assertEquals(11, JsonHelper.getInstance().fromJson(stored, ButtonItem.class).getCustomId());
    }

    @Test
    public void assistSwitchExplainsThenOpensTheAssistSettings() {
        offerAssistSettings();
        ActivityButtonSettings screen = open("ASSIST_APP");
        // Until this app is the assistant, the action row stays hidden.
        assertEquals(View.GONE, screen.binding.actionSingleTap.root.getVisibility());
        screen.binding.functionHeader.enableSwitch.performClick();
        // The switch first shows an explanation dialog; here its negative button leads on to the
        // voice input settings.
        press(dialog(screen, "assist app permission dialog"), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Settings.ACTION_VOICE_INPUT_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());

        // Back with this app chosen as the assistant.
        Settings.Secure.putString(screen.getContentResolver(), "voice_interaction_service",
                "com.obvania.buttonmaster/com.obvania.buttonmaster.assist.ServiceAssist");
        // Pausing and resuming the screen acts out the return from system settings, after which
        // the switch is expected to read checked.
        shown.pause().resume();
        assertTrue(screen.binding.functionHeader.enableSwitch.isChecked());
        pickAction(screen, 2007, "Assistant");
        // ButtonActionSettings reads the same "Assistant" entry back as the assistant button.
        assertEquals(11, new ButtonActionSettings(screen).getAssistant().getCustomId());
    }

    @Test
    public void shakeSwitchStartsTheServiceAndSensitivityIsStored() {
        grantOverlayAndListener();
        ActivityButtonSettings screen = open("SHAKE_PHONE");
        screen.binding.functionHeader.enableSwitch.performClick();
        // Turning the switch on stores the enabled flag and starts ServiceShakePhone at once.
        assertTrue(AppSettings.getInstance().isShakePhoneEnabled());
        assertEquals(ServiceShakePhone.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        pickAction(screen, 2011, "Shake");

        screen.binding.sensitivityRow.itemLayout.performClick();
        ListView levels = dialog(screen, "shake phone sensitivity chooser").findViewById(R.id.vlList);
        // A Robolectric ListView makes no rows by itself; populateItems builds them, so getChildAt
        // works.
        shadowOf(levels).populateItems();
        // Row 2 is the high level: its index is stored as Sensitivity, and the row text shows the
        // high label.
        levels.getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, ShakePhoneSettings.getInstance().prefs.getInt("Sensitivity", 1));
        assertEquals(screen.getString(R.string.sensitivity_high), screen.binding.sensitivityRow.valueText.getText().toString());

        screen.binding.functionHeader.enableSwitch.performClick();
        assertFalse(AppSettings.getInstance().isShakePhoneEnabled());
        // Turning shake off also hides the sensitivity row.
        assertEquals(View.GONE, screen.binding.sensitivityRow.root.getVisibility());
    }

    @Test
    public void tileSwitchRequestsTheTileOrOffersItsRemoval() {
        ActivityButtonSettings screen = open("QUICK_SETTINGS");
        screen.binding.functionHeader.enableSwitch.performClick();
        // The click alone does not decide the state; the switch is checked only after the stored
        // flag and broadcast below.
        ShadowLooper.idleMainLooper();
        // The system added the tile: the screen follows its state broadcast.
        AppSettings.getInstance().prefs.putBoolean("AppQuickSettingsEnabled", true);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(screen).sendBroadcastSync(
                new Intent("com.obvania.buttonmaster.ServiceMyCustomQuickTile.action.NOTIFY_STATE_CHANGED"));
        assertTrue(screen.binding.functionHeader.enableSwitch.isChecked());
        pickAction(screen, 2016, "QuickSettings1");

        screen.binding.functionHeader.enableSwitch.performClick();
        // With the tile on, switching off does not remove it directly; instead it shows a dialog
        // offering removal.
        assertTrue(dialog(screen, "disable quick settings dlg").isShowing());
    }
}
