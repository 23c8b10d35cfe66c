/*
 * Plays one sound on the notification audio stream through a single reusable MediaPlayer, with
 * volume scaled against that stream's maximum. play() creates or resets the player, prepares it
 * synchronously and starts it. A volume of zero or any failure ends in scheduleStop(true) on the
 * callback, which is also what MediaCompletionListener calls when playback finishes. isPrepared
 * gates stop(), and callback must be a ServiceForegroundAction or the casts throw
 * ClassCastException.
 */
package app.notice;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import app.logging.ViewUtils;
import com.obvania.buttonmaster.service.ServiceForegroundAction;

import java.io.IOException;

public final class AudioPlayer {
  public final Context context;
  public PlayerCallback callback = null;
  /**
   * Set once from the notification stream's maximum index; play() divides by it to turn a volume
   * index into MediaPlayer's 0 to 1 gain.
   */
  public int maxVolume = 0;
  public MediaPlayer mediaPlayer;
  /**
   * True only after a successful prepare(), and cleared on reset, so stop() is only attempted on a
   * prepared player.
   */
  public boolean isPrepared = false;
  public int duration = -1;

  public interface PlayerCallback {
    // Marker interface
  }

  public AudioPlayer(Context context) {
    this.context = context;
    AudioManager am = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    this.maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
  }

  public final boolean isPlaying() {
    MediaPlayer mp = this.mediaPlayer;
    if (mp != null) {
      try {
        return mp.isPlaying();
      } catch (IllegalStateException e) {
        ViewUtils.logError("c", e.getMessage());
        mp.release();
      }
    }
    return false;
  }

  public final void play(Uri uri, int volumeProgress) {
    Context ctx = this.context;
    if (ctx == null || uri == null) {
      return;
    }

    MediaPlayer mp = this.mediaPlayer;
    try {
      if (mp == null) {
        mp = new MediaPlayer();
      } else {
        // A reused player needs reset() first, because MediaPlayer accepts setDataSource only in
        // its idle state.
        mp.reset();
        this.isPrepared = false;
      }
      if (volumeProgress == 0) {
        if (this.callback != null) {
          ServiceForegroundAction scheduler = (ServiceForegroundAction) this.callback;
          scheduler.scheduleStop(true);
        }
        return;
      }
      // For example, volumeProgress 5 with maxVolume 7 gives a gain of about 0.71 on both
      // channels.
      float vol = (float) volumeProgress / (float) maxVolume;
      mp.setVolume(vol, vol);
      mp.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
      mp.setOnCompletionListener(new MediaCompletionListener(this));
      mp.setDataSource(ctx, uri);
      mp.prepare();
      this.duration = mp.getDuration();
      ViewUtils.logPlaybackEvent();
      this.isPrepared = true;

    } catch (SecurityException | NullPointerException | IOException | IllegalStateException e) {
      ViewUtils.logError("c", e.getMessage());
      if (mp != null) {
        mp.release();
        mp = null;
      }
    }

    // Stored even when it is null after a failure, so the next play() builds a fresh player.
    this.mediaPlayer = mp;

    if (mp == null) {
      if (this.callback != null) {
        ServiceForegroundAction scheduler = (ServiceForegroundAction) this.callback;
        scheduler.scheduleStop(true);
      }
    } else {
      try {
        mp.start();
      } catch (IllegalStateException e) {
        ViewUtils.logError("c", e.getMessage());
        mp.release();
        if (this.callback != null) {
          ServiceForegroundAction scheduler = (ServiceForegroundAction) this.callback;
          scheduler.scheduleStop(true);
        }
      }
    }
  }

  public final void stop() {
    MediaPlayer mp = this.mediaPlayer;
    if (mp != null && this.isPrepared) {
      try {
        mp.stop();
      } catch (IllegalStateException e) {
        ViewUtils.logError("c", e.getMessage());
        mp.release();
      }
    }
  }
}
