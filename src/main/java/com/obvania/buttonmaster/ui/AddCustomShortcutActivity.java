package com.obvania.buttonmaster.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.action.BaseActivity;
import app.action.ShortcutIconTarget;
import app.backup.ButtonIconCache;
import app.notice.ButtonMasterUtils;
import app.settings.AppFeatureSettings;

import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.obvania.base.icon.ButtonIcon;
import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.item.ButtonItem;

import java.io.File;

public class AddCustomShortcutActivity extends BaseActivity {
    public static final int DEFAULT_VALUE = 0;

    @Override
    public final void onActivityResult(int requestCode,
                                       int resultCode,
                                       Intent result) {
        super.onActivityResult(requestCode, resultCode, result);

        if (requestCode == 1) {
            if (resultCode == RESULT_OK && result != null) {
                ButtonItem buttonItem = result.getParcelableExtra("buttonItem");
                if (buttonItem != null) {
                    Intent shortcutIntent = new Intent();
                    String shortcutName;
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
                    if (icon.sourceType == 2) {
                        getResources().getDimensionPixelSize(R.dimen.icon_size_16dp);
                        showProgress(null, true);
                        ButtonIconCache.getInstance().init();
                        throw null;
                    } else if (icon.sourceType == 1) {
                        final int size = getResources().getDimensionPixelSize(R.dimen.icon_size_16dp);
                        showProgress(null, true);
                        RequestBuilder<Bitmap> bitmapBuilder = Glide.with(ButtonMasterUtils.appContext).asBitmap()
                                .override(size, size);
                        RequestBuilder<Bitmap> loadBuilder = bitmapBuilder.load(icon.iconResId);
                        loadBuilder.into(
                                new ShortcutIconTarget(this, size, size, buttonItem, shortcutName, shortcutIntent));
                    } else if (icon.sourceType == 102) {
                        final int size = getResources().getDimensionPixelSize(R.dimen.icon_size_16dp);
                        final String iconPath = ButtonMasterUtils.customIconPath(this, icon.key);
                        showProgress(null, true);
                        RequestBuilder<Bitmap> bitmapBuilder = Glide.with(this).asBitmap()
                                .override(size, size).load(new File(iconPath));
                        bitmapBuilder.into(
                                new ShortcutIconTarget(this, size, size, buttonItem, shortcutName, shortcutIntent));
                    }

                    return;
                }
            }
            setResult(RESULT_CANCELED, result);
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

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
