/*
 * Second click handler for the clock view picker. It maps button indexes to the styles that
 * ClockThemeClickListener does not cover: 0→3, 1→2, 2→6, and any other index→8. Mode 2 returns the
 * style as the "theme" extra with RESULT_OK and a fade. All other modes save it through
 * FakePowerOffScreenSettings, refresh the radio boxes and finish.
 */
package app.action;

import android.content.Intent;
import android.view.View;

import com.obvania.buttonmaster.ui.ActivityClockViewPicker;

import app.settings.FakePowerOffScreenSettings;

public final class ClockThemeOptionListener implements View.OnClickListener {

    public final int action;
    public final ActivityClockViewPicker picker;

    public ClockThemeOptionListener(ActivityClockViewPicker picker, int i) {
        this.action = i;
        this.picker = picker;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        int action = this.action;
        ActivityClockViewPicker picker = this.picker;
        switch (action) {
            case 0:
                // Only mode 2 skips saving; there the caller reads the value from the result
                // Intent.
                if (picker.mode == 2) {
                    Intent intent = new Intent();
                    intent.putExtra("theme", 3);
                    picker.setResult(-1, intent);
                    picker.finish();
                    // Calling overridePendingTransition right after finish makes the picker fade
                    // out instead of using the default transition.
                    picker.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    break;
                } else {
                    // Button 0 maps to style 3, so button order does not follow style numbers.
                    FakePowerOffScreenSettings.getInstance().setClockStyle(3);
                    picker.updateRadioBoxes();
                    picker.finish();
                    break;
                }
            case 1:
                if (picker.mode == 2) {
                    Intent intent2 = new Intent();
                    intent2.putExtra("theme", 2);
                    picker.setResult(-1, intent2);
                    picker.finish();
                    picker.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    break;
                } else {
                    FakePowerOffScreenSettings.getInstance().setClockStyle(2);
                    picker.updateRadioBoxes();
                    picker.finish();
                    break;
                }
            case 2:
                if (picker.mode == 2) {
                    Intent intent3 = new Intent();
                    intent3.putExtra("theme", 6);
                    picker.setResult(-1, intent3);
                    picker.finish();
                    picker.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    break;
                } else {
                    FakePowerOffScreenSettings.getInstance().setClockStyle(6);
                    picker.updateRadioBoxes();
                    picker.finish();
                    break;
                }
            // Index 3 and any larger index fall through to style 8.
            default:
                if (picker.mode == 2) {
                    Intent intent4 = new Intent();
                    intent4.putExtra("theme", 8);
                    picker.setResult(-1, intent4);
                    picker.finish();
                    picker.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    break;
                } else {
                    FakePowerOffScreenSettings.getInstance().setClockStyle(8);
                    picker.updateRadioBoxes();
                    picker.finish();
                    break;
                }
        }
    }
}
