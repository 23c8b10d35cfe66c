/*
 * Forwards window focus changes to an AutoFullscreenRelativeLayout. It resets the layout's
 * autoHideCount whenever focus actually flips, then stores the new focus state and calls
 * applyFullscreen on every callback.
 */
package app.ui.battery;

import android.view.ViewTreeObserver;

import com.obvania.buttonmaster.ui.widget.AutoFullscreenRelativeLayout;

public final class FullscreenFocusListener implements ViewTreeObserver.OnWindowFocusChangeListener {

    public final AutoFullscreenRelativeLayout layout;

    public FullscreenFocusListener(AutoFullscreenRelativeLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        AutoFullscreenRelativeLayout layout = this.layout;
        if (layout.windowFocused != hasFocus) {
            layout.autoHideCount = 0;
        }
        layout.windowFocused = hasFocus;
        layout.applyFullscreen();
    }
}
