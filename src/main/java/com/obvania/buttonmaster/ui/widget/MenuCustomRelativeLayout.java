/*
 * Relative layout that handles the Back key after normal dispatch: a Back press starts a
 * long-press timer, and a release while the press is still pending closes the floating-ball menu.
 * All of this runs only while a listener is set through setKeyEventLister.
 */
package com.obvania.buttonmaster.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import callbacks.UiTaskDispatcher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obvania.buttonmaster.service.ServiceFloatingBall;

import compat.ActionListener;

public class MenuCustomRelativeLayout extends RelativeLayout {

    @Nullable
    public KeyEventListener keyEventListener;

    /**
     * Set on Back down; a release closes the menu only while this is true.
     */
    public boolean longPressPending = false;
    /**
     * Bound to the looper of the constructing thread; it carries the long-press timer.
     */
    public final Handler handler = new Handler();
    public final UiTaskDispatcher longPressRunnable = new UiTaskDispatcher(25, this);

    public MenuCustomRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        final boolean result = super.dispatchKeyEvent(event);
        KeyEventListener keyEventListener = this.keyEventListener;
        if (keyEventListener == null) {
            return result;
        }
        final int keyCode = event.getKeyCode();
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // Track Back key down for long press
                longPressPending = true;
                // Removing first restarts the timer on repeated down events such as key repeats.
                handler.removeCallbacks(longPressRunnable);
                handler.postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
            } else if (KeyEvent.ACTION_UP == event.getAction()) {
                if (longPressPending) {
                    // The listener must be an ActionListener whose target is a
                    // ServiceFloatingBall; any other type throws ClassCastException here.
                    final ServiceFloatingBall parent = (ServiceFloatingBall) ((ActionListener) keyEventListener).target;
                    parent.closeMenu(parent.currentMenu);
                }
            }
        }
        return result;
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dropping the listener and the queued runnable on detach keeps a delayed long press from
        // acting on a removed layout.
        keyEventListener = null;
        handler.removeCallbacks(longPressRunnable);
    }

    public void setKeyEventLister(@Nullable KeyEventListener menuActivity) {
        keyEventListener = menuActivity;
    }

    /**
     * Has no methods; the code casts the set instance to ActionListener to reach its target.
     */
    public interface KeyEventListener {
    }
}
