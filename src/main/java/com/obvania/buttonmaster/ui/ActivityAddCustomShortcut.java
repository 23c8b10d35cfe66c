/*
 * Builds a home-screen shortcut for a button action the user picks, and returns it as this
 * activity's result. onCreate schedules MyWorkMgr work and opens ActivityButtonSettings for
 * result. onActivityResult turns the returned ButtonItem into an action intent from
 * ActivityPerformActionHelper and attaches an icon chosen by the icon's sourceType. Below API 34,
 * or when AddHomeLegacyEnabled is set, the legacy EXTRA_SHORTCUT_* extras are used; otherwise the
 * result comes from ButtonMasterUtils.createShortcutResultIntent. Icons that must be loaded are
 * fetched with Glide into a PackageIconTarget, which receives both intents.
 */
package com.obvania.buttonmaster.ui;

import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.obvania.buttonmaster.R;
import com.obvania.base.icon.ButtonIcon;
import com.obvania.buttonmaster.help.MyWorkMgr;
import com.obvania.buttonmaster.item.ButtonItem;

import app.backup.ButtonIconCache;
import app.notice.ButtonMasterUtils;
import app.settings.AppFeatureSettings;
import app.settings.AppSettings;

import java.io.File;

import app.action.BaseActivity;
import screen.PackageIconTarget;

public class ActivityAddCustomShortcut extends BaseActivity {
    public static final int DEFAULT_FLAG = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MyWorkMgr.startPeriodicWork();
        MyWorkMgr.startOneTimeWork();

        Intent intent = new Intent(this, ActivityButtonSettings.class);
        // The chosen item must come back in the buttonItem extra, since that is the only extra
        // onActivityResult reads.
        intent.putExtra("type", 3);
        intent.putExtra("isCreateShortcut", true);

        startActivityForResult(intent, 1);
    }

    /**
     * Both finish helpers set the result before calling finish, so the caller that started this
     * activity receives it.
     */
    public final void finishCancelled() {
        setResult(RESULT_CANCELED);
        finish();
    }

    public final void finishWithResult(Intent data) {
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for any other request code are ignored, and the activity is not finished for
        // them.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK && data != null) {
                ButtonItem item = (ButtonItem) data.getParcelableExtra("buttonItem");
                if (item != null) {
                    Intent launcherShortcutIntent = new Intent();
                    launcherShortcutIntent.setPackage(getPackageName());

                    // A null or empty name becomes a single space, so neither the action intent
                    // nor the shortcut label is given an empty name.
                    String name = TextUtils.isEmpty(item.getName()) ? " " : item.getName();
                    // This is the intent the shortcut fires; each call draws its key from
                    // nextQuickMenuKey.
                    Intent shortcutVisibleIntent = ActivityPerformActionHelper.createActionIntent(2008, AppFeatureSettings.getInstance().nextQuickMenuKey(), this, item, name);
                    // The legacy extras are added only below API 34 or with AddHomeLegacyEnabled;
                    // the negation of the same condition later selects createShortcutResultIntent
                    // for plain resource icons.
                    if (Build.VERSION.SDK_INT < 34 || AppSettings.getInstance().store.getBoolean("AddHomeLegacyEnabled", false)) {
                        launcherShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutVisibleIntent);
                        launcherShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
                    }

                    ButtonIcon buttonIcon = item.getIcon(true);
                    int iconType = buttonIcon.sourceType;
                    if (iconType == 2) {
                        getResources().getDimensionPixelSize(R.dimen.icon_size_16dp);
                        showProgress(null, true);
                        ButtonIconCache.getInstance().load();
                        throw null;
                    }
                    if (iconType == 1) {
                        // Resource icons that need rendering are loaded as bitmaps at the 16dp
                        // icon size and handed to PackageIconTarget together with both intents.
                        if (item.needsRenderedIcon()) {
                            int iconSize = getResources().getDimensionPixelSize(R.dimen.icon_size_16dp);
                            RequestBuilder<Bitmap> requestBuilder = Glide.with(ButtonMasterUtils.appContext).asBitmap().load(buttonIcon.iconResId);
                            requestBuilder.into(new PackageIconTarget(this, iconSize, iconSize, item, name, shortcutVisibleIntent, launcherShortcutIntent));
                        } else if (Build.VERSION.SDK_INT >= 34 && !AppSettings.getInstance().store.getBoolean("AddHomeLegacyEnabled", false)) {
                            Icon icon = Icon.createWithResource(this, buttonIcon.iconResId);
                            Intent intent = ButtonMasterUtils.createShortcutResultIntent(this, name, icon, shortcutVisibleIntent);
                            // A null result from createShortcutResultIntent cancels instead of
                            // returning an empty shortcut.
                            if (intent != null) {
                                finishWithResult(intent);
                            } else {
                                finishCancelled();
                            }
                        } else {
                            launcherShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this, buttonIcon.iconResId));
                            finishWithResult(launcherShortcutIntent);
                        }
                    } else if (iconType == 102 || iconType == 3 || iconType == 4) {
                        // Types 102, 3 and 4 load a stored custom icon file located from the icon
                        // key, scaled to a square of iconSize; progress is shown while Glide loads
                        // it.
                        int iconSize = getResources().getDimensionPixelSize(R.dimen.icon_size_16dp);
                        String biPath = ButtonMasterUtils.customIconPath(this, buttonIcon.key);
                        showProgress(null, true);

                        RequestBuilder<Bitmap> requestBuilder = Glide.with(this).asBitmap()
                                .override(iconSize, iconSize).load(new File(biPath));

                        requestBuilder.into(new PackageIconTarget(this, iconSize, iconSize, item, name, shortcutVisibleIntent, launcherShortcutIntent));
                    } else {
                        // No other icon kind can be handed to the launcher.
                        finishCancelled();
                    }
                    // Each handled item returns here, so the cancel below is reached only when the
                    // result was not OK, carried no data, or held no item.
                    return;
                }
            }
            finishCancelled();
        }
    }

}
