/*
 * Handles the buttons of a VibrateSettingsFragment. The negative button stores the enabled flag
 * and the fragment's current level, redraws the VIBRATE row when the host is
 * ActivityLockScreenSettings, and closes the dialog. The positive button only closes it.
 */
package app.dialog;

import android.view.View;

import com.obvania.buttonmaster.ui.ActivityLockScreenSettings;

import app.settings.LockScreenSettings;
import androidx.fragment.app.FragmentActivity;

/**
 * VibrateSettingsFragment 监听器
 * 同时实现 PositiveListener（关闭）+ NegativeListener（保存）。
 */
public final class VibrateListener implements AlertDialogFragment.PositiveListener, AlertDialogFragment.NegativeListener {
    public final VibrateSettingsFragment fragment;

    public VibrateListener(VibrateSettingsFragment fragment) { this.fragment = fragment; }

    /**
     * NegativeListener
     * 保存当前震动配置（开关 + 时长）→ 刷新设置列表 → 关闭 Dialog
     */
    @Override
    public final void onNegative() {
        LockScreenSettings instance = LockScreenSettings.getInstance();
        instance.store.putBoolean("VibrateEnabled", true);   // 标记震动已启用
        LockScreenSettings instance2 = LockScreenSettings.getInstance();
        // vibrateDuration is the level last recorded by the fragment's slider listener, already
        // clamped to 0..15.
        instance2.store.putInt(fragment.vibrateDuration, "VibrateDuration");  // 保存震动时长
        FragmentActivity activity = fragment.getActivity();
        // Other hosts are not refreshed; the dialog is still closed below.
        if (activity instanceof ActivityLockScreenSettings) {
            ActivityLockScreenSettings activitySettings = (ActivityLockScreenSettings) activity;
            View settingsList = activitySettings.settingsList;
            if (settingsList != null) {
                View viewWithTag = settingsList.findViewWithTag("VIBRATE");
                if (viewWithTag != null) {
                    activitySettings.bindVibrateRow(viewWithTag);  // 更新震动行的 UI
                }
            }
        }
        fragment.dismissDialog();
    }

    /**
     * PositiveListener
     * 直接关闭 Dialog
     */
    @Override
    public final void onPositive() {
        fragment.dismissDialog();
    }
}
