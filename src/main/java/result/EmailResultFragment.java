/*
 * Lists an email from a code: one row per recipient, then subject and message, each skipped when
 * its text is empty.
 */
package result;

import com.google.zxing.client.result.EmailAddressParsedResult;
import com.obvania.qrscanner.R;

import model.ScanResult;

public class EmailResultFragment extends ResultFragment {
    @Override
    public void addRows(ScanResult scanResult) {
        EmailAddressParsedResult email = (EmailAddressParsedResult) scanResult.content;
        rows(R.string.qr_field_to, email.getTos());
        row(R.string.qr_field_subject, email.getSubject());
        row(R.string.qr_field_message, email.getBody());
    }
}
