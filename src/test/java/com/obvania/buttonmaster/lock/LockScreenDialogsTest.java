/*
 * Walks the sound-effect dialog of the lock-screen options from the permission request through to
 * the stored choice. Enabling sound with audio access denied makes the activity ask for access
 * before any dialog appears. The granted result is then fed back by hand, which opens the sound
 * dialog. Its pick button offers a single-choice list of two sources. Choosing the second source
 * starts a chooser around a document-open intent. The file returned to the activity lands in the
 * dialog, and OK writes its URI and name into the lock-screen settings store.
 */
package com.obvania.buttonmaster.lock;

import static com.obvania.buttonmaster.lock.LockScreenSettingsTest.pressOk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.RingtoneManager;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.FragmentManager;

import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.ui.ActivityLockScreenSettings;

import app.dialog.AlertDialogFragment;
import app.dialog.SoundSettingsFragment;
import app.settings.LockScreenSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

/** The sound dialog of the lock-screen options and its single-choice list of sources. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenDialogsTest {

    /**
     * Registers a fake activity that resolves the given action and MIME type, so the package
     * manager reports a handler for it. The package name is built from the action string's length.
     */
    static void handles(String action, String type) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example." + action.length();
        info.activityInfo.name = info.activityInfo.packageName + ".Picker";
        ShadowPackageManager packages = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // A null type registers a match for the intent with no type, as the ringtone picker is
        // queried.
        packages.addResolveInfoForIntent(new Intent(action).setType(type), info);
    }

    @Test
    public void soundSourceIsChosenFromASingleChoiceList() {
        LockScreenSettings.getInstance().store.putBoolean("SoundEffectEnabled", true);
        // Denying audio access makes the sound-row click request the permission instead of opening
        // the dialog.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        handles(RingtoneManager.ACTION_RINGTONE_PICKER, null);
        handles(Intent.ACTION_OPEN_DOCUMENT, "audio/*");
        ActivityLockScreenSettings screen = LockScreenSettingsTest.open().get();
        screen.settingsList.findViewWithTag("SOUND_EFFECT").findViewById(R.id.listitem_checkbox_cover).performClick();
        ShadowLooper.idleMainLooper();
        FragmentManager fragments = screen.getSupportFragmentManager();
        // The sound dialog waits for the audio permission.
        assertNull(fragments.findFragmentByTag("DialogFragmentSoundSettings"));
        String[] asked = Shadows.shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_MEDIA_AUDIO, asked[0]);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        // The grant is delivered by calling the result callback directly, reusing the request code
        // and permissions the activity asked with.
        screen.onRequestPermissionsResult(Shadows.shadowOf(screen).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper();
        SoundSettingsFragment sound = (SoundSettingsFragment) fragments.findFragmentByTag("DialogFragmentSoundSettings");
        sound.contentView.findViewById(R.id.sound_dialog_pick).performClick();
        ShadowLooper.idleMainLooper();

        AlertDialogFragment chooser = (AlertDialogFragment) fragments.findFragmentByTag("sound effect source chooser dlg");
        ListView list = chooser.getDialog().findViewById(R.id.vlList);
        LockScreenSettingsTest.layout(list);
        // Two rows, one for each registered handler. Row 0's radio button is hidden.
        assertEquals(2, list.getChildCount());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.rb).getVisibility());
        // Choosing row 1 must close the chooser dialog and start a chooser for a result, wrapping
        // the document-open intent.
        list.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(fragments.findFragmentByTag("sound effect source chooser dlg"));
        ShadowActivity.IntentForResult started = Shadows.shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        Intent target = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, target.getAction());
        // The picked file comes back to the sound dialog.
        Shadows.shadowOf(screen).receiveResult(started.intent, android.app.Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.parse("content://media/audio/bell.ogg")));
        // The name kept is the last path segment of the returned URI.
        assertEquals("content://media/audio/bell.ogg", sound.soundUri);
        assertEquals("bell.ogg", sound.soundName);
        // Only pressing OK moves the picked URI and name from the dialog into the settings store.
        pressOk(sound);
        assertEquals("content://media/audio/bell.ogg", LockScreenSettings.getInstance().store.getString("SoundEffectUri", ""));
        assertEquals("bell.ogg", LockScreenSettings.getInstance().store.getString("SoundEffectName", ""));
    }
}
