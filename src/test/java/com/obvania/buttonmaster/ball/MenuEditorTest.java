/*
 * Robolectric tests for the quick-menu editor. openMenu builds the menu activity for menu 1000;
 * openEditor clicks the menu's close button, asserts the started activity is the editor, and
 * builds it. Each test changes something in the editor, then checks two things: the stored
 * setting, re-read through ButtonTheme, MenuSettings or MenuSet, and the menu activity that is
 * still running. The main looper is idled after setup and after each change, because the asserted
 * effects arrive as posted work rather than at once.
 */
package com.obvania.buttonmaster.ball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.ui.ActivityMenu;
import com.obvania.buttonmaster.ui.ActivityMenuEditor;

import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import app.adapter.ButtonTheme;
import app.settings.MenuSet;
import app.settings.MenuSettings;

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
        // Runs work posted during setup, so the menu's pages exist before callers read them.
        ShadowLooper.idleMainLooper();
        return menu;
    }

    /**
     * Precondition: the menu came from openMenu and started nothing since, because
     * getNextStartedActivity hands back the oldest start not yet read.
     */
    static ActivityMenuEditor openEditor(ActivityMenu menu) {
        // In this screen the close button starts the editor; the assert below fails if the click
        // launched anything else.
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
        // A fresh ButtonTheme reads the stored theme for menu 1000, which proves the swatch click
        // saved PINK at once.
        assertEquals("PINK", new ButtonTheme(editor, 1000L).themeName);
        // The running menu still shows WHITE, so the redraw does not happen together with the
        // save.
        assertEquals("WHITE", menu.menu.theme.themeName);
        // Advancing the clock by 500 ms lets the delayed update reach the menu; without it the
        // next assert would still see WHITE.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("PINK", menu.menu.theme.themeName);
    }

    @Test
    public void deletedButtonLeavesTheStoredPageAndTheMenu() {
        ActivityMenu menu = openMenu();
        ActivityMenuEditor editor = openEditor(menu);
        RecyclerView grid = editor.pages.get(0).recyclerView;
        // Robolectric does no real layout pass, so the grid is measured and laid out by hand at up
        // to 1000 by 1000 pixels; otherwise findViewHolderForAdapterPosition returns null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 1000, 1000);
        // The first button (screenshot) loses its place.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.icon_cell_arrow).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // A new MenuSet for page 1 reads the page back from storage, not from the editor's memory.
        MenuSettings settings = new MenuSettings(1000L);
        assertTrue(new MenuSet(settings.store, 1, 9, 3).getItem(0).isEmptyAction());
        // The menu's own first page must show the slot empty too, so the deletion reached the
        // running menu within the idle second.
        assertTrue(menu.menu.pageList.get(0).buttonList.getItem(0).isEmptyAction());
    }

    @Test
    public void pickedPhotoIsCroppedIntoTheBackground() throws Exception {
        ActivityMenu menu = openMenu();
        ActivityMenuEditor editor = openEditor(menu);
        // A 200 by 120 single-colour PNG in the cache dir is the photo the picker returns below.
        File photo = new File(editor.getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366aa);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        editor.binding.imageSwatch.performClick();
        // The image swatch starts a picker for a result; the test answers it directly with the
        // file's Uri.
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Getting the picked photo makes the editor start a second activity for a result, the crop
        // screen, which is built below as a real UCropActivity.
        Intent crop = shadowOf(editor).getNextStartedActivityForResult().intent;
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        // cropAndFinish writes the cropped file and sets the activity result, which is then passed
        // to the editor as if the crop screen had returned.
        cropper.cropAndFinish();
        shadowOf(editor).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        ButtonTheme theme = new ButtonTheme(editor, 1000L);
        assertEquals("IMAGE", theme.themeName);
        // The stored path must name a non-empty file, which proves the crop output was written and
        // not only the theme name.
        assertTrue(new File(theme.imagePath).length() > 0);
        assertEquals("IMAGE", menu.menu.theme.themeName);
    }
}
