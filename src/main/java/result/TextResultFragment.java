/*
 * Shows plain scanned text as one row, taken from the raw value.
 */
package result;

import com.obvania.qrscanner.R;

import model.ScanResult;

public class TextResultFragment extends ResultFragment {
    @Override
    public void addRows(ScanResult scanResult) {
        row(R.string.qr_field_text, scanResult.rawValue);
    }
}
