/*
 * Holds the QR result screen's views: the coordinator root, three action buttons, a card
 * container, a notice text and the scrolling content area, so the screen can wire clicks and set
 * text without repeated lookups. The constructor stores what it receives without checks, so the
 * caller must find each view.
 */
package databinding;

import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

/**
 * View binding of the QR result screen (layout activity_barcode_scan_result).
 */
public final class ResultBinding {
    public final CoordinatorLayout rootView;
    public final MaterialButton primaryButton;
    public final MaterialButton copyButton;
    public final MaterialButton shareButton;
    public final MaterialCardView container;
    public final AppCompatTextView notice;
    public final RelativeLayout contentLayout;
    public final NestedScrollView scrollView;
    public final RelativeLayout scrollContent;

    /**
     * copyButton and shareButton have the same type as primaryButton, so passing them out of order
     * compiles but wires the wrong buttons.
     */
    public ResultBinding(CoordinatorLayout rootView, MaterialButton primaryButton, MaterialButton copyButton,
            MaterialButton shareButton, MaterialCardView container, AppCompatTextView notice,
            RelativeLayout contentLayout, NestedScrollView scrollView, RelativeLayout scrollContent) {
        this.rootView = rootView;
        this.primaryButton = primaryButton;
        this.copyButton = copyButton;
        this.shareButton = shareButton;
        this.container = container;
        this.notice = notice;
        this.contentLayout = contentLayout;
        this.scrollView = scrollView;
        this.scrollContent = scrollContent;
    }
}
