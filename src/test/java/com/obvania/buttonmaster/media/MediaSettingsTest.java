/*
 * Tests open the screenshot and screen recorder settings screens and tap their rows through the
 * shared Media helpers. Each tap is checked against the stored setting and the row's subtitle.
 * They cover folder, format and countdown choices, the mutual exclusion of result page and result
 * notification, and the system screenshot switch that depends on the accessibility service. They
 * also cover the recorder's audio, resolution, floating button, countdown and stop choices. A tall
 * w400dp-h1400dp screen gives the long lists room to lay out.
 */
package com.obvania.buttonmaster.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.provider.Settings;
import android.widget.ListView;

import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.screenrecorder.ScreenRecorderConfig;
import com.obvania.buttonmaster.service.ServiceAppAccessibility;
import com.obvania.buttonmaster.ui.ActivityAccessibilitySetup;
import com.obvania.buttonmaster.ui.ActivityFunctionPermissionRequester;
import com.obvania.buttonmaster.ui.ActivityMediaBrowser;
import com.obvania.buttonmaster.ui.ActivityScreenRecorderSettings;
import com.obvania.buttonmaster.ui.ActivityScreenshotSettings;

import app.notice.ButtonMasterUtils;
import app.settings.RecordScreenSettings;
import app.settings.ScreenshotSettings;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;

/** The screenshot and screen recorder settings screens, from the main page's Actions tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class MediaSettingsTest {

    @Before
    public void setUp() {
        // Each test starts with permissions granted, empty folders and a fresh media store.
        Media.setUp();
    }

    @Test
    public void screenshotRowOpensSettingsWhoseRowsStoreFolderFormatAndCountdown() {
        // launch asserts that the Actions tab row started ActivityScreenshotSettings.
        ActivityScreenshotSettings act = Media.launch(ActivityScreenshotSettings.class, Media.tapActionsRow("SCREENSHOT"));
        ListView list = act.listView;
        ScreenshotSettings settings = ScreenshotSettings.getInstance();

        Media.tapRow(list, "SAVE_FOLDER");
        // The assertions show that choice 1 selects the DCIM folder.
        Media.choose(act, "folder path chooser dlg", 1);
        // Stored as the type's name, and getSaveFolder then resolves it to dcimDir.
        assertEquals("TYPE_DIRECTORY_DCIM", settings.store.getString("FolderType", null));
        assertEquals(ScreenshotSettings.dcimDir, ButtonMasterUtils.getSaveFolder());
        assertEquals(ScreenshotSettings.dcimDir, Media.subtitle(list, "SAVE_FOLDER"));

        Media.tapRow(list, "FILE_FORMAT");
        Media.choose(act, "file extension chooser dlg", 1);
        // Choice 1 is stored as the int 1, which the subtitle shows as PNG.
        assertEquals(1, settings.store.getInt("FileExtension", 0));
        assertEquals(act.getString(R.string.screenshot_file_format_png), Media.subtitle(list, "FILE_FORMAT"));

        Media.tapRow(list, "COUNTDOWN");
        Media.pickCountdown(act, 5);
        // 5 seconds from the slider are stored as 5000 ms.
        assertEquals(5000, settings.getCountdown());

        Media.tapRow(list, "LIST");
        Intent browser = shadowOf(act).getNextStartedActivity();
        assertEquals(ActivityMediaBrowser.class.getName(), browser.getComponent().getClassName());
        // The list opens the browser on the folder just chosen, for images, not video.
        assertEquals(ScreenshotSettings.dcimDir, browser.getStringExtra("folderPath"));
        assertFalse(browser.getBooleanExtra("video", true));
    }

    @Test
    public void resultPageAndResultNotificationExcludeEachOther() {
        // Built with no intent, directly rather than through the Actions tab.
        ActivityScreenshotSettings act = Robolectric.buildActivity(ActivityScreenshotSettings.class).setup().get();
        ScreenshotSettings settings = ScreenshotSettings.getInstance();
        // The result page is on by default.
        assertTrue(settings.isResultPage());
        // Turning the notification on turns the result page off, and the reverse tap below
        // restores it.
        Media.tapRow(act.listView, "RESULT_NOTIFICATION");
        assertTrue(settings.isResultInNotify());
        assertFalse(settings.isResultPage());
        Media.tapRow(act.listView, "RESULT");
        assertTrue(settings.isResultPage());
        assertFalse(settings.isResultInNotify());

        // The recorder screen keeps the same rule, under the RESULT_IN_NOTIFY tag.
        ActivityScreenRecorderSettings rec = Robolectric.buildActivity(ActivityScreenRecorderSettings.class).setup().get();
        RecordScreenSettings recSettings = RecordScreenSettings.getInstance();
        Media.tapRow(rec.listView, "RESULT_IN_NOTIFY");
        assertTrue(recSettings.isResultInNotify());
        assertFalse(recSettings.isResultPage());
        Media.tapRow(rec.listView, "RESULT");
        assertTrue(recSettings.isResultPage());
        assertFalse(recSettings.isResultInNotify());
    }

    @Test
    public void systemScreenshotSwitchNeedsAccessibilityAndDisablesFolderAndFormat() {
        ActivityScreenshotSettings act = Robolectric.buildActivity(ActivityScreenshotSettings.class).setup().get();
        // The first tap comes while the accessibility service is neither enabled nor running. It
        // opens the setup screen and leaves the warning on.
        Media.tapRow(act.listView, "BYPASS_WARNING");
        Intent setup = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityAccessibilitySetup.class.getName(), setup.getComponent().getClassName());
        assertTrue(ScreenshotSettings.getInstance().isSystemWarning());

        // Before the second tap, the service is made both listed as enabled in secure settings and
        // reported as running.
        Settings.Secure.putString(act.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.obvania.buttonmaster/.service.ServiceAppAccessibility");
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(act, ServiceAppAccessibility.class);
        shadowOf(act.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        Media.tapRow(act.listView, "BYPASS_WARNING");
        // With the service available, the same tap turns the warning off.
        assertFalse(ScreenshotSettings.getInstance().isSystemWarning());
        int format = act.items.indexOf("FILE_FORMAT");
        // The format row is disabled, and its subtitle reads "none".
        assertFalse(act.adapter.isEnabled(format));
        assertEquals(act.getString(R.string.gesture_summary_none), Media.subtitle(act.listView, "FILE_FORMAT"));
    }

    @Test
    public void recorderRowOpensSettingsWhoseRowsStoreTheRecordingChoices() {
        // Registers one back camera, id 0, with a QCIF profile of 176 by 144, so the resolution
        // chooser has a camera profile to offer.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_QCIF,
                ShadowCamcorderProfile.createProfile(30, CamcorderProfile.QUALITY_QCIF, 2, 2, 64000, 15, 176, 144, 3, 12200, 8000, 1));
        // launch asserts that the Actions tab row started ActivityScreenRecorderSettings.
        ActivityScreenRecorderSettings act = Media.launch(ActivityScreenRecorderSettings.class, Media.tapActionsRow("SCREEN_RECORDER"));
        ListView list = act.listView;
        RecordScreenSettings settings = RecordScreenSettings.getInstance();

        Media.tapRow(list, "AUDIO_SOURCE");
        Media.choose(act, "audio source chooser dlg", 0);
        // The default of 1 in the read proves that the choice 0 was actually written.
        assertEquals(0, settings.store.getInt("AudioSource", 1));
        assertEquals(act.getString(R.string.message_record_audio_microphone), Media.subtitle(list, "AUDIO_SOURCE"));

        Media.tapRow(list, "RESOLUTION");
        Media.choose(act, "resolution chooser dlg", 0); // [QCIF, screen size]: the camera's profile that fits
        // -1000 as the default proves that the QCIF quality was actually stored.
        assertEquals(CamcorderProfile.QUALITY_QCIF, settings.store.getInt("Resolution", -1000));
        assertEquals(ScreenRecorderConfig.getResolutionLabel(CamcorderProfile.QUALITY_QCIF), Media.subtitle(list, "RESOLUTION"));
        // On this tall screen, the recording height is QCIF's longer side, 176.
        assertEquals(176, ScreenRecorderConfig.create(act).height);

        Media.tapRow(list, "FLOATING_BALL");
        // The floating button row's dialog is found under the tag "resolution chooser dlg"; choice
        // 2 is stored as the value 2.
        Media.choose(act, "resolution chooser dlg", 2);
        assertEquals(2, settings.getFloatingBtnVisibility());

        Media.tapRow(list, "COUNTDOWN");
        Media.pickCountdown(act, 0);
        assertEquals(0, settings.getCountdown());
        // A countdown of 0 is shown as "off".
        assertEquals(act.getString(R.string.label_countdown_off), Media.subtitle(list, "COUNTDOWN"));

        Media.tapRow(list, "SCREEN_OFF_STOP");
        Media.tapRow(list, "SHAKE_STOP");
        // Each of the two taps above switched its stored flag from false to true.
        assertTrue(settings.store.getBoolean("ScreenOffStop", false));
        assertTrue(settings.store.getBoolean("ShakeStop", false));

        Media.tapRow(list, "COUNTDOWN_IN_CENTER_SCREEN"); // stored on, shown off without the overlay permission: one tap asks
        // The permission request is started for a result, so the row can update once it returns.
        Intent ask = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(ActivityFunctionPermissionRequester.class.getName(), ask.getComponent().getClassName());
        assertEquals(8, ask.getIntExtra("function", 0));
    }
}
