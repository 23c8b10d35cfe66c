/*
 * Tests the screenshot flow under Robolectric, with Media.ProjectedFrame shadowing the projected
 * frame. A button intent passes through ActivityScreenshot for consent, ServiceScreenshot captures
 * a frame posted by Media.postFrame, and the image is written to the folder and format the
 * settings choose and inserted into the fake media store. The FINISH_SCREEN_CAPTURE activity then
 * either opens the media browser or, without ResultPage, animates a preview and posts a saved
 * notification. A nonzero countdown routes the start through START_COUNT_DOWN, shown in the
 * notification or in an overlay. With the accessibility service enabled, the button instead makes
 * ServiceAppAccessibility run the system screenshot action, and a folder observer opens the
 * browser on the system's file.
 */
package com.obvania.buttonmaster.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.FileObserver;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.screenshot.ActivityScreenshot;
import com.obvania.buttonmaster.screenshot.ServiceScreenshot;
import com.obvania.buttonmaster.service.ServiceAppAccessibility;
import com.obvania.buttonmaster.ui.ActivityMediaAction;
import com.obvania.buttonmaster.ui.ActivityMediaBrowser;

import app.settings.ScreenshotSettings;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

/** Screenshots: the button's trampoline, ServiceScreenshot's capture, the result screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Media.ProjectedFrame.class)
public class ScreenshotTest {
    /**
     * Fresh fake media store per test; paths("images") lists what the service inserted.
     */
    MediaStoreProvider store;

    @Before
    public void setUp() {
        store = Media.setUp();
    }

    @Test
    public void screenshotButtonSavesTheFrameAndAddsItToMediaStore() {
        // Countdown 0 makes consent lead straight to capture; tests that leave it at its default
        // get START_COUNT_DOWN instead.
        ScreenshotSettings.getInstance().store.setInt(0, "Countdown");
        ActivityScreenshot shot = Media.launch(ActivityScreenshot.class, Media.runButton(8));
        ServiceScreenshot service = Media.startService(ServiceScreenshot.class, Media.consent(shot));
        // The file and its store row are checked right after this returns, so the posted frame is
        // saved before postFrame returns.
        Media.postFrame(service);

        File[] files = new File(ScreenshotSettings.picturesDir).listFiles();
        assertEquals(1, files.length);
        // The default name is Screenshot_, then four digits, then five dash-separated pairs of
        // digits, as a .jpg. A non-zero length shows the encoder wrote data.
        assertTrue(files[0].getName().matches("Screenshot_\\d{4}(-\\d\\d){5}\\.jpg"));
        assertTrue(files[0].length() > 0);
        assertEquals(Collections.singletonList(files[0].getPath()), store.paths("images"));

        // the result: ActivityScreenshot opens the media browser on the new file (ResultPage)
        Intent finish = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.obvania.buttonmaster.action.FINISH_SCREEN_CAPTURE", finish.getAction());
        ActivityScreenshot result = Robolectric.buildActivity(ActivityScreenshot.class, finish).setup().get();
        Intent browser = shadowOf(result).getNextStartedActivity();
        assertEquals(ActivityMediaBrowser.class.getName(), browser.getComponent().getClassName());
        assertEquals(files[0].getPath(), browser.getStringExtra("filePath"));
        // The screenshot activity only forwards: it finishes once the browser is started.
        assertTrue(result.isFinishing());
    }

    @Test
    public void countdownShowsTheSecondsInTheNotificationThenCaptures() {
        ScreenshotSettings.getInstance().store.setBoolean("CountdownInCenter", false);
        ActivityScreenshot shot = Media.launch(ActivityScreenshot.class, Media.runButton(8));
        Intent countDown = Media.consent(shot);
        // Countdown is not set in this test, so its default is nonzero and consent forwards the
        // countdown action.
        assertEquals("com.obvania.buttonmaster.action.ServiceScreenshot.START_COUNT_DOWN", countDown.getAction());
        ServiceController<ServiceScreenshot> controller = Robolectric.buildService(ServiceScreenshot.class, countDown);
        ServiceScreenshot service = controller.create().startCommand(0, 1).get();
        ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
        Notification shown = shadowOf(service.notificationManager).getNotification(ServiceScreenshot.NOTIFICATION_ID);
        assertEquals("2", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_stat_icon_not_clickable_2, shown.getSmallIcon().getResId());
        // After 1600 ms the notification shows 2 and its matching icon. A null virtualDisplay
        // shows capture has not begun.
        assertEquals(null, service.virtualDisplay);

        // Four more seconds end the countdown. The recorded START_CAPTURE self-start is delivered
        // by hand, and only then does the virtual display exist.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        Intent capture = shadowOf(service).getNextStartedService();
        assertEquals("com.obvania.buttonmaster.action.ServiceScreenshot.START_CAPTURE", capture.getAction());
        controller.withIntent(capture).startCommand(0, 2);
        assertNotNull(service.virtualDisplay);
        Media.postFrame(service);
        assertEquals(1, store.paths("images").size());
    }

    @Test
    public void countdownInCenterShowsTheSecondsInAnOverlayWithTheOverlayPermission() {
        // The overlay permission plus the default CountdownInCenter puts the seconds in an
        // attached overlay view instead of the notification.
        ShadowSettings.setCanDrawOverlays(true);
        ActivityScreenshot shot = Media.launch(ActivityScreenshot.class, Media.runButton(8));
        ServiceScreenshot service = Media.startService(ServiceScreenshot.class, Media.consent(shot));
        ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
        assertTrue(service.countdownView.isAttachedToWindow());
        assertEquals("2", ((TextView) service.countdownBinding.fieldType).getText().toString());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // When the countdown ends the overlay is hidden with GONE rather than checked for removal.
        assertEquals(View.GONE, service.countdownView.getVisibility());
    }

    @Test
    public void pngFormatAndDcimFolderChoicesNameTheFile() {
        ScreenshotSettings settings = ScreenshotSettings.getInstance();
        settings.store.setInt(0, "Countdown");
        // FileExtension 1 selects PNG and FolderType TYPE_DIRECTORY_DCIM selects dcimDir. The
        // path's prefix and suffix and the store row's mime type all reflect both choices.
        settings.store.setInt(1, "FileExtension");
        settings.store.setString("FolderType", "TYPE_DIRECTORY_DCIM");
        ActivityScreenshot shot = Media.launch(ActivityScreenshot.class, Media.runButton(8));
        Media.postFrame(Media.startService(ServiceScreenshot.class, Media.consent(shot)));

        String path = store.paths("images").get(0);
        assertTrue(path.startsWith(ScreenshotSettings.dcimDir + "/Screenshot_"));
        assertTrue(path.endsWith(".png"));
        try (Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"mime_type"}, null, null, null)) {
            // Only one image was saved, so the first row is the new file.
            row.moveToFirst();
            assertEquals("image/png", row.getString(0));
        }
    }

    @Test
    public void resultWithoutResultPageAnimatesThePreviewAndPostsTheSavedNotification() throws Exception {
        ScreenshotSettings.getInstance().store.setBoolean("ResultPage", false);
        String path = Media.writeImage(ScreenshotSettings.picturesDir + "/Screenshot_1.jpg");
        Intent finish = new Intent("com.obvania.buttonmaster.action.FINISH_SCREEN_CAPTURE").putExtra("filePath", path);
        ActivityScreenshot result = Robolectric.buildActivity(ActivityScreenshot.class, finish).setup().get();
        // 1200 ms of looper time is enough for the preview animation to run and the activity to
        // finish.
        ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS);

        assertTrue(result.isFinishing());
        NotificationManager nm = result.getSystemService(NotificationManager.class);
        Notification saved = shadowOf(nm).getNotification(ActivityMediaAction.RESULT_NOTIFICATION_ID);
        assertEquals(result.getString(R.string.screenshot_saved), saved.extras.getString(Notification.EXTRA_TITLE));
        // The saved notification's tap opens ActivityMediaAction's view action on the same path.
        Intent view = shadowOf(saved.contentIntent).getSavedIntent();
        assertEquals(ActivityMediaAction.ACTION_VIEW, view.getAction());
        assertEquals(path, view.getStringExtra("path"));
    }

    @Test
    public void systemScreenshotGoesThroughAccessibilityAndTheFolderObserverOpensTheBrowser() throws Exception {
        // SystemWarning false skips the warning, and the secure setting marks
        // ServiceAppAccessibility as enabled, so the button takes the system screenshot route.
        ScreenshotSettings.getInstance().store.setBoolean("SystemWarning", false);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.obvania.buttonmaster/com.obvania.buttonmaster.service.ServiceAppAccessibility");
        new File(ScreenshotSettings.picturesDir).mkdirs();
        ScreenshotSettings.getInstance().store.setInt(0, "Countdown");
        // ServiceScreenshot started with the raw button intent only forwards the SCREENSHOT
        // command to the accessibility service; the test reads it back from the application's
        // started services.
        Media.startService(ServiceScreenshot.class, Media.runButton(8));
        Intent command = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("com.obvania.buttonmaster.ServiceAppAccessibility.action.SCREENSHOT", command.getAction());

        ServiceAppAccessibility a11y = Robolectric.buildService(ServiceAppAccessibility.class).create().get();
        // The shadow must list GLOBAL_ACTION_TAKE_SCREENSHOT among the system actions, and exactly
        // that global action must be performed.
        shadowOf(a11y).setSystemActions(Collections.singletonList(new AccessibilityNodeInfo.AccessibilityAction(
                AccessibilityService.GLOBAL_ACTION_TAKE_SCREENSHOT, "shot")));
        a11y.onStartCommand(command, 0, 1);
        assertEquals(Collections.singletonList(AccessibilityService.GLOBAL_ACTION_TAKE_SCREENSHOT),
                shadowOf(a11y).getGlobalActionsPerformed());

        // the system writes its file; the pictures observer (inotify: fed here) opens the browser on it
        String path = Media.writeImage(ScreenshotSettings.picturesDir + "/Screenshot_system.png");
        // Robolectric delivers no inotify events, so onEvent is called by hand with CLOSE_WRITE
        // and the file name relative to the watched folder. The browser gets the full path and the
        // folder.
        a11y.primaryDirObserver.onEvent(FileObserver.CLOSE_WRITE, "Screenshot_system.png");
        Intent browser = shadowOf(a11y).getNextStartedActivity();
        assertEquals(path, browser.getStringExtra("filePath"));
        assertEquals(ScreenshotSettings.picturesDir, browser.getStringExtra("folderPath"));
    }
}
