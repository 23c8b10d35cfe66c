/*
 * Finishes custom-shortcut creation once the icon bitmap is loaded. On success it hides the
 * loading view and tints the bitmap if the item asks for it. It then puts the bitmap into the
 * caller's intent as the shortcut icon with the launcher install-shortcut action and returns
 * RESULT_OK. On failure it returns RESULT_CANCELED with an empty intent, and either way the
 * activity finishes.
 */
package app.action;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import app.logging.ViewUtils;
import app.notice.ButtonMasterUtils;
import com.obvania.buttonmaster.item.ButtonItem;
import com.obvania.buttonmaster.ui.AddCustomShortcutActivity;

import target.ImageTarget;

public final class ShortcutIconTarget extends ImageTarget<Bitmap> {
    public final Intent intent;
    public final ButtonItem item;
    public final AddCustomShortcutActivity activity;
    public ShortcutIconTarget(final AddCustomShortcutActivity activity, int width, int height, ButtonItem buttonItem, String path, Intent intent) {
        super(width, height);
        this.activity = activity;
        this.item = buttonItem;
        this.intent = intent;
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
    }

    @Override
    public void onResourceReady(Bitmap bitmap) {
        activity.showLoading(null, false);
        if (item.isIconColorEnabled()) {
            // The tinted copy replaces the bitmap before it is attached, so the shortcut gets the
            // coloured icon.
            bitmap = ButtonMasterUtils.tintBitmap(bitmap, item.getIconColor());
        }
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
        intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        // The result is set before finish so the caller receives it.
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    @Override
    public void onLoadFailed(@Nullable Drawable drawable) {
        ViewUtils.log("AddCustomShortcutActivity", "onLoadFailed");
        activity.showLoading(null, false);
        // A new empty intent is returned instead of the prepared one, so no partial shortcut data
        // goes back.
        activity.setResult(Activity.RESULT_CANCELED, new Intent());
        activity.finish();
    }
}
