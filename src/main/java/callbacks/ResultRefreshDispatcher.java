/*
 * Activity result callback that, for kind 22, makes the flip cover screen recompute its row
 * visibility, whatever the result code or data. Other kinds ignore the result.
 */
package callbacks;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.obvania.buttonmaster.ui.ActivityFlipCoverSettings;

/**
 * One of the app's merged result callbacks: kind picks the case,
 * target is what it acts on.
 */
public final class ResultRefreshDispatcher implements ActivityResultCallback<ActivityResult> {
    public final int kind;
    public final Object target;

    public ResultRefreshDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        switch (kind) {
            // The ActivityResult is not read, so granting or refusing the permission leads to the
            // same refresh.
            case 22:
                // Flip cover: back from a permission screen, the rows follow the settings again.
                ((ActivityFlipCoverSettings) target).updateRowVisibility();
                return;
            default:
        }
    }
}
