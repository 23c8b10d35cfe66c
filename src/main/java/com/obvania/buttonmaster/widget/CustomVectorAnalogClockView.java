/*
 * Configures the inherited ClockRenderer with fixed drawable resources for the background, dial
 * and both hands.
 */
package com.obvania.buttonmaster.widget;

import android.content.Context;
import android.util.AttributeSet;

import clock.ClockRenderer;

import com.obvania.buttonmaster.R;

public final class CustomVectorAnalogClockView extends ClockRenderer {

    public CustomVectorAnalogClockView(
            Context context,
            AttributeSet attrs) {
        super(context, attrs);

        // Setting Resources
        backgroundResId = R.drawable.bg_preview__vector_clock_1;
        dialResId = R.drawable.bg__clock_dial_1;
        hourHandResId = R.drawable.bg__hour_hand;
        minuteHandResId = R.drawable.bg__min_hand;
        // Runs only after all four ids are set, using the mode field inherited from the base
        // class.
        applyDrawables(mode);
    }
}
