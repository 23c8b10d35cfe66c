/*
 * A Glide target that installs a launcher shortcut for a button once its icon has loaded. The icon
 * is tinted with the item's color when that option is on. The given intent then carries the
 * shortcut name and icon in the INSTALL_SHORTCUT broadcast, and a snackbar reports the result on
 * the settings screen.
 */
package app.action;


import com.obvania.buttonmaster.R;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import app.notice.ButtonMasterUtils;
import com.obvania.buttonmaster.item.ButtonItem;
import com.obvania.buttonmaster.ui.FragmentBasicSettings;

public final class ShortcutInstallCallback extends CustomTarget<Bitmap> {
    public final FragmentBasicSettings settingsFragment;
    public final ButtonItem item;
    public final Intent shortcutIntent;
    public final String shortcutName;

    public ShortcutInstallCallback(FragmentBasicSettings settingsFragment,
                                   int width, int height,
                                   ButtonItem item, Intent shortcutIntent, String shortcutName) {
        super(width, height);
        this.settingsFragment = settingsFragment;
        this.item = item;
        this.shortcutIntent = shortcutIntent;
        this.shortcutName = shortcutName;
    }

    @Override
    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
        Bitmap iconBitmap = bitmap;
        if (item.isIconColorEnabled()) {
            iconBitmap = ButtonMasterUtils.tintBitmap(bitmap, item.getIconColor());
        }

        // Writes into the intent supplied by the caller, so that object ends up with the name and
        // icon extras and the INSTALL_SHORTCUT action.
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, iconBitmap);
        shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        ButtonMasterUtils.appContext.sendBroadcast(shortcutIntent);

        String message = settingsFragment.getString(R.string.shortcut_added);
        // The message is shown right after the broadcast is sent; this callback receives no
        // confirmation from the launcher.
        ButtonMasterUtils.showSnackbar(settingsFragment.getActivity(), message);
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {

    }
}
