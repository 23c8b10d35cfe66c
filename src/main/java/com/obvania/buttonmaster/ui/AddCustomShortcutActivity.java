/*
 * Opens ActivityButtonSettings as soon as it is created and waits for its result under request
 * code 1. When a ButtonItem comes back, it builds a launcher shortcut result: the launch intent
 * from ActivityPerformActionHelper.createActionIntent, plus the item's display name. The shortcut
 * icon is then loaded according to the custom icon's type through Glide, and a progress dialog
 * shows while the load runs. A cancelled pick or a missing item returns RESULT_CANCELED and
 * finishes.
 */
package com.obvania.buttonmaster.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.action.BaseActivity;
import app.action.ShortcutFileIconTarget;
import app.action.ShortcutIconTarget;
import app.backup.ButtonIconCache;
import app.notice.ButtonMasterUtils;
import app.settings.AppFeatureSettings;

import com.bumptech.glide.l_2;
import com.obvania.base.icon.ButtonIcon;
import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.item.ButtonItem;

import java.io.File;

import options.LoadOptions;

public class AddCustomShortcutActivity extends BaseActivity {
    public static final int DEFAULT_VALUE = 0;

    @Override
    public final void onActivityResult(int requestCode,
                                       int resultCode,
                                       Intent result) {
        super.onActivityResult(requestCode, resultCode, result);

        // Only the request started in onCreate is handled here.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK && result != null) {
                ButtonItem buttonItem = result.getParcelableExtra("buttonItem");
                if (buttonItem != null) {
                    Intent shortcutIntent = new Intent();
                    String shortcutName;
                    // TextUtils.isEmpty is true for both null and "", so the shortcut name is
                    // never empty; it falls back to a single space.
                    if (TextUtils.isEmpty(buttonItem.getDisplayName())) {
                        shortcutName = " ";
                    } else {
                        shortcutName = buttonItem.getDisplayName();
                    }
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
                            ActivityPerformActionHelper.createActionIntent(2008,
                                    AppFeatureSettings.getInstance().nextQuickMenuKey(),
                                    this,
                                    buttonItem, shortcutName));
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);

                    final ButtonIcon icon = buttonItem.loadCustomIcon(true);
                    // Types 1 and 102 load a square bitmap of icon_size_16dp: type 1 from
                    // icon.iconUri, type 102 from the file at customIconPath for icon.iconId. The
                    // target receives the item, name and shortcut intent, so the rest of the
                    // result handling happens there once the image arrives.
                    if (icon.type == 2) {
                        getResources().getDimensionPixelSize(R.dimen.icon_size_16dp);
                        showProgressDialog(null, true);
                        ButtonIconCache.getInstance().init();
                        throw null;
                    } else if (icon.type == 1) {
                        final int size = getResources().getDimensionPixelSize(R.dimen.icon_size_16dp);
                        showProgressDialog(null, true);
                        new LoadOptions();
                        l_2 bitmapBuilder = (l_2) ((l_2) com.bumptech.glide.b_2.e(ButtonMasterUtils.appContext).i().b())
                                .j(size, size);
                        l_2 loadBuilder = bitmapBuilder.x(bitmapBuilder.E(icon.iconUri));
                        loadBuilder.B(
                                new ShortcutIconTarget(this, size, size, buttonItem, shortcutName, shortcutIntent),
                                loadBuilder);
                    } else if (icon.type == 102) {
                        final int size = getResources().getDimensionPixelSize(R.dimen.icon_size_16dp);
                        final String iconPath = ButtonMasterUtils.customIconPath(this, icon.iconId);
                        showProgressDialog(null, true);
                        new LoadOptions();
                        l_2 bitmapBuilder = ((l_2) ((l_2) com.bumptech.glide.b_2.b(this).d(this).i().b())
                                .j(size, size)).E(new File(iconPath));
                        bitmapBuilder.B(
                                new ShortcutFileIconTarget(this, size, size, buttonItem, shortcutName, shortcutIntent),
                                bitmapBuilder);
                    }

                    // Returning here skips the cancel path below; setting the result and finishing
                    // are left to the icon target.
                    return;
                }
            }
            // Reached when the result is not RESULT_OK, no data came back, or no "buttonItem"
            // extra was present; the returned intent is passed back unchanged.
            setResult(RESULT_CANCELED, result);
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requests the picker in shortcut mode (type 3) right away, with fade transitions, so the
        // picker is the only screen the user sees.
        Intent intent = new Intent(this, ActivityButtonSettings.class);
        intent.putExtra("type", 3);
        startActivityForResult(intent, 1);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }
}
