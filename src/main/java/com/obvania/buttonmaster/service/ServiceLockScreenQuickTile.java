/*
 * A quick settings tile whose only code is a constructor handing ActionQuickTile its enable key,
 * action 16 and label.
 */
package com.obvania.buttonmaster.service;

import com.obvania.buttonmaster.R;

/**
 * Locks the screen (action 16) from the quick settings panel.
 */
public class ServiceLockScreenQuickTile extends ActionQuickTile {
    public static final int CLASS_INIT_MARKER = 0;

    public ServiceLockScreenQuickTile() {
        super("LockScreenQuickSettingsEnabled", 16, R.string.tile_lock_screen);
    }
}
