/*
 * When the animation ends, shows the browser's items starting at index 0, or the empty state when
 * the list is null or empty; the start and repeat events are ignored.
 */
package app.action;

import android.view.animation.Animation;

import com.obvania.buttonmaster.ui.ActivityMediaBrowser;

public final class MediaBrowserAnimationListener implements Animation.AnimationListener {
    public final ActivityMediaBrowser browser;
    public MediaBrowserAnimationListener(ActivityMediaBrowser b) {
        this.browser = b;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (browser.items != null && browser.items.size() > 0) {
            browser.showItems(0, browser.items);
        } else {
            browser.showEmptyState();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
