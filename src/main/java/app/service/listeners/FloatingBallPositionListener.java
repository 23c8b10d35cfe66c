/*
 * Animator update that moves the floating ball window. Mode 0 uses a Float animated value as the
 * window x. Any other mode uses an Integer index into ball.touchTrail, restores that entry's
 * recorded position and icon padding, and rebuilds ball.touchTrailDown from the entries before it.
 * Both modes write into ball.layoutParams directly and push the params to the window only when
 * floatingRoot is non-null.
 */
package app.service.listeners;

import android.animation.ValueAnimator;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.obvania.buttonmaster.service.ServiceFloatingBall;

import app.buttons.holder.GestureState;

import java.util.ArrayList;

public final class FloatingBallPositionListener implements ValueAnimator.AnimatorUpdateListener {
    public final ServiceFloatingBall ball;
    public final int mode;

    public FloatingBallPositionListener(ServiceFloatingBall ball, int mode) {
        this.mode = mode;
        this.ball = ball;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        switch (mode) {
            case 0: {
                int i = ServiceFloatingBall.LOG_NONE;
                ServiceFloatingBall ball = this.ball;
                if (animation != null) {
                    Object animatedValue = animation.getAnimatedValue();
                    // Unlike FloatingBallMoveListener, this changes the shared layoutParams, so
                    // the new x stays in place after the animation.
                    WindowManager.LayoutParams params = ball.layoutParams;
                    params.x = ((Float) animatedValue).intValue();
                    ViewGroup floatingRoot = ball.floatingRoot;
                    if (floatingRoot != null) {
                        ball.updateViewLayout(floatingRoot, params);
                    }
                }
                break;
            }
            default: {
                int i = ServiceFloatingBall.LOG_NONE;
                ServiceFloatingBall ball = this.ball;
                if (animation != null) {
                    Integer animatedValue = (Integer) animation.getAnimatedValue();
                    int index = animatedValue;
                    // Indices outside touchTrail are skipped, so an animator range longer than the
                    // trail leaves the window where it is.
                    if (index >= 0 && index < ball.touchTrail.size()) {
                        ArrayList<GestureState> list = ball.touchTrail;
                        GestureState state = list.get(index);
                        if (state != null) {
                            WindowManager.LayoutParams params = ball.layoutParams;
                            params.x = state.startX;
                            params.y = state.startY;
                            // Padding comes from the same trail entry, so the icon's inner offset
                            // matches the recorded point.
                            ball.iconImage.setPadding(state.left, state.top, state.right, state.bottom);
                            ViewGroup floatingRoot = ball.floatingRoot;
                            if (floatingRoot != null) {
                                ball.updateViewLayout(floatingRoot, params);
                            }
                            // Keep the trail points that come before the current one
                            ArrayList<GestureState> tailDown = ball.touchTrailDown;
                            // touchTrailDown is cleared and refilled on every frame: index 3
                            // copies entries 0, 1 and 2, index 0 leaves the list empty, and null
                            // entries are dropped.
                            tailDown.clear();
                            int historyCount = 0;
                            for (int count = index; historyCount < count; ++historyCount) {
                                GestureState touchState = list.get(historyCount);
                                if (touchState != null) {
                                    tailDown.add(touchState);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
