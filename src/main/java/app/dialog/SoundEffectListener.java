/*
 * Reads a SoundSettingsFragment's public fields directly. The fragment's sound URI, name, duration
 * and source flag, together with the live slider volume, are written into the LockScreenSettings
 * store. If the host activity is ActivityLockScreenSettings, its sound row is redrawn from the
 * store, and the dialog is closed last. The same instance type also serves as the volume slider's
 * label formatter, so it needs the fragment's volumeSlider to be set before any label is drawn.
 */
package app.dialog;

import android.text.TextUtils;
import android.view.View;

import com.google.android.material.slider.LabelFormatter;
import com.obvania.buttonmaster.ui.ActivityLockScreenSettings;

import app.settings.LockScreenSettings;
import androidx.fragment.app.FragmentActivity;

import java.util.Locale;

/**
 * SoundSettingsFragment 复合监听器
 * 同时实现 PositiveListener + NegativeListener + LabelFormatter。
 *
 * 三种角色：
 *   PositiveListener —— 直接关闭 Dialog
 *   NegativeListener —— 保存音效配置、刷新设置列表后关闭 Dialog
 *   LabelFormatter   —— 将音量滑块值换算为相对最大值的百分比
 */
public final class SoundEffectListener implements AlertDialogFragment.PositiveListener, AlertDialogFragment.NegativeListener, LabelFormatter {
    public final SoundSettingsFragment fragment;

    public SoundEffectListener(SoundSettingsFragment fragment) { this.fragment = fragment; }

    /**
     * LabelFormatter: 格式化音量标签。
     * 公式: percent = value * 100 / volumeSlider.getValueTo()
     */
    @Override
    public final String getFormattedValue(float value) {
        // Example: a value of 5 on a slider whose valueTo is 15 gives 500 / 15 = 33.3, truncated
        // to 33 and shown as "33%".
        int percent = (int)(value * 100.0f / fragment.volumeSlider.getValueTo());
        return String.format(Locale.getDefault(), "%d%%", percent);
    }

    @Override
    public final void onNegative() {
        // 如果还没有选择音效（URI 为空）→ 直接关闭 Dialog
        if (TextUtils.isEmpty(fragment.soundUri)) {
            fragment.dismissDialog();
            return;
        }
        // 从滑块读取当前音量
        fragment.volume = (int) fragment.volumeSlider.getValue();
        // 获取设置存储
        LockScreenSettings instance = LockScreenSettings.getInstance();
        String soundEffectUri = fragment.soundUri;
        // 写入各个配置项
        instance.store.putString("SoundEffectUri", soundEffectUri);       // 音效 URI
        LockScreenSettings instance2 = LockScreenSettings.getInstance();
        instance2.store.putInt(fragment.volume, "SoundEffectVolume");  // 音量
        LockScreenSettings instance3 = LockScreenSettings.getInstance();
        instance3.store.putInt(fragment.duration, "SoundEffectDuration");  // 时长
        LockScreenSettings instance4 = LockScreenSettings.getInstance();
        instance4.store.putBoolean("SoundEffectFromDefault", fragment.fromDefault);  // 是否系统默认
        // Once this flag is stored, the next dialog reads it in onCreate and shows only a done
        // button, with saving done in onDestroy.
        LockScreenSettings.getInstance().store.putBoolean("SoundEffectEnabled", true);  // 标记已启用
        LockScreenSettings instance5 = LockScreenSettings.getInstance();
        String soundEffectSoundName = fragment.soundName;
        instance5.store.putString("SoundEffectName", soundEffectSoundName);  // 音效显示名称
        // 刷新 Fragment 宿主 Activity 中的音效行
        FragmentActivity activity = fragment.getActivity();
        // Only an ActivityLockScreenSettings host with a settings list and a row tagged
        // SOUND_EFFECT is redrawn; any other host just gets the dialog closed.
        if (activity instanceof ActivityLockScreenSettings) {
            ActivityLockScreenSettings activityLockScreenSettings = (ActivityLockScreenSettings) activity;
            View settingsList = activityLockScreenSettings.settingsList;
            if (settingsList != null) {
                // 通过 tag 找到音效行的 View
                View viewWithTag = settingsList.findViewWithTag("SOUND_EFFECT");
                if (viewWithTag != null) {
                    // 更新音效行的 UI
                    activityLockScreenSettings.bindSoundEffectRow(viewWithTag);
                }
            }
        }
        // 关闭 Dialog
        fragment.dismissDialog();
    }

    @Override
    public final void onPositive() {
        // 仅关闭 Dialog
        fragment.dismissDialog();
    }
}
