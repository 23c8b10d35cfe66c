/*
 * Handles a click by kind. Only kind 5 acts: it sends the premium screen's own package to
 * ButtonMasterUtils.openStore. Other kinds return at once.
 */
package actions;

import android.view.View;

import com.obvania.buttonmaster.ui.ActivityPremiumUpgrade;

import app.notice.ButtonMasterUtils;

/**
 * One of the app's merged click listeners: kind picks the case, target is what it acts on.
 */
public final class ClickRouter implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickRouter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 5: {
                // Premium: no offer could be loaded, so the app's store page is opened.
                ActivityPremiumUpgrade screen = (ActivityPremiumUpgrade) target;
                // Passing the screen's own package name makes openStore take its own-app branch,
                // which starts ServiceForegroundAction rather than opening a store link directly.
                ButtonMasterUtils.openStore(screen.getPackageName());
                return;
            }
            default:
        }
    }
}
