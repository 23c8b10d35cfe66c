/*
 * Serves as one shared listener for several dialogs and a slider label, with the constructor's
 * kind choosing what each callback does. Only label formatting, the negative button and the delay
 * setting have any effect. Positive presses and deletes do nothing.
 */
package app.core;

import android.content.Context;

import com.obvania.buttonmaster.ui.ActivityButtonSettings;
import com.obvania.buttonmaster.ui.ActivityFlashLight;
import com.obvania.buttonmaster.ui.ActivityMenuEditor;
import com.obvania.buttonmaster.ui.ActivityPickerAction;
import com.obvania.buttonmaster.ui.ActivityScreenRecorderSettings;
import com.obvania.buttonmaster.ui.FragmentAdvancedSettings;

import app.notice.ButtonMasterUtils;
import app.settings.FloatingBtnSettings;
import app.dialog.AlertDialogFragment;
import app.dialog.AppsChooserFragment;
import app.dialog.ButtonEditFragment;
import app.dialog.DelayDialogFragment;
import app.dialog.SoundSettingsFragment;
import com.google.android.material.slider.LabelFormatter;

import java.util.Locale;

public final class DialogCallback implements AlertDialogFragment.PositiveListener, LabelFormatter, DelayDialogFragment.DelayListener, AlertDialogFragment.NegativeListener, ButtonEditFragment.DeleteListener {
    // Selects which callback behaviour this instance provides.
    public final int kind;

    public DialogCallback(int kind) {
        this.kind = kind;
    }

    /**
     * Ignores kind: every instance writes the chosen timeout to the floating-button settings
     * singleton under the LongPressTimeout key.
     */
    @Override
    public final void onDelayChanged(long timeout) {
        FloatingBtnSettings.getInstance().store.put("LongPressTimeout", timeout);
    }

    @Override
    public final String getFormattedValue(float value) {
        switch (this.kind) {
            // Kind 9 treats the slider value as a 0–255 level and shows it as a percentage with
            // two decimals. For example, 128 gives 128*100/255 = 50.196, printed as 50.20%, with
            // the decimal separator taken from the default locale.
            case 9:
                String fmt = "%.2f%%";
                return String.format(Locale.getDefault(), fmt, Float.valueOf((value * 100.0f) / 255.0f));
            // Other kinds show the value cut down to a whole number without rounding, so 42.7
            // prints as 42%.
            default:
                int menuEditorValue = ActivityMenuEditor.EMPTY_VALUE;
                String fmt2 = "%d%%";
                return String.format(Locale.getDefault(), fmt2, Integer.valueOf((int) value));
        }
    }

    @Override
    public final void onNegative() {
        switch (this.kind) {
            // Kind 13 opens the store listing for a fixed package id; every other kind leaves the
            // negative button without effect.
            case 13:
                int flashLightValue = ActivityFlashLight.UNSET_VALUE;
                ButtonMasterUtils.openStore("com.obvania.flashlight");
                return;
            default:
                return;
        }
    }

    @Override
    public final void onDelete() {
    }

    /**
     * Every kind returns without acting on a positive press, including 18 and any unlisted value
     * that falls to the default branch.
     */
    @Override
    public final void onPositive() {
        switch (this.kind) {
            case 7: {
                return;
            }
            case 8: {
                return;
            }
            case 10: {
                return;
            }
            case 12: {
                return;
            }
            case 14:
            case 17:
                return;
            case 18:
            default: {
                Context context = ButtonMasterUtils.appContext;
                return;
            }
            case 16: {
                int value = ActivityMenuEditor.EMPTY_VALUE;
                return;
            }
            case 19: {
                return;
            }
            case 20: {
                return;
            }
            case 21: {
                return;
            }
            case 22: {
                return;
            }
            case 23: {
                return;
            }
        }
    }
}
