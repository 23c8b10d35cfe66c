/*
 * Routes clicks on the flashlight screen: mode 0 switches the torch according to the activity's
 * torchOn flag, and mode 1 or any other value shows the install recommendation dialog.
 */
package app.action;

import android.view.View;

import com.obvania.buttonmaster.ui.ActivityFlashLight;

public final class FlashLightClickListener implements View.OnClickListener {
    public final ActivityFlashLight activity;

    // action ids
    public static final int ACTION_TOGGLE_TORCH = 0;
    public static final int ACTION_INSTALL_RECOMMENDED = 1;

    public final int mode;

    public FlashLightClickListener(ActivityFlashLight activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case ACTION_TOGGLE_TORCH:
                // While the torch is on it is turned off; otherwise applyTorchState is called to
                // turn it on.
                if (activity.torchOn) {
                    activity.turnOffTorch();
                } else {
                    activity.applyTorchState();
                }
                break;
            case ACTION_INSTALL_RECOMMENDED:
            default:
                activity.showInstallRecommendDialog();
                break;
        }
    }
}
