package com.obvania.buttonmaster.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.obvania.buttonmaster.AppStartTest;
import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.ui.ActivityFunctionPermissionRequester;
import com.obvania.buttonmaster.ui.ActivityLockScreenSettings;
import com.obvania.buttonmaster.ui.ActivityLockTouchScreenSettings;
import com.obvania.buttonmaster.ui.ActivityMainPage;
import com.obvania.buttonmaster.ui.ActivityScreenRecorderSettings;
import com.obvania.buttonmaster.ui.ActivityScreenshotSettings;
import com.obvania.buttonmaster.ui.FragmentAdvancedSettings;

import android.app.Activity;
import android.net.Uri;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.DialogFragment;

import app.dialog.AlertDialogFragment;
import app.settings.AppSettings;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The rows of the advanced settings page (the "Actions" tab). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class AdvancedSettingsTest {

    /** Opens the main page's advanced settings tab and returns its page. */
    static FragmentAdvancedSettings open() {
        ActivityMainPage page = AppStartTest.launch();
        ((BottomNavigationView) page.findViewById(R.id.navigation_bar)).setSelectedItemId(R.id.page_buttonactions);
        ShadowLooper.idleMainLooper();
        return (FragmentAdvancedSettings) AppStartTest.shownPage(page);
    }

    /** Taps the row of the given key. */
    static void click(FragmentAdvancedSettings fragment, String key) {
        RecyclerView list = fragment.requireView().findViewById(R.id.listView);
        View row = list.findViewWithTag(key);
        assertNotNull(key, row);
        row.performClick();
        ShadowLooper.idleMainLooper();
    }

    static Intent next(FragmentAdvancedSettings fragment) {
        return Shadows.shadowOf(fragment.requireActivity()).getNextStartedActivity();
    }

    /** Picks row index of the shown choice dialog with the given tag. */
    static void choose(FragmentAdvancedSettings fragment, String tag, int index) {
        DialogFragment dialog = (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, dialog);
        ListView list = dialog.requireDialog().findViewById(R.id.vlList);
        list.getAdapter().getView(index, null, list).performClick();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void resetNightMode() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    @Test
    public void themeChoiceStoresAndAppliesItsMode() {
        FragmentAdvancedSettings fragment = open();
        click(fragment, "THEME");
        choose(fragment, "theme chooser", 2);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppSettings.getInstance().getTheme());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void backupThenRestoreGivesBackAChangedSetting() throws Exception {
        AppSettings.instance = null;
        FragmentAdvancedSettings fragment = open();
        AppSettings.getInstance().store.setInt(1, "AppTheme");
        Uri file = Uri.fromFile(new File(fragment.requireContext().getCacheDir(), "backup.zip"));
        click(fragment, "BACKUP_RESTORE");
        choose(fragment, "backup/restore dlg", 0);
        pick(fragment, Intent.ACTION_CREATE_DOCUMENT, file);
        assertNotNull(fragment.getChildFragmentManager().findFragmentByTag("backup finish dlg"));

        AppSettings.getInstance().store.setInt(2, "AppTheme");
        click(fragment, "BACKUP_RESTORE");
        choose(fragment, "backup/restore dlg", 1);
        pick(fragment, Intent.ACTION_OPEN_DOCUMENT, file);
        assertNotNull(fragment.getChildFragmentManager().findFragmentByTag("restore finish dlg"));
        assertEquals(1, AppSettings.getInstance().getTheme());
    }

    /** Answers the document picker the page started with the given document, and lets the worker run. */
    static void pick(FragmentAdvancedSettings fragment, String action, Uri document) {
        ShadowLooper.idleMainLooper();
        Intent request = next(fragment);
        assertEquals(action, request.getAction());
        Shadows.shadowOf(fragment.requireActivity()).receiveResult(request, Activity.RESULT_OK, new Intent().setData(document));
        Shadows.shadowOf(fragment.languageManager.workerThread.getLooper()).idle();
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
    }

    @Test
    public void featureRowsOpenTheirScreens() {
        FragmentAdvancedSettings fragment = open();
        click(fragment, "SCREENSHOT");
        assertEquals(ActivityScreenshotSettings.class.getName(), next(fragment).getComponent().getClassName());
        click(fragment, "SCREEN_RECORDER");
        assertEquals(ActivityScreenRecorderSettings.class.getName(), next(fragment).getComponent().getClassName());
        click(fragment, "LOCK_SCREEN");
        assertEquals(ActivityLockScreenSettings.class.getName(), next(fragment).getComponent().getClassName());
        click(fragment, "LOCK_TOUCH_SCREEN");
        assertEquals(ActivityLockTouchScreenSettings.class.getName(), next(fragment).getComponent().getClassName());
        click(fragment, "PERMISSION");
        Intent permission = next(fragment);
        assertEquals(ActivityFunctionPermissionRequester.class.getName(), permission.getComponent().getClassName());
        assertEquals(0, permission.getIntExtra("function", -1));
    }
}
