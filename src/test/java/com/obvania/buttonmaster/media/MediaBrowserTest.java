/*
 * Tests drive the media browser over captures written to the pictures folder and indexed in the
 * in-memory media store. They check newest-first paging, deletion, reloading when the store
 * changes, and the view, share and delete redirects through ActivityMediaAction. Each test starts
 * from Media.setUp's empty folders and fresh provider, kept in store so the tests can read its
 * tables directly. capture writes a file together with its row, and settle waits for the browser's
 * background load before any assertion.
 */
package com.obvania.buttonmaster.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.ui.ActivityMediaAction;
import com.obvania.buttonmaster.ui.ActivityMediaBrowser;
import com.obvania.buttonmaster.ui.ActivityScreenshotSettings;

import app.settings.ScreenshotSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

/** The media browser of the captures and ActivityMediaAction's redirects. */
@RunWith(RobolectricTestRunner.class)
public class MediaBrowserTest {
    /**
     * The provider installed for the current test; rebuilt in setUp each time.
     */
    MediaStoreProvider store;

    @Before
    public void setUp() {
        store = Media.setUp();
    }

    /** A capture file and its media store row, added seconds after the epoch. */
    String capture(String name, long seconds) throws Exception {
        // A real PNG at that path; the .jpg name is only a name.
        String path = Media.writeImage(ScreenshotSettings.picturesDir + "/" + name);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, path);
        // DATE_ADDED is in seconds, and the newest-first order follows it, so a row added at 200
        // comes before one at 100.
        row.put(MediaStore.Images.Media.DATE_ADDED, seconds);
        // The insert goes through the content resolver to MediaStoreProvider, which notifies
        // observers of the new row.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        return path;
    }

    /** Waits for the browser's background load and its page animations. */
    static void settle(ActivityMediaBrowser browser) throws InterruptedException {
        // The load runs off the main thread, so this waits in real time: up to 100 tries of 20 ms,
        // about 2 s. Each try also idles the main looper for 100 ms so posted results take effect.
        // It stops as soon as both viewPager and items are set.
        for (int i = 0; i < 100 && (browser.viewPager == null || browser.items == null); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        // One more second of looper time lets the page animations finish.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    static List<String> paths(ActivityMediaBrowser browser) {
        List<String> paths = new ArrayList<>();
        // Keeps the browser's own order, which the tests compare against newest-first lists.
        for (ActivityMediaBrowser.MediaItem item : browser.items) {
            paths.add(item.path);
        }
        return paths;
    }

    @Test
    public void screenshotListButtonPagesTheCapturesNewestFirstAndDeleteRemovesOne() throws Exception {
        String older = capture("Screenshot_a.jpg", 100);
        String newer = capture("Screenshot_b.jpg", 200);
        // launch first asserts that the button started ActivityMediaBrowser.
        ActivityMediaBrowser browser = Media.launch(ActivityMediaBrowser.class, Media.runButton(26));
        settle(browser);
        // b (added at 200) before a (added at 100).
        assertEquals(Arrays.asList(newer, older), paths(browser));
        assertEquals(2, browser.viewPager.getAdapter().getCount());
        assertEquals(newer, browser.currentFilePath);

        ((View) browser.binding.actionButton).performClick(); // delete
        // Gives the delete and the reload it triggers time to run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Arrays.asList(older), store.paths("images"));
        assertFalse(new File(newer).exists());
        assertEquals(Arrays.asList(older), paths(browser));
        // With the current capture gone, the browser moves to the only one left.
        assertEquals(older, browser.currentFilePath);

        // Selecting action_delete is expected to start the screenshot settings with listVisibility
        // set to false.
        browser.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
        Intent settings = shadowOf(browser).getNextStartedActivity();
        assertEquals(ActivityScreenshotSettings.class.getName(), settings.getComponent().getClassName());
        assertFalse(settings.getBooleanExtra("listVisibility", true));
    }

    @Test
    public void browserOnACaptureNotYetIndexedReloadsWhenTheMediaStoreChanges() throws Exception {
        // The file exists, but no media store row has been added yet.
        String path = Media.writeImage(ScreenshotSettings.picturesDir + "/Screenshot_new.jpg");
        ActivityMediaBrowser.startBrowser(RuntimeEnvironment.getApplication(), ScreenshotSettings.picturesDir, path);
        ActivityMediaBrowser browser = Media.launch(ActivityMediaBrowser.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The registered observer marks that the first load found nothing; the null viewPager
        // confirms that no page was shown.
        for (int i = 0; i < 100 && browser.mediaObserver == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(browser.mediaObserver);
        assertNull(browser.viewPager);

        // Adding the row fires a change notification; the browser's observer hears it and reloads.
        capture("Screenshot_new.jpg", 300);
        settle(browser);
        assertEquals(Arrays.asList(path), paths(browser));
        assertEquals(path, browser.currentFilePath);
    }

    @Test
    public void pageTapViewsShareButtonSharesAndDeleteRedirectRemovesTheCapture() throws Exception {
        String path = capture("Screenshot_c.jpg", 100);
        ActivityMediaBrowser browser = Media.launch(ActivityMediaBrowser.class, Media.runButton(26));
        settle(browser);
        // The row's content URI, which both the view and share intents are expected to carry.
        Uri row = ActivityMediaAction.findContentUri(path, false);

        ((View) browser.viewPager.findViewById(R.id.media_view).getParent()).performClick(); // the current page
        // The browser does not open the viewer directly; it starts ActivityMediaAction with
        // ACTION_VIEW, which forwards to the real intent.
        Intent view = redirect(shadowOf(browser).getNextStartedActivity(), ActivityMediaAction.ACTION_VIEW);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(row, view.getData());
        assertEquals("image/*", view.getType());

        ((View) browser.binding.firstButton).performClick(); // share
        // The share also goes through ActivityMediaAction, which wraps the send intent in a
        // chooser.
        Intent chooser = redirect(shadowOf(browser).getNextStartedActivity(), ActivityMediaAction.ACTION_SHARE);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(row, send.getParcelableExtra(Intent.EXTRA_STREAM));

        // the saved notification's delete action
        Intent delete = new Intent(ActivityMediaAction.ACTION_DELETE).putExtra("path", path).putExtra("video", false);
        // setup() alone performs the delete; no other call is made before the assertions.
        ActivityMediaAction action = Robolectric.buildActivity(ActivityMediaAction.class, delete).setup().get();
        // ActivityMediaAction finishes at once, with no UI of its own.
        assertTrue(action.isFinishing());
        assertTrue(store.paths("images").isEmpty());
        assertFalse(new File(path).exists());
    }

    /** Runs ActivityMediaAction on the redirect the browser started; returns what it started. */
    static Intent redirect(Intent intent, String action) {
        // The browser must have used the expected action before the redirect is run.
        assertEquals(action, intent.getAction());
        ActivityMediaAction redirect = Media.launch(ActivityMediaAction.class, intent);
        // Every redirect finishes immediately after forwarding.
        assertTrue(redirect.isFinishing());
        // The forwarded intent is read from the redirect activity's own queue.
        return shadowOf(redirect).getNextStartedActivity();
    }
}
