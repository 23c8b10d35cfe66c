/*
 * Slider.OnChangeListener whose behaviour is fixed by kind at construction, with target cast to
 * the matching screen on every change. Kinds 1 and 2 only store the value in their dialog and
 * update its labels. Kind 3 writes the system brightness, and any other kind, not only 4, resizes
 * the edited button and saves it.
 */
package app.ui.events;

import android.content.ContentResolver;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.slider.Slider;
import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.ui.ActivityButtonSettings;

import app.dialog.BrightnessDialogFragment;
import app.dialog.IdleModeDialog;
import app.dialog.MoveBackCountdownDialog;

import java.util.Locale;

/**
 * Slider listener shared by four screens; kind picks the host: 1 the idle opacity, 2 the move-back
 * countdown, 3 the screen brightness, 4 the size of the button being edited.
 */
public final class ScaleSliderListener implements Slider.OnChangeListener {

    public final int kind;
    public final Object target;

    public ScaleSliderListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onValueChange(Slider slider, float value, boolean fromUser) {
        switch (kind) {
            case 1: {
                IdleModeDialog dialog = (IdleModeDialog) target;
                // The value is truncated to a whole percent, and the preview scales the icon's own
                // alpha by it: 50 with an icon alpha of 200 gives 100.
                dialog.alpha = (int) value;
                dialog.views.alphaValue.setText(String.format(Locale.getDefault(), "%s%%", dialog.alpha));
                if (dialog.iconInfo != null) {
                    dialog.views.iconPreview.setImageAlpha((int) (dialog.alpha / 100f * dialog.iconInfo.alpha));
                }
                break;
            }
            case 2: {
                MoveBackCountdownDialog dialog = (MoveBackCountdownDialog) target;
                dialog.timeMinutes = (int) value;
                // Zero shows the always-ask label; any positive value goes through the seconds
                // plural, so 1 gets the singular form.
                if (dialog.timeMinutes > 0) {
                    dialog.views.timeLabel.setText(dialog.getResources().getQuantityString(R.plurals.seconds, dialog.timeMinutes, dialog.timeMinutes));
                } else {
                    dialog.views.timeLabel.setText(R.string.btn_always_ask);
                }
                break;
            }
            case 3: {
                // The slider holds the offset from the lowest brightness.
                BrightnessDialogFragment dialog = (BrightnessDialogFragment) target;
                // Only user drags write the setting, so setting the slider from code leaves
                // brightness alone; a value of 0 writes minBrightness itself.
                if (fromUser && dialog.getContext() != null) {
                    ContentResolver resolver = dialog.getContext().getContentResolver();
                    try {
                        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, (int) value + dialog.minBrightness);
                    } catch (SecurityException ignored) {
                        // WRITE_SETTINGS was revoked while the dialog was open
                    }
                }
                break;
            }
            default: {
                // Slider 0..300 maps to 50%..200%, as its label shows.
                ActivityButtonSettings activity = (ActivityButtonSettings) target;
                // For example 100 gives (100 + 100) / 2 = 100, the unscaled size.
                activity.applyScale((value + 100f) / 2f);
                // Changes made from code only rescale the preview; user drags also save, with both
                // flags false.
                if (fromUser) {
                    activity.saveSettings(false, false);
                }
                break;
            }
        }
    }
}
