/*
 * Shows a non-cancelable confirmation dialog about the floating button position with a "do not ask
 * again" switch. The switch starts as the inverse of the stored UpdatePositionConfirmDlg flag.
 * Tapping the row flips it through ClickRouter. The positive button stores the inverse of the
 * switch and finishes, and the negative button hands the switch to ConfirmActionListener.
 */
package com.obvania.buttonmaster.ui;


import com.obvania.buttonmaster.R;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.action.BaseActivity;
import app.action.ConfirmActionListener;
import app.ui.click.ClickRouter;
import app.dialog.AlertDialogFragment;
import app.settings.FloatingBtnSettings;

import com.obvania.buttonmaster.ui.widget.MySwitchButton;

public class ActivityFloatingBallPosChangeConfirm extends BaseActivity {
    public static final int UNSET_VALUE = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View inflate = getLayoutInflater().inflate(R.layout.dialog_fb_pos_change, null, false);
        TextView textView = (TextView) inflate.findViewById(R.id.fb_pos_change_message);
        Object[] objArr = new Object[1];
        objArr[0] = getString(R.string.floating_button);
        textView.setText(getString(R.string.fb_pos_change_message, objArr));
        ((TextView) inflate.findViewById(R.id.brightness_system_settings_text)).setText(R.string.do_not_ask_again);
        SwitchCompat mySwitchButton = (MySwitchButton) inflate.findViewById(R.id.listitem_switch_button);
        // The stored flag means "ask again", so a checked switch corresponds to a stored false.
        // The default is true, which leaves the switch unchecked.
        mySwitchButton.setChecked(!FloatingBtnSettings.getInstance().store.getBoolean("UpdatePositionConfirmDlg", true));
        // The whole settings row forwards its click to the switch, so tapping the label toggles
        // the switch too.
        inflate.findViewById(R.id.brightness_system_settings).setOnClickListener(new ClickRouter(10, mySwitchButton));
        AlertDialogFragment dialog = new AlertDialogFragment();
        dialog.setCancelable(false);
        // Saves the inverse of the switch: checked stores false, which stops future prompts. The
        // activity then finishes, since it exists only to host the dialog.
        dialog.positiveListener = () -> {
            FloatingBtnSettings.getInstance().store.setBoolean("UpdatePositionConfirmDlg", !mySwitchButton.isChecked());
            finish();
        };
        dialog.positiveTextRes = android.R.string.no;
        dialog.setNegativeButton(android.R.string.yes, new ConfirmActionListener(this, mySwitchButton), true);
        dialog.titleRes = R.string.fb_position_fixed;
        dialog.customView = inflate;
        dialog.show(getSupportFragmentManager(), "floating button pos change dialog");
    }
}
