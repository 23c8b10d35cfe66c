/*
 * Holds the idle mode dialog's views so the dialog code can reach the two sliders and their labels
 * without lookups; it only stores what it is given.
 */
package binding;

import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.slider.Slider;

/**
 * The idle mode dialog's views (layout idle_mode_dlg): opacity and delay sliders with their
 * titles and values, and a preview of the button icon.
 */
public final class IdleModeBinding {
    public final ScrollView rootView;
    /**
     * Each slider has its own title and value TextView, but nothing here links the value text to
     * the slider, so code that moves a slider must update alphaValue or timeValue itself.
     */
    public final Slider alphaSlider;
    public final TextView alphaTitle;
    public final TextView alphaValue;
    public final Slider timeSlider;
    public final TextView timeTitle;
    public final TextView timeValue;
    public final ImageView iconPreview;

    /**
     * Sliders and TextViews alternate in groups, so a misplaced argument of the same type compiles
     * and attaches the wrong label.
     */
    public IdleModeBinding(ScrollView rootView, Slider alphaSlider, TextView alphaTitle, TextView alphaValue, Slider timeSlider,
                           TextView timeTitle, TextView timeValue, ImageView iconPreview) {
        this.rootView = rootView;
        this.alphaSlider = alphaSlider;
        this.alphaTitle = alphaTitle;
        this.alphaValue = alphaValue;
        this.timeSlider = timeSlider;
        this.timeTitle = timeTitle;
        this.timeValue = timeValue;
        this.iconPreview = iconPreview;
    }
}
