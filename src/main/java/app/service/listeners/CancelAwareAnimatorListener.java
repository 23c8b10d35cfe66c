/*
 * Cleans up the floating ball after an animation. It clears the ball's pressing flag only when the
 * animation finished rather than being cancelled.
 */
package app.service.listeners;

import android.animation.Animator;

import com.obvania.buttonmaster.service.ServiceFloatingBall;

public final class CancelAwareAnimatorListener implements Animator.AnimatorListener {
    public final ServiceFloatingBall ball;
    public boolean cancelled;

    public CancelAwareAnimatorListener(ServiceFloatingBall ball) {
        this.ball = ball;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        // Reset on each start so that a cancel of an earlier run does not carry over into this
        // one.
        this.cancelled = false;
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        ServiceFloatingBall ball = this.ball;
        ball.drawerLayout.setPath(null);
        // Android calls onAnimationEnd after onAnimationCancel as well, so the flag set in
        // onAnimationCancel is what tells a finished run from a cancelled one.
        if (!this.cancelled) {
            ball.pressing = false;
        }
        ball.setIconVisible(false);

    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        this.cancelled = true;
    }
}
