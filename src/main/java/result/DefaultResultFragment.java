/*
 * Shows the raw scanned value as one content row, or nothing when it is empty.
 */
package result;

import com.obvania.qrscanner.R;

import model.ScanResult;

/** Any content without a type of its own: the raw value. */
public class DefaultResultFragment extends ResultFragment {
    @Override
    public void addRows(ScanResult scanResult) {
        row(R.string.qr_field_content, scanResult.rawValue);
    }
}
