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

/**
 * Load target that receives a button icon as a Bitmap, with the two sizes passed to the base
 * class.
 */
public final class IconLoadTarget extends CustomTarget<Bitmap> {
    public final ButtonItem item;
    public final FragmentBasicSettings settings;
    public final String title;

    public IconLoadTarget(FragmentBasicSettings fragmentBasicSettings, int i, int i2, ButtonItem buttonItem, String str) {
        super(i, i2);
        settings = fragmentBasicSettings;
        item = buttonItem;
        title = str;
    }

    // Icon loaded: tint it if needed, then pin a shortcut or hand it to the foreground service.
    @Override
    public final void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        Bitmap bitmap = resource;
        ButtonItem buttonItem = item;
        if (buttonItem.isIconColorEnabled()) {
            // Tinting comes first, so the shortcut and the service both get the coloured bitmap.
            bitmap = ButtonMasterUtils.tintBitmap(bitmap, buttonItem.getIconColor());
        }
        FragmentBasicSettings fragmentBasicSettings = settings;
        // When allowed, a shortcut is pinned only if the host activity is an AppCompatActivity. A detached
        // fragment's null activity fails that check and nothing happens.
        if (fragmentBasicSettings.isFeatureAllowed()) {
            FragmentActivity activity = fragmentBasicSettings.getActivity();
            if (activity instanceof AppCompatActivity) {
                ButtonMasterUtils.createPinnedShortcut((AppCompatActivity) activity, title, Icon.createWithBitmap(bitmap), buttonItem);
            }
        } else {
            ServiceForegroundAction.startShortcutService(title, Icon.createWithBitmap(bitmap), buttonItem);
        }
    }

    /**
     * Nothing needs releasing when the target is cleared.
     */
    @Override
    public final void onLoadCleared(Drawable drawable) {
    }
}
