/*
 * Lists a link: its title when the code carries one, then the address.
 */
package result;

import com.google.zxing.client.result.URIParsedResult;
import com.obvania.qrscanner.R;

import model.ScanResult;

public class UrlResultFragment extends ResultFragment {
    @Override
    public void addRows(ScanResult scanResult) {
        URIParsedResult url = (URIParsedResult) scanResult.content;
        row(R.string.qr_field_title, url.getTitle());
        row(R.string.qr_field_url, url.getURI());
    }
}
