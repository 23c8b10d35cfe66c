/*
 * Hides the floating ball when its hide animation finishes and schedules its return. On a normal
 * end it reapplies the ball's layout params, makes the root invisible, stops the clock, auto-move
 * and icon-change work, marks the ball hidden and stores the hide-to-notification setting. It then
 * queues message 13 after the delay and shows a countdown notification.
 */
package com.obvania.buttonmaster.service;

import android.animation.Animator;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import app.settings.FloatingBtnSettings;

public final class FloatingBallAnimationListener implements android.animation.Animator.AnimatorListener {

    public final ServiceFloatingBall ball;
    public final long delaySeconds;
    /**
     * Set by onAnimationCancel and cleared by onAnimationStart. Android calls onAnimationEnd after
     * a cancel too, so this flag keeps a cancelled animation from hiding the ball.
     */
    private boolean cancelled;

    public FloatingBallAnimationListener(ServiceFloatingBall ball, long delaySeconds) {
        this.ball = ball;
        this.delaySeconds = delaySeconds;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        cancelled = false;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        ServiceFloatingBall ball = this.ball;
        ViewGroup root = ball.floatingRoot;
        if (root == null || cancelled) {
            return;
        }

        ball.updateViewLayout(root, ball.floatingParams);
        ball.floatingRoot.setVisibility(View.INVISIBLE);
        ball.cancelClockTimer();
        ball.cancelAutoMove();
        ball.cancelIconChange();
        ball.hidden = true;
        FloatingBtnSettings.getInstance().setHideToNotification(true);
        
        Handler handler = ball.handler;
        if (handler != null) {
            // Removing any pending 13 first leaves a single scheduled message; with delaySeconds 5
            // it is sent after 5000 ms.
            handler.removeMessages(13);
            handler.sendEmptyMessageDelayed(13, delaySeconds * 1000L);
        }
        ServiceFloatingBall.showCountdownNotification(ball, delaySeconds * 1000L, true);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        cancelled = true;
        ServiceFloatingBall ball = this.ball;
        ball.updateViewLayout(ball.floatingRoot, ball.floatingParams);
        ball.updateNotification(false);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
