/*
 * Shows four sliders, inside an AlertDialogFragment, that set the device's music, alarm,
 * notification and voice call volumes as they are dragged. onCreate gets the AudioManager.
 * onCreateDialog sizes each slider to its stream's range and current level, attaches the shared
 * volumeListener, and hands the inflated layout to the parent as its custom view. onDestroy drops
 * the AudioManager and reports the end of the dialog to ViewUtils and to an optional
 * DestroyListener.
 */
package app.dialog;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.google.android.material.slider.LabelFormatter;
import com.google.android.material.slider.Slider;
import com.obvania.buttonmaster.R;

import app.logging.ViewUtils;
import app.notice.ButtonMasterUtils;

public class VolumeDialog extends AlertDialogFragment {
    public Slider callSlider;
    public Slider alarmSlider;
    public Slider musicSlider;
    public Slider notificationSlider;
    public AudioManager audioManager;
    public View rootView;
    public DestroyListener listener;

    /**
     * One listener serves all four sliders and finds the stream by comparing the slider with the
     * stored fields; a slider that matches none changes nothing. The value is cut to an int, so
     * 7.6 sets 7, and flag 0 asks for no system volume panel or sound.
     */
    public final Slider.OnChangeListener volumeListener = (slider, value, isUser) -> {
        // audioManager is null before onCreate and after onDestroy, so a late callback does
        // nothing.
        if (audioManager == null) {
            return;
        }
        // From N on, setStreamVolume can throw SecurityException when Do Not Disturb limits the
        // change and the app lacks notification policy access; the older branch makes the same
        // calls without the catch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                if(slider == notificationSlider) {
                    audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, (int) value, 0);
                } else if(slider == musicSlider) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) value, 0);
                } else if(slider == alarmSlider) {
                    audioManager.setStreamVolume(AudioManager.STREAM_ALARM, (int) value, 0);
                } else if(slider == callSlider) {
                    audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, (int) value, 0);
                }
            } catch (SecurityException e) {
                // On that failure the change is dropped, and the settings page for granting access
                // opens only when access is actually missing.
                ViewUtils.log("w", e.getMessage());
                NotificationManager mNotificationManager =
                        (NotificationManager) ButtonMasterUtils.appContext.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                if(mNotificationManager != null && !mNotificationManager.isNotificationPolicyAccessGranted()) {
                    ButtonMasterUtils.openNotificationPolicySettings();
                }
            }
        } else {
            if(slider == notificationSlider) {
                audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, (int) value, 0);
            } else if(slider == musicSlider) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) value, 0);
            } else if(slider == alarmSlider) {
                audioManager.setStreamVolume(AudioManager.STREAM_ALARM, (int) value, 0);
            } else if(slider == callSlider) {
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, (int) value, 0);
            }
        }
    };

    public VolumeDialog() {

    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // The layout is stored as customView so that the parent's onCreateDialog sets it as the
        // dialog's view in place of a message.
        rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_volumes, null);
        customView = rootView;
        // onCreate runs before onCreateDialog in a fragment's life, so audioManager is normally
        // set here; if it is null, the sliders keep their layout defaults and get no listener.
        if(audioManager != null) {
            final int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            final int musicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

            musicSlider = rootView.findViewById(R.id.musicSlider);
            // getStreamMinVolume exists only from P; on older versions each slider starts at 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                musicSlider.setValueFrom(audioManager.getStreamMinVolume(AudioManager.STREAM_MUSIC));
            } else {
                musicSlider.setValueFrom(0);
            }
            musicSlider.setValueTo(maxVolume);
            // The current level is clamped into the slider's range because Slider rejects a value
            // outside valueFrom to valueTo; for example, with a minimum of 1 and a current level
            // of 0, the slider starts at 1.
            int musicIndex = musicVolume;
            if(musicIndex < musicSlider.getValueFrom()) {
                musicIndex = (int) musicSlider.getValueFrom();
            } else if(musicIndex > maxVolume) {
                musicIndex = maxVolume;
            }
            musicSlider.setValue(musicIndex);
            musicSlider.setLabelBehavior(LabelFormatter.LABEL_GONE);
            // The listener is added after setValue, so the initial value is not written back to
            // the stream.
            musicSlider.addOnChangeListener(volumeListener);

            final int maxAlarm = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
            final int alarmVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);

            alarmSlider = rootView.findViewById(R.id.alarmSlider);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                alarmSlider.setValueFrom(audioManager.getStreamMinVolume(AudioManager.STREAM_ALARM));
            } else {
                alarmSlider.setValueFrom(0);
            }
            alarmSlider.setValueTo(maxAlarm);
            int alarmIndex = alarmVolume;
            if(alarmIndex < alarmSlider.getValueFrom()) {
                alarmIndex = (int) alarmSlider.getValueFrom();
            } else if(alarmIndex > maxAlarm) {
                alarmIndex = maxAlarm;
            }
            alarmSlider.setValue(alarmIndex);
            alarmSlider.setLabelBehavior(LabelFormatter.LABEL_GONE);
            alarmSlider.addOnChangeListener(volumeListener);

            final int maxNotification = audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
            final int notificationVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);

            notificationSlider = rootView.findViewById(R.id.notificationSlider);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                notificationSlider.setValueFrom(audioManager.getStreamMinVolume(AudioManager.STREAM_NOTIFICATION));
            } else {
                notificationSlider.setValueFrom(0F);
            }
            notificationSlider.setValueTo(maxNotification);
            int notificationIndex = notificationVolume;
            if(notificationIndex < notificationSlider.getValueFrom()) {
                notificationIndex = (int) notificationSlider.getValueFrom();
            } else if(notificationIndex > maxNotification) {
                notificationIndex = maxNotification;
            }
            notificationSlider.setValue(notificationIndex);
            notificationSlider.setLabelBehavior(LabelFormatter.LABEL_GONE);
            notificationSlider.addOnChangeListener(volumeListener);

            // The call stream follows the same steps as the music, alarm and notification streams
            // above.
            int maxCall = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
            int callVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);

            callSlider = rootView.findViewById(R.id.callSlider);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                callSlider.setValueFrom(audioManager.getStreamMinVolume(AudioManager.STREAM_VOICE_CALL));
            } else {
                callSlider.setValueFrom(0);
            }
            callSlider.setValueTo(maxCall);
            int volume = callVolume;
            if(volume < callSlider.getValueFrom()) {
                volume = (int) callSlider.getValueFrom();
            } else if(volume > maxCall) {
                volume = maxCall;
            }
            callSlider.setValue(volume);
            callSlider.setLabelBehavior(LabelFormatter.LABEL_GONE);
            callSlider.addOnChangeListener(volumeListener);
        }
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must run before onCreateDialog reads audioManager; the service comes from the
        // application context held in ButtonMasterUtils.
        audioManager = (AudioManager) ButtonMasterUtils.appContext.getApplicationContext()
                .getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public final void onDestroy() {
        // ViewUtils is told first. Then audioManager is cleared so that any slider callback still
        // pending returns early, and the optional listener runs, all before the parent's onDestroy
        // clears the dialog listeners.
        ViewUtils.onVolumeDialogDestroyed();
        audioManager = null;
        if(listener != null) {
            listener.onDestroyed();
        }
        super.onDestroy();
    }

    public interface DestroyListener {
        void onDestroyed();
    }
}
