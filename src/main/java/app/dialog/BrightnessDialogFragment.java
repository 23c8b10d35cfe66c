/*
 * Builds a brightness dialog from an inflated layout: it looks up four required child views,
 * throws if any is missing, and wraps them in a binding kept on the fragment. When an activity is
 * attached, it reads the brightness range, the current brightness and the brightness mode. It maps
 * the brightness onto a slider whose range starts at zero. Slider changes go to a
 * ScaleSliderListener, slider labels to an ActionListener, and clicks on the settings row to a
 * SettingsClickListener. onDestroy notifies an optional DismissListener before the superclass
 * tears the fragment down.
 */
package app.dialog;


import com.obvania.buttonmaster.R;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.slider.Slider;
import com.obvania.buttonmaster.ui.widget.MySwitchButton;

import logging.Logger;
import app.permission.PermissionHelper;
import app.logging.AssetPacksBinding;
import app.logging.ViewUtils;
import app.ui.events.ScaleSliderListener;
import app.ui.events.SettingsClickListener;
import compat.ActionListener;

/**
 * 亮度 Dialog Fragment：显示屏幕亮度滑块、亮度模式开关以及设置入口
 * <p>
 * 【UI 组件】
 * - Slider：亮度滑块，0 到 (maxBrightness - minBrightness)
 * - MySwitchButton：亮度模式开关（screen_brightness_mode == 1 时选中）
 * - RelativeLayout：点击交给 SettingsClickListener 处理
 */
public class BrightnessDialogFragment extends AlertDialogFragment {
    public static final int MIN_BRIGHTNESS = 0;
    // 最小亮度值，默认 0
    public int minBrightness = 0;
    // 最大亮度值，默认 255
    public int maxBrightness = 255;
    public Slider brightnessSlider;  // 亮度滑块
    public AssetPacksBinding binding;  // ViewBinding 绑定对象
    /**
     * Built once per fragment and attached to the slider in onCreateDialog, after the initial
     * value has been set.
     */
    public final ScaleSliderListener sliderListener = new ScaleSliderListener(3, this);  // 滑块监听器
    public MySwitchButton autoCheckBox;  // 亮度模式开关
    /**
     * Assigned from outside the fragment; while it is null, onDestroy notifies no one.
     */
    public DismissListener dismissListener;  // 销毁时回调的监听器

    /**
     * 创建对话框
     */
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // =========================================
        // 【步骤 1】加载布局资源文件
        // =========================================
        View rootView = this.getLayoutInflater().inflate(R.layout.dialog_brightness, null, false);
        // =========================================
        // 【步骤 2】查找亮度滑块视图
        // =========================================
        int missingId = R.id.brightness_slider;
        // missingId always holds the id of the view currently being looked up, so the exception at
        // the end names the first required view that was not found.
        Slider brightnessSlider = (Slider) ViewUtils.findChildViewById(rootView, missingId);
        // Each lookup is nested inside the success of the previous one; any null result skips
        // straight to the throw below.
        if (brightnessSlider != null) {
            // =========================================
            // 【步骤 3】查找模式开关视图
            // =========================================
            missingId = R.id.listitem_switch_button;
            MySwitchButton modeSwitch = (MySwitchButton) ViewUtils.findChildViewById(rootView, missingId);
            if (modeSwitch != null) {
                // =========================================
                // 【步骤 4】查找可点击区域
                // =========================================
                missingId = R.id.brightness_system_settings;
                RelativeLayout systemSettings = (RelativeLayout) ViewUtils.findChildViewById(rootView, missingId);
                if (systemSettings != null) {
                    // =========================================
                    // 【步骤 5】查找文本视图
                    // =========================================
                    missingId = R.id.brightness_system_settings_text;
                    TextView systemSettingsText = (TextView) ViewUtils.findChildViewById(rootView, missingId);
                    if (systemSettingsText != null) {
                        // =========================================
                        // 【步骤 6】创建 ViewBinding 并保存到成员变量
                        // =========================================
                        ScrollView rootScrollView = (ScrollView) rootView;
                        // Later code reads these back by field: the slider as titleProvider, the
                        // switch as emptyProvider and the settings row as listProvider.
                        this.binding = new AssetPacksBinding(rootScrollView, brightnessSlider, modeSwitch, systemSettings, systemSettingsText);
                        // The scroll view is stored here before super.onCreateDialog runs below,
                        // which returns the dialog the base class builds.
                        this.customView = rootScrollView;
                        // =========================================
                        // 【步骤 7】获取上下文
                        // =========================================
                        Context context = this.getActivity();
                        // Without an activity, the range, value and listeners are not set up, but
                        // the dialog is still created and returned.
                        if (context != null) {
                            ContentResolver cr;
                            int brightness;
                            int mode;
                            // =========================================
                            // 【步骤 8】读取系统亮度范围
                            // =========================================
                            this.minBrightness = this.readBrightnessConfig(context, "config_screenBrightnessSettingMinimum", 0);
                            Logger.getInstance();
                            this.maxBrightness = this.readBrightnessConfig(context, "config_screenBrightnessSettingMaximum", 255);
                            cr = context.getContentResolver();  // 获取内容解析器
                            // Without a resolver, brightness and mode both become 0: the slider
                            // starts at its lowest position and the switch is off.
                            if (cr != null) {
                                // Settings.System.getInt returns the given default of 0 when the
                                // setting is absent, so a missing mode reads as manual.
                                mode = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, 0);  // 获取亮度模式
                                brightness = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS, 0);  // 获取当前亮度
                            } else {
                                brightness = 0;
                                mode = 0;
                            }
                            // =========================================
                            // 【步骤 9】计算滑块显示值（亮度值 - 最小亮度）并约束到滑块范围
                            // =========================================
                            int progress = brightness - this.minBrightness;
                            this.brightnessSlider = (Slider) this.binding.titleProvider;
                            this.brightnessSlider.setValueFrom(0.0f);  // 最小值为 0
                            this.brightnessSlider.setValueTo((float) (this.maxBrightness - this.minBrightness));  // 最大值 = 最大亮度 - 最小亮度
                            // The clamp is needed because the Material Slider rejects a value
                            // outside valueFrom..valueTo.
                            if ((float) progress < this.brightnessSlider.getValueFrom()) {
                                progress = (int) this.brightnessSlider.getValueFrom();
                            } else if ((float) progress > this.brightnessSlider.getValueTo()) {
                                progress = (int) this.brightnessSlider.getValueTo();
                            }
                            // The value is set before the change listener is added, so the initial
                            // position does not reach sliderListener.
                            this.brightnessSlider.setValue((float) progress);
                            // =========================================
                            // 【步骤 10】绑定滑块拖动监听
                            // =========================================
                            this.brightnessSlider.addOnChangeListener(this.sliderListener);
                            this.brightnessSlider.setLabelFormatter(new ActionListener(6, this));
                            this.autoCheckBox = (MySwitchButton) this.binding.emptyProvider;
                            // A mode of 1 means automatic brightness; any other value, including
                            // the fallback 0, leaves the switch unchecked.
                            boolean isAuto = mode == 1;  // 1=自动，0=手动
                            this.autoCheckBox.setChecked(isAuto);
                            ((RelativeLayout) this.binding.listProvider).setOnClickListener(new SettingsClickListener(this, 1, context));
                        }
                        // Reached once all four views exist, whether or not an activity was
                        // attached.
                        return super.onCreateDialog(savedInstanceState);
                    }
                }
            }
        }

        // getResourceName turns the numeric id into its resource entry name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(missingId)));
    }

    /**
     * 在 Device.isXiaomiDevice 为真时从系统资源读取亮度配置值
     *
     * @param context      Context
     * @param name         系统 integer 资源名称
     * @param defaultValue 无法读取时使用的默认值
     * @return 读取到的亮度值或默认值
     */
    private int readBrightnessConfig(Context context, String name, int defaultValue) {
        // On a Xiaomi device the value is read from an integer resource in the "android" package.
        // getIdentifier returns 0 when no such resource exists, getInteger then throws, and the
        // catch falls back to the default. Any other device gets the default directly.
        if (PermissionHelper.isXiaomiDevice(context)) {
            try {
                return context.getResources().getInteger(context.getResources().getIdentifier(name, "integer", "android"));
            } catch (Exception e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    // =========================================
    // 【生命周期】onDestroy - 触发销毁监听器
    // =========================================
    @Override
    public final void onDestroy() {
        // The listener is called before super.onDestroy, while the fragment is still fully set up.
        if (this.dismissListener != null) {
            this.dismissListener.onDismiss();
        }
        super.onDestroy();
    }

    /**
     * Implemented by whoever sets dismissListener, to learn when this fragment is destroyed.
     */
    public interface DismissListener {
        void onDismiss();
    }
}
