/*
 * Robolectric tests of app start-up. launch builds the entry activity with the launcher intent,
 * asserts that it asked for ActivityMainPage and is finishing, then builds that page from the
 * recorded intent and drains the main looper. showTab and shownPage reach the fragment the
 * navigation host is showing; rows and collect gather its visible texts, and print writes them to
 * standard output. The tests check first-launch preferences, registered receivers and foreground
 * tracking, the boot worker's notification, and the actions tab's list.
 */
package com.obvania.buttonmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.obvania.buttonmaster.help.MyWorkMgr;
import com.obvania.buttonmaster.ui.ActivityAppMainEntry;
import com.obvania.buttonmaster.ui.ActivityMainPage;
import com.obvania.buttonmaster.ui.FragmentAdvancedSettings;
import com.obvania.buttonmaster.ui.FragmentBasicSettings;
import com.obvania.buttonmaster.ui.ConnectivityReceiver;
import com.obvania.buttonmaster.ui.MainApplication;

import app.settings.AppSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: the launcher opens ActivityAppMainEntry, which opens the main page. Run alone
 * (README), it prints what the main page shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** Starts the app as the launcher does and returns the main page it opens. */
    public static ActivityMainPage launch() {
        // setup() drives the activity through create, start, resume and visible. The activity it
        // starts is only recorded, not launched.
        ActivityAppMainEntry entry = Robolectric.buildActivity(ActivityAppMainEntry.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // The page is built from this same recorded intent, so any extras the entry activity added
        // reach the page.
        Intent next = Shadows.shadowOf(entry).getNextStartedActivity();
        assertEquals(ActivityMainPage.class.getName(), next.getComponent().getClassName());
        assertTrue(entry.isFinishing());
        ActivityMainPage page = Robolectric.buildActivity(ActivityMainPage.class, next).setup().get();
        // Drains posted main-thread work, such as fragment transactions, so the first page is in
        // place before callers inspect it.
        ShadowLooper.idleMainLooper();
        return page;
    }

    /** Starts the app and shows the page of this bottom tab. */
    public static Fragment showTab(int tabId) {
        ActivityMainPage page = launch();
        ((BottomNavigationView) page.findViewById(R.id.navigation_bar)).setSelectedItemId(tabId);
        // Selecting the tab only schedules navigation; idling the looper lets the new fragment
        // become the primary navigation fragment.
        ShadowLooper.idleMainLooper();
        return shownPage(page);
    }

    public static Fragment shownPage(ActivityMainPage page) {
        // The nav host keeps the shown destination as the primary navigation fragment of its child
        // fragment manager. This throws a NullPointerException if the host fragment is missing.
        return page.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** The texts of the shown page's rows, in order. */
    static List<String> rows(Fragment fragment) {
        List<String> texts = new ArrayList<>();
        collect(fragment.requireView(), texts);
        return texts;
    }

    static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE is skipped together with all its children, so hidden rows
        // never appear.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are dropped. TextView subclasses, such as buttons, count too. Texts come
        // depth-first in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    static void print(ActivityMainPage page) {
        // Throws a NullPointerException if the page has no support action bar.
        System.out.println("toolbar: " + page.getSupportActionBar().getTitle());
        Menu tabs = ((BottomNavigationView) page.findViewById(R.id.navigation_bar)).getMenu();
        for (int i = 0; i < tabs.size(); i++) {
            System.out.println("tab: " + tabs.getItem(i).getTitle() + (tabs.getItem(i).isChecked() ? " (shown)" : ""));
        }
        for (String row : rows(shownPage(page))) {
            System.out.println("  " + row);
        }
    }

    @Test
    public void launcherOpensMainPageWithTheButtonList() {
        ActivityMainPage page = launch();
        // The defaults true and -1 make these checks fail if launch never wrote UiFirstLaunch or
        // AppInstallTime.
        assertFalse(AppSettings.getInstance().prefs.getBoolean("UiFirstLaunch", true));
        assertTrue(AppSettings.getInstance().prefs.getLong("AppInstallTime", -1L) > 0);
        // The default tab must show FragmentBasicSettings.
        assertTrue(shownPage(page) instanceof FragmentBasicSettings);
        print(page);
    }

    @Test
    public void applicationRegistersItsReceiversAndTracksTheShownScreen() {
        ActivityMainPage page = launch();
        // WorkManager must already be initialised once the page is up.
        assertTrue(WorkManager.isInitialized());
        boolean connectivity = false;
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            // Uses |= over every registration, so one ConnectivityReceiver registered for
            // CONNECTIVITY_ACTION passes, wherever it appears in the list.
            connectivity |= wrapper.broadcastReceiver instanceof ConnectivityReceiver
                    && wrapper.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION);
        }
        assertTrue(connectivity);
        // The application must report the resumed page's screen name as the foreground screen, and
        // must not report being in the background.
        assertEquals(page.getScreenName(), MainApplication.getForegroundActName());
        assertFalse(MainApplication.isAppInBackground());
    }

    @Test
    public void bootRunsTheBootWorkerThatRestoresTheShortcutNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted so the worker may post a notification on API levels that require
        // POST_NOTIFICATIONS.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        AppSettings.getInstance().store.putBoolean("NotificationEnabled", true);
        // setPackage makes the broadcast explicit to this app. Idling the looper lets the receiver
        // enqueue the unique work.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();
        List<WorkInfo> boot = WorkManager.getInstance(app).getWorkInfosForUniqueWork("TAG_COMPLETE_PHONE_BOOT").get();
        // Exactly one entry under the unique name shows that the receiver enqueued the boot work
        // once.
        assertEquals(1, boot.size());

        // The worker is built by hand with the enqueued work's id and empty input, then run
        // synchronously on this thread instead of through WorkManager's executor.
        WorkerParameters parameters = new WorkerParameters(boot.get(0).getId(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, 0, null, null, null, null, null);
        ListenableWorker worker = WorkerFactory.getDefaultWorkerFactory().createWorkerWithDefaultFallback(app,
                MyWorkMgr.BootCompleteActionWorker.class.getName(), parameters);
        assertEquals(ListenableWorker.Result.success(), ((Worker) worker).doWork());
        // With NotificationEnabled set before the boot, the worker must leave exactly one
        // notification.
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().size());
    }

    @Test
    public void tabShowsItsPage() {
        // showTab launches a fresh main page before switching tabs.
        Fragment shown = showTab(R.id.page_buttonactions);
        assertTrue(shown instanceof FragmentAdvancedSettings);
        RecyclerView list = shown.requireView().findViewById(R.id.listView);
        // The actions list must already have items right after the tab is shown.
        assertTrue(list.getAdapter().getItemCount() > 0);
    }
}
