/*
 * A quick settings tile that gives ActionQuickTile a key string, action number 8 and its label;
 * the base class does the rest.
 */
package com.obvania.buttonmaster.service;

import com.obvania.buttonmaster.R;

/**
 * Runs a screenshot (action 8) from the quick settings panel.
 */
public class ServiceScreenshotQuickTile extends ActionQuickTile {
    public static final int CLASS_INIT_MARKER = 0;

    public ServiceScreenshotQuickTile() {
        super("ScreenshotQuickSettingsEnabled", 8, R.string.tile_screenshot);
    }
}
