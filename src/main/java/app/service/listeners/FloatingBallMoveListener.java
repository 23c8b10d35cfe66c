/*
 * Per-frame update that slides the floating ball window toward x equal to half the icon width and
 * y equal to 0, in proportion to the elapsed play time. Both modes run the same computation.
 */
package app.service.listeners;

import android.animation.ValueAnimator;
import android.view.WindowManager;

import com.obvania.buttonmaster.service.ServiceFloatingBall;

public final class FloatingBallMoveListener implements ValueAnimator.AnimatorUpdateListener {
    public final ServiceFloatingBall ball;
    public final int mode;

    public FloatingBallMoveListener(ServiceFloatingBall ball, int mode) {
        this.mode = mode;
        this.ball = ball;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        switch (mode) {
            case 0: {
                int i = ServiceFloatingBall.LOG_NONE;
                ServiceFloatingBall ball = this.ball;
                // A copy of ball.layoutParams is edited, so this listener writes nothing into the
                // ball's own params.
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                params.copyFrom(ball.layoutParams);
                int time = (int) animation.getCurrentPlayTime();
                int x = params.x;
                // Linear interpolation: with x 500, iconWidth 100, time 100 and duration 200, x
                // becomes 500 - 450 * 100 / 200 = 275; when time equals duration it reaches
                // iconWidth / 2.
                params.x = (int) (x - (x - ball.iconWidth / 2) * time / animation.getDuration());
                int y = params.y;
                // y shrinks the same way toward 0; for example, y 300 at half the duration gives
                // 150.
                params.y = (int) (y - y * time / animation.getDuration());
                ball.updateViewLayout(ball.floatingRoot, params);
                break;
            }
            default: {
                int i = ServiceFloatingBall.LOG_NONE;
                ServiceFloatingBall ball = this.ball;
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                params.copyFrom(ball.layoutParams);
                int time = (int) animation.getCurrentPlayTime();
                int x = params.x;
                params.x = (int) (x - (x - ball.iconWidth / 2) * time / animation.getDuration());
                int y = params.y;
                params.y = (int) (y - y * time / animation.getDuration());
                ball.updateViewLayout(ball.floatingRoot, params);
            }
        }
    }

}
