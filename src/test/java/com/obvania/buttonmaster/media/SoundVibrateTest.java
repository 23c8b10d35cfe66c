/*
 * Exercises the lock screen settings' vibration and sound effect dialogs. Tapping a row's checkbox
 * cover opens a dialog fragment, found by its tag. The fragment's sliders and the ringtone picker
 * drive a live preview. The positive button writes the choices into LockScreenSettings' store,
 * where the test reads them back.
 */
package com.obvania.buttonmaster.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.ui.ActivityLockScreenSettings;

import app.dialog.SoundSettingsFragment;
import app.dialog.VibrateSettingsFragment;
import app.settings.LockScreenSettings;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The lock screen's vibration and sound effect dialogs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class SoundVibrateTest {
    ActivityLockScreenSettings act;
    ListView list;

    @Before
    public void setUp() {
        Media.setUp();
        // The audio read permission is granted before the activity is built, so the settings
        // screen starts with it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        act = Robolectric.buildActivity(ActivityLockScreenSettings.class).setup().get();
        // Rows are found by their view tags in this list.
        list = act.settingsList;
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void vibrationDialogVibratesEachLevelAndStoresTheChosenOne() {
        // The checkbox cover opens the settings dialog rather than only toggling the row.
        list.findViewWithTag("VIBRATE").findViewById(R.id.listitem_checkbox_cover).performClick();
        ShadowLooper.idleMainLooper();
        VibrateSettingsFragment dialog = (VibrateSettingsFragment) act.getSupportFragmentManager()
                .findFragmentByTag("DialogFragmentVibrateSettings");
        // Moving the slider to 7 starts a preview vibration at once, before anything is saved.
        dialog.durationSlider.setValue(7);
        Vibrator vibrator = act.getSystemService(Vibrator.class);
        assertTrue(shadowOf(vibrator).isVibrating());
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The fallback 1 differs from 7, so the assertion fails if nothing was stored.
        assertEquals(7, LockScreenSettings.getInstance().store.getInt("VibrateDuration", 1));
    }

    @Test
    public void soundEffectDialogStoresThePickedRingtoneAndVolume() {
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "com.android.providers.media";
        picker.activityInfo.name = "RingtonePickerActivity";
        // The picker intent must resolve to an activity, or the dialog has nothing to start.
        shadowOf(act.getPackageManager()).addResolveInfoForIntent(new Intent(RingtoneManager.ACTION_RINGTONE_PICKER), picker);

        // Notification stream volume 4 becomes the dialog's initial volume slider value, as
        // checked below.
        act.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_NOTIFICATION, 4, 0);
        Media.tapRow(list, "SOUND_EFFECT"); // on
        list.findViewWithTag("SOUND_EFFECT").findViewById(R.id.listitem_checkbox_cover).performClick();
        ShadowLooper.idleMainLooper();
        SoundSettingsFragment dialog = (SoundSettingsFragment) act.getSupportFragmentManager()
                .findFragmentByTag("DialogFragmentSoundSettings");
        // Clicking this view starts the ringtone picker for a result, which is read back from the
        // shadow activity.
        dialog.contentView.findViewById(2131297031).performClick();
        Intent pick = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, pick.getAction());
        ContentValues chime = new ContentValues();
        chime.put("title", "Chime");
        // Inserting a row titled Chime into the internal audio table gives the URI the picker
        // returns, and its title is saved as SoundEffectName.
        Uri tone = act.getContentResolver().insert(Uri.parse("content://media/internal/audio/media"), chime);
        // Registering 1200 ms of media info lets the preview player prepare this URI, and the same
        // duration is stored as SoundEffectDuration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(act, tone), new ShadowMediaPlayer.MediaInfo(1200, 0));
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        // The dialog's worker thread handles the picked tone first; only then does idling the main
        // looper for 1 s get the preview playing.
        shadowOf(dialog.workerThread.getLooper()).idle();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(dialog.previewPlayer.isPlaying()); // the preview, at the stream's volume
        assertEquals(4, (int) dialog.volumeSlider.getValue());
        dialog.volumeSlider.setValue(3);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        LockScreenSettings settings = LockScreenSettings.getInstance();
        // Every fallback differs from the expected value, so each key must actually have been
        // written.
        assertEquals(tone.toString(), settings.store.getString("SoundEffectUri", null));
        assertEquals(3, settings.store.getInt("SoundEffectVolume", -1));
        assertEquals(1200, settings.store.getInt("SoundEffectDuration", -1));
        assertTrue(settings.store.getBoolean("SoundEffectEnabled", false));
        assertTrue(settings.store.getBoolean("SoundEffectFromDefault", false));
        assertEquals("Chime", settings.store.getString("SoundEffectName", null));
    }
}
