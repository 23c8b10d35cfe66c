package com.obvania.buttonmaster.ball;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obvania.buttonmaster.ui.ActivityMenu;
import com.obvania.buttonmaster.ui.ActivityMenuEditor;

import java.util.concurrent.TimeUnit;

import app.adapter.ButtonTheme;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The quick menu's editor, opened from the menu's edit button. */
@RunWith(RobolectricTestRunner.class)
public class MenuEditorTest {

    /** The quick menu of the ball's tap (launch code 2000, menu 1000). */
    static ActivityMenu openMenu() {
        Intent intent = ActivityMenu.createIntent(RuntimeEnvironment.getApplication(), 2000, 1000L, "Menu");
        ActivityMenu menu = Robolectric.buildActivity(ActivityMenu.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return menu;
    }

    static ActivityMenuEditor openEditor(ActivityMenu menu) {
        menu.menu.closeButton.performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(ActivityMenuEditor.class.getName(), intent.getComponent().getClassName());
        ActivityMenuEditor editor = Robolectric.buildActivity(ActivityMenuEditor.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return editor;
    }

    @Test
    public void styleIsStoredAndTheMenuRedraws() {
        ActivityMenu menu = openMenu();
        ActivityMenuEditor editor = openEditor(menu);
        editor.binding.pinkSwatch.performClick();
        assertEquals("PINK", new ButtonTheme(editor, 1000L).themeName);
        assertEquals("WHITE", menu.menu.theme.themeName);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("PINK", menu.menu.theme.themeName);
    }
}
