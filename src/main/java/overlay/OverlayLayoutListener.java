/*
 * Flags GraphicOverlay.needsUpdate on every layout pass of the view it is added to; the old and
 * new bounds are not compared, so even an unchanged pass sets the flag.
 */
package overlay;

import android.view.View;

import com.obvania.qrscanner.barcodescanner.GraphicOverlay;

/**
 * Marks the overlay's transform for a rebuild whenever its size changes.
 */
public final class OverlayLayoutListener implements View.OnLayoutChangeListener {
    public final GraphicOverlay overlay;

    public OverlayLayoutListener(GraphicOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
            int oldRight, int oldBottom) {
        // The flag is written while holding overlay.lock, the same monitor any other code locking
        // on it uses.
        synchronized (overlay.lock) {
            overlay.needsUpdate = true;
        }
    }
}
