package com.obvania.buttonmaster.service;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.service.quicksettings.TileService;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.item.ButtonItem;
import com.obvania.buttonmaster.ui.ActivityPerformActionHelper;

import app.notice.ButtonMasterUtils;
import app.settings.AppSettings;

/**
 * Locks the screen (action 16) from the quick settings panel. Adding or removing the tile is
 * stored as "LockScreenQuickSettingsEnabled".
 */
@TargetApi(Build.VERSION_CODES.N)
public class ServiceLockScreenQuickTile extends TileService {
    public static final int CLASS_INIT_MARKER = 0;

    @Override
    public void onTileAdded() {
        super.onTileAdded();
        AppSettings.getInstance().store.setBoolean("LockScreenQuickSettingsEnabled", true);
        notifyStateChanged();
    }

    @Override
    public void onTileRemoved() {
        super.onTileRemoved();
        AppSettings.getInstance().store.setBoolean("LockScreenQuickSettingsEnabled", false);
        notifyStateChanged();
    }

    /** Tells an open ActivityQuickSettings to read the tile flags again. */
    public final void notifyStateChanged() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(
                new Intent("com.obvania.buttonmaster.ActivityQuickSettings.action.NOTIFY_STATE_CHANGED"));
    }

    @Override
    public void onClick() {
        super.onClick();
        ButtonItem item = ButtonItem.createButton(18, -1, 16);
        Intent intent = ActivityPerformActionHelper.createActionIntent(2016, 1015L, ButtonMasterUtils.appContext, item,
                getString(R.string.tile_lock_screen));
        if (Build.VERSION.SDK_INT >= 34) {
            startActivityAndCollapse(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        } else {
            startActivityAndCollapse(intent);
        }
    }
}
