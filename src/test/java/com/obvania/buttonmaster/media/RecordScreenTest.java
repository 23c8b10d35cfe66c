/*
 * Runs the screen recording flow end to end under Robolectric. A button intent either goes
 * straight to the service's start-recording action or first passes through ActivityRecordScreen
 * for projection consent. A ServiceRecordScreen built from that intent then drives a shadow
 * MediaRecorder until a notification tap, a screen-off broadcast, a shake or the max-duration
 * callback stops it. The test then checks the saved path in the fake media store and the result
 * screen the service opens. The controller field is shared by startRecording and the teardown, so
 * whichever service a test built last gets its elapsed-time timer cancelled.
 */
package com.obvania.buttonmaster.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaRecorder;

import com.obvania.buttonmaster.screenrecorder.ActivityRecordScreen;
import com.obvania.buttonmaster.screenrecorder.ScreenRecorderConfig;
import com.obvania.buttonmaster.screenrecorder.ServiceRecordScreen;
import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.ui.ActivityMediaAction;
import com.obvania.buttonmaster.ui.ActivityMediaBrowser;

import app.settings.RecordScreenSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSensor;

/** Screen recording: the button's trampoline, ServiceRecordScreen's recorder, the result. */
@RunWith(RobolectricTestRunner.class)
public class RecordScreenTest {
    /**
     * Fresh fake media store for each test; its paths("video") list is how a test sees which
     * recordings were saved, and in what number.
     */
    MediaStoreProvider store;
    /**
     * Kept as a field rather than a local so stopTimer can reach the last built service; it stays
     * null in tests that never build one.
     */
    ServiceController<ServiceRecordScreen> controller;

    @Before
    public void setUp() {
        store = Media.setUp();
        // Countdown 0 makes the consent step forward START_RECORDING directly; the countdown test
        // overrides it with 3000 to get START_COUNT_DOWN instead.
        RecordScreenSettings.getInstance().store.setInt(0, "Countdown");
    }

    /** A recording a test leaves running keeps its elapsed-time timer thread: it is stopped. */
    @After
    public void stopTimer() {
        // Both checks are needed: a test may build no service, or its service may have no
        // elapsedTimer, and either would throw here.
        if (controller != null && controller.get().elapsedTimer != null) {
            controller.get().elapsedTimer.timer.cancel();
        }
    }

    /** The record button (the consent the first time), the service it starts: a running recorder. */
    ServiceRecordScreen startRecording() {
        // When projectionData is already set, as on the second and third recordings in the stop
        // test, the button's own intent is used. Otherwise it launches the consent activity, and
        // Media.consent returns the intent that activity forwards after the grant.
        Intent start = Media.runButton(9);
        if (ActivityRecordScreen.projectionData == null) {
            start = Media.consent(Media.launch(ActivityRecordScreen.class, start));
        }
        assertEquals("com.obvania.buttonmaster.action.ServiceRecordScreen.START_RECORDING", start.getAction());
        controller = Robolectric.buildService(ServiceRecordScreen.class, start);
        // create() then startCommand(flags 0, startId 1) runs onStartCommand once with the start
        // intent. The static recording flag must be true afterwards.
        ServiceRecordScreen service = controller.create().startCommand(0, 1).get();
        assertTrue(ServiceRecordScreen.recording);
        return service;
    }

    @Test
    public void recordButtonRecordsUntilTheNotificationIsTappedThenSavesTheVideo() {
        ServiceRecordScreen service = startRecording();
        ShadowMediaRecorder recorder = shadowOf(service.mediaRecorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        String path = recorder.getOutputPath();
        // The name must be ScreenRecord_, then four digits, then five dash-separated pairs of
        // digits, then .mp4, directly under ScreenRecorderConfig.saveDirectory.
        assertTrue(path, path.matches(ScreenRecorderConfig.saveDirectory + "/ScreenRecord_\\d{4}(-\\d\\d){5}\\.mp4"));

        // tapping the ongoing notification stops the recording
        Notification ongoing = shadowOf(service.notificationManager).getNotification(1111);
        // The stop intent is the one saved inside the ongoing notification's content
        // PendingIntent. Feeding it back with startId 2 stands in for the user's tap.
        Intent stop = shadowOf(ongoing.contentIntent).getSavedIntent();
        controller.withIntent(stop).startCommand(0, 2);
        assertFalse(ServiceRecordScreen.recording);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        // Exactly one video, at the same path the recorder wrote to, shows that stopping both
        // released the recorder and registered the file.
        assertEquals(Collections.singletonList(path), store.paths("video"));

        // the result opens the video browser on the file (ResultPage)
        Intent finish = shadowOf(service).getNextStartedActivity();
        assertEquals("com.obvania.buttonmaster.action.FINISH_RECORD", finish.getAction());
        // With the default ResultPage setting, the FINISH_RECORD activity forwards to the media
        // browser, passing the file path and the video flag.
        ActivityRecordScreen result = Robolectric.buildActivity(ActivityRecordScreen.class, finish).setup().get();
        Intent browser = shadowOf(result).getNextStartedActivity();
        assertEquals(ActivityMediaBrowser.class.getName(), browser.getComponent().getClassName());
        assertEquals(path, browser.getStringExtra("filePath"));
        assertTrue(browser.getBooleanExtra("video", false));
    }

    @Test
    public void countdownShowsTheSecondsInTheNotificationThenRecords() {
        RecordScreenSettings.getInstance().store.setInt(3000, "Countdown");
        // CountdownInCenter false keeps the seconds in the notification text and icon instead of
        // an overlay.
        RecordScreenSettings.getInstance().store.setBoolean("CountdownInCenter", false);
        Intent countDown = Media.consent(Media.launch(ActivityRecordScreen.class, Media.runButton(9)));
        assertEquals("com.obvania.buttonmaster.action.ServiceRecordScreen.START_COUNT_DOWN", countDown.getAction());
        controller = Robolectric.buildService(ServiceRecordScreen.class, countDown);
        ServiceRecordScreen service = controller.create().startCommand(0, 1).get();
        // 1600 ms into the 3000 ms countdown, the notification must read 2 with the matching icon,
        // and no recording has started yet.
        ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
        Notification shown = shadowOf(service.notificationManager).getNotification(1111);
        assertEquals("2", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_countdown_2, shown.getSmallIcon().getResId());
        assertFalse(ServiceRecordScreen.recording);

        // A further 3 s passes the end of the countdown. The service's self-start with
        // START_RECORDING is only recorded by Robolectric, so the test delivers it by hand as
        // startId 2.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent start = shadowOf(service).getNextStartedService();
        assertEquals("com.obvania.buttonmaster.action.ServiceRecordScreen.START_RECORDING", start.getAction());
        controller.withIntent(start).startCommand(0, 2);
        assertTrue(ServiceRecordScreen.recording);
    }

    @Test
    public void resultWithoutResultPageShowsTheFirstFrameThenTheSavedNotificationWithItsActions() throws Exception {
        // ResultPage false takes the notification path instead of opening the browser.
        RecordScreenSettings.getInstance().store.setBoolean("ResultPage", false);
        // the recorder's output: a file whose first frame decodes
        String path = Media.writeImage(ScreenRecorderConfig.saveDirectory + "/ScreenRecord_1.mp4");
        Intent finish = new Intent("com.obvania.buttonmaster.action.FINISH_RECORD").putExtra("filePath", path)
                .putExtra("outWidth", 40).putExtra("outHeight", 80);
        ActivityRecordScreen result = Robolectric.buildActivity(ActivityRecordScreen.class, finish).setup().get();
        // The first-frame work is not driven by the main looper alone, so real sleeps alternate
        // with looper idles. This allows at most 100 rounds of 20 ms each, until the activity
        // finishes.
        for (int i = 0; i < 100 && !result.isFinishing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }

        assertTrue(result.isFinishing());
        NotificationManager nm = result.getSystemService(NotificationManager.class);
        Notification saved = shadowOf(nm).getNotification(ActivityMediaAction.RESULT_NOTIFICATION_ID);
        assertEquals(result.getString(R.string.save_video), saved.extras.getString(Notification.EXTRA_TITLE));
        List<String> actions = new ArrayList<>();
        // The content intent comes first, then the action buttons in their order, so the list must
        // read view, share, delete. Every action's redirect must carry the path and the video
        // flag.
        actions.add(shadowOf(saved.contentIntent).getSavedIntent().getAction());
        for (Notification.Action action : saved.actions) {
            Intent redirect = shadowOf(action.actionIntent).getSavedIntent();
            assertEquals(path, redirect.getStringExtra("path"));
            assertTrue(redirect.getBooleanExtra("video", false));
            actions.add(redirect.getAction());
        }
        assertEquals(Arrays.asList(ActivityMediaAction.ACTION_VIEW, ActivityMediaAction.ACTION_SHARE,
                ActivityMediaAction.ACTION_DELETE), actions);
    }

    @Test
    public void screenOffShakeAndMaxDurationStopTheRecordingAndSaveIt() {
        RecordScreenSettings.getInstance().store.setBoolean("ScreenOffStop", true);
        RecordScreenSettings.getInstance().store.setBoolean("ShakeStop", true);
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        // An accelerometer must exist in the shadow sensor manager before recording starts, or the
        // shake stop would have no sensor to listen to.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));

        startRecording();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Idling delivers the screen-off broadcast to the service's receiver. The store then holds
        // its first video.
        ShadowLooper.idleMainLooper();
        assertFalse(ServiceRecordScreen.recording);
        assertEquals(1, store.paths("video").size());

        startRecording();
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // the shake detector drops shakes within 1 s of the start
        for (int i = 0; i < 40; i++) {
            // Timestamps are in nanoseconds, so 40 events 10,000,000 ns apart span 390 ms of
            // strong readings on all three axes.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setTimestamp(i * 10_000_000L).setValues(new float[]{30f, 30f, 30f}).build());
        }
        assertFalse(ServiceRecordScreen.recording);
        assertEquals(2, store.paths("video").size());

        ServiceRecordScreen service = startRecording();
        // The service's own info listener is fetched from the shadow and called directly with
        // MEDIA_RECORDER_INFO_MAX_DURATION_REACHED. Each of the three stops adds one saved video.
        shadowOf(service.mediaRecorder).getInfoListener().onInfo(service.mediaRecorder,
                MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
        assertFalse(ServiceRecordScreen.recording);
        assertEquals(3, store.paths("video").size());
    }
}
