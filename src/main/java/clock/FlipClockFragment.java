/*
 * Shows clock style 7 as one bold monospace text on a dark box, reusing the base class's minute
 * refresh and changing only the look and the text.
 */
package clock;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Calendar;

/**
 * Clock style 7: hours and minutes as two cards, like a flip clock.
 */
public final class FlipClockFragment extends TextClockFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class creates textView here, so styling must come after this call.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        textView.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
        // setTextSize without a unit is in sp; the padding below is in raw pixels.
        textView.setTextSize(56.0F);
        textView.setBackgroundColor(Color.rgb(34, 34, 34));
        textView.setPadding(24, 8, 24, 8);
        return view;
    }

    @Override
    public CharSequence text(Context context, Calendar now) {
        // "HH" gives 00 to 23 and "hh" 01 to 12, both two digits, following the user's 24-hour
        // setting; the bar separates the two cards.
        return DateFormat.format(DateFormat.is24HourFormat(context) ? "HH | mm" : "hh | mm", now);
    }
}
