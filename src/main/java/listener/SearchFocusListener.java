/*
 * Keeps ActivityPickerAction.searchActive in step with the focus and query of its search box.
 */
package listener;

import android.view.View;

import com.obvania.buttonmaster.ui.ActivityPickerAction;

/** Focus listener of a search box: kind 2 tells ActivityPickerAction whether its search is open. */
public final class SearchFocusListener implements View.OnFocusChangeListener {
    public final int kind;
    public final Object target;

    public SearchFocusListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Since && binds tighter than ||, losing focus with query "ab" keeps searchActive true,
        // while losing it with an empty query or no searchView sets it false.
        ActivityPickerAction picker = (ActivityPickerAction) target;
        // Focus opens the search; losing it keeps the search open while text remains.
        picker.searchActive = hasFocus || picker.searchView != null
                && picker.searchView.getQuery().length() > 0;
    }
}
