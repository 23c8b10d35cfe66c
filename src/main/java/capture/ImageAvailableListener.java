/*
 * Turns the first frame of a capture into one delayed message to the service's screenshot handler,
 * using the shared static capturing flag on ServiceScreenshot as the gate between frames.
 */
package capture;

import android.media.ImageReader;

import com.obvania.buttonmaster.screenshot.ServiceScreenshot;

/**
 * Runs on the screenshot handler thread when the virtual display delivers a frame. The first
 * frame of a capture asks the handler to save the latest image (message 0); later frames are
 * ignored until the next capture. shouldWait ("delay" extra) gives the screen a moment to settle
 * after the trampoline and the hidden ball before the frame is taken.
 */
public final class ImageAvailableListener implements ImageReader.OnImageAvailableListener {
    /**
     * Half a second, used only when shouldWait is true; otherwise the message is sent with no
     * delay.
     */
    public static final long SETTLE_DELAY_MILLIS = 500L;

    public final ServiceScreenshot service;
    public final boolean shouldWait;

    public ImageAvailableListener(ServiceScreenshot service, boolean shouldWait) {
        this.service = service;
        this.shouldWait = shouldWait;
    }

    @Override
    public void onImageAvailable(ImageReader reader) {
        // With no handler the frame is dropped and capturing stays false, so a later frame can
        // still start the save.
        if (ServiceScreenshot.capturing || service.screenshotHandler == null) {
            return;
        }
        // Set before the message is queued, so frames arriving in between return at the check
        // above.
        ServiceScreenshot.capturing = true;
        service.screenshotHandler.sendEmptyMessageDelayed(0, shouldWait ? SETTLE_DELAY_MILLIS : 0L);
    }
}
