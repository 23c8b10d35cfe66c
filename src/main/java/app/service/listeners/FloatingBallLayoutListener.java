/*
 * Global-layout callback that asks the floating ball to refresh its visibility after each layout
 * pass of the observed view tree.
 */
package app.service.listeners;

import android.view.ViewTreeObserver;

import com.obvania.buttonmaster.service.ServiceFloatingBall;

public final class FloatingBallLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final ServiceFloatingBall ball;

    public FloatingBallLayoutListener(ServiceFloatingBall ball) {
        this.ball = ball;
    }

    @Override
    public final void onGlobalLayout() {
        int i = ServiceFloatingBall.LOG_NONE;
        ServiceFloatingBall ball = this.ball;
        if (ball.fullscreenMask != null) {
            int[] location = new int[2];
            ball.fullscreenMask.getLocationOnScreen(location);
        }
        // Runs on every pass, whether or not the fullscreen mask exists.
        ball.refreshVisibility();
    }
}
