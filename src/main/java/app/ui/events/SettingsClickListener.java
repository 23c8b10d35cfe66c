/*
 * Handles a click in one of three ways, chosen by kind. Kind 2 applies a picked ButtonItem to the
 * picker activity. Kind 1 switches the system brightness mode from a brightness dialog. Any other
 * kind opens an advanced-settings screen or dialog, chosen by a button key string. The constructor
 * fixes the target and the argument, and each branch casts them without checks, so their runtime
 * types must match the kind. In the advanced branch nothing happens unless the adapter has a click
 * listener set.
 */
package app.ui.events;

import app.action.AdvancedSettingsListener;
import app.action.ChoiceClickListener;
import app.action.LanguageChoiceListener;
import app.backup.LocaleUtils;
import app.dialog.AlertDialogFragment;
import app.dialog.BrightnessDialogFragment;
import app.notice.ButtonMasterUtils;
import app.settings.AppSettings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.item.ButtonItem;
import com.obvania.buttonmaster.ui.ActivityFunctionPermissionRequester;
import com.obvania.buttonmaster.ui.ActivityLockScreenSettings;
import com.obvania.buttonmaster.ui.ActivityLockTouchScreenSettings;
import com.obvania.buttonmaster.ui.ActivityPickerAction;
import com.obvania.buttonmaster.ui.ActivityScreenRecorderSettings;
import com.obvania.buttonmaster.ui.ActivityScreenshotSettings;
import com.obvania.buttonmaster.ui.FragmentAdvancedSettings;

import java.util.ArrayList;
import java.util.Locale;

import app.core.DialogCallback;

public final class SettingsClickListener implements View.OnClickListener {

    public final int kind;
    public final Object target;
    public final Object argument;

    /**
     * The parameter order (target, kind, argument) differs from the field order. Target and
     * argument must have the types that kind's branch casts to, or onClick throws
     * ClassCastException.
     */
    public SettingsClickListener(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        Object argument = this.argument;
        Object target = this.target;

        // Cases 2 and 1 are matched by value; any other kind falls to the advanced settings
        // branch.
        switch (kind) {
            case 2:
                ActivityPickerAction.ActionListAdapter adapter = (ActivityPickerAction.ActionListAdapter) target;
                ButtonItem item = (ButtonItem) argument;

                // If actionRef yields no activity, the click does nothing.
                ActivityPickerAction activity = adapter.actionRef.get();
                if (activity != null) {
                    ActivityPickerAction.applyItem(activity, item);
                }
                return;

            case 1:
                // Here the target must be the brightness dialog, and the argument the activity
                // whose content resolver writes the brightness mode.
                BrightnessDialogFragment fragment = (BrightnessDialogFragment) target;
                Activity activity1 = (Activity) argument;

                // The click toggles the checkbox. If it was checked (automatic mode), the mode
                // becomes manual and the slider level is also written. If it was unchecked, the
                // mode becomes automatic.
                if (fragment.autoCheckBox.isChecked()) {
                    fragment.autoCheckBox.setChecked(false);
                    // An IllegalArgumentException from the settings write is caught and reported
                    // with a toast. The checkbox has already been toggled, so it stays toggled
                    // either way.
                    try {
                        Settings.System.putInt(activity1.getContentResolver(), "screen_brightness_mode", Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                    } catch (IllegalArgumentException e) {
                        ButtonMasterUtils.showLongToast(activity1, activity1.getString(R.string.failed_change_brightness));
                    }
                    // The level is written through the fragment's own activity, which is looked up
                    // separately from the argument. If it is null, no level is stored.
                    Context activity2 = fragment.getActivity();
                    // The slider holds an offset above minBrightness, so the stored value is level
                    // + minBrightness. Example: minBrightness 10 and slider 50 give 60, which is
                    // written only if 60 is no more than maxBrightness. A negative slider value
                    // fails the lower check.
                    int level = (int) fragment.brightnessSlider.getValue();
                    if (activity2 != null && level + fragment.minBrightness >= fragment.minBrightness && level + fragment.minBrightness <= fragment.maxBrightness) {
                        Settings.System.putInt(activity2.getContentResolver(), "screen_brightness", level + fragment.minBrightness);
                    }
                } else {
                    fragment.autoCheckBox.setChecked(true);
                    try {
                        // Only the mode is written in this branch; the slider value is not used.
                        Settings.System.putInt(activity1.getContentResolver(), "screen_brightness_mode", Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                    } catch (IllegalArgumentException e) {
                        ButtonMasterUtils.showLongToast(activity1, activity1.getString(R.string.failed_change_brightness));
                    }
                }
                return;

            default:
                // Here the target must be the advanced-settings adapter and the argument the row's
                // key string. A null key throws at the first equalsIgnoreCase.
                FragmentAdvancedSettings.AdvancedSettingsAdapter adapter3 = (FragmentAdvancedSettings.AdvancedSettingsAdapter) target;
                String button = (String) argument;

                // If the adapter has no click listener, the click is ignored.
                FragmentAdvancedSettings.AdvancedSettingsAdapter.ItemActionListener listener = adapter3.clickListener;
                if (listener != null) {
                    // The listener is cast to AdvancedSettingsListener to reach its fragment. The
                    // fragment supplies the strings, the activity and the child fragment manager
                    // for the dialogs below.
                    FragmentAdvancedSettings fragment2 = ((AdvancedSettingsListener) listener).fragment;

                    // Keys are compared without regard to case, and each check is a separate if. A
                    // key that matches none of them does nothing.
                    if (button.equalsIgnoreCase("SCREENSHOT")) {
                        // The activity starts from the application context, which is not an
                        // activity, so FLAG_ACTIVITY_NEW_TASK is required. CLEAR_TOP brings back
                        // an instance already in the task by removing what is above it.
                        Context context = ButtonMasterUtils.appContext;
                        Intent intent = new Intent(context, ActivityScreenshotSettings.class);
                        // Only the screenshot and recorder screens get listVisibility set to true;
                        // the two lock screens get no extra.
                        intent.putExtra("listVisibility", true);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }

                    if (button.equalsIgnoreCase("SCREEN_RECORDER")) {
                        Context context = ButtonMasterUtils.appContext;
                        Intent intent = new Intent(context, ActivityScreenRecorderSettings.class);
                        intent.putExtra("listVisibility", true);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }

                    if (button.equalsIgnoreCase("LOCK_TOUCH_SCREEN")) {
                        Context context = ButtonMasterUtils.appContext;
                        Intent intent = new Intent(context, ActivityLockTouchScreenSettings.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }

                    if (button.equalsIgnoreCase("LOCK_SCREEN")) {
                        Context context = ButtonMasterUtils.appContext;
                        Intent intent = new Intent(context, ActivityLockScreenSettings.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }

                    if (button.equalsIgnoreCase("UNINSTALL")) {
                        ButtonMasterUtils.requestUninstall(fragment2.getActivity());
                    }

                    if (button.equalsIgnoreCase("BACKUP_RESTORE")) {
                        // Each row reads "title: description". Row 0 is backup and row 1 is
                        // restore.
                        String[] items = {
                                ButtonMasterUtils.formatLocalized(fragment2.getActivity(), "%1$s: %2$s", fragment2.getString(R.string.action_title_backup), fragment2.getString(R.string.backup_description)),
                                ButtonMasterUtils.formatLocalized(fragment2.getActivity(), "%1$s: %2$s", fragment2.getString(R.string.action_title_restore), fragment2.getString(R.string.restore_description))
                        };
                        // The dialog title is the two action titles joined by a slash.
                        String contentPartA = ButtonMasterUtils.formatLocalized(fragment2.getActivity(), "%1$s/%2$s", fragment2.getString(R.string.action_title_backup), fragment2.getString(R.string.action_title_restore));
                        AlertDialogFragment dialog3 = AlertDialogFragment.newInstance(true);
                        // A checked index of -1 leaves no row checked. ChoiceClickListener gets
                        // the fragment and mode 0.
                        dialog3.setChoiceItems(items, -1, new ChoiceClickListener(fragment2, 0), true);
                        dialog3.title = contentPartA;
                        // The only button is the positive one, labelled Cancel, and
                        // DialogCallback(20) backs it.
                        dialog3.positiveListener = new DialogCallback(20);
                        dialog3.positiveTextRes = R.string.button_label_cancel;
                        dialog3.show(fragment2.getChildFragmentManager(), "backup/restore dlg");
                    }

                    if (button.equalsIgnoreCase("THEME")) {
                        // This works like the backup dialog, but uses ChoiceClickListener mode 1
                        // and DialogCallback(22). The checked row comes from the stored theme.
                        AlertDialogFragment dialog3 = AlertDialogFragment.newInstance(true);
                        int theme = AppSettings.getInstance().getTheme();
                        // Rows follow the stored modes: 0 follows the system (-1), 1 is light (1)
                        // and 2 is dark (2); any other value selects row 0.
                        dialog3.setChoiceItems(new String[]{fragment2.getString(R.string.system_default_folder), fragment2.getString(R.string.theme_light), fragment2.getString(R.string.theme_dark)}, theme == 2 ? 2 : (theme == 1 ? 1 : 0), new ChoiceClickListener(fragment2, 1), true);
                        dialog3.titleRes = R.string.pref_theme_title;
                        dialog3.positiveListener = new DialogCallback(22);
                        dialog3.positiveTextRes = R.string.button_label_cancel;
                        dialog3.show(fragment2.getChildFragmentManager(), "theme chooser");
                    }

                    if (button.equalsIgnoreCase("CHANGE_LANGUAGE")) {
                        FragmentActivity activity3 = fragment2.getActivity();
                        // The language dialog is built only while the fragment has an activity,
                        // because the locale lookups and the listener need it.
                        if (activity3 != null) {
                            AlertDialogFragment dialog3 = AlertDialogFragment.newInstance(true);
                            // Options is a raw list of LocaleUtils.LocaleOption. The items array
                            // matches it index for index, so the listener can map a chosen row
                            // back to its option.
                            ArrayList options = LocaleUtils.getLanguageOptions(activity3);
                            String[] items = new String[options.size()];
                            // isAuto is true only on Pie or later when a language string is
                            // stored. In that case the matching loop is skipped and row 0 stays
                            // checked.
                            boolean isAuto = (LocaleUtils.IS_PIE_OR_LATER) && !TextUtils.isEmpty(AppSettings.getInstance().getLanguage());

                            // The locale to match comes from the app locale on Pie or later, and
                            // from the stored locale before that.
                            Locale current = LocaleUtils.IS_PIE_OR_LATER ? LocaleUtils.getAppLocale(activity3) : LocaleUtils.getStoredLocale(activity3);
                            int checkedItem = 0;
                            // Every option is scanned and checkedItem is overwritten on each
                            // match, so the last match wins. An option without a country matches
                            // on language alone; one with a country must match both. Example: for
                            // current en-US, both "en" and "en-US" match, and whichever comes
                            // later is checked.
                            for (int idx = 0; idx < options.size(); idx++) {
                                LocaleUtils.LocaleOption option = (LocaleUtils.LocaleOption) options.get(idx);
                                items[idx] = option.displayName;
                                if (!isAuto) {
                                    Locale loc = option.locale;
                                    boolean isCurrent;
                                    if (TextUtils.isEmpty(loc.getCountry())) {
                                        isCurrent = loc.getLanguage().equalsIgnoreCase(current.getLanguage());
                                    } else {
                                        isCurrent = loc.getLanguage().equalsIgnoreCase(current.getLanguage())
                                                && loc.getCountry().equalsIgnoreCase(current.getCountry());
                                    }
                                    if (isCurrent) {
                                        checkedItem = idx;
                                    }
                                }
                            }

                            // The listener receives the dialog itself along with the options and
                            // the activity, so a choice can act on all three.
                            dialog3.setChoiceItems(items, checkedItem, new LanguageChoiceListener(fragment2, options, activity3, dialog3), true);
                            dialog3.titleRes = R.string.pref_lang_title;
                            dialog3.positiveListener = new DialogCallback(21);
                            dialog3.positiveTextRes = R.string.button_label_cancel;
                            dialog3.show(fragment2.getChildFragmentManager(), "language chooser dlg");
                        }
                    }

                    if (button.equalsIgnoreCase("PERMISSION")) {
                        // The permission requester opens through the fragment's own startActivity,
                        // with an intent that createIntent builds for mode 0.
                        fragment2.startActivity(ActivityFunctionPermissionRequester.createIntent(fragment2.getActivity(), 0));
                    }
                }
        }
    }
}
