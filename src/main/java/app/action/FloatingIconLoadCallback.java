/*
 * A Glide target that receives the loaded icon bitmap for a button item and turns it into a
 * home-screen shortcut. The bitmap is tinted first when the item has an icon color enabled. It is
 * then pinned through the fragment's activity when the fragment allows the feature, or otherwise
 * passed with iconName to ServiceForegroundAction.
 */
package app.action;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import app.notice.ButtonMasterUtils;
import com.obvania.buttonmaster.item.ButtonItem;
import com.obvania.buttonmaster.service.ServiceForegroundAction;
import com.obvania.buttonmaster.ui.FragmentBasicSettings;

public final class FloatingIconLoadCallback extends CustomTarget<Bitmap> {
    public final FragmentBasicSettings settingsFragment;
    public final ButtonItem item;
    public final String iconName;

    public FloatingIconLoadCallback(FragmentBasicSettings fragment,
                             int width, int height,
                             ButtonItem item, String iconName) {
        // Width and height go to CustomTarget as the size at which Glide delivers the bitmap.
        super(width, height);
        this.settingsFragment = fragment;
        this.item = item;
        this.iconName = iconName;
    }

    @Override
    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
        if (item.isIconColorEnabled()) {
            bitmap = ButtonMasterUtils.tintBitmap(bitmap, item.getIconColor());
        }
        if (settingsFragment.isFeatureAllowed()) {
            FragmentActivity a = settingsFragment.getActivity();
            // If the fragment has no activity, or the activity is not an AppCompatActivity, no
            // shortcut is created in this branch.
            if (a instanceof AppCompatActivity) {
                ButtonMasterUtils.createPinnedShortcut((AppCompatActivity) a, iconName,
                        Icon.createWithBitmap(bitmap), item);
            }
        } else {
            ServiceForegroundAction.startShortcutService(iconName,
                    Icon.createWithBitmap(bitmap), item);
        }
    }

    /**
     * Left empty because the bitmap is used only inside onResourceReady.
     */
    @Override
    public void onLoadCleared(Drawable placeholder) {

    }
}
