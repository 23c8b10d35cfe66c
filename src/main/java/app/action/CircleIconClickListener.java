/*
 * Click handler for the circle-icon generator, with the action chosen by the constructor int. With
 * 0 it goes back. With any other value it opens color picker slot 0, preloaded with the stroke
 * color in mode 101 and with the fill color in every other mode.
 */
package app.action;

import android.view.View;

import com.obvania.buttonmaster.ui.ActivityCircleIconGenerator;

public final class CircleIconClickListener implements View.OnClickListener {

    public final int action;
    public final ActivityCircleIconGenerator generator;

    public CircleIconClickListener(ActivityCircleIconGenerator activityCircleIconGenerator, int i) {
        this.action = i;
        this.generator = activityCircleIconGenerator;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        int i = this.action;
        ActivityCircleIconGenerator activityCircleIconGenerator = this.generator;
        switch (i) {
            case 0:
                activityCircleIconGenerator.onBackPressed();
                break;
            default:
                // IconSaveClickListener preloads slot 1 with the opposite colors, so the two slots
                // edit stroke and fill in swapped roles depending on the mode.
                if (activityCircleIconGenerator.mode == 101) {
                    activityCircleIconGenerator.showColorPicker(0, activityCircleIconGenerator.strokeColor);
                    break;
                } else {
                    activityCircleIconGenerator.showColorPicker(0, activityCircleIconGenerator.fillColor);
                    break;
                }
        }
    }
}
