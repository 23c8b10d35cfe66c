/*
 * Each subclass passes its settings key; the add and remove callbacks write true or false under
 * that key and then send a local broadcast so an open settings screen can refresh.
 * startAndCollapse is a static helper that chooses the start call by API level.
 */
package base;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.service.quicksettings.TileService;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.settings.AppSettings;

/**
 * The base of the app's quick settings tiles: adding or removing a tile is stored under the tile's
 * own key, and an open ActivityQuickSettings is told.
 */
@TargetApi(Build.VERSION_CODES.N)
public abstract class QuickTileBase extends TileService {
    /**
     * The key of the stored flag; two subclasses that pass the same key would share one flag.
     */
    public final String enabledKey;

    protected QuickTileBase(String enabledKey) {
        this.enabledKey = enabledKey;
    }

    @Override
    public void onTileAdded() {
        super.onTileAdded();
        // The flag is written before the broadcast, so the notice follows the change.
        AppSettings.getInstance().store.setBoolean(enabledKey, true);
        notifyStateChanged();
    }

    @Override
    public void onTileRemoved() {
        super.onTileRemoved();
        AppSettings.getInstance().store.setBoolean(enabledKey, false);
        notifyStateChanged();
    }

    /** Tells an open ActivityQuickSettings to read the tile flags again. */
    public final void notifyStateChanged() {
        // A local broadcast stays inside the app's process, and nothing happens if no receiver is
        // registered.
        LocalBroadcastManager.getInstance(this).sendBroadcast(
                new Intent("com.obvania.buttonmaster.ActivityQuickSettings.action.NOTIFY_STATE_CHANGED"));
    }

    /** Starts the activity and collapses the panel; from API 34 only the PendingIntent form is allowed. */
    public static void startAndCollapse(TileService tile, Intent intent, int flags) {
        // API 34 is Android 14; older releases take the Intent directly, so flags are used only on
        // the PendingIntent path, and there they must include FLAG_IMMUTABLE or FLAG_MUTABLE as
        // required since API 31.
        if (Build.VERSION.SDK_INT >= 34) {
            tile.startActivityAndCollapse(PendingIntent.getActivity(tile, 0, intent, flags));
        } else {
            tile.startActivityAndCollapse(intent);
        }
    }
}
