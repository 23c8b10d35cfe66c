/*
 * Opens the settings tab through the app's start helper and taps rows of its RecyclerView by tag.
 * For each row it reads the intent or service start that Robolectric recorded, to see where the
 * row leads. One test turns on activity checking and registers only a browser, which forces the
 * other-apps row onto its web fallback. Another reads the feedback mail body that carries device
 * details, and the last runs the translation help screen in French to check the mail subjects it
 * builds.
 */
package com.obvania.buttonmaster.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvania.buttonmaster.AppStartTest;
import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.ui.ActivityAccessibilitySetup;
import com.obvania.buttonmaster.ui.ActivityHelpTranslation;
import com.obvania.buttonmaster.ui.ActivityReleaseNote;
import com.obvania.buttonmaster.ui.FragmentOtherInfo;

import app.notice.ButtonMasterUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The rows of the "More" page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class OtherInfoTest {

    /**
     * The cast assumes the settings tab holds FragmentOtherInfo and fails if another fragment is
     * shown.
     */
    static FragmentOtherInfo open() {
        return (FragmentOtherInfo) AppStartTest.showTab(R.id.page_settings);
    }

    /** Taps the row of the given key and returns the activity it starts. */
    static Intent click(FragmentOtherInfo fragment, String key) {
        RecyclerView list = fragment.requireView().findViewById(R.id.listView);
        // findViewWithTag sees only rows the RecyclerView has laid out, which is why the class
        // runs on a tall screen that fits every row.
        View row = list.findViewWithTag(key);
        // A missing row fails with its key as the message.
        assertNotNull(key, row);
        row.performClick();
        // Runs posted work so a start made after the click is recorded. The returned intent is
        // null when the row started no activity.
        ShadowLooper.idleMainLooper();
        return Shadows.shadowOf(fragment.requireActivity()).getNextStartedActivity();
    }

    @Test
    public void rowsOpenTheirPages() {
        FragmentOtherInfo fragment = open();
        click(fragment, "RATE_5_STARS"); // the own store page goes through ServiceForegroundAction
        // This row starts a service, not an activity, so the intent click returns is ignored and
        // the application's started services are read instead.
        assertEquals("com.obvania.buttonmaster.action.LAUNCH_PLAY_STORE",
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
        assertEquals(ActivityHelpTranslation.class.getName(), click(fragment, "RATE_HELP_TRANSLATION").getComponent().getClassName());
        Intent declaration = click(fragment, "ACC_DECLARATION");
        assertEquals(ActivityAccessibilitySetup.class.getName(), declaration.getComponent().getClassName());
        // The declaration row opens the accessibility setup screen and passes 4 as service_type.
        assertEquals(4, declaration.getIntExtra("service_type", -1));
        assertEquals("https://apps.example/button_master_privacy/", click(fragment, "PRIVACY").getDataString());
        // With activity checking off, the row's intent keeps its store package.
        assertEquals("com.android.vending", click(fragment, "OTHER_APPS").getPackage());
        assertEquals(ActivityReleaseNote.class.getName(), click(fragment, "VERSION").getComponent().getClassName());
    }

    @Test
    public void otherAppsFallsBackToTheBrowserWithoutTheStore() {
        FragmentOtherInfo fragment = open();
        // With activity checking on, starting an intent that resolves to no registered activity
        // throws. The store-targeted intent therefore fails, and the row's fallback runs.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        IntentFilter browser = new IntentFilter(Intent.ACTION_VIEW);
        browser.addCategory(Intent.CATEGORY_DEFAULT);
        browser.addDataScheme("https");
        ComponentName browserActivity = new ComponentName("org.example.browser", "org.example.browser.Main");
        // Registering an activity that handles https view intents with the default category gives
        // the fallback something to resolve to.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browserActivity);
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browserActivity, browser);
        Intent opened = click(fragment, "OTHER_APPS");
        // The fallback carries no package, so resolution picks the browser, and it opens the
        // store's web page for the developer.
        assertEquals(null, opened.getPackage());
        assertEquals(Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"), opened.getData());
    }

    @Test
    public void feedbackMailCarriesTheDiagnostics() {
        FragmentOtherInfo fragment = open();
        Intent mail = click(fragment, "FEEDBACK");
        // An ACTION_SENDTO with a bare mailto: URI leaves only mail apps to handle it, with the
        // address passed in EXTRA_EMAIL.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertEquals("support@apps.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body opens with three empty lines for the user, then the bracketed prompt. After
        // that come the versionName(versionCode) line, here 1.4(25), and the package name followed
        // by its channel.
        assertTrue(text, text.startsWith("\n\n\n【" + fragment.getString(R.string.user_input_here) + "】\nVersion: 1.4(25)\nApp: "
                + fragment.requireContext().getPackageName() + "(Google Play)/"));
        // The device line carries the density and the SDK level, which is 35 in this Robolectric
        // run.
        assertTrue(text, text.contains("dpi/Android 35/"));
        assertTrue(text, text.contains("\nLock: "));
        // The body ends with two accessibility flags, both false in a fresh test app.
        assertTrue(text, text.endsWith("\nApp Acc: false/false\n"));
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void helpTranslationMailsAboutTheCurrentLanguageOrANewOne() {
        // The help screen lists the current language first and a request for a new language last,
        // as the two subjects show.
        ActivityHelpTranslation help = Robolectric.buildActivity(ActivityHelpTranslation.class).setup().get();
        ListView list = (ListView) help.binding.titleProvider;
        String app = ButtonMasterUtils.getAppName();
        // Under the fr-rFR qualifier, row 0 names French with its code in brackets after the app
        // name.
        assertEquals(app + " - " + help.getString(R.string.language_french) + " (fr_)", mailSubject(help, list, 0));
        assertEquals(app + " - " + help.getString(R.string.string_request_translation), mailSubject(help, list, list.getAdapter().getCount() - 1));
    }

    /** Taps the e-mail button of the row and returns the subject of the mail it starts. */
    static String mailSubject(ActivityHelpTranslation help, ListView list, int position) {
        // getView builds a fresh row outside the list's layout. Its mail button still works on it,
        // so no scrolling or layout is needed.
        list.getAdapter().getView(position, null, list).findViewById(R.id.listitem_second_button).performClick();
        // The mail is started from the help activity, so that activity's shadow records it.
        Intent mail = Shadows.shadowOf(help).getNextStartedActivity();
        assertEquals("mailto:", mail.getDataString());
        return mail.getStringExtra(Intent.EXTRA_SUBJECT);
    }
}
