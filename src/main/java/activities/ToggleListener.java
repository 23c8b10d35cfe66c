/*
 * Handles the quick settings screen's rows. Kind 6 opens the button settings of the custom tile
 * through the activity's settingsLauncher. Kinds 0 to 5 index TILES and LABELS together: from
 * Android 13 on, StatusBarManager is asked to add that tile, and the switches are refreshed when
 * it answers. Otherwise a long toast names the tile.
 */
package activities;

import android.app.StatusBarManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.view.View;

import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.service.ServiceFlashlightQuickTile;
import com.obvania.buttonmaster.service.ServiceLockScreenQuickTile;
import com.obvania.buttonmaster.service.ServiceMyCustomQuickTile;
import com.obvania.buttonmaster.service.ServiceQRScannerQuickTile;
import com.obvania.buttonmaster.service.ServiceScreenRecorderQuickTile;
import com.obvania.buttonmaster.service.ServiceScreenshotQuickTile;
import com.obvania.buttonmaster.ui.ActivityButtonSettings;
import com.obvania.buttonmaster.ui.ActivityQuickSettings;

import app.notice.ButtonMasterUtils;

/**
 * Clicks of ActivityQuickSettings. Kinds 0 to 5 are the tile toggles (my button, screen recorder,
 * flashlight, lock screen, screenshot, QR scanner): from Android 13 the system is asked to add the
 * tile, before that the user is told to add it from the quick settings panel. Kind 6 opens the
 * settings of the "my button" tile's button.
 */
public final class ToggleListener implements View.OnClickListener {
    /**
     * Position matters: index i here and in LABELS must describe the same tile, since both are
     * read with the same kind.
     */
    public static final Class<?>[] TILES = {ServiceMyCustomQuickTile.class, ServiceScreenRecorderQuickTile.class,
            ServiceFlashlightQuickTile.class, ServiceLockScreenQuickTile.class, ServiceScreenshotQuickTile.class,
            ServiceQRScannerQuickTile.class};
    public static final int[] LABELS = {R.string.quick_settings_button_desc, R.string.tile_screen_recorder,
            R.string.tile_flashlight, R.string.tile_lock_screen, R.string.tile_screenshot, R.string.tile_qr_scanner};

    public final ActivityQuickSettings activity;
    public final int kind;

    public ToggleListener(ActivityQuickSettings activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        ActivityQuickSettings activity = this.activity;
        // Kind 6 is checked first, so it never reaches the arrays; kinds 0 to 5 are the only other
        // values that index them without going out of bounds.
        if (kind == 6) {
            Intent intent = new Intent(activity, ActivityButtonSettings.class);
            intent.putExtra("type", 18);
            // Going through settingsLauncher returns the result to the quick settings activity
            // rather than discarding it.
            activity.settingsLauncher.launch(intent);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            StatusBarManager statusBar = activity.getSystemService(StatusBarManager.class);
            // A null StatusBarManager falls through to the same toast used below Android 13.
            if (statusBar != null) {
                // updateSwitchStates runs on the main executor whatever result code the system
                // returns, so the switches follow the tile state whether the user accepted or
                // declined.
                statusBar.requestAddTileService(new ComponentName(activity, TILES[kind]), activity.getString(LABELS[kind]),
                        Icon.createWithResource(activity, R.drawable.ic_floating_ball_notify), activity.getMainExecutor(),
                        result -> activity.updateSwitchStates());
                return;
            }
        }
        // The label string is put into add_tile_hint. For kind 2, for example, that is the
        // tile_flashlight text.
        ButtonMasterUtils.showLongToast(activity, activity.getString(R.string.add_tile_hint, activity.getString(LABELS[kind])));
    }
}
