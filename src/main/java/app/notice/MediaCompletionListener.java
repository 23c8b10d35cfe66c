/*
 * Reacts to the end of AudioPlayer's playback by logging a playback event and, if the player has a
 * callback, asking that ServiceForegroundAction to schedule its stop.
 */
package app.notice;

import android.media.MediaPlayer;

import app.logging.ViewUtils;
import com.obvania.buttonmaster.service.ServiceForegroundAction;

public final class MediaCompletionListener implements MediaPlayer.OnCompletionListener {
  public final AudioPlayer audioPlayer;
  
  public MediaCompletionListener(AudioPlayer audioPlayer) {
    this.audioPlayer = audioPlayer;
  }
  
  @Override
  public final void onCompletion(MediaPlayer mp) {
    AudioPlayer audioPlayer = this.audioPlayer;
    // Throws NullPointerException here if audioPlayer is null, before anything is logged.
    audioPlayer.getClass();
    ViewUtils.logPlaybackEvent();
    AudioPlayer.PlayerCallback playerCallback = audioPlayer.callback;
    if (playerCallback != null) {
      ServiceForegroundAction scheduler = (ServiceForegroundAction) playerCallback;
      scheduler.scheduleStop(true);
    }
  }
}
