/*
 * Radio button that never changes its own checked state: it is neither clickable nor focusable and
 * toggle returns at once, so its state changes only in code, for example through setChecked.
 */
package com.obvania.buttonmaster.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

import androidx.annotation.Nullable;

public class CustomRadioBox extends RadioButton {
    public final boolean toggleLocked = true;

    public CustomRadioBox(final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
        setFocusable(false);
        setClickable(false);
    }

    @Override
    public final void toggle() {
        if (toggleLocked) {
            return;
        }
        super.toggle();
    }
}
