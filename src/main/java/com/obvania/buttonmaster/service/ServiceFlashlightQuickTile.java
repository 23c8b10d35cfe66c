/*
 * Quick Settings tile, for API 24 and later, that opens ActivityFlashLight when tapped. The
 * constructor hands the base class the preference key "FlashlightQuickSettingsEnabled", and the
 * add and remove callbacks only defer to that base class.
 */
package com.obvania.buttonmaster.service;

import app.notice.ButtonMasterUtils;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import com.obvania.buttonmaster.ui.ActivityFlashLight;

import base.QuickTileBase;

@TargetApi(Build.VERSION_CODES.N)
public class ServiceFlashlightQuickTile extends QuickTileBase {
    public static final int CLASS_INIT_MARKER = 0;

    public ServiceFlashlightQuickTile() {
        super("FlashlightQuickSettingsEnabled");
    }

    @Override
    public void onTileAdded() {
        super.onTileAdded();
    }

    @Override
    public void onTileRemoved() {
        super.onTileRemoved();
    }

    @Override
    public void onClick() {
        super.onClick();
        ButtonMasterUtils.canShowOverlayMessage(this);
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context.
        // startAndCollapse in the base class launches the intent with an immutable PendingIntent
        // flag.
        final Intent intent = new Intent(this, ActivityFlashLight.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startAndCollapse(this, intent, PendingIntent.FLAG_IMMUTABLE);
    }
}
