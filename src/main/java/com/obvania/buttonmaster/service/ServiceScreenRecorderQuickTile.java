/*
 * A quick settings tile that gives ActionQuickTile a key string, action number 9 and its label;
 * the base class does all the work.
 */
package com.obvania.buttonmaster.service;

import com.obvania.buttonmaster.R;

/**
 * Starts a screen recording (action 9) from the quick settings panel.
 */
public class ServiceScreenRecorderQuickTile extends ActionQuickTile {
    public static final int CLASS_INIT_MARKER = 0;

    public ServiceScreenRecorderQuickTile() {
        super("ScreenRecorderQuickSettingsEnabled", 9, R.string.tile_screen_recorder);
    }
}
