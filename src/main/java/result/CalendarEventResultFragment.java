/*
 * Lists a calendar event read from a code: summary, start, an optional end, location, organizer
 * and description.
 */
package result;

import android.text.format.DateUtils;

import com.google.zxing.client.result.CalendarParsedResult;
import com.obvania.qrscanner.R;

import model.ScanResult;

public class CalendarEventResultFragment extends ResultFragment {
    @Override
    public void addRows(ScanResult scanResult) {
        CalendarParsedResult event = (CalendarParsedResult) scanResult.content;
        row(R.string.qr_field_event, event.getSummary());
        row(R.string.qr_field_start, format(event.getStartTimestamp(), event.isStartAllDay()));
        // Only a positive end timestamp gets a row, so an event without an end shows just its
        // start.
        if (event.getEndTimestamp() > 0) {
            row(R.string.qr_field_end, format(event.getEndTimestamp(), event.isEndAllDay()));
        }
        row(R.string.qr_field_location, event.getLocation());
        row(R.string.qr_field_organizer, event.getOrganizer());
        row(R.string.qr_field_description, event.getDescription());
    }

    public final String format(long millis, boolean allDay) {
        // All-day values are formatted as a UTC date with no time; timed values show date, year
        // and local time of day.
        int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | (allDay ? DateUtils.FORMAT_UTC : DateUtils.FORMAT_SHOW_TIME);
        return DateUtils.formatDateTime(requireContext(), millis, flags);
    }
}
