/*
 * Returns the minimum volume of stream 0 from the given AudioManager.
 */
package app.dialog;

import android.media.AudioManager;

public final class AudioVolumeUtil {
    public static int getMinVolume(AudioManager audioManager) {
        return audioManager.getStreamMinVolume(0);
    }
}
