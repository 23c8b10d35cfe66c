/*
 * Lists the network name, security type and password of a Wi-Fi code, dropping any that is empty.
 */
package result;

import com.google.zxing.client.result.WifiParsedResult;
import com.obvania.qrscanner.R;

import model.ScanResult;

public class WifiResultFragment extends ResultFragment {
    @Override
    public void addRows(ScanResult scanResult) {
        WifiParsedResult wifi = (WifiParsedResult) scanResult.content;
        row(R.string.qr_field_network_name, wifi.getSsid());
        row(R.string.qr_field_security, wifi.getNetworkEncryption());
        row(R.string.qr_field_password, wifi.getPassword());
    }
}
