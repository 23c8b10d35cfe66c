/*
 * Animates the floating icon's horizontal padding from a Float animator value, shifting the image
 * sideways inside its view.
 */
package app.service.listeners;

import android.animation.ValueAnimator;
import android.view.View;

import com.obvania.buttonmaster.service.ServiceFloatingBall;

public final class FloatingBallPaddingListener implements ValueAnimator.AnimatorUpdateListener {
    public final ServiceFloatingBall ball;
    public final float paddingBase;

    public FloatingBallPaddingListener(ServiceFloatingBall ball, float paddingBase) {
        this.ball = ball;
        this.paddingBase = paddingBase;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        int i = ServiceFloatingBall.LOG_NONE;
        ServiceFloatingBall ball = this.ball;
        if (animation != null) {
            Object animatedValue = animation.getAnimatedValue();

            int padding = ((Float) animatedValue).intValue();
            View view = ball.iconImage;
            // Right padding is 2 * paddingBase minus the left padding, so their sum stays
            // constant: paddingBase 10 and value 4 give left 4 and right 16. The animated value
            // must be a Float for the cast above.
            view.setPadding(padding, view.getPaddingTop(), (int) (paddingBase * 2.0F - (float) padding), ball.iconImage.getPaddingBottom());
        }

    }

}
