/*
 * Exercises the rows of the main page's advanced settings tab, with a tall screen qualifier so the
 * RecyclerView lays out every row and each one can be found by its tag. Helpers tap a row by its
 * key, answer the choice dialog it opens by building and clicking a list row, and answer document
 * picker requests. Those answers are fed back as results, then the fragment's language-manager
 * worker looper is drained before the main looper. Tests cover the theme, backup and restore,
 * language choice and its offline failure, uninstalling with an active device admin, and the
 * screens that feature rows start.
 */
package com.obvania.buttonmaster.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.play.core.splitinstall.SplitInstallException;
import com.obvania.buttonmaster.AppStartTest;
import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.service.IntentReceiverDeviceAdministrator;
import com.obvania.buttonmaster.ui.ActivityFunctionPermissionRequester;
import com.obvania.buttonmaster.ui.ActivityLockScreenSettings;
import com.obvania.buttonmaster.ui.ActivityLockTouchScreenSettings;
import com.obvania.buttonmaster.ui.ActivityScreenRecorderSettings;
import com.obvania.buttonmaster.ui.ActivityScreenshotSettings;
import com.obvania.buttonmaster.ui.FragmentAdvancedSettings;

import app.action.ChoiceClickListener;
import app.backup.LocaleUtils;
import app.buttons.holder.ButtonItemViewHolder;
import app.settings.AppSettings;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The rows of the advanced settings page (the "Actions" tab). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class AdvancedSettingsTest {

    /** Opens the main page's advanced settings tab and returns its page. */
    static FragmentAdvancedSettings open() {
        return (FragmentAdvancedSettings) AppStartTest.showTab(R.id.page_buttonactions);
    }

    /** Taps the row of the given key. */
    static void click(FragmentAdvancedSettings fragment, String key) {
        // Rows are found by the key set as their view tag, so a row must be attached to the list;
        // the assertion names the missing key.
        RecyclerView list = fragment.requireView().findViewById(R.id.listView);
        View row = list.findViewWithTag(key);
        assertNotNull(key, row);
        row.performClick();
        // Runs posted work, so any dialog the tap opened is attached before the caller looks it
        // up.
        ShadowLooper.idleMainLooper();
    }

    static Intent next(FragmentAdvancedSettings fragment) {
        // Each call takes the next started intent, so repeated calls return successive launches in
        // order.
        return Shadows.shadowOf(fragment.requireActivity()).getNextStartedActivity();
    }

    /** Picks row index of the shown choice dialog with the given tag and returns its label. */
    static String choose(FragmentAdvancedSettings fragment, String tag, int index) {
        // Choice dialogs live in the fragment's child manager, not the activity's.
        DialogFragment dialog = (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, dialog);
        ListView list = dialog.requireDialog().findViewById(R.id.vlList);
        // The adapter row is built fresh and clicked directly, so it needs no layout; its label is
        // returned so tests can check which entry they picked.
        View row = list.getAdapter().getView(index, null, list);
        String label = ((TextView) row.findViewById(R.id.tvItem)).getText().toString();
        row.performClick();
        ShadowLooper.idleMainLooper();
        return label;
    }

    /** Answers the document picker the page started with the given document, and lets the worker run. */
    static void pick(FragmentAdvancedSettings fragment, String action, Uri document) {
        // Idles first so the picker request the choice posted has actually been started.
        ShadowLooper.idleMainLooper();
        Intent request = next(fragment);
        assertEquals(action, request.getAction());
        Shadows.shadowOf(fragment.requireActivity()).receiveResult(request, Activity.RESULT_OK, new Intent().setData(document));
        // The worker looper is drained before the main looper, so anything the worker posts back
        // to the main thread is handled within the three seconds that follow.
        Shadows.shadowOf(fragment.languageManager.workerThread.getLooper()).idle();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }

    @Test
    public void themeChoiceStoresAndAppliesItsMode() {
        FragmentAdvancedSettings fragment = open();
        click(fragment, "THEME");
        // Index 2 of the theme chooser is the dark theme; choosing it both stores MODE_NIGHT_YES
        // and sets it as AppCompat's default night mode.
        assertEquals(fragment.getString(R.string.theme_dark), choose(fragment, "theme chooser", 2));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppSettings.getInstance().getTheme());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void backupThenRestoreGivesBackAChangedSetting() throws Exception {
        FragmentAdvancedSettings fragment = open();
        // Theme 1 is stored before the backup and -1 after it, so a final theme of 1 can only come
        // from the restored file.
        AppSettings.getInstance().store.setInt(1, "AppTheme");
        Uri file = Uri.fromFile(new File(fragment.requireContext().getCacheDir(), "backup.zip"));
        click(fragment, "BACKUP_RESTORE");
        // Index 0 of the backup/restore dialog backs up through ACTION_CREATE_DOCUMENT; index 1
        // restores through ACTION_OPEN_DOCUMENT, both answered with the same cache file.
        choose(fragment, "backup/restore dlg", 0);
        pick(fragment, Intent.ACTION_CREATE_DOCUMENT, file);
        assertNotNull(fragment.getChildFragmentManager().findFragmentByTag("backup finish dlg"));

        AppSettings.getInstance().store.setInt(-1, "AppTheme");
        click(fragment, "BACKUP_RESTORE");
        choose(fragment, "backup/restore dlg", 1);
        pick(fragment, Intent.ACTION_OPEN_DOCUMENT, file);
        assertNotNull(fragment.getChildFragmentManager().findFragmentByTag("restore finish dlg"));
        assertEquals(1, AppSettings.getInstance().getTheme());
    }

    @Test
    public void languageChoiceAppliesItsLocaleAndClosesTheTask() {
        FragmentAdvancedSettings fragment = open();
        click(fragment, "CHANGE_LANGUAGE");
        // Row 9 of the language chooser sets the app-wide locale to "fr" through
        // AppCompatDelegate, while the app's own language setting stays empty and the activity
        // finishes.
        choose(fragment, "language chooser dlg", 9);
        ShadowLooper.idleMainLooper();
        assertEquals("fr", AppCompatDelegate.getApplicationLocales().toLanguageTags());
        assertEquals("", AppSettings.getInstance().getLanguage());
        assertTrue(fragment.requireActivity().isFinishing());
    }

    @Test
    @Config(qualifiers = "pt-rBR-w400dp-h1600dp")
    public void languageOptionsStartWithTheSystemDefaultAndNameTheOneInUse() {
        FragmentAdvancedSettings fragment = open();
        // With the device in pt-BR, the first option is the system default, and no locale appears
        // twice; a duplicate fails with that option's display name.
        List<LocaleUtils.LocaleOption> options = LocaleUtils.getLanguageOptions(fragment.requireContext());
        assertEquals(LocaleUtils.DEFAULT, options.get(0).locale);
        Set<Locale> distinct = new HashSet<>();
        for (LocaleUtils.LocaleOption option : options) {
            assertTrue(option.displayName, distinct.add(option.locale));
        }
        // The Portuguese option has no country, so it stands for pt-BR as well.
        View row = ((RecyclerView) fragment.requireView().findViewById(R.id.listView)).findViewWithTag("CHANGE_LANGUAGE");
        assertEquals(fragment.getString(R.string.language_portuguese), ((TextView) row.findViewById(R.id.text_subtitle)).getText().toString());
    }

    @Test
    public void languagePackFailingOfflineOffersTheNetworkSettings() {
        FragmentAdvancedSettings fragment = open();
        // Clearing the active network makes the device look offline when the failure is handled.
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        // A ChoiceClickListener for choice 2 is handed a split install failure with code -6
        // directly, with no real download.
        new ChoiceClickListener(fragment, 2).onFailure(new SplitInstallException(-6));
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag("no network dialog");
        ((AlertDialog) dialog.requireDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, next(fragment).getAction());
    }

    @Test
    public void uninstallRemovesTheDeviceAdminFirst() {
        ComponentName admin = new ComponentName(RuntimeEnvironment.getApplication(), IntentReceiverDeviceAdministrator.class);
        DevicePolicyManager manager = RuntimeEnvironment.getApplication().getSystemService(DevicePolicyManager.class);
        // The admin is made active before the page opens, so the uninstall row already shows its
        // subtitle.
        Shadows.shadowOf(manager).setActiveAdmin(admin);
        FragmentAdvancedSettings fragment = open();
        RecyclerView list = fragment.requireView().findViewById(R.id.listView);
        ButtonItemViewHolder row = (ButtonItemViewHolder) list.getChildViewHolder(list.findViewWithTag("UNINSTALL"));
        assertEquals(View.VISIBLE, row.subtitleText.getVisibility());
        // The first tap only deactivates the admin; the uninstall request follows when the admin
        // receiver gets ACTION_DEVICE_ADMIN_DISABLED, which the test sends by hand.
        click(fragment, "UNINSTALL");
        assertFalse(manager.isAdminActive(admin));
        // The system tells the admin receiver, which asks for the uninstall.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED).setComponent(admin));
        ShadowLooper.idleMainLooper();
        assertEquals(Intent.ACTION_DELETE, next(fragment).getAction());
        // With no admin active, a second tap goes straight to a delete intent for the app's own
        // package, "package:" plus its name.
        click(fragment, "UNINSTALL");
        Intent delete = next(fragment);
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:" + fragment.requireContext().getPackageName(), delete.getDataString());
    }

    @Test
    public void driveDocumentIsRefused() {
        FragmentAdvancedSettings fragment = open();
        click(fragment, "BACKUP_RESTORE");
        choose(fragment, "backup/restore dlg", 1);
        // A document from the cloud documents provider is refused with a toast, and no restore
        // finish dialog appears.
        pick(fragment, Intent.ACTION_OPEN_DOCUMENT, Uri.parse("content://com.google.android.apps.docs.storage/document/acc%3D1%3Bdoc%3D2"));
        assertEquals(fragment.getString(R.string.backup_cloud_not_supported), ShadowToast.getTextOfLatestToast());
        assertNull(fragment.getChildFragmentManager().findFragmentByTag("restore finish dlg"));
    }

    /** Taps the row, opens the screen it starts and checks the screen's toolbar names it by the row's title. */
    static Intent open(FragmentAdvancedSettings fragment, String key, int title) throws Exception {
        click(fragment, key);
        Intent intent = next(fragment);
        // The started screen is built from its class name, so any row's screen can be checked; its
        // action bar title must equal the row's title string.
        AppCompatActivity screen = (AppCompatActivity) Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        assertEquals(fragment.getString(title), screen.getSupportActionBar().getTitle().toString());
        return intent;
    }

    @Test
    public void featureRowsOpenTheirScreensTitledAsTheRow() throws Exception {
        FragmentAdvancedSettings fragment = open();
        assertEquals(ActivityScreenshotSettings.class.getName(), open(fragment, "SCREENSHOT", R.string.label_screenshot).getComponent().getClassName());
        assertEquals(ActivityScreenRecorderSettings.class.getName(), open(fragment, "SCREEN_RECORDER", R.string.screen_recorder).getComponent().getClassName());
        assertEquals(ActivityLockScreenSettings.class.getName(), open(fragment, "LOCK_SCREEN", R.string.lock_screen).getComponent().getClassName());
        assertEquals(ActivityLockTouchScreenSettings.class.getName(), open(fragment, "LOCK_TOUCH_SCREEN", R.string.lock_touch_screen).getComponent().getClassName());
        Intent permission = open(fragment, "PERMISSION", R.string.permissions);
        assertEquals(ActivityFunctionPermissionRequester.class.getName(), permission.getComponent().getClassName());
        // The permission row also tells the requester which function it is for, here 0.
        assertEquals(0, permission.getIntExtra("function", -1));
    }
}
