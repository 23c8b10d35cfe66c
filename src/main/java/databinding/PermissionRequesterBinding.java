/*
 * Bundles the permission screen's views: the coordinator root, two buttons, the scrolling content
 * and eleven CardItemBinding cards, one per permission. The constructor only stores the references
 * it receives, with no lookups or null checks, so whoever builds it must already have found every
 * view; getRoot hands back the coordinator.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import app.binding.CardItemBinding;

/**
 * Views of the permission requester screen: two buttons and one card per permission, in the
 * order the screen fills them (auto-start, notification, overlay, Xiaomi pop-up, battery, ...).
 */
public final class PermissionRequesterBinding {

    public final CoordinatorLayout root;
    public final Button firstButton;
    public final Button secondButton;
    public final LinearLayout contentLayout;
    public final NestedScrollView scrollView;
    /**
     * Go by position, not by these names. Each card field is one permission card, and which
     * permission it shows is set by its place in the constructor's argument list, so keep that
     * order when adding or moving a card.
     */
    public final CardItemBinding sidePanel;
    public final CardItemBinding actionButton;
    public final CardItemBinding logoImage;
    public final CardItemBinding rightIcon;
    public final CardItemBinding middlePanel;
    public final CardItemBinding leftIcon;
    public final CardItemBinding topPanel;
    public final CardItemBinding headerLayout;
    public final CardItemBinding footerLayout;
    public final CardItemBinding titleText;
    public final CardItemBinding bottomPanel;

    /**
     * All eleven CardItemBinding parameters share one type, so a swapped pair compiles and quietly
     * shows the wrong card.
     */
    public PermissionRequesterBinding(CoordinatorLayout root, Button firstButton, Button secondButton,
                                      LinearLayout contentLayout, NestedScrollView scrollView,
                                      CardItemBinding sidePanel, CardItemBinding actionButton,
                                      CardItemBinding logoImage, CardItemBinding rightIcon,
                                      CardItemBinding middlePanel, CardItemBinding leftIcon,
                                      CardItemBinding topPanel, CardItemBinding headerLayout,
                                      CardItemBinding footerLayout, CardItemBinding titleText,
                                      CardItemBinding bottomPanel) {
        this.root = root;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.contentLayout = contentLayout;
        this.scrollView = scrollView;
        this.sidePanel = sidePanel;
        this.actionButton = actionButton;
        this.logoImage = logoImage;
        this.rightIcon = rightIcon;
        this.middlePanel = middlePanel;
        this.leftIcon = leftIcon;
        this.topPanel = topPanel;
        this.headerLayout = headerLayout;
        this.footerLayout = footerLayout;
        this.titleText = titleText;
        this.bottomPanel = bottomPanel;
    }

    /**
     * Returns the coordinator, the outermost view of the screen, typed as a plain View.
     */
    public View getRoot() {
        return root;
    }
}
