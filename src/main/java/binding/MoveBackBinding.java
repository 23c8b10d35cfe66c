/*
 * Stores the move-back dialog's views as given. The mode row comes wrapped in a ListItemBinding,
 * while the countdown's title, label and slider are plain views held next to countdownLayout.
 */
package binding;

import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.slider.Slider;

import app.binding.ListItemBinding;

/**
 * The move-back countdown dialog's views (layout move_back_dlg): the confirm row and the countdown
 * slider with its title and value.
 */
public final class MoveBackBinding {
    public final ScrollView rootView;
    public final ListItemBinding modeItem;
    public final RelativeLayout countdownLayout;
    public final TextView titleText;
    /**
     * Shows the countdown value; nothing here keeps it in step with timeSlider.
     */
    public final TextView timeLabel;
    public final Slider timeSlider;

    /**
     * titleText and timeLabel are both TextViews, so their argument order must match the
     * declaration.
     */
    public MoveBackBinding(ScrollView rootView, ListItemBinding modeItem, RelativeLayout countdownLayout, TextView titleText,
                           TextView timeLabel, Slider timeSlider) {
        this.rootView = rootView;
        this.modeItem = modeItem;
        this.countdownLayout = countdownLayout;
        this.titleText = titleText;
        this.timeLabel = timeLabel;
        this.timeSlider = timeSlider;
    }
}
