/*
 * Shows a vibration dialog with one duration slider of whole levels from 0 to 15; each move stores
 * the level and plays that level's pattern from ButtonMasterUtils once. onCreate reads the saved
 * enabled flag and level and hides the sound and volume rows of the layout. It then picks the
 * buttons: when enabled, a done button that closes, with saving in onDestroy; when not enabled, an
 * extra "turn on" button whose VibrateListener saves. onDestroy saves and refreshes the host row
 * only if vibration was enabled at creation.
 */
package app.dialog;


import com.obvania.buttonmaster.R;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;

import com.google.android.material.slider.Slider;
import com.obvania.buttonmaster.ui.ActivityLockScreenSettings;

import listener.ClickListener;
import app.logging.ViewUtils;
import app.notice.ButtonMasterUtils;
import app.settings.LockScreenSettings;
import androidx.fragment.app.FragmentActivity;

public class VibrateSettingsFragment extends AlertDialogFragment {
    public static final int DEFAULT_VIBRATE_INDEX = 0;
    public Slider durationSlider;     // 时长滑块 [0, 15]
    public int vibrateDuration;       // 当前选中的时长级别（0~15）
    public View contentView;          // 对话框内容视图
    public boolean vibrateEnabled;    // 震动是否已启用
    public Vibrator vibrator;         // 系统振动器服务
    /**
     * 时长滑块监听：约束到 [0, 15]，记录级别并按该级别的模式振动一次
     */
    public final Slider.OnChangeListener sliderListener = new Slider.OnChangeListener() {
        @Override
        public final void onValueChange(Slider slider, float value, boolean fromUser) {
            // Example: 15.4 becomes 15 and -1 becomes 0; the int cast then drops any fraction, so
            // 3.7 gives level 3.
            if (value < 0.0f) {
                value = 0.0f;
            }
            else if (value > 15.0f) {
                value = 15.0f;
            }
            int level = (int) value;
            VibrateSettingsFragment fragment = VibrateSettingsFragment.this;
            fragment.vibrateDuration = level;
            Vibrator vibrator = fragment.vibrator;
            // The pattern is fetched even when no vibrator is available; the level is recorded
            // either way.
            long[] pattern = ButtonMasterUtils.getVibratePattern(level);
            if (vibrator != null) {
                try {
                    // From API 26 the pattern is wrapped in a VibrationEffect waveform; a repeat
                    // index of -1 plays it once.
                    if (Build.VERSION.SDK_INT >= 26) {
                        vibrator.vibrate(android.os.VibrationEffect.createWaveform(pattern, -1));
                    }
                    else {
                        vibrator.vibrate(pattern, -1);
                    }
                }
                catch (Exception e) {
                    // 振动失败时忽略
                }
            }
            // The description is the clamped float as text, for example "3.0".
            fragment.durationSlider.setContentDescription(String.valueOf(value));
        }
    };
    
    public VibrateSettingsFragment() {
        // Level 1 is the default until onCreate reads the stored value.
        this.vibrateDuration = 1;
    }
    
    @Override
    public final void onCreate(final Bundle bundle) {
        ViewUtils.logLifecycle();
        super.onCreate(bundle);
        // With nothing stored, vibration counts as enabled.
        this.vibrateEnabled = LockScreenSettings.getInstance().store.getBoolean("VibrateEnabled", true);
        this.vibrator = (Vibrator)this.getActivity().getApplicationContext().getSystemService("vibrator");
        this.contentView = this.getActivity().getLayoutInflater().inflate(R.layout.dialog_vibrate, null);
        this.titleRes = R.string.vibrate_title;
        this.customView = this.contentView;
        if (this.vibrateEnabled) {
            this.positiveListener = new VibrateListener(this);
        }
        else {
            this.positiveListener = new ClickListener(5, this);
        }
        this.positiveTextRes = (this.vibrateEnabled ? R.string.done : 17039360);
        if (!this.vibrateEnabled) {
            this.setNegativeButton(R.string.action_turn_on, new VibrateListener(this), true);
        }
        this.contentView.findViewById(R.id.vibrate_dialog_sound_row).setVisibility(View.GONE);
        this.contentView.findViewById(R.id.vibrate_dialog_volume_row).setVisibility(View.GONE);
        this.vibrateDuration = LockScreenSettings.getInstance().store.getInt("VibrateDuration", 1);
        this.durationSlider = (Slider)this.contentView.findViewById(R.id.vibrate_dialog_duration);
        // Clamped before setValue because the slider rejects values outside 0..15; a stored 20
        // becomes 15.
        if (this.vibrateDuration < 0) {
            this.vibrateDuration = 0;
        }
        else if (this.vibrateDuration > 15) {
            this.vibrateDuration = 15;
        }
        this.durationSlider.setValueFrom(0.0f);
        this.durationSlider.setValueTo(15.0f);
        this.durationSlider.setValue((float)this.vibrateDuration);
        this.durationSlider.setStepSize(1.0f);
        this.durationSlider.setLabelBehavior(2);
        // Added after setValue, so opening the dialog does not trigger a vibration.
        this.durationSlider.addOnChangeListener(this.sliderListener);
    }
    
    @Override
    public final void onDestroy() {
        ViewUtils.logLifecycle();
        super.onDestroy();
        // When vibration was not enabled at creation, nothing is saved here; only the "turn on"
        // button stores it.
        if (this.vibrateEnabled) {
            LockScreenSettings.getInstance().store.putBoolean("VibrateEnabled", true);
            LockScreenSettings.getInstance().store.putInt(this.vibrateDuration, "VibrateDuration");
            final FragmentActivity activity = this.getActivity();
            if (activity instanceof ActivityLockScreenSettings) {
                final ActivityLockScreenSettings obj = (ActivityLockScreenSettings)activity;
                if (obj.settingsList != null) {
                    final View viewWithTag = obj.settingsList.findViewWithTag("VIBRATE");
                    if (viewWithTag != null) {
                        obj.bindVibrateRow(viewWithTag);
                    }
                }
            }
        }
    }
}
