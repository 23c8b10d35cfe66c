/*
 * Receives a loaded Bitmap for a custom launcher shortcut and finishes AddCustomShortcutActivity
 * with it. On success the bitmap is tinted with the item's icon color when that option is enabled.
 * It is then put on the stored intent as the shortcut icon extra, with the INSTALL_SHORTCUT
 * action, and returned with RESULT_OK. On failure the activity returns result 0 with an empty
 * Intent.
 */
package app.action;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.obvania.buttonmaster.item.ButtonItem;
import com.obvania.buttonmaster.ui.AddCustomShortcutActivity;

import app.notice.ButtonMasterUtils;
import n2.c_2;
import app.logging.ViewUtils;

public final class ShortcutIconTarget2 extends c_2<Bitmap> {

    public final AddCustomShortcutActivity activity;
    public final ButtonItem item;
    public final Intent intent;

    public ShortcutIconTarget2(AddCustomShortcutActivity activity,
                               int i, int i2, ButtonItem buttonItem, String str, Intent intent) {
        // The two ints are passed unchanged to the superclass, and the String argument is not
        // stored.
        super(i, i2);
        this.activity = activity;
        this.item = buttonItem;
        this.intent = intent;
    }

    @Override
    public final void h(Drawable drawable) {
    }

    @Override
    public final void b(Drawable drawable) {
        ViewUtils.log("AddCustomShortcutActivity", "onLoadFailed");
        AddCustomShortcutActivity shortcutActivity = activity;
        // The progress indicator is hidden on both the failure and success paths before the
        // activity finishes.
        shortcutActivity.showProgress(null, false);
        shortcutActivity.setResult(0, new Intent());
        shortcutActivity.finish();
    }

    @Override
    public final void a(Object obj) {
        Bitmap bitmap2 = (Bitmap) obj;
        AddCustomShortcutActivity shortcutActivity = activity;
        shortcutActivity.showProgress(null, false);
        if (item.isIconColorEnabled()) {
            bitmap2 = ButtonMasterUtils.tintBitmap(bitmap2, item.getIconColor());
        }
        Bitmap bitmap = bitmap2;
        Intent intent = this.intent;
        // The icon is sent as a Bitmap extra; the stored intent already carries everything else
        // the shortcut needs.
        intent.putExtra("android.intent.extra.shortcut.ICON", bitmap);
        intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcutActivity.setResult(-1, intent);
        shortcutActivity.finish();
    }
}
