/*
 * Click handler for the clock view picker that maps a button index to a clock style number: 0→0,
 * 1→1, 2→5, 3→7, and any other index→9. In picker mode 2 the style goes back to the caller as the
 * "theme" extra, with result -1 (RESULT_OK) and a fade transition, and nothing is saved. In every
 * other mode the style is saved through FakePowerOffScreenSettings, the radio boxes are refreshed,
 * and the picker closes. ClockThemeOptionListener handles the remaining style numbers through the
 * same two paths.
 */
package app.action;

import android.content.Intent;
import android.view.View;

import com.obvania.buttonmaster.ui.ActivityClockViewPicker;

import app.settings.FakePowerOffScreenSettings;

public final class ClockThemeClickListener implements View.OnClickListener {

    public final int action;
    public final ActivityClockViewPicker picker;

    public ClockThemeClickListener(ActivityClockViewPicker picker, int i) {
        this.action = i;
        this.picker = picker;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        int action = this.action;
        ActivityClockViewPicker picker = this.picker;
        switch (action) {
            case 0:
                // In mode 2 the choice is only handed back to the calling activity through the
                // result Intent; the stored clock style is left as it was.
                if (picker.mode == 2) {
                    Intent intent = new Intent();
                    intent.putExtra("theme", 0);
                    picker.setResult(-1, intent);
                    picker.finish();
                    // overridePendingTransition is called right after finish so that the fade
                    // replaces the default closing animation.
                    picker.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    break;
                } else {
                    // Outside mode 2 the style is saved straight away and the radio boxes are
                    // redrawn before the picker closes.
                    FakePowerOffScreenSettings.getInstance().setClockStyle(0);
                    picker.updateRadioBoxes();
                    picker.finish();
                    break;
                }
            case 1:
                if (picker.mode == 2) {
                    Intent intent2 = new Intent();
                    intent2.putExtra("theme", 1);
                    picker.setResult(-1, intent2);
                    picker.finish();
                    picker.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    break;
                } else {
                    FakePowerOffScreenSettings.getInstance().setClockStyle(1);
                    picker.updateRadioBoxes();
                    picker.finish();
                    break;
                }
            // Style numbers are not the same as button indexes; for example, button 2 selects
            // style 5.
            case 2:
                if (picker.mode == 2) {
                    Intent intent3 = new Intent();
                    intent3.putExtra("theme", 5);
                    picker.setResult(-1, intent3);
                    picker.finish();
                    picker.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    break;
                } else {
                    FakePowerOffScreenSettings.getInstance().setClockStyle(5);
                    picker.updateRadioBoxes();
                    picker.finish();
                    break;
                }
            case 3:
                if (picker.mode == 2) {
                    Intent intent4 = new Intent();
                    intent4.putExtra("theme", 7);
                    picker.setResult(-1, intent4);
                    picker.finish();
                    picker.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    break;
                } else {
                    FakePowerOffScreenSettings.getInstance().setClockStyle(7);
                    picker.updateRadioBoxes();
                    picker.finish();
                    break;
                }
            // Index 4 and any unexpected index both end up here and select style 9.
            default:
                if (picker.mode == 2) {
                    Intent intent5 = new Intent();
                    intent5.putExtra("theme", 9);
                    picker.setResult(-1, intent5);
                    picker.finish();
                    picker.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    break;
                } else {
                    FakePowerOffScreenSettings.getInstance().setClockStyle(9);
                    picker.updateRadioBoxes();
                    picker.finish();
                    break;
                }
        }
    }
}
