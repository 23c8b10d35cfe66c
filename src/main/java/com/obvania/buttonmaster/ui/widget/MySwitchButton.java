/*
 * Switch that takes no taps or focus and whose toggle can be switched off with setToggleBlocked;
 * setChecked still sets the state directly.
 */
package com.obvania.buttonmaster.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import androidx.appcompat.widget.SwitchCompat;

public class MySwitchButton extends SwitchCompat {

    /**
     * False by default, so toggle works until it is blocked.
     */
    public boolean toggleBlocked = false;

    public MySwitchButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setClickable(false);
        setFocusable(false);
    }

    /**
     * Ignores toggling while blocked.
     */
    @Override
    public final void toggle() {
        if (toggleBlocked) {
            return;
        }
        super.toggle();
    }

    public void setToggleBlocked(final boolean blocked) {
        toggleBlocked = blocked;
    }
}
