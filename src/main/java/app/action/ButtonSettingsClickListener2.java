/*
 * Routes clicks on the button settings screen to one of eleven branches, chosen by the mode fixed
 * when the listener is built. Each branch opens a dialog, flips a stored AppSettings preference,
 * or hands the click to a method on the screen. Branches that change a preference then call
 * refreshViews or updateSettings so the screen shows the new value. Any mode other than 0 through
 * 9 takes the default branch, which saves settings and removes the input layout's end icon.
 */
package app.action;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import app.core.DialogCallback;
import app.dialog.AlertDialogFragment;
import app.notice.ButtonMasterUtils;
import app.settings.AppSettings;
import app.settings.FloatingBtnSettings;
import app.ui.callbacks.MultiCallback;
import com.google.android.material.textfield.TextInputEditText;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.service.ServiceShakePhone;
import com.obvania.buttonmaster.ui.ActivityButtonSettings;

public final class ButtonSettingsClickListener2 implements View.OnClickListener {

    /**
     * Picks the branch that onClick runs. Values 0 through 9 have their own case, and every other
     * value, negatives included, takes the default branch.
     */
    public final int mode;
    public final ActivityButtonSettings screen;

    public ButtonSettingsClickListener2(ActivityButtonSettings screen, int mode) {
        this.mode = mode;
        this.screen = screen;
    }

    @Override
    public final void onClick(View
                                 v) {
        int mode = this.mode;
        ActivityButtonSettings screen = this.screen;

        switch (mode) {
            case 0: {
                // Builds a cancelable dialog that lists floating button positions. The dialog
                // instance is passed into the adapter, so the adapter can act on the dialog when a
                // row is picked.
                final AlertDialogFragment dialogFragment = new AlertDialogFragment();
                dialogFragment.setCancelable(true);
                final View view = screen.getLayoutInflater().inflate(R.layout.layout_dialog_list_view, null, false);
                final ListView listView = view.findViewById(R.id.listView);
                // An unset "Pos" reads as 0. That value is the adapter's preselected row and also
                // seeds the MultiCallback.
                final int position = FloatingBtnSettings.getInstance().prefs.getInt("Pos", 0);
                listView.setAdapter(new ActivityButtonSettings.PositionAdapter(screen, dialogFragment, position, new MultiCallback(position, screen)));
                dialogFragment.customView = view;
                dialogFragment.titleRes = R.string.FloatingBtnPosition;
                dialogFragment.positiveListener = new DialogCallback(10);
                dialogFragment.positiveTextRes = R.string.btOK;
                // The tag names this fragment in the support fragment manager.
                dialogFragment.showDialog(screen.getSupportFragmentManager(), "button position chooser");
                break;
            }
            case 1: {
                screen.handleOptionClick(true);
                break;
            }
            case 2: {
                ButtonMasterUtils.showDialog(screen, "auto move tips", screen.getString(R.string.AutoMoveHint3),
                        screen.getString(R.string.strCloseFloatingExit));
                break;
            }
            case 3: {
                ButtonMasterUtils.showDialog(screen, screen.getString(R.string.play_sound), screen.getString(R.string.play_sound),
                        screen.getString(R.string.play_sound_help));
                break;
            }
            case 4: {
                // Turning notifications off stores false and updates the foreground notification
                // through the application context with all three flags false. Turning them on
                // stores true, saves settings, and schedules a UiTaskDispatcher 100 ms later. Both
                // paths end with refreshViews, so the row matches the stored value.
                if (AppSettings.getInstance().isNotificationEnabled()) {
                    AppSettings.getInstance().prefs.putBoolean("NotificationEnabled", false);
                    ButtonMasterUtils.updateForegroundNotification(ButtonMasterUtils.appContext, false, false, false);
                    screen.refreshViews();
                } else {
                    AppSettings.getInstance().prefs.putBoolean("NotificationEnabled", true);
                    screen.updateSettings(false, false);
                    screen.runDelayed(new callbacks.UiTaskDispatcher(20, screen), 100L);
                    screen.refreshViews();
                }
                break;
            }
            case 5: {
                // OnClick Listener for Shake Phone Setting item
                // Turning shake off sends the disable action only when the service is running. If
                // it is not running, only the preference and the views change. The enable path
                // only calls updateSettings.
                if (AppSettings.getInstance().isShakePhoneEnabled()) {
                    AppSettings.getInstance().prefs.putBoolean("ShakePhoneEnabled", false);
                    int notificationId = ServiceShakePhone.notificationId;
                    if (ButtonMasterUtils.isServiceRunning(screen, ServiceShakePhone.class)) {
                        Intent serviceIntent = new Intent(screen, ServiceShakePhone.class);
                        serviceIntent.setAction("com.obvania.buttonmasterServiceShakePhone.action.DISABLE_SERVICE");
                        // From API 26 the intent goes through startForegroundService, which
                        // requires the started service to enter the foreground promptly. Older
                        // versions use plain startService.
                        if (Build.VERSION.SDK_INT >= 26) {
                            ContextCompat.startForegroundService(screen, serviceIntent);
                        } else {
                            screen.startService(serviceIntent);
                        }
                    }
                    screen.refreshViews();
                } else {
                    screen.updateSettings(false, false);
                }
                break;
            }
            case 6: {
                screen.handleItemClick();
                break;
            }
            case 7: {
                screen.handleItemClick();
                break;
            }
            case 8: {
                // Dismisses the title field's soft keyboard before the picker dialog is added.
                screen.hideKeyboard(screen.binding.titleInput.editText);
                // The picker opens preselected to the color the panel shows now.
                int color = screen.binding.colorPanel.getColor();
                ColorPickerDialog.Builder builder = ColorPickerDialog.newBuilder();
                builder.setDialogType(ColorPickerDialog.TYPE_PRESETS);
                // The same number 10000 appears in the fragment tag used below.
                builder.setDialogId(10000);
                builder.setSelectedButtonText(android.R.string.ok);
                builder.setColorShape(1);
                builder.setPresets(ColorPickerDialog.MATERIAL_COLORS);
                builder.setAllowPresets(true);
                builder.setAllowCustom(true);
                builder.setCustomButtonText(R.string.cpv_custom);
                builder.setPresetsButtonText(R.string.cpv_presets);
                builder.setShowColorShades(true);
                builder.setColor(color);
                ColorPickerDialog dialog = builder.create();
                // commitAllowingStateLoss lets the add go through even after the activity has
                // saved its state, where commit would throw IllegalStateException. In that case
                // the dialog may not come back after a restore.
                screen.getSupportFragmentManager().beginTransaction().add(dialog, "ColorPickerDialog 10000")
                        .commitAllowingStateLoss();
                break;

            }
            case 9: {
                screen.handleSecondaryClick(true);
                break;
            }
            default: {
                // Saves settings first, then clears the end icon drawable and hides the icon.
                screen.updateSettings(false, false);
                screen.inputLayout.setEndIconDrawable(null);
                screen.inputLayout.setEndIconVisible(false);
                break;
            }
        }

    }
}
