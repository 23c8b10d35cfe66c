/*
 * Shows one row: the ISBN when the content is an ISBN result, otherwise the product id.
 */
package result;

import com.google.zxing.client.result.ISBNParsedResult;
import com.google.zxing.client.result.ProductParsedResult;
import com.obvania.qrscanner.R;

import model.ScanResult;

/** ISBN and product codes. */
public class ProductResultFragment extends ResultFragment {
    @Override
    public void addRows(ScanResult scanResult) {
        if (scanResult.content instanceof ISBNParsedResult) {
            row(R.string.qr_field_isbn, ((ISBNParsedResult) scanResult.content).getISBN());
        } else {
            // Content that is neither type fails this cast with a ClassCastException.
            row(R.string.qr_field_product, ((ProductParsedResult) scanResult.content).getProductID());
        }
    }
}
