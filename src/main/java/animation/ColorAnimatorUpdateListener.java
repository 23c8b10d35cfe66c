/*
 * Applies each animated frame to the target chosen by kind. The animator's value must be an
 * Integer colour, because it is cast straight to Integer.
 */
package animation;

import android.animation.ValueAnimator;

import com.google.android.material.card.MaterialCardView;

/**
 * Applies an animated colour to its target; kind selects the target and what is coloured.
 */
public final class ColorAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    public final int kind;
    public final Object target;

    public ColorAnimatorUpdateListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // Any kind other than 1 ignores the frame, so the animator can keep running without
        // effect.
        switch (kind) {
            case 1:
                // The permission card that needs the user pulses its background.
                ((MaterialCardView) target).setCardBackgroundColor((Integer) animation.getAnimatedValue());
                break;
        }
    }
}
