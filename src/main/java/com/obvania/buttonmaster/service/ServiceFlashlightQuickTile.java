package com.obvania.buttonmaster.service;

import app.notice.ButtonMasterUtils;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obvania.buttonmaster.ui.ActivityFlashLight;

import app.settings.AppSettings;

import android.service.quicksettings.TileService;

/**
 * Tile services exist from API 24 (N) on.
 */
@TargetApi(Build.VERSION_CODES.N)
public class ServiceFlashlightQuickTile extends TileService {
    public static final int CLASS_INIT_MARKER = 0;

    @Override
    public void onTileAdded() {
        super.onTileAdded();
        AppSettings.getInstance().store.setBoolean("FlashlightQuickSettingsEnabled", true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(
                new Intent("com.obvania.buttonmaster.ActivityQuickSettings.action.NOTIFY_STATE_CHANGED"));
    }

    @Override
    public void onTileRemoved() {
        super.onTileRemoved();
        AppSettings.getInstance().store.setBoolean("FlashlightQuickSettingsEnabled", false);
        LocalBroadcastManager.getInstance(this).sendBroadcast(
                new Intent("com.obvania.buttonmaster.ActivityQuickSettings.action.NOTIFY_STATE_CHANGED"));
    }

    @Override
    public void onClick() {
        super.onClick();
        ButtonMasterUtils.canShowOverlayMessage(this);
        final Intent intent = new Intent(this, ActivityFlashLight.class);
        intent.setFlags(335544320);
        intent.setFlags(335544320);
        // Starts the activity and collapses the quick settings panel in one call. From API 34 only
        // the PendingIntent form is allowed.
        if (Build.VERSION.SDK_INT >= 34) {
            startActivityAndCollapse(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE));
        } else {
            startActivityAndCollapse(intent);
        }
    }
}
