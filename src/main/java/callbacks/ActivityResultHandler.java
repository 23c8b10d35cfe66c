/*
 * Routes activity results by kind to the screen held in target. Only kind 15 acts; any other kind
 * ignores the result.
 */
package callbacks;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.obvania.buttonmaster.ui.ActivityLockScreenSettings;

/**
 * Activity-result callbacks. Kind 15: the write-settings permission screen opened for the
 * fingerprint row came back with everything granted (request 10000), so the row is switched on.
 */
public final class ActivityResultHandler implements ActivityResultCallback<ActivityResult> {
    public final int kind;
    public final Object target;

    public ActivityResultHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        switch (kind) {
            case 15: {
                Intent data = result.getData();
                // All three checks must pass. A cancelled result, missing data or any other
                // requestCode extra (missing counts as 0) leaves the fingerprint row as it is.
                // target must be an ActivityLockScreenSettings or the cast throws.
                if (result.getResultCode() == Activity.RESULT_OK && data != null
                        && data.getIntExtra("requestCode", 0) == 10000) {
                    ((ActivityLockScreenSettings) target).toggleFingerprint(true);
                }
                break;
            }
        }
    }
}
