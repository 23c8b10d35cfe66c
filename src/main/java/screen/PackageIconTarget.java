/*
 * Receives the icon bitmap that Glide loads for a new shortcut and ends ActivityAddCustomShortcut
 * with it. Both outcomes first hide the progress shown while loading. The item's colour tint is
 * applied before either shortcut path.
 */
package screen;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.obvania.buttonmaster.item.ButtonItem;
import com.obvania.buttonmaster.ui.ActivityAddCustomShortcut;

import app.notice.ButtonMasterUtils;
import app.settings.AppSettings;

/**
 * Completes ActivityAddCustomShortcut once the icon bitmap has loaded: API 34+ (unless
 * "AddHomeLegacyEnabled") returns a pinned-shortcut result built from the bitmap, older launchers
 * get the legacy extras with the bitmap. A failed load cancels.
 */
public final class PackageIconTarget extends CustomTarget<Bitmap> {
    public final ActivityAddCustomShortcut activity;
    public final ButtonItem item;
    public final String name;
    public final Intent shortcutIntent;
    public final Intent launcherIntent;

    public PackageIconTarget(ActivityAddCustomShortcut activity, int width, int height, ButtonItem item, String name,
                             Intent shortcutIntent, Intent launcherIntent) {
        super(width, height);
        this.activity = activity;
        this.item = item;
        this.name = name;
        this.shortcutIntent = shortcutIntent;
        this.launcherIntent = launcherIntent;
    }

    @Override
    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
        activity.showProgress(null, false);
        if (item.isIconColorEnabled()) {
            bitmap = ButtonMasterUtils.tintBitmap(bitmap, item.getIconColor());
        }
        // On API 33 and lower the check stops at the version, and the setting is never read.
        if (Build.VERSION.SDK_INT >= 34 && !AppSettings.getInstance().store.getBoolean("AddHomeLegacyEnabled", false)) {
            Intent result = ButtonMasterUtils.createShortcutResultIntent(activity, name, Icon.createWithBitmap(bitmap), shortcutIntent);
            // A null result from the helper cancels the activity, so the caller still gets an
            // answer.
            if (result != null) {
                activity.finishWithResult(result);
            } else {
                activity.finishCancelled();
            }
        } else {
            // The bitmap goes into the extra of the launcher intent the caller built;
            // shortcutIntent is not used on this path.
            launcherIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
            activity.finishWithResult(launcherIntent);
        }
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        // The activity is cancelled rather than left open, so a failed icon load does not leave
        // the screen waiting.
        activity.showProgress(null, false);
        activity.finishCancelled();
    }

    /**
     * The bitmap is handed off in onResourceReady and never kept here, so there is nothing to
     * drop.
     */
    @Override
    public void onLoadCleared(Drawable placeholder) {
    }
}
