/*
 * Lists a location. Latitude and longitude always get a row, since a number's text is never empty,
 * even for 0.0; the query shows only when present.
 */
package result;

import com.google.zxing.client.result.GeoParsedResult;
import com.obvania.qrscanner.R;

import model.ScanResult;

public class GeoResultFragment extends ResultFragment {
    @Override
    public void addRows(ScanResult scanResult) {
        GeoParsedResult geo = (GeoParsedResult) scanResult.content;
        row(R.string.qr_field_latitude, String.valueOf(geo.getLatitude()));
        row(R.string.qr_field_longitude, String.valueOf(geo.getLongitude()));
        row(R.string.qr_field_query, geo.getQuery());
    }
}
