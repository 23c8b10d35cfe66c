/*
 * Shows the number of a tel code as one row, skipped when the number is empty.
 */
package result;

import com.google.zxing.client.result.TelParsedResult;
import com.obvania.qrscanner.R;

import model.ScanResult;

public class PhoneResultFragment extends ResultFragment {
    @Override
    public void addRows(ScanResult scanResult) {
        row(R.string.qr_field_phone, ((TelParsedResult) scanResult.content).getNumber());
    }
}
