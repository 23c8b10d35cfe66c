/*
 * A Glide target that completes a home-screen shortcut once the button's icon bitmap has loaded.
 * It tints the bitmap when the item has an icon color, fills the caller's shortcut intent with a
 * name and an icon, and sends it as the launcher INSTALL_SHORTCUT broadcast from the application
 * context. It then confirms with a snackbar on the fragment's activity.
 */
package app.action;


import com.obvania.buttonmaster.R;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import app.notice.ButtonMasterUtils;
import com.obvania.buttonmaster.item.ButtonItem;
import com.obvania.buttonmaster.ui.FragmentBasicSettings;

public final class PinShortcutCallback extends CustomTarget<Bitmap> {
    public final FragmentBasicSettings settingsFragment;
    public final ButtonItem item;
    public final Intent shortcutIntent;
    public final String shortcutName;

    public PinShortcutCallback(FragmentBasicSettings settingsFragment,
                               int width, int height,
                               ButtonItem item,
                               Intent shortcutIntent, String shortcutName) {
                                super(width, height);
        this.settingsFragment = settingsFragment;
        this.item = item;
        this.shortcutIntent = shortcutIntent;
        this.shortcutName = shortcutName;
    }

    @Override
    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
        // The untinted bitmap is used unless the item has icon color enabled.
        Bitmap finalBitmap = bitmap;
        if (item.isIconColorEnabled()) {
            finalBitmap = ButtonMasterUtils.tintBitmap(bitmap, item.getIconColor());
        }

        // The caller's intent is changed in place: the name and icon extras are added and its
        // action is replaced before it is broadcast.
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, finalBitmap);
        shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        // Sent from the application context rather than through the fragment, so the broadcast
        // itself does not go through the fragment's activity.
        ButtonMasterUtils.appContext.sendBroadcast(shortcutIntent);

        FragmentActivity activity = settingsFragment.getActivity();
        String message = settingsFragment.getString(R.string.shortcut_added);
        ButtonMasterUtils.showSnackbar(activity, message);
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {

    }

}
