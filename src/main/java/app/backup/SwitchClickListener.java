/*
 * Click handler that closes a QuickMenu: action 0 calls closeMenu(true), and any other action
 * calls closeMenu(false), but only when the menu's context is non-null.
 */
package app.backup;

import android.view.View;

public final class SwitchClickListener implements View.OnClickListener {
    /**
     * Fixed at construction; decides which closeMenu argument onClick passes.
     */
    public final int action;
    public final QuickMenu target;

    public SwitchClickListener(QuickMenu panelAccessibilityService, int i) {
        action = i;
        target = panelAccessibilityService;
    }

    @Override
    public final void onClick(View view) {
        final int action = this.action;
        QuickMenu target = this.target;
        switch (action) {
            case 0:
                target.closeMenu(true);
                return;
            default:
                if (target.context != null) {
                    target.closeMenu(false);
                    return;
                }
                return;
        }
    }
}
