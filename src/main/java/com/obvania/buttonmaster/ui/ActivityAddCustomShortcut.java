package com.obvania.buttonmaster.ui;

import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.bumptech.glide.c_2;
import com.bumptech.glide.m_2;
import com.obvania.base.icon.ButtonIcon;
import com.obvania.buttonmaster.help.MyWorkMgr;
import com.obvania.buttonmaster.item.ButtonItem;

import icons.BuiltInIconStore;

import java.io.File;

import prefs.FlipCoverPrefs;
import prefs.ShortcutSettings;

import screen.BaseActivity;
import screen.FileIconTarget;
import screen.PackageIconTarget;

import util.UiUtils;

/**
 * Invisible step that starts ActivityButtonSettings to pick a button, then returns a home-screen
 * shortcut for it to the caller.
 */
public class ActivityAddCustomShortcut extends BaseActivity {
    public static final int DEFAULT_FLAG = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MyWorkMgr.startPeriodicWork();
        MyWorkMgr.startOneTimeWork();

        Intent intent = new Intent(this, ActivityButtonSettings.class);
        intent.putExtra("type", 3);
        intent.putExtra("isCreateShortcut", true);

        // Request code 1 is the only one onActivityResult handles.
        startActivityForResult(intent, 1);
    }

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
        if (requestCode == 1) {
            if (resultCode == RESULT_OK && data != null) {
                ButtonItem item = (ButtonItem) data.getParcelableExtra("buttonItem");
                if (item != null) {
                    Intent launcherShortcutIntent = new Intent();
                    launcherShortcutIntent.setPackage(getPackageName());

                    // A missing or empty name becomes a single space, so the shortcut label is
                    // never empty.
                    String name = TextUtils.isEmpty(item.getName()) ? " " : item.getName();
                    Intent shortcutVisibleIntent = ActivityPerformActionHelper.createActionIntent(2008, ShortcutSettings.getInstance().getLaunchMode(), this, item, name);
                    // Below API 34, or with "AddHomeLegacyEnabled" on, the legacy extras carry the
                    // target intent and name.
                    if (Build.VERSION.SDK_INT < 34 || FlipCoverPrefs.getInstance().store.getBoolean("AddHomeLegacyEnabled", false)) {
                        launcherShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutVisibleIntent);
                        launcherShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
                    }

                    ButtonIcon buttonIcon = item.getIcon(true);
                    int iconType = buttonIcon.type;
                    if (iconType == 2) {
                        getResources().getDimensionPixelSize(2131165438);
                        showProgress(null, true);
                        BuiltInIconStore.getInstance().load();
                        throw null;
                    }
                    // Type 1 icons are rendered through Glide when needed; otherwise API 34+
                    // without the legacy flag builds an Icon, and the rest use the legacy
                    // icon-resource extra.
                    if (iconType == 1) {
                        if (item.needsRenderedIcon()) {
                            int iconSize = getResources().getDimensionPixelSize(2131165438);
                            m_2 requestBuilder = ((m_2) c_2.e(UiUtils.appContext).j().c()).M(buttonIcon.resId);
                            requestBuilder.I(new PackageIconTarget(this, iconSize, iconSize, item, name, shortcutVisibleIntent, launcherShortcutIntent), requestBuilder);
                        } else if (Build.VERSION.SDK_INT >= 34 && !FlipCoverPrefs.getInstance().store.getBoolean("AddHomeLegacyEnabled", false)) {
                            Icon icon = Icon.createWithResource(this, buttonIcon.resId);
                            Intent intent = UiUtils.createShortcutResultIntent(this, name, icon, shortcutVisibleIntent);
                            // A null result intent is reported as a cancel.
                            if (intent != null) {
                                finishWithResult(intent);
                            } else {
                                finishCancelled();
                            }
                        } else {
                            launcherShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this, buttonIcon.resId));
                            finishWithResult(launcherShortcutIntent);
                        }
                    } else if (iconType == 102) {
                        int iconSize = getResources().getDimensionPixelSize(2131165438);
                        String biPath = UiUtils.getIconFilePath(this, buttonIcon.fileName);
                        showProgress(null, true);

                        new e4.g_2();
                        m_2 requestBuilder = ((m_2) ((m_2) c_2.b(this).d(this).j().c())
                                .p(iconSize, iconSize)).L(new File(biPath));

                        requestBuilder.I(new FileIconTarget(this, iconSize, iconSize, item, name, shortcutVisibleIntent, launcherShortcutIntent), requestBuilder);
                    }
                    // Returning here keeps a found item from reaching the cancel below.
                    return;
                }
            }
            // Reached when the result is not OK, data is null, or no item came back.
            finishCancelled();
        }
    }

}
