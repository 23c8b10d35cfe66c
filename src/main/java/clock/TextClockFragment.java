/*
 * Serves as the base of the text clocks: subclasses turn a calendar into text, and this class owns
 * the single TextView and rewrites it when the minute ticks or the time or time zone changes. The
 * receiver is registered in onStart and removed in onStop, so updates run only while the fragment
 * is started.
 */
package clock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.Calendar;

/**
 * Base of the text clocks: one centred text, written again on every minute tick while the
 * fragment is started.
 */
public abstract class TextClockFragment extends Fragment {

    /**
     * Created in onCreateView; subclasses style it after calling super.onCreateView.
     */
    public TextView textView;

    public final BroadcastReceiver tickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    /**
     * Called with the current time on every refresh; the result replaces the whole text.
     */
    public abstract CharSequence text(Context context, Calendar now);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        textView = new TextView(inflater.getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36.0F);
        return textView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Writes the text at once so it is right before the first tick, which can be up to a
        // minute away.
        refresh();
        // ACTION_TIME_TICK is only delivered to receivers registered in code, which is why
        // registration happens here rather than in the manifest.
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        ContextCompat.registerReceiver(requireContext(), tickReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart, which must have run first.
        requireContext().unregisterReceiver(tickReceiver);
    }

    public final void refresh() {
        // Guards against a call before the view exists or after the fragment is detached, when
        // getContext() returns null.
        if (textView != null && getContext() != null) {
            textView.setText(text(getContext(), Calendar.getInstance()));
        }
    }
}
