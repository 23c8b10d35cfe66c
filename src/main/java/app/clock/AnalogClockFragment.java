/*
 * Shows an image-based analog clock built from the standard hand, center and face drawables, and
 * advances it with a java.util.Timer. onCreateView inflates the layout, then gives each hand its
 * pivot and drawable and sets the center and face images. onStart schedules the view's task to run
 * at the coming whole minute and then every 60000 ms. onStop cancels the timer and the task, and
 * onDestroyView cancels the task once more.
 */
package app.clock;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.ui.widget.AnalogClockView;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

public final class AnalogClockFragment extends Fragment {
    public View rootView;
    public AnalogClockView clockView;
    /**
     * Non-null only between onStart and onStop, because onStart creates it and onStop clears it.
     */
    public Timer timer;
    
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
    }
 public AnalogClockFragment() {
        Reflection.getOrCreateKotlinClass(AnalogClockFragment.class).getSimpleName();
    }
    @Override
    public View onCreateView( @NotNull LayoutInflater inflater,
                             @Nullable ViewGroup container,  @Nullable Bundle savedInstanceState) {

        Intrinsics.checkNotNullParameter(inflater, "inflater");
        this.rootView = inflater.inflate(R.layout.layout_alanog_clock, container, false);
        // If the layout has no clockView, this stays null and every configuration step below is
        // skipped.
        this.clockView = this.rootView != null ? (AnalogClockView) this.rootView.findViewById(R.id.clockView) : null;
        AnalogClockView analogClockView = this.clockView;
        if (analogClockView != null) {
            // Each hand's pivot fields are assigned before its drawable is set. These values
            // differ from the alternate fragment's 0.1831 and 0.25.
            analogClockView.minuteHandPivotX = 0.18F;
            analogClockView.minuteHandPivotY = 0.5F;
            analogClockView.setMinuteHand(R.drawable.dozi_clock_minute);
        }
        AnalogClockView analogClockView2 = this.clockView;
        if (analogClockView2 != null) {
            analogClockView2.hourHandPivotX = 0.21F;
            analogClockView2.hourHandPivotY = 0.5F;
            analogClockView2.setHourHand(R.drawable.dozi_clock_hour);
        }
        AnalogClockView analogClockView3 = this.clockView;
        if (analogClockView3 != null) {
            analogClockView3.setCenterPoint(R.drawable.dozi_clock_center);
        }
        AnalogClockView analogClockView4 = this.clockView;
        if (analogClockView4 != null) {
            analogClockView4.setBackgroundFace(R.drawable.dozi_clock_base);
        }
        return this.rootView;
    }
    @Override
    public void onStart() {
        super.onStart();

        // first tick at the start of the next minute, then once a minute
        Date date = Calendar.getInstance().getTime();
        // Example: at 08:59:10.500 the time in millis is floored to 08:59:00.000, and one minute
        // is added to give 09:00:00.000.
        date.setTime(((date.getTime() / (long) 60000) * (long) 60000) + (long) 60000);
        timer = new Timer();
        AnalogClockView analogClockView = this.clockView;
        // Because the first run falls on a minute boundary, the minute hand moves as the minute
        // changes. The view hands out a new task on every start.
        timer.schedule(analogClockView != null ? analogClockView.getTimerTask() : null, date, 60000L);
    }
    @Override
    public void onStop() {
        super.onStop();
        // The timer's thread ends with it; a new one is made on the next start.
        if (timer != null) {
            // Timer cannot accept new tasks once cancelled, so the field is nulled instead of
            // kept.
            timer.cancel();
            timer = null;
        }
        AnalogClockView analogClockView = this.clockView;
        if (analogClockView != null) {
            TimerTask timerTask = analogClockView.getTimerTask();
            if (timerTask != null) {
                // The task is also cancelled so that it stops even if it is referenced elsewhere.
                // A cancelled task cannot be rescheduled.
                timerTask.cancel();
            }
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the view's task when the view is torn down. A second cancel after onStop has no
        // effect.
        AnalogClockView analogClockView = this.clockView;
        if (analogClockView != null) {
            TimerTask timerTask = analogClockView.getTimerTask();
            if (timerTask != null) {
                timerTask.cancel();
            }
        }
    }

}
