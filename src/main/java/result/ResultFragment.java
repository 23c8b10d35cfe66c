/*
 * Base of the result screens. onCreateView inflates the list, reads the scan kept in
 * ScanResultStore and lets the subclass add its rows through row and rows. The rows field is set
 * before addRows runs, because every new row is added to it. Without a stored scan the list stays
 * empty.
 */
package result;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obvania.qrscanner.R;

import model.ScanResult;
import store.ScanResultStore;

/**
 * Shows the fields of the stored scan as label and value rows; each value type names its rows.
 */
public abstract class ResultFragment extends Fragment {
    public LinearLayout rows;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scan_result, container, false);
        rows = view.findViewById(R.id.result_rows);
        ScanResult scanResult = ScanResultStore.getInstance(inflater.getContext()).getResult();
        if (scanResult != null) {
            addRows(scanResult);
        }
        return view;
    }

    /** Adds the rows of this value type. */
    public abstract void addRows(ScanResult scanResult);

    /** Adds one row; an empty value adds nothing. */
    public final void row(int labelRes, String value) {
        // TextUtils.isEmpty covers both null and "", so subclasses can pass optional fields
        // without checking them.
        if (TextUtils.isEmpty(value)) {
            return;
        }
        View row = LayoutInflater.from(rows.getContext()).inflate(R.layout.scan_result_row, rows, false);
        ((TextView) row.findViewById(R.id.result_label)).setText(labelRes);
        ((TextView) row.findViewById(R.id.result_value)).setText(value);
        rows.addView(row);
    }

    /**
     * A null array adds nothing. Each entry goes through row, so {"first", "", null} adds a single
     * row under the label.
     */
    public final void rows(int labelRes, String[] values) {
        if (values != null) {
            for (String value : values) {
                row(labelRes, value);
            }
        }
    }
}
