/*
 * Checks the quick-settings tile services from the user's side. Each tile is built as a
 * Robolectric service, made to start listening and then clicked, and whatever it launched is read
 * back from the shadow application. The nested shadow covers tiles that hand the panel a
 * PendingIntent, so their launch also shows up as a started activity. The last test ties the tile
 * lifecycle to an open ActivityQuickSettings: onTileAdded and onTileRemoved flip its switches once
 * the main looper has run.
 */
package com.obvania.buttonmaster.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.service.quicksettings.TileService;

import com.obvania.buttonmaster.item.ButtonItem;
import com.obvania.buttonmaster.service.ServiceFlashlightQuickTile;
import com.obvania.buttonmaster.service.ServiceLockScreenQuickTile;
import com.obvania.buttonmaster.service.ServiceMyCustomQuickTile;
import com.obvania.buttonmaster.service.ServiceQRScannerQuickTile;
import com.obvania.buttonmaster.service.ServiceScreenRecorderQuickTile;
import com.obvania.buttonmaster.service.ServiceScreenshotQuickTile;
import com.obvania.buttonmaster.ui.ActivityFlashLight;
import com.obvania.buttonmaster.ui.ActivityPerformActionHelper;
import com.obvania.buttonmaster.ui.ActivityQuickSettings;
import com.obvania.buttonmaster.ui.widget.MySwitchButton;

import app.settings.ButtonActionSettings;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTileService;

/** The quick-settings tiles: a tap runs the tile's button; adding a tile shows on ActivityQuickSettings. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = QuickTilesTest.ShadowPanel.class)
public class QuickTilesTest {

    /** The system panel: it sends the PendingIntent a tile hands it (Robolectric shadows only the Intent form). */
    @Implements(TileService.class)
    public static class ShadowPanel extends ShadowTileService {
        /**
         * minSdk limits this override to the levels where the PendingIntent overload exists. On
         * older levels the stock shadow handles the Intent form.
         */
        @Implementation(minSdk = 34)
        protected void startActivityAndCollapse(PendingIntent pendingIntent) throws PendingIntent.CanceledException {
            // Sending the PendingIntent records its activity start on the application, which is
            // where tap reads it back.
            pendingIntent.send();
        }
    }

    final Application app = RuntimeEnvironment.getApplication();

    /** Taps the tile and returns what the panel started (needs ShadowPanel). */
    public static Intent tap(Class<? extends TileService> tile) {
        // The system never binds this tile, only create runs. onStartListening is therefore called
        // by hand before onClick, as the panel does when it is shown.
        TileService service = Robolectric.buildService(tile).create().get();
        service.onStartListening();
        service.onClick();
        // Returns null when the tile started nothing.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void myButtonTileRunsTheQuickSettingsButtonAndShowsItsName() {
        ButtonItem button = new ButtonActionSettings(app).getQuickSettings();
        ServiceMyCustomQuickTile tile = Robolectric.buildService(ServiceMyCustomQuickTile.class).create().get();
        tile.onStartListening();
        // onStartListening must have put the display name of the quick-settings button into the
        // tile's subtitle before the tap.
        assertEquals(button.getDisplayName(), tile.getQsTile().getSubtitle().toString());
        tile.onClick();
        Intent action = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityPerformActionHelper.class.getName(), action.getComponent().getClassName());
        // The tile does not run the button itself. It goes through ActivityPerformActionHelper
        // with fromType 2016 and the button's custom id as actionId.
        assertEquals(2016, action.getIntExtra("fromType", 0));
        assertEquals(button.getCustomId(), action.getIntExtra("actionId", -1));
    }

    @Test
    public void eachActionTileRunsItsAction() {
        // These ids are the ones that ButtonItemActionsTest's table maps to the screenshot, screen
        // recording and barcode screens. The flashlight tile opens its activity directly, so its
        // component is checked instead of an id.
        assertEquals(8, tap(ServiceScreenshotQuickTile.class).getIntExtra("actionId", -1));
        assertEquals(9, tap(ServiceScreenRecorderQuickTile.class).getIntExtra("actionId", -1));
        assertEquals(32, tap(ServiceQRScannerQuickTile.class).getIntExtra("actionId", -1));
        assertEquals(16, tap(ServiceLockScreenQuickTile.class).getIntExtra("actionId", -1));
        assertEquals(ActivityFlashLight.class.getName(), tap(ServiceFlashlightQuickTile.class).getComponent().getClassName());
    }

    @Test
    public void theTilesScreenOpensFromATileAndShowsTilesAsTheyAreAdded() {
        // The tiles' long-press preferences intent, limited to this package, must resolve to
        // ActivityQuickSettings.
        Intent preferences = new Intent(TileService.ACTION_QS_TILE_PREFERENCES).setPackage(app.getPackageName());
        ResolveInfo screen = app.getPackageManager().resolveActivity(preferences, 0);
        assertEquals(ActivityQuickSettings.class.getName(), screen.activityInfo.name);
        ActivityQuickSettings activity = Robolectric.buildActivity(ActivityQuickSettings.class, preferences).setup().get();
        MySwitchButton screenshot = activity.binding.screenshot.toggle;
        assertFalse(screenshot.isChecked());
        // Each tile service is created on its own. The open activity learns of the change only
        // after the main looper runs, so the switches are checked after idleMainLooper.
        Robolectric.buildService(ServiceScreenshotQuickTile.class).create().get().onTileAdded();
        ServiceMyCustomQuickTile myButton = Robolectric.buildService(ServiceMyCustomQuickTile.class).create().get();
        myButton.onTileAdded();
        ShadowLooper.idleMainLooper();
        assertTrue(screenshot.isChecked());
        assertTrue(activity.binding.myCustomSettings.toggle.isChecked());
        // Adding the custom tile must also show in the static isQuickSettingsEnabled, not only on
        // the screen.
        assertTrue(ServiceMyCustomQuickTile.isQuickSettingsEnabled());
        // Removing the tile must clear the custom switch again after the next looper pass.
        myButton.onTileRemoved();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.binding.myCustomSettings.toggle.isChecked());
    }
}
