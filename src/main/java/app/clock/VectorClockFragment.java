/*
 * Inflates a vector analog clock layout and sets it up once in onCreateView. The renderer gets the
 * current Calendar and refreshes the time. The view is fitted to a width of 135 using its current
 * size scale. Scale 1, visible seconds and color -1 are then set, with the current style applied
 * again after each change. The start, stop and destroy-view methods only call through to Fragment.
 */
package app.clock;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.widget.CustomVectorAnalogClockView;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Calendar;

import clock.ClockRenderer;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

/**
 * Shows a vector analog clock, set to the current time here; the view then follows the clock.
 */
public final class VectorClockFragment extends Fragment {
    public View rootView;
    public CustomVectorAnalogClockView clockView;

    public VectorClockFragment() {
        Reflection.getOrCreateKotlinClass(VectorClockFragment.class).getSimpleName();
    }

 
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
    }
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        Intrinsics.checkNotNullParameter(inflater, "inflater");
        this.rootView = inflater.inflate(R.layout.layout_clock, container, false);
        // The result is null if the layout lacks the view, and every step below checks for that.
        this.clockView = this.rootView != null ? (CustomVectorAnalogClockView)
                this.rootView.findViewById(R.id.clockView) : null;

        Calendar calendar = Calendar.getInstance();
        Intrinsics.checkNotNullExpressionValue(calendar,
                "getInstance()");

        // The view is assigned to a ClockRenderer variable, so the calendar, scale, showSeconds,
        // color and style fields used here come from that type.
        ClockRenderer renderer = this.clockView;
        if (renderer != null) {
            renderer.calendar = calendar;
            // The time is refreshed right after the Calendar is set, so the first drawn time is
            // the moment of view creation.
            renderer.onTimeChanged();
        }
        CustomVectorAnalogClockView clockView = this.clockView;
        if (clockView != null) {
            // fit the clock to a width of 135 and reapply the current scale
            clockView.clockWidth = 135.0F;
            // widthRatio is 135 divided by baseWidth. Example: a baseWidth of 270 gives 0.5, and
            // with sizeScale 2 both axes scale by 1.0.
            float widthRatio = clockView.widthRatio = 135.0F / clockView.baseWidth;
            float sizeScale = clockView.sizeScale;
            clockView.sizeScale = sizeScale;
            clockView.setScaleY(widthRatio * sizeScale);
            clockView.setScaleX(sizeScale * clockView.widthRatio);
        }
        ClockRenderer renderer2 = this.clockView;
        if (renderer2 != null) {
            renderer2.scale = 1.0F;
            // applyStyle is called with the unchanged current style after each field change, so
            // each new value goes through the style.
            renderer2.applyStyle(renderer2.style);
        }
        ClockRenderer renderer3 = this.clockView;
        if (renderer3 != null) {
            renderer3.showSeconds = true;
            renderer3.applyStyle(renderer3.style);
        }
        ClockRenderer renderer4 = this.clockView;
        if (renderer4 != null) {
            // -1 is the ARGB int 0xFFFFFFFF, which is opaque white.
            renderer4.color = -1;
            renderer4.applyStyle(renderer4.style);
        }
        return this.rootView;
    }


@Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onStop() {
        super.onStop();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
