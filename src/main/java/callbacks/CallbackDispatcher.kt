/*
 * One instance, chosen by kind, serves as slider label formatter, dialog button listener, delete
 * listener and activity result callback. getFormattedValue is the only member that returns
 * something: kinds 13 and 14 render a percent, and every other kind renders a multiplier ending in
 * X. kind is exposed to Java as a plain field through @JvmField.
 */
package callbacks

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback

import app.notice.ButtonMasterUtils
import app.dialog.AlertDialogFragment
import app.dialog.ButtonEditFragment
import app.dialog.IdleModeDialog

import com.google.android.material.slider.LabelFormatter
import com.obvania.buttonmaster.ui.ActivityButtonSettings
import com.obvania.buttonmaster.ui.ActivityFlashLight
import com.obvania.buttonmaster.ui.ActivityLockScreenSettings
import com.obvania.buttonmaster.ui.ActivityPickerAction
import com.obvania.buttonmaster.ui.ActivityScreenRecorderSettings
import com.obvania.buttonmaster.ui.ActivityScreenshotSettings

import java.util.Locale

/**
 * One object serves every callback interface listed here. The kind passed in picks what each
 * callback does, so the same kind must be used wherever an instance is created for a given role.
 */
class CallbackDispatcher(@JvmField val kind: Int) : LabelFormatter, AlertDialogFragment.PositiveListener, AlertDialogFragment.NegativeListener, ButtonEditFragment.DeleteListener, ActivityResultCallback<ActivityResult> {

    override fun onActivityResult(result: ActivityResult) {
        when (kind) {
            20 -> ActivityScreenRecorderSettings.DEFAULT_INDEX
            else -> ActivityScreenshotSettings.DEFAULT_VALUE
        }
    }

    /**
     * The default locale is used, so the decimal mark in the X label follows the device settings;
     * for example, some locales show 1,00X.
     */
    override fun getFormattedValue(value: Float): String = when (this.kind) {
        // At the ends, 0 gives 0% and 255 gives exactly 100%; toInt truncates toward zero.
        13 -> {
            // Maps 0..255 to a percent, truncated. For example, 128 gives 128 * 100 / 255 = 50.19,
            // shown as "50%".
            String.format(Locale.getDefault(), "%d%%", (value * 100.0 / 255.0).toInt())
        }
        // Unlike kind 13, no scaling is applied: the slider value is shown as the percent
        // directly, so 100 shows as 100%.
        14 -> {
            IdleModeDialog.MODE_NONE
            // The value is truncated to an Int before it is formatted, so 42.9 shows as "42%".
            String.format(Locale.getDefault(), "%s%%", value.toInt())
        }
        else -> {
            // Any kind other than 13 or 14 lands here, unexpected ones included, so a wrong kind
            // still yields an X label rather than an error.
            ActivityButtonSettings.DEFAULT_INDEX
            // For example, value 100 gives (200 / 2) / 100 = "1.00X", value 0 gives "0.50X" and
            // value 300 gives "2.00X".
            String.format(Locale.getDefault(), "%.2fX", ((value + 100) / 2) / 100f)
        }
    }

    override fun onNegative() {
        // Any kind other than 17 or 18 ends the process when the negative button is chosen.
        when (kind) {
            17 -> ActivityLockScreenSettings.DEFAULT_INDEX
            18 -> ActivityLockScreenSettings.DEFAULT_INDEX
            else -> System.exit(0)
        }
    }

    override fun onDelete() {
        ActivityPickerAction.DEFAULT_INDEX
    }

    override fun onPositive() {
        when (kind) {
            16 -> {
                ActivityFlashLight.UNSET_VALUE
            }
            21 -> {
                ActivityScreenRecorderSettings.DEFAULT_INDEX
            }
            22 -> {
                ActivityScreenRecorderSettings.DEFAULT_INDEX
            }
            23 -> {
                ActivityScreenRecorderSettings.DEFAULT_INDEX
            }
            25 -> {
                ActivityScreenshotSettings.DEFAULT_VALUE
            }
            26 -> {
                ActivityScreenshotSettings.DEFAULT_VALUE
            }
            else -> {
                ButtonMasterUtils.appContext
            }
        }
    }
}
