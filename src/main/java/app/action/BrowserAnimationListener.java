/*
 * Makes the media browser's list container visible as soon as an attached animation starts, so the
 * container is on screen while it animates in. Repeat and end events do nothing.
 */
package app.action;

import android.view.View;
import android.view.animation.Animation;

import com.obvania.buttonmaster.ui.ActivityMediaBrowser;

public final class BrowserAnimationListener implements Animation.AnimationListener {
    public final ActivityMediaBrowser browser;

    public BrowserAnimationListener(ActivityMediaBrowser browser) {
        this.browser = browser;
    }

    @Override // android.view.animation.Animation.AnimationListener
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override // android.view.animation.Animation.AnimationListener
    public final void onAnimationStart(Animation animation) {
        browser.binding.listContainer.setVisibility(View.VISIBLE);
    }

    @Override // android.view.animation.Animation.AnimationListener
    public final void onAnimationEnd(Animation animation) {
    }
}
