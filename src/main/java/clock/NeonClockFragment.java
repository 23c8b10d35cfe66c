/*
 * Writes the hour and the minute as rows of filled and hollow dots in cyan, the highest bit first,
 * reusing the base class's refresh.
 */
package clock;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Calendar;

/**
 * Clock style 9: a binary clock, the hour (5 bits) and the minute (6 bits) as lit and dark dots.
 */
public final class NeonClockFragment extends TextClockFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        textView.setTextColor(Color.rgb(0, 230, 255));
        return view;
    }

    @Override
    public CharSequence text(Context context, Calendar now) {
        // HOUR_OF_DAY runs 0 to 23, which fits in 5 bits, and a minute of 0 to 59 fits in 6.
        return bits(now.get(Calendar.HOUR_OF_DAY), 5) + "\n" + bits(now.get(Calendar.MINUTE), 6);
    }

    /**
     * Reads bits from count - 1 down to 0, so the leftmost dot is the highest bit, and bits above
     * count are dropped. Example: bits(13, 5) gives ○●●○● for 01101.
     */
    public static String bits(int value, int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = count - 1; i >= 0; i--) {
            builder.append((value >> i & 1) == 1 ? '●' : '○');
        }
        return builder.toString();
    }
}
