/*
 * Lists an SMS code: one phone row per number, then the message body, with empty values skipped.
 */
package result;

import com.google.zxing.client.result.SMSParsedResult;
import com.obvania.qrscanner.R;

import model.ScanResult;

public class SmsResultFragment extends ResultFragment {
    @Override
    public void addRows(ScanResult scanResult) {
        SMSParsedResult sms = (SMSParsedResult) scanResult.content;
        rows(R.string.qr_field_phone, sms.getNumbers());
        row(R.string.qr_field_message, sms.getBody());
    }
}
