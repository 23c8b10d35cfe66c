/*
 * A quick settings tile that gives ActionQuickTile a key string, action number 32 and its label;
 * the base class does the rest.
 */
package com.obvania.buttonmaster.service;

import com.obvania.buttonmaster.R;

/**
 * Opens the QR scanner (action 32) from the quick settings panel.
 */
public class ServiceQRScannerQuickTile extends ActionQuickTile {
    public static final int CLASS_INIT_MARKER = 0;

    public ServiceQRScannerQuickTile() {
        super("QRScannerQuickSettingsEnabled", 32, R.string.tile_qr_scanner);
    }
}
