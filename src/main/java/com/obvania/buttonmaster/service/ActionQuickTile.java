package com.obvania.buttonmaster.service;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.service.quicksettings.TileService;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obvania.buttonmaster.item.ButtonItem;
import com.obvania.buttonmaster.ui.ActivityPerformActionHelper;

import app.notice.ButtonMasterUtils;
import app.settings.AppSettings;

/**
 * A quick settings tile that runs one action through ActivityPerformActionHelper, the panel
 * collapsing first. Adding or removing the tile is stored under its own key.
 */
@TargetApi(Build.VERSION_CODES.N)
public abstract class ActionQuickTile extends TileService {
    public final String enabledKey;
    public final int actionId;
    public final int labelResId;

    public ActionQuickTile(String enabledKey, int actionId, int labelResId) {
        this.enabledKey = enabledKey;
        this.actionId = actionId;
        this.labelResId = labelResId;
    }

    @Override
    public void onTileAdded() {
        super.onTileAdded();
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
        LocalBroadcastManager.getInstance(this).sendBroadcast(
                new Intent("com.obvania.buttonmaster.ActivityQuickSettings.action.NOTIFY_STATE_CHANGED"));
    }

    @Override
    public void onClick() {
        super.onClick();
        ButtonItem item = ButtonItem.createButton(18, -1, actionId);
        Intent intent = ActivityPerformActionHelper.createActionIntent(2016, 1015L, ButtonMasterUtils.appContext, item,
                getString(labelResId));
        if (Build.VERSION.SDK_INT >= 34) {
            startActivityAndCollapse(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        } else {
            startActivityAndCollapse(intent);
        }
    }
}
