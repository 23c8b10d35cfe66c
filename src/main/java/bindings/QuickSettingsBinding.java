/*
 * Holds the views of the quick settings screen as final fields filled once by the constructor.
 * Callers reach the root layout, the header card, the frame container and one tile binding per
 * quick setting through it. It has no bind method, so whoever creates it must find and pass each
 * view itself.
 */
package bindings;

import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import cards.TileBinding;

/**
 * Views of ActivityQuickSettings (layout activity_quick_settings): the header card and one row per
 * tile.
 */
public final class QuickSettingsBinding {
    public final CoordinatorLayout root;
    public final AppTileBinding myCustomSettings;
    public final HeaderBinding header;
    public final TileBinding flashlight;
    public final TileBinding lockScreen;
    public final FrameLayout container;
    public final TileBinding qrScanner;
    public final TileBinding screenRecorder;
    public final TileBinding screenshot;

    /**
     * Each argument is stored as is, with no null check.
     */
    public QuickSettingsBinding(CoordinatorLayout root, AppTileBinding myCustomSettings, HeaderBinding header,
                                TileBinding flashlight, TileBinding lockScreen, FrameLayout container,
                                TileBinding qrScanner, TileBinding screenRecorder, TileBinding screenshot) {
        this.root = root;
        this.myCustomSettings = myCustomSettings;
        this.header = header;
        this.flashlight = flashlight;
        this.lockScreen = lockScreen;
        this.container = container;
        this.qrScanner = qrScanner;
        this.screenRecorder = screenRecorder;
        this.screenshot = screenshot;
    }
}
