/*
 * Resets the floating ball once its animation ends. It clears the drawn path and the pressing
 * flag, hides the icon and saves its position, then copies the window's final x and y into targetX
 * and targetY.
 */
package app.service.listeners;

import android.animation.Animator;
import android.view.WindowManager;

import com.obvania.buttonmaster.service.ServiceFloatingBall;

public final class FloatingBallAnimatorListener implements Animator.AnimatorListener {
    public final ServiceFloatingBall ball;

    public FloatingBallAnimatorListener(ServiceFloatingBall ball) {
        this.ball = ball;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
    }

    /**
     * Cancel is ignored, but Android still calls onAnimationEnd after a cancel, so this cleanup
     * runs either way.
     */
    @Override
    public final void onAnimationEnd(Animator animation) {
        ServiceFloatingBall ball = this.ball;
        ball.drawerLayout.setPath(null);
        ball.pressing = false;
        ball.setIconVisible(false);
        ball.saveIconPosition();
        WindowManager.LayoutParams params = ball.layoutParams;
        ball.targetX = params.x;
        ball.targetY = params.y;
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
    }
}
