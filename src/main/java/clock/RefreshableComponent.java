/*
 * Centres a 200 dp DigitalClockView in a frame and drives it with a java.util.Timer created in
 * onStart, first firing at the next whole minute and then every 60 seconds, and cancelled in
 * onStop.
 */
package clock;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.obvania.buttonmaster.widget.DigitalClockView;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;

import app.notice.ButtonMasterUtils;

/**
 * Clock style 0: the dark digital clock (DigitalClockView theme 0), refreshed on each minute
 * while the fragment is started.
 */
public final class RefreshableComponent extends Fragment {

    public DigitalClockView clockView;
    public Timer timer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        clockView = new DigitalClockView(inflater.getContext());
        clockView.setTheme(0);
        int size = (int) ButtonMasterUtils.dpToPx(200.0F);
        root.addView(clockView, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        Date date = Calendar.getInstance().getTime();
        // Rounds down to the current minute and adds one. Example: 12:34:56.789 becomes
        // 12:35:00.000, so updates land on minute boundaries.
        date.setTime((date.getTime() / 60000L) * 60000L + 60000L);
        timer = new Timer();
        // The Timer runs the task on its own background thread, not the UI thread; schedule with a
        // first time and a period repeats with fixed delay.
        timer.schedule(clockView.getTimerTask(), date, 60000L);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (timer != null) {
            // A cancelled Timer cannot be reused, so onStart makes a new one each time.
            timer.cancel();
            timer = null;
        }
    }
}
