/*
 * One click listener class serves many controls of the button settings screen, and the type code
 * passed in selects what a click does. Some cases act at once, such as saving settings, toggling
 * the icon colour or picking an icon. Others open dialogs whose buttons or choices are wired to
 * ButtonSettingsCallback or ButtonSettingsResultListener with fixed type codes, so those codes
 * must match the branches in those classes. The values shown in the dialogs are read from the same
 * settings keys that the callbacks write back.
 */
package app.action;


import com.obvania.buttonmaster.R;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewConfiguration;

import app.core.DialogCallback;
import app.dialog.AlertDialogFragment;
import app.dialog.DelayDialogFragment;
import app.dialog.IdleModeDialog;
import app.logging.ViewUtils;
import app.notice.ButtonMasterUtils;
import app.permission.PermissionHelper;
import app.settings.AppSettings;
import app.settings.FloatingBtnSettings;
import app.settings.LockScreenSettings;
import app.settings.ShakePhoneSettings;
import com.google.android.material.textfield.TextInputEditText;
import com.obvania.base.icon.ButtonIcon;
import com.obvania.buttonmaster.assist.ServiceAssist;
import com.obvania.buttonmaster.service.ServiceMyCustomQuickTile;
import com.obvania.buttonmaster.ui.ActivityButtonSettings;
import com.obvania.buttonmaster.ui.ActivityFunctionPermissionRequester;
import androidx.core.content.ContextCompat;

public final class ButtonSettingsClickListener3 implements View.OnClickListener {
    /**
     * Cases 0 to 10 each have a branch; any other value falls to the default branch, which resets
     * the title input.
     */
    public final int type;
    public final ActivityButtonSettings activity;
    @Override
    public void onClick(View v) {
        switch (type) {
            case 0:
                // A click only switches the floating ball off here; when it is already off, the
                // click just saves the settings.
                if (AppSettings.getInstance().isFloatingBallEnabled()) {
                    AppSettings.getInstance().setFloatingBallEnabled(false);
                    ButtonMasterUtils.refreshFloatingBall(ButtonMasterUtils.appContext);
                    activity.refreshViews();
                } else {
                    activity.saveSettings(false, false);
                }
                break;
            case 1:
                activity.startActivity(ActivityFunctionPermissionRequester.createIntent(activity, 0));
                break;
            case 2:
                ButtonMasterUtils.showDialog(activity, activity.getString(R.string.vibrate_feedback), activity.getString(R.string.vibrate_feedback), activity.getString(R.string.vibrate_feedback_help));
                break;
            case 3:
                // The tip flag is set only in mode 1 with a stored Pos of 3; a missing Pos reads
                // as 0 and skips it.
                boolean b0 = (activity.mode == 1 && FloatingBtnSettings.getInstance().store.getInt("Pos", 0) == 3);
                if (b0) {
                    LockScreenSettings.getInstance().store.setBoolean("LockAutoReturnTips", true);
                }
                activity.saveSettings(true, false);
                break;
            case 4: {
                // When assist is not active, the switch is put back to unchecked and to checked
                // otherwise, and one of three message texts is chosen by a device check from
                // PermissionHelper and by API level 30.
                boolean enabled = !ServiceAssist.isActive();
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                if (enabled) {
                    activity.binding.functionHeader.enableSwitch.setChecked(false);
                    if (PermissionHelper.isXiaomiDevice(ButtonMasterUtils.appContext)) {
                        ssb.append(activity.getString(R.string.assist_enable_xiaomi, "【" + ButtonMasterUtils.getAppName() + "】"));
                    } else {
                        if (Build.VERSION.SDK_INT >= 30) {
                            ssb.append(activity.getString(R.string.assist_enable_r, "【" + ButtonMasterUtils.getAppName() + "】"));
                        } else {
                            ssb.append(activity.getString(R.string.assist_enable, "【" + ButtonMasterUtils.getAppName() + "】"));
                        }
                    }
                } else {
                    activity.binding.functionHeader.enableSwitch.setChecked(true);
                    if (PermissionHelper.isXiaomiDevice(ButtonMasterUtils.appContext)) {
                        ssb.append(activity.getString(R.string.assist_disable_xiaomi, "【" + ButtonMasterUtils.getAppName() + "】"));
                    } else {
                        if (Build.VERSION.SDK_INT >= 30) {
                            ssb.append(activity.getString(R.string.assist_disable_r, "【" + ButtonMasterUtils.getAppName() + "】"));
                        } else {
                            ssb.append(activity.getString(R.string.assist_disable, "【" + ButtonMasterUtils.getAppName() + "】"));
                        }
                    }
                }
                try {
                    // The colour span runs from the opening bracket up to, but not including, the
                    // closing one. If either bracket is missing, indexOf gives -1, setSpan throws,
                    // and the dialog is shown uncoloured. Flag 34 is SPAN_EXCLUSIVE_INCLUSIVE, and
                    // blue is the fallback colour.
                    int start = ssb.toString().indexOf("【");
                    int end = ssb.toString().indexOf("】");
                    ssb.setSpan(new ForegroundColorSpan(ViewUtils.resolveColor(activity, 2130903323, Color.BLUE)), start, end, 34);
                } catch (Exception ignore) {
                }
                AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
                alertDialogFragment.titleRes = R.string.assist_button;
                alertDialogFragment.messageText = ssb;
                alertDialogFragment.setCancelable(false);
                // From API 24 the action goes to ButtonSettingsCallback type 4, whose onNegative
                // falls to the assist-settings branch; older versions use
                // ButtonSettingsResultListener type 3.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    alertDialogFragment.setActionButton(R.string.open_settings, new ButtonSettingsCallback(activity, 4), true);
                } else {
                    alertDialogFragment.setActionButton(R.string.open_settings, new ButtonSettingsResultListener(activity, 3), true);
                }
                alertDialogFragment.show(activity.getSupportFragmentManager(), "assist app permission dialog");
                break;
            }
            case 5:
                // getDrawable may return null, so the tint is applied only when it exists; SRC_IN
                // keeps the icon shape and fills it with the tile colour.
                Drawable d = ContextCompat.getDrawable(activity, R.drawable.ic_quick_tile);
                if (d != null) {
                    d.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(activity, R.color.tile_icon_tint), PorterDuff.Mode.SRC_IN));
                }
                // An enabled tile leads to the removal dialog. Otherwise requestAddTile is tried
                // first, and only when it returns false is the manual-add dialog shown, with
                // callback type 1.
                if (ServiceMyCustomQuickTile.isQuickSettingsEnabled()) {
                    AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
                    alertDialogFragment.icon = d;
                    alertDialogFragment.titleRes = R.string.quick_settings_button;
                    alertDialogFragment.setCancelable(false);
                    alertDialogFragment.message = activity.getString(R.string.custom_tile_remove, ButtonMasterUtils.getAppName());
                    alertDialogFragment.setActionButton(android.R.string.ok, new ButtonSettingsResultListener(activity, 2), true);
                    alertDialogFragment.show(activity.getSupportFragmentManager(), "disable quick settings dlg");
                } else {
                    if (ServiceMyCustomQuickTile.requestAddTile(activity)) {
                        activity.refreshViews();
                        // The early return skips the refresh below, which already ran just above.
                        return;
                    } else {
                        AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
                        alertDialogFragment.icon = d;
                        alertDialogFragment.titleRes = R.string.quick_settings_button;
                        alertDialogFragment.setCancelable(false);
                        alertDialogFragment.message = activity.getString(R.string.custom_tile_add, ButtonMasterUtils.getAppName());
                        alertDialogFragment.setActionButton(android.R.string.ok, new ButtonSettingsCallback(activity, 1), true);
                        alertDialogFragment.show(activity.getSupportFragmentManager(), "enable quick settings dlg");
                    }
                }
                activity.refreshViews();
                break;
            case 6:
                activity.launchIconPicker();
                break;
            case 7:
                // The switch is toggled first, so isChecked reads the new state; the panel colour
                // is copied into the item only when colouring is being turned on.
                activity.binding.colorSwitch.toggle();
                if (activity.binding.colorSwitch.isChecked()) {
                    activity.binding.colorPanel.setEnabled(true);
                    activity.currentItem.setIconColorEnabled(true);
                    activity.currentItem.setIconColor(activity.binding.colorPanel.getColor());
                } else {
                    activity.binding.colorPanel.setEnabled(false);
                    activity.currentItem.setIconColorEnabled(false);
                }
                // The preview is rebuilt from a freshly loaded icon so the colour change shows
                // before the settings are saved.
                activity.applyIconPreview(activity.currentItem, activity.currentItem.loadCustomIcon(true));
                activity.saveSettings(false, false);
                break;
            case 8:
                // The order of the items matches the stored index 0 to 2; with no stored value, 1
                // preselects medium. Each selection goes to ButtonSettingsCallback type 3, which
                // stores it right away.
                String[] items = new String[]{activity.getString(R.string.sensitivity_low), activity.getString(R.string.sensitivity_medium), activity.getString(R.string.sensitivity_high)};
                AlertDialogFragment alertDialogFragment = AlertDialogFragment.newInstance(true);
                alertDialogFragment.setSingleChoiceItems(items, ShakePhoneSettings.getInstance().store.getInt("Sensitivity", 1), new ButtonSettingsCallback(activity, 3), true);
                alertDialogFragment.titleRes = R.string.shake_sensitivity;
                alertDialogFragment.positiveListener = new DialogCallback(12);
                alertDialogFragment.positiveTextRes = R.string.done;
                alertDialogFragment.show(activity.getSupportFragmentManager(), "shake phone sensitivity chooser");
                break;
            case 9:
                DelayDialogFragment delayDialogFragment = new DelayDialogFragment();
                FloatingBtnSettings settings = FloatingBtnSettings.getInstance();
                long default_long_press_timeout = ViewConfiguration.getLongPressTimeout();
                // With no stored value, the dialog opens at the system long-press timeout, passed
                // in the "time" argument.
                long key_time = settings.store.getLong("LongPressTimeout", default_long_press_timeout);
                Bundle args = new Bundle();
                args.putLong("time", key_time);
                delayDialogFragment.setArguments(args);
                delayDialogFragment.delayListener = new DialogCallback(11);
                delayDialogFragment.show(activity.getSupportFragmentManager(), "long press settings dlg");
                break;
            case 10:
                // The preview icon takes the screen's current scale and alpha. The dialog starts
                // from the stored IdleTime (default 5000 ms) and IdleAlpha (default 25), and
                // ButtonSettingsCallback type 2 writes the result back.
                final ButtonIcon buttonIcon = activity.currentItem.loadCustomIcon(true);
                buttonIcon.scale = activity.scale;
                buttonIcon.alpha = activity.iconAlpha;
                IdleModeDialog.show(
                        activity.getSupportFragmentManager(),
                        FloatingBtnSettings.getInstance().store.getLong("IdleTime", 5000L),
                        FloatingBtnSettings.getInstance().store.getInt("IdleAlpha", 25),
                        new ButtonSettingsCallback(activity, 2),
                        buttonIcon
                );
                break;
            default:
                // Items of type 31 take their action name, and all others take their default name;
                // originalText is set to the same value written into the field.
                if (activity.mainItem.getType() == 31) {
                    activity.originalText = activity.mainItem.getActName();
                    activity.binding.titleInput.editText.setText(activity.mainItem.getActName());
                } else {
                    activity.originalText = activity.mainItem.getDefaultName();
                    activity.binding.titleInput.editText.setText(activity.mainItem.getDefaultName());
                }
                activity.inputLayout.setStartIconDrawable(null);
                activity.inputLayout.setStartIconVisible(false);
        }
    }
    public ButtonSettingsClickListener3(final ActivityButtonSettings activity, int type) {
        this.type = type;
        this.activity = activity;
    }
}
