/*
 * Builds the text clock fragment for clock styles 1 and 2, passing the style through the
 * fragment's arguments so it is read back each time the text is drawn.
 */
package clock;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;

import androidx.fragment.app.Fragment;

import java.util.Calendar;

/**
 * Clock styles 1 (time with the date) and 2 (time with the weekday).
 */
public final class ClockFragmentFactory {

    public static final class Creator {
        /**
         * Arguments survive re-creation of the fragment by the framework, so the style is not lost
         * the way a plain field would be.
         */
        public static Fragment create(int style) {
            DateClockFragment fragment = new DateClockFragment();
            Bundle args = new Bundle();
            args.putInt("style", style);
            fragment.setArguments(args);
            return fragment;
        }
    }

    public static final class DateClockFragment extends TextClockFragment {
        @Override
        public CharSequence text(Context context, Calendar now) {
            // Missing arguments fall back to style 1; any style other than 2 gets the date line.
            int style = getArguments() == null ? 1 : getArguments().getInt("style", 1);
            String time = DateFormat.getTimeFormat(context).format(now.getTime());
            // Style 2 shows the full weekday name, otherwise the short weekday, the day of the
            // month and the short month. The time part follows the user's 12 or 24 hour setting.
            return time + "\n" + DateFormat.format(style == 2 ? "EEEE" : "EEE, d MMM", now);
        }
    }
}
