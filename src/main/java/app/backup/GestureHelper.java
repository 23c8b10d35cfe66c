/*
 * Turns raw touch gestures from an Android GestureDetector into calls on a GestureCallback,
 * including four-direction swipes derived from quick flings. The constructor builds the detector
 * with a gesture listener and, only when doubleTapEnabled is true, attaches a double-tap listener
 * as well. The handlers fire only once a caller passes MotionEvents to detector.onTouchEvent.
 * Every handler checks for a null callback and falls back to a fixed return value.
 */
package app.backup;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public final class GestureHelper {
    /**
     * When false, every single tap-up is reported as confirmed at once, so the detector does not
     * wait to see whether a second tap follows.
     */
    public final boolean doubleTapEnabled;
    public final GestureDetector detector;
    public final GestureCallback callback;

    public GestureHelper(Context context, final GestureCallback callback, boolean doubleTapEnabled) {
        GestureDetector.OnDoubleTapListener listener;
        this.callback = callback;
        this.detector = new GestureDetector(context, new GestureDetector.OnGestureListener() {
            // Wall-clock time of the latest down event, in milliseconds; onFling measures how long
            // the gesture has lasted from this value.
            public long lastDownTime = 0;

            @Override
            public void onLongPress(MotionEvent e) {
                if (GestureHelper.this.callback != null) {
                    GestureHelper.this.callback.onLongPress2();
                }
            }

            @Override
            public boolean onDown(MotionEvent e) {
                lastDownTime = System.currentTimeMillis();
                if (GestureHelper.this.callback != null) {
                    // Without a callback the down is reported as handled (true).
                    return GestureHelper.this.callback.onDown(e);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                boolean handle = false;
                try {
                    float distanceY = e2.getY() - e1.getY();
                    float distanceX = e2.getX() - e1.getX();
                    long delta = (System.currentTimeMillis() - lastDownTime);
                    // A fling counts as a swipe only when its down came less than 300 ms earlier;
                    // for example, a down at t=1000 and a fling at 1250 gives 250 and is treated
                    // as a swipe, while a fling at 1400 gives 400 and is ignored.
                    if (delta < 300) {
                        // The dominant axis picks the direction; for example, dx=-120 and dy=40
                        // gives horizontal and negative, so onSwipeLeft is called. When |dx|
                        // equals |dy|, the vertical branch is taken.
                        if (Math.abs(distanceX) > Math.abs(distanceY)) {
                            if (Math.abs(distanceX) > 0 && Math.abs(velocityX) > 0) {
                                if (distanceX > 0) {
                                    if (GestureHelper.this.callback != null) {
                                        GestureHelper.this.callback.onSwipeRight();
                                    }
                                } else {
                                    if (GestureHelper.this.callback != null) {
                                        GestureHelper.this.callback.onSwipeLeft();
                                    }
                                }
                                handle = true;
                            }
                        } else {
                            if (Math.abs(distanceY) > 0 && Math.abs(velocityY) > 0) {
                                // Screen Y grows downward, so a positive distanceY is a downward
                                // swipe.
                                if (distanceY > 0) {
                                    if (GestureHelper.this.callback != null) {
                                        GestureHelper.this.callback.onSwipeDown();
                                    }
                                } else {
                                    if (GestureHelper.this.callback != null) {
                                        GestureHelper.this.callback.onSwipeUp();
                                    }
                                }
                                handle = true;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // With a callback, the result is whatever onFlingConsumed returns, which replaces
                // the swipe result; without one, true means a swipe was recognised.
                if (GestureHelper.this.callback != null) {
                    handle = GestureHelper.this.callback.onFlingConsumed();
                }
                return handle;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (GestureHelper.this.callback != null) {
                    // Only the current event is forwarded; the start event and the scroll
                    // distances are dropped.
                    return GestureHelper.this.callback.onScroll2(e2);
                }
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {
                if (GestureHelper.this.callback != null) {
                    GestureHelper.this.callback.onShowPress2();
                }
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (GestureHelper.this.callback != null) {
                    boolean handle = GestureHelper.this.callback.onSingleTapUp2();
                    // With double tap disabled, onSingleTapConfirmed2 runs right after
                    // onSingleTapUp2, and its result replaces the first one; otherwise
                    // confirmation arrives later through onSingleTapConfirmed.
                    if (!GestureHelper.this.doubleTapEnabled) {
                        handle = GestureHelper.this.callback.onSingleTapConfirmed2();
                    }
                    return handle;
                }
                return false;
            }
        });
        this.doubleTapEnabled = doubleTapEnabled;

        if (doubleTapEnabled) {
            listener = new GestureDetector.OnDoubleTapListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    if (GestureHelper.this.callback != null) {
                        return GestureHelper.this.callback.onSingleTapConfirmed2();
                    }
                    return false;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    if (GestureHelper.this.callback != null) {
                        return GestureHelper.this.callback.onDoubleTap2();
                    }
                    return false;
                }

                @Override
                public boolean onDoubleTapEvent(MotionEvent e) {
                    if (GestureHelper.this.callback != null) {
                        return GestureHelper.this.callback.onDoubleTapEvent2();
                    }
                    return false;
                }
            };

            // Without this registration the detector makes no onSingleTapConfirmed, onDoubleTap or
            // onDoubleTapEvent calls.
            this.detector.setOnDoubleTapListener(listener);
        }
    }

    /**
     * Receives the detector's events plus the four swipe directions; each boolean result becomes
     * the return value of the matching detector handler.
     */
    public interface GestureCallback {

        void onSwipeUp();

        void onSwipeDown();

        void onSwipeLeft();

        void onSwipeRight();

        void onLongPress2();

        void onShowPress2();

        boolean onDown(MotionEvent e);

        boolean onScroll2(MotionEvent e2);

        boolean onFlingConsumed();

        boolean onSingleTapUp2();

        boolean onSingleTapConfirmed2();

        boolean onDoubleTap2();

        boolean onDoubleTapEvent2();

        void onMotion(MotionEvent event);
    }
}
