/*
 * Handles activity results by kind. Kind 19 takes the ButtonItem the action picker returns for the
 * air gesture screen and stores it for the gesture named by the launchFromType extra. It then
 * refreshes that panel and reloads the proximity sensor service if it is running. Other kinds do
 * nothing.
 */
package callbacks;

import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.obvania.buttonmaster.item.ButtonItem;
import com.obvania.buttonmaster.service.ServiceProximitySensor;
import com.obvania.buttonmaster.ui.ActivityAirGestureSettings;

import buttons.GestureButtonLoader;

/**
 * One of the app's merged result callbacks: kind picks the case, target is what it acts on.
 */
public final class ActivityResultDispatcher implements ActivityResultCallback<ActivityResult> {
    public final int kind;
    public final Object target;

    public ActivityResultDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        switch (kind) {
            case 19: {
                // Air gesture: the action picked for a gesture; the picker hands back which one.
                ActivityAirGestureSettings screen = (ActivityAirGestureSettings) target;
                Intent data = result.getData();
                ButtonItem item = data == null ? null : data.getParcelableExtra("buttonItem");
                // A cancelled result, or one without a buttonItem extra, leaves the stored actions
                // untouched.
                if (result.getResultCode() != android.app.Activity.RESULT_OK || item == null) {
                    return;
                }
                GestureButtonLoader loader = new GestureButtonLoader(screen, GestureButtonLoader.PLACE);
                // Only FROM_SCREEN_ON selects the screen-on gesture. A missing extra (-1) or any
                // other value, FROM_SCREEN_OFF included, saves to the screen-off gesture.
                if (data.getIntExtra("launchFromType", -1) == GestureButtonLoader.FROM_SCREEN_ON) {
                    loader.saveScreenOnButton(item);
                    screen.refreshScreenOnViews();
                } else {
                    loader.saveScreenOffButton(item);
                    screen.refreshScreenOffViews();
                }
                // The reload comes after the item is saved, and happens only while the service
                // runs.
                if (ServiceProximitySensor.isRunning()) {
                    ServiceProximitySensor.reload(screen);
                }
                return;
            }
            default:
        }
    }
}
