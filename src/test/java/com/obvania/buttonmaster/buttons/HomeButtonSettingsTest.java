/*
 * Tests the home-screen button mode of the settings screen, opened from the HOME_SHORTCUT row. The
 * screen collects an action from the picker, an icon from the icon picker, an icon colour and a
 * title, and shows them in a preview. Apply finishes the screen with the built ButtonItem in its
 * result. Handed back to the main page under the intent that opened the screen, that result makes
 * the main page pin a shortcut. The widget path reuses the same screen from the widget configure
 * activity, with a size slider instead of a title.
 */
package com.obvania.buttonmaster.buttons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.appwidget.AppWidgetManager;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.obvania.base.icon.ButtonIcon;
import com.obvania.buttonmaster.item.ButtonItem;
import com.obvania.buttonmaster.ui.ActivityAppWidgetConfigure;
import com.obvania.buttonmaster.ui.ActivityButtonSettings;
import com.obvania.buttonmaster.ui.ActivityIconPicker;
import com.obvania.buttonmaster.ui.ActivityPickerAction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import app.settings.AppWidgetSettings;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** Mode 3, the home-screen button, opened from its row on the main page. */
@RunWith(RobolectricTestRunner.class)
public class HomeButtonSettingsTest extends ButtonScreens {

    /**
     * The screen from open for the current test; the inherited page and started fields hold the
     * main page and its opening intent.
     */
    ActivityButtonSettings screen;

    @Before
    public void openHomeButton() {
        screen = open("HOME_SHORTCUT");
    }

    /**
     * The title field, used both to read the name filled in from the picked action and to type a
     * new one.
     */
    EditText title() {
        return (EditText) screen.binding.titleInput.editText;
    }

    @Test
    public void applyReturnsTheButtonAndTheMainPagePinsIt() {
        // One action, picked for the button.
        screen.binding.actionSingleTap.root.findViewById(com.obvania.buttonmaster.R.id.action_row_layout).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(ActivityPickerAction.class.getName(), picker.getComponent().getClassName());
        // The single-tap row of this mode starts the picker with launchFromType 2008.
        assertEquals(2008, picker.getIntExtra("launchFromType", -1));
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("buttonItem", ButtonItem.createButton(3, 2008, 11)).putExtra("launchFromType", 2008));
        ShadowLooper.idleMainLooper();
        // With no title typed yet, picking an action fills the title with that action's display
        // name.
        assertEquals(ButtonItem.createButton(3, 2008, 11).getDisplayName(), title().getText().toString());

        // A typed title replaces the filled-in name and travels with the result.
        title().setText("Torch");
        // Apply finishes the screen with RESULT_OK and a "buttonItem" extra holding the chosen
        // action and the title.
        screen.binding.applyButton.performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        ButtonItem result = shadowOf(screen).getResultIntent().getParcelableExtra("buttonItem");
        assertEquals(11, result.getCustomId());
        assertEquals("Torch", result.getDisplayName());

        // Delivered under started, the intent that opened the screen, so the main page matches the
        // result to its request and pins the shortcut.
        shadowOf(page).receiveResult(started, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        ShadowLooper.idleMainLooper();
        // Robolectric's ShortcutManager records pin requests, so exactly one pinned shortcut shows
        // the request was made once.
        List<ShortcutInfo> pinned = page.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals("Torch", pinned.get(0).getShortLabel().toString());
    }

    @Test
    public void iconAndColourShowInThePreview() {
        screen.binding.previewContainer.performClick();
        Intent iconPicker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(ActivityIconPicker.class.getName(), iconPicker.getComponent().getClassName());
        // Tapping the preview starts the icon picker with category 4.
        assertEquals(4, iconPicker.getIntExtra("category", -1));
        // The reply is built from the screen's current icon with only its resource id changed, the
        // way the picker would return it.
        ButtonIcon icon = screen.currentItem.loadCustomIcon(true);
        icon.iconResId = com.obvania.buttonmaster.R.drawable.ic_builtin_11;
        shadowOf(screen).receiveResult(iconPicker, Activity.RESULT_OK, new Intent().putExtra("buttonIcon", icon));
        ShadowLooper.idleMainLooper();
        // The preview is redrawn from the returned icon; Robolectric remembers the resource a
        // drawable was loaded from.
        assertEquals(com.obvania.buttonmaster.R.drawable.ic_builtin_11, shadowOf(screen.binding.previewImage.getDrawable()).getCreatedFromResId());

        // The colour toggle turns icon colouring on, and the preview shows it as a colour filter.
        screen.binding.colorContainer.performClick();
        assertTrue(screen.currentItem.isIconColorEnabled());
        assertTrue(screen.binding.previewImage.getColorFilter() != null);
    }

    @Test
    public void titleWiderThanTwentyUnitsShowsAnError() {
        TextInputLayout layout = screen.inputLayout;
        // Twenty printable ASCII characters fill the limit exactly and raise no error; twenty-one
        // raise one.
        title().setText("abcdefghijklmnopqrst");
        assertFalse(layout.isErrorEnabled());
        title().setText("abcdefghijklmnopqrstu");
        assertTrue(layout.isErrorEnabled());
        // Characters outside printable ASCII count twice: ten of them fill the twenty units.
        title().setText("ボタンボタンボタンボ");
        assertFalse(layout.isErrorEnabled());
        title().setText("ボタンボタンボタンボa");
        assertTrue(layout.isErrorEnabled());
    }

    @Test
    public void widgetScaleIsStoredWithTheButton() {
        ActivityAppWidgetConfigure configure = Robolectric.buildActivity(ActivityAppWidgetConfigure.class,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7)).setup().get();
        Intent widget = shadowOf(configure).getNextStartedActivityForResult().intent;
        // Built from the configure activity's intent, the screen is in widget mode: size slider
        // shown, title hidden.
        ActivityButtonSettings settings = Robolectric.buildActivity(ActivityButtonSettings.class, widget).setup().get();
        assertEquals(View.VISIBLE, settings.binding.sizeSlider.getVisibility());
        assertEquals(View.GONE, settings.binding.titleInput.getRoot().getVisibility());

        // Slider 0 is stored as a scale of 50, both in the result's icon and as the last scale in
        // the widget settings.
        settings.binding.sizeSlider.setValue(0);
        settings.binding.applyButton.performClick();
        ButtonItem result = shadowOf(settings).getResultIntent().getParcelableExtra("buttonItem");
        assertEquals(50f, result.loadCustomIcon(true).scale, 0.01f);
        assertEquals(50f, AppWidgetSettings.instance.prefs.getFloat("LastScale", 0f), 0.01f);
    }
}
