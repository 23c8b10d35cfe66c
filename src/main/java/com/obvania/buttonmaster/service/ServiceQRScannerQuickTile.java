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
 * Opens the QR scanner (action 32) from the quick settings panel. Adding or removing the tile is
 * stored as "QRScannerQuickSettingsEnabled".
 */
@TargetApi(Build.VERSION_CODES.N)
public class ServiceQRScannerQuickTile extends TileService {
    public static final int CLASS_INIT_MARKER = 0;

    @Override
    public void onTileAdded() {
        super.onTileAdded();
        AppSettings.getInstance().store.setBoolean("QRScannerQuickSettingsEnabled", true);
        notifyStateChanged();
    }

    @Override
    public void onTileRemoved() {
        super.onTileRemoved();
        AppSettings.getInstance().store.setBoolean("QRScannerQuickSettingsEnabled", false);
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
        ButtonItem item = ButtonItem.createButton(18, -1, 32);
        Intent intent = ActivityPerformActionHelper.createActionIntent(2016, 1015L, ButtonMasterUtils.appContext, item,
                getString(R.string.tile_qr_scanner));
        if (Build.VERSION.SDK_INT >= 34) {
            startActivityAndCollapse(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        } else {
            startActivityAndCollapse(intent);
        }
    }
}
