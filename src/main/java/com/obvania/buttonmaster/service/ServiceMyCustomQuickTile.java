/*
 * Quick Settings tile that runs the user's configured quick-settings button action and keeps an
 * app preference in step with whether the tile is present. A tap builds an action intent from
 * ButtonActionSettings and starts it while collapsing the panel. While the tile is listening, its
 * subtitle shows that button's name. Adding or removing the tile writes AppQuickSettingsEnabled
 * and sends a local broadcast so listeners in the app can react.
 */
package com.obvania.buttonmaster.service;

import app.notice.ButtonMasterUtils;

import android.annotation.TargetApi;
import android.app.StatusBarManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;

import app.settings.ButtonActionSettings;

import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.item.ButtonItem;
import com.obvania.buttonmaster.ui.ActivityButtonSettings;
import com.obvania.buttonmaster.ui.ActivityPerformActionHelper;

import android.graphics.drawable.Icon;
import android.service.quicksettings.TileService;
import android.app.PendingIntent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.settings.AppSettings;

import app.service.listeners.IntegerConsumer;
import base.QuickTileBase;

@TargetApi(Build.VERSION_CODES.N)
public class ServiceMyCustomQuickTile extends TileService {
    
    public static final int DEFAULT_FLAG = 0;
    public static final int LOG_NONE = DEFAULT_FLAG;
    public static final int CLASS_INIT_MARKER = DEFAULT_FLAG;
    
    /**
     * Reads the flag that onTileAdded and onTileRemoved write; it stays false until the tile has
     * been added once.
     */
    public static boolean isQuickSettingsEnabled() {
        return AppSettings.getInstance().prefs.getBoolean("AppQuickSettingsEnabled", false);
    }

    public static boolean isEnabled() {
        return isQuickSettingsEnabled();
    }

    /**
     * Returns true as soon as the add request is handed to the system on Android 13 and later, not
     * when the user accepts; the user's answer goes to the IntegerConsumer. Older versions, or a
     * null StatusBarManager, return false.
     */
    public static boolean requestAddTile(ActivityButtonSettings context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            StatusBarManager statusBarManager = (StatusBarManager) context.getApplicationContext().getSystemService("statusbar");
            if (statusBarManager != null) {
                statusBarManager.requestAddTileService(
                        new ComponentName(context, ServiceMyCustomQuickTile.class),
                        context.getString(R.string.quick_settings_button_desc),
                        Icon.createWithResource(context, R.drawable.ic_floating_ball_notify),
                        context.getMainExecutor(),
                        new IntegerConsumer()
                );
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick() {
        super.onClick();
        ButtonMasterUtils.canShowOverlayMessage(this);

        ButtonActionSettings provider = new ButtonActionSettings(this);
        ButtonItem item = provider.getQuickSettings();

        Intent intent = ActivityPerformActionHelper.createActionIntent(2016, 1015L, ButtonMasterUtils.appContext, item, getString(R.string.tap_to_touch_qs_button));
        // NEW_TASK is required to start an activity from a service context, and CLEAR_TOP closes
        // activities above an existing instance of the target.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        QuickTileBase.startAndCollapse(this, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onStartListening() {
        super.onStartListening();
        // Tile.setSubtitle exists only from Android 10, so on older versions the subtitle is left
        // unset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            android.service.quicksettings.Tile tile = getQsTile();
            ButtonActionSettings provider = new ButtonActionSettings(this);
            tile.setSubtitle(provider.getQuickSettings().getDisplayName());
            tile.updateTile();
        }
    }

    @Override
    public void onTileAdded() {
        super.onTileAdded();
        // Sync preference
        AppSettings.getInstance().prefs.putBoolean("AppQuickSettingsEnabled", true);
        
        // Broadcast state change
        Intent i = new Intent("com.obvania.buttonmaster.ServiceMyCustomQuickTile.action.NOTIFY_STATE_CHANGED");
        // Uses the application context so the broadcast reaches receivers registered through the
        // same LocalBroadcastManager instance in this process.
        LocalBroadcastManager.getInstance(ButtonMasterUtils.appContext).sendBroadcast(i);
    }

    @Override
    public void onTileRemoved() {
        super.onTileRemoved();
        // Sync preference
        AppSettings.getInstance().prefs.putBoolean("AppQuickSettingsEnabled", false);
        
        // Broadcast state change
        Intent i = new Intent("com.obvania.buttonmaster.ServiceMyCustomQuickTile.action.NOTIFY_STATE_CHANGED");
        LocalBroadcastManager.getInstance(ButtonMasterUtils.appContext).sendBroadcast(i);
    }
}
