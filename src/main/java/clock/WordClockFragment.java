/*
 * Spells out clock style 8 from the hour and the minute rounded to the nearest five.
 */
package clock;

import android.content.Context;

import java.util.Calendar;

/**
 * Clock style 8: the time in words, to the nearest five minutes.
 */
public final class WordClockFragment extends TextClockFragment {

    public static final String[] HOURS = {"twelve", "one", "two", "three", "four", "five", "six",
            "seven", "eight", "nine", "ten", "eleven"};
    public static final String[] MINUTES = {"", "five", "ten", "quarter", "twenty", "twenty-five", "half"};

    @Override
    public CharSequence text(Context context, Calendar now) {
        int hour = now.get(Calendar.HOUR);
        // Adding 2 before dividing rounds to the nearest five. Example: 7:58 gives (58 + 2) / 5 =
        // 12, eight o'clock; 7:23 gives 5, twenty-five past seven; 7:38 gives 8, so MINUTES[4],
        // twenty to eight.
        int fives = (now.get(Calendar.MINUTE) + 2) / 5;
        if (fives == 0 || fives == 12) {
            // fives / 12 is 1 only at 12, which moves to the next hour; % 12 wraps eleven round to
            // twelve.
            return "It is\n" + HOURS[(hour + fives / 12) % 12] + "\no'clock";
        }
        if (fives <= 6) {
            return "It is\n" + MINUTES[fives] + " past\n" + HOURS[hour];
        }
        return "It is\n" + MINUTES[12 - fives] + " to\n" + HOURS[(hour + 1) % 12];
    }
}
