/*
 * Performs one volume action chosen by mode: 0 lowers the music stream, 1 toggles mute on the
 * suggested stream, and any other value raises the suggested stream. Every adjustment asks the
 * platform to play the feedback sound. A SecurityException is logged. On Android 7.0 and later it
 * also opens the notification policy settings when that access has not been granted.
 */
package shortcut;

import app.notice.ButtonMasterUtils;
import app.logging.ViewUtils;

import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

public final class VolumeLowerRunnable implements Runnable {
    public final int mode;
    public final AudioManager audioManager;
    public final Context context;

    public VolumeLowerRunnable(AudioManager audioManager,Context context,int mode) {
        this.mode = mode;
        this.audioManager = audioManager;
        this.context = context;
    }

    @Override
    public final void run() {
        // The fields are copied to locals once, and all three branches share the same recovery
        // path.
        int mode = this.mode;
        Context context = this.context;
        AudioManager audioManager = this.audioManager;
        switch(mode) {
            case 0:
                try {
                    // This branch targets STREAM_MUSIC explicitly, while the other two let the
                    // platform pick the stream.
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);
                } catch (SecurityException e) {
                    ViewUtils.logError("ButtonItem", e.getMessage());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        // A null manager, or access already granted, means the failure is only
                        // logged.
                        if (notificationManager != null && !notificationManager.isNotificationPolicyAccessGranted())
                            ButtonMasterUtils.openNotificationPolicySettings();
                    }
                }
                break;
            case 1:
                try {
                    // ADJUST_TOGGLE_MUTE flips the mute state, so running mode 1 twice restores
                    // it.
                    audioManager.adjustSuggestedStreamVolume(AudioManager.ADJUST_TOGGLE_MUTE, AudioManager.USE_DEFAULT_STREAM_TYPE, AudioManager.FLAG_PLAY_SOUND);
                } catch (SecurityException e) {
                    ViewUtils.logError("ButtonItem", e.getMessage());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        if (notificationManager != null && !notificationManager.isNotificationPolicyAccessGranted())
                            ButtonMasterUtils.openNotificationPolicySettings();
                    }
                }

                break;
            // Every mode other than 0 and 1, negative values included, raises the volume.
            default:
                try {
                    // USE_DEFAULT_STREAM_TYPE lets the platform choose whichever stream is active
                    // at that moment.
                    audioManager.adjustSuggestedStreamVolume(AudioManager.ADJUST_RAISE, AudioManager.USE_DEFAULT_STREAM_TYPE, AudioManager.FLAG_PLAY_SOUND);
                } catch (SecurityException e) {
                    ViewUtils.logError("ButtonItem", e.getMessage());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        if (notificationManager != null && !notificationManager.isNotificationPolicyAccessGranted())
                            ButtonMasterUtils.openNotificationPolicySettings();
                    }
                }
                break;
        }
    }
}
