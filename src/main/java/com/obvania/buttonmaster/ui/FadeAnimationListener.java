/*
 * When a fade animation ends, this hides the browser's image view and shows its right icon, plus
 * the controls layout in video mode. The repeat and start callbacks do nothing.
 */
package com.obvania.buttonmaster.ui;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

public final class FadeAnimationListener implements Animation.AnimationListener {

    public final PlaceholderLock holder;

    public FadeAnimationListener(PlaceholderLock holder) {
        this.holder = holder;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // INVISIBLE keeps the faded image's layout space, unlike GONE, so the icon and controls
        // shown next do not shift.
        this.holder.browser.imageView.setVisibility(View.INVISIBLE);
        ActivityMediaBrowser browser = this.holder.browser;
        ((ImageView) browser.binding.rightIcon).setVisibility(View.VISIBLE);
        if (browser.videoMode) browser.controlsLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

}
