/*
 * Lets subclasses supply a settings key, an action id and a label; a tap builds a button for that
 * action and launches ActivityPerformActionHelper through a pending intent while the tile panel
 * closes.
 */
package com.obvania.buttonmaster.service;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;


import com.obvania.buttonmaster.item.ButtonItem;
import com.obvania.buttonmaster.ui.ActivityPerformActionHelper;

import app.notice.ButtonMasterUtils;
import base.QuickTileBase;

/**
 * A quick settings tile that runs one action through ActivityPerformActionHelper, the panel
 * collapsing first. Adding or removing the tile is stored under its own key.
 */
@TargetApi(Build.VERSION_CODES.N)
public abstract class ActionQuickTile extends QuickTileBase {
    /**
     * Passed as the third argument of ButtonItem.createButton on every click.
     */
    public final int actionId;
    public final int labelResId;

    public ActionQuickTile(String enabledKey, int actionId, int labelResId) {
        super(enabledKey);
        this.actionId = actionId;
        this.labelResId = labelResId;
    }

    @Override
    public void onClick() {
        // The base class's click handling runs first.
        super.onClick();
        ButtonItem item = ButtonItem.createButton(18, -1, actionId);
        // The label string becomes the display name sent with the action.
        Intent intent = ActivityPerformActionHelper.createActionIntent(2016, 1015L, ButtonMasterUtils.appContext, item,
                getString(labelResId));
        // FLAG_IMMUTABLE is required for pending intents on recent Android versions;
        // FLAG_UPDATE_CURRENT puts this item's extras into an existing matching intent.
        startAndCollapse(this, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
