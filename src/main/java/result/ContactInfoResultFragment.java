/*
 * Lists a contact card. Every name, phone number, email, address and website gets its own row,
 * while organization, job title and note get one row each; empty entries are skipped.
 */
package result;

import com.google.zxing.client.result.AddressBookParsedResult;
import com.obvania.qrscanner.R;

import model.ScanResult;

public class ContactInfoResultFragment extends ResultFragment {
    @Override
    public void addRows(ScanResult scanResult) {
        AddressBookParsedResult contact = (AddressBookParsedResult) scanResult.content;
        rows(R.string.qr_field_name, contact.getNames());
        row(R.string.qr_field_organization, contact.getOrg());
        row(R.string.qr_field_job_title, contact.getTitle());
        rows(R.string.qr_field_phone, contact.getPhoneNumbers());
        rows(R.string.qr_field_email, contact.getEmails());
        rows(R.string.qr_field_address, contact.getAddresses());
        rows(R.string.qr_field_website, contact.getURLs());
        row(R.string.qr_field_note, contact.getNote());
    }
}
