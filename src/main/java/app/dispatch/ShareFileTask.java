/*
 * Runs one of several deferred UI tasks chosen by an integer kind. These are reporting a finished
 * config backup, filling the icon picker's pager, or, for any other kind, adding a launcher
 * shortcut for a button item. Both constructors fill the same three fields, and each branch of run
 * casts first and second to the types it expects. For shortcuts, API 26 and later ask the platform
 * ShortcutManager to pin, and older versions broadcast the legacy install-shortcut intent. Icons
 * that must be loaded as bitmaps go through Glide targets, which receive what they need to finish
 * the shortcut later.
 */
package app.dispatch;

import android.view.View;

import app.notice.ButtonMasterUtils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.material.tabs.TabLayout;
import com.obvania.base.icon.ButtonIcon;
import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.item.ButtonItem;
import com.obvania.buttonmaster.service.ServiceForegroundAction;
import com.obvania.buttonmaster.ui.ActivityIconPicker;
import com.obvania.buttonmaster.ui.ActivityPerformActionHelper;
import com.obvania.buttonmaster.ui.ActivityScreenRecorderSettings;
import com.obvania.buttonmaster.ui.FragmentAdvancedSettings;
import com.obvania.buttonmaster.ui.FragmentBasicSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import app.dialog.AlertDialogFragment;

import app.backup.ButtonIconCache;

import app.backup.ConfigBackup;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.DialogCallback;

import app.action.FloatingIconLoadCallback;
import app.action.ShortcutInstallCallback;
import app.action.PinShortcutCallback;
import app.action.IconLoadTarget;

import app.settings.AppFeatureSettings;


/**
 * Runnable that performs one of several deferred tasks, selected by {@code kind},
 * on the two objects it was created with.
 */
public final class ShareFileTask implements Runnable {

    /**
     * Selects the branch in run: 11, 12 and 13 have their own cases, and every other value falls
     * to the shortcut branch.
     */
    public final int kind;
    /**
     * Untyped on purpose. Case 11 reads it as the backup path String, case 12 as the
     * ActivityIconPicker, and the default case as the FragmentBasicSettings, so a pairing that
     * does not match the kind fails with ClassCastException inside run.
     */
    public final Object first;
    /**
     * Case 11 reads this as the ConfigBackup, case 12 as the icon ArrayList, case 13 as the screen
     * recorder settings activity, and the default case as the ButtonItem.
     */
    public final Object second;

    public ShareFileTask(Object first, int kind, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    /**
     * The arguments arrive in the order second, first, kind, which differs from the other
     * constructor; the String parameter suits case 11, where first is the backup path.
     */
    public ShareFileTask(Object second, String first, int kind) {
        this.kind = kind;
        this.second = second;
        this.first = first;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 11: {
                ConfigBackup configBackup = (ConfigBackup) second;
                String backupPath = (String) first;
                // With no listener nothing happens at all, so the progress indicator is not hidden
                // either.
                ConfigBackup.BackupListener backupListener = configBackup.listener;
                if (backupListener != null) {
                    FragmentAdvancedSettings.BackupCallback callback = (FragmentAdvancedSettings.BackupCallback) backupListener;
                    // A null or empty path skips the result dialog, but the progress indicator
                    // below is still hidden.
                    if (!TextUtils.isEmpty(backupPath)) {
                        AlertDialogFragment finishDialog = new AlertDialogFragment();
                        finishDialog.titleRes = R.string.backup;
                        finishDialog.message = callback.this$0.getString(R.string.backup_saved_to, backupPath);
                        finishDialog.setNegativeButton(android.R.string.ok, new DialogCallback(24), true);
                        finishDialog.show(callback.this$0.getChildFragmentManager(), "backup finish dlg");
                    }
                    // Runs whether or not the dialog was shown, so progress is always cleared once
                    // a listener exists.
                    callback.this$0.setProgressVisible(false);
                }
                return;
            }
            case 12: {
                ActivityIconPicker activityIconPicker = (ActivityIconPicker) first;
                ArrayList icons = (ArrayList) second;
                int cropDefault = ActivityIconPicker.CropResultHandler.DEFAULT_NONE;
                int pickerDefault = ActivityIconPicker.DEFAULT_NONE;
                activityIconPicker.showProgress(null, false);
                ViewPager2 viewPager2 = (ViewPager2) activityIconPicker.findViewById(R.id.contentPager);
                // Turns off ViewPager2's own state saving, so the adapter built here is not mixed
                // with a previously saved pager state.
                viewPager2.setSaveEnabled(false);
                ArrayList<Integer> pageTypes = new ArrayList<>();
                if (icons != null) {
                    icons.size();
                }
                // Exactly one page, of type 1, is added whatever the icon list holds; the list
                // itself is handed to the adapter.
                pageTypes.add(Integer.valueOf(1));
                int category = activityIconPicker.category;
                viewPager2.setAdapter(new ActivityIconPicker.IconPagerAdapter(activityIconPicker, category, pageTypes, icons, activityIconPicker.getLifecycle()));
                TabLayout tabLayout = (TabLayout) activityIconPicker.findViewById(R.id.contentTabs);
                // Mode 0 is TabLayout's scrollable mode; the tabs are hidden anyway because there
                // is only one page.
                tabLayout.setTabMode(0);
                tabLayout.setVisibility(View.GONE);
                return;
            }
            case 13: {
                ActivityScreenRecorderSettings activityScreenRecorderSettings = (ActivityScreenRecorderSettings) second;
                activityScreenRecorderSettings.getClass();
                return;
            }
            default: {
                FragmentBasicSettings fragmentBasicSettings = (FragmentBasicSettings) first;
                ButtonItem buttonItem = (ButtonItem) second;
                // Acts only once the fragment's list view exists and the item's display place is
                // 3; otherwise run just returns.
                if (fragmentBasicSettings.recyclerView != null && 3 == buttonItem.getButtonDisplayPlace()) {
                    Intent intent = new Intent();
                    // An empty display name becomes a single space, so the shortcut label is never
                    // empty.
                    String label = TextUtils.isEmpty(buttonItem.getDisplayName()) ? " " : buttonItem.getDisplayName();
                    ButtonIcon loadCustomIcon = buttonItem.loadCustomIcon(true);
                    // API 26 is where ShortcutManager pin requests are available; below it the
                    // legacy broadcast branch is used.
                    if (Build.VERSION.SDK_INT >= 26) {
                        ShortcutManager shortcutManager = ButtonMasterUtils.appContext.getSystemService(ShortcutManager.class);
                        if (shortcutManager != null && shortcutManager.isRequestPinShortcutSupported()) {
                            if (loadCustomIcon.sourceType == 2) {
                                fragmentBasicSettings.getResources().getDimensionPixelSize(R.dimen.shortcut_icon_size);
                                ButtonIconCache.getInstance().load();
                                throw null;
                            } else if (loadCustomIcon.sourceType == 1) {
                                // Source type 1 is an icon given by resource id. When icon
                                // colouring is on, the resource is loaded as a bitmap at the
                                // shortcut icon size and IconLoadTarget completes the pin once
                                // Glide delivers it.
                                boolean isIconColorEnabled = buttonItem.isIconColorEnabled();
                                if (isIconColorEnabled) {
                                    int iconSize = fragmentBasicSettings.getResources().getDimensionPixelSize(R.dimen.shortcut_icon_size);
                                    RequestBuilder<Bitmap> builder = Glide.with(ButtonMasterUtils.appContext).asBitmap();
                                    RequestBuilder<Bitmap> thumbnailBuilder = builder.load(loadCustomIcon.iconResId);
                                    thumbnailBuilder.into(new IconLoadTarget(fragmentBasicSettings, iconSize, iconSize, buttonItem, label));
                                } else if (!fragmentBasicSettings.isFeatureAllowed()) {
                                    ServiceForegroundAction.startShortcutService(label, Icon.createWithResource(ButtonMasterUtils.appContext, loadCustomIcon.iconResId), buttonItem);
                                } else {
                                    FragmentActivity activity = fragmentBasicSettings.getActivity();
                                    if (activity instanceof AppCompatActivity) {
                                        ButtonMasterUtils.createPinnedShortcut((AppCompatActivity) activity, label, Icon.createWithResource(ButtonMasterUtils.appContext, loadCustomIcon.iconResId), buttonItem);
                                    }
                                }
                            } else if (loadCustomIcon.sourceType == 102 || loadCustomIcon.sourceType == 3 || loadCustomIcon.sourceType == 4) {
                                int iconSize = fragmentBasicSettings.getResources().getDimensionPixelSize(R.dimen.shortcut_icon_size);
                                String iconPath = ButtonMasterUtils.customIconPath(ButtonMasterUtils.appContext, loadCustomIcon.key);
                                RequestBuilder<Bitmap> request = Glide.with(ButtonMasterUtils.appContext).asBitmap().load(new File(iconPath));
                                request.into(new FloatingIconLoadCallback(fragmentBasicSettings, iconSize, iconSize, buttonItem, label));
                            }
                        } else {
                            FragmentActivity hostActivity = fragmentBasicSettings.getActivity();
                            // With no host activity, the app context shows a toast instead of the
                            // dialog.
                            if (hostActivity == null) {
                                Toast makeText = Toast.makeText(ButtonMasterUtils.appContext, fragmentBasicSettings.getString(R.string.pin_shortcut_not_supported), Toast.LENGTH_SHORT);
                                makeText.show();
                            } else {
                                ButtonMasterUtils.showDialog(hostActivity, "not support ", "", fragmentBasicSettings.getString(R.string.pin_shortcut_not_supported));
                            }
                        }
                    } else {
                        // The legacy path builds an intent that carries the target intent, icon
                        // and name, then broadcasts it to the launcher.
                        Context appContext = ButtonMasterUtils.appContext;
                        // The target is the action intent built for code 2008, with a fresh quick
                        // menu key taken on every run.
                        intent.putExtra("android.intent.extra.shortcut.INTENT", ActivityPerformActionHelper.createActionIntent(2008, AppFeatureSettings.getInstance().nextQuickMenuKey(), appContext, buttonItem, label));
                        if (loadCustomIcon.sourceType == 2) {
                            fragmentBasicSettings.getResources().getDimensionPixelSize(R.dimen.shortcut_icon_size);
                            ButtonIconCache.getInstance().load();
                            throw null;
                        }
                        if (loadCustomIcon.sourceType == 1) {
                            if (buttonItem.isIconColorEnabled()) {
                                int iconSize = fragmentBasicSettings.getResources().getDimensionPixelSize(R.dimen.shortcut_icon_size);
                                RequestBuilder<Bitmap> builder = Glide.with(ButtonMasterUtils.appContext).asBitmap();
                                RequestBuilder<Bitmap> thumbnailBuilder = builder.load(loadCustomIcon.iconResId);
                                thumbnailBuilder.into(new ShortcutInstallCallback(fragmentBasicSettings, iconSize, iconSize, buttonItem, intent, label));
                                // The callback receives the intent and label, so this method
                                // returns without broadcasting itself.
                                return;
                            }
                            // An uncoloured resource icon is attached as a ShortcutIconResource,
                            // and the code then falls through to the broadcast below.
                            intent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", Intent.ShortcutIconResource.fromContext(ButtonMasterUtils.appContext, loadCustomIcon.iconResId));
                        } else if (loadCustomIcon.sourceType == 102 || loadCustomIcon.sourceType == 3 || loadCustomIcon.sourceType == 4) {
                            String iconPath = ButtonMasterUtils.customIconPath(ButtonMasterUtils.appContext, loadCustomIcon.key);
                            int iconSize = fragmentBasicSettings.getResources().getDimensionPixelSize(R.dimen.shortcut_icon_size);
                            RequestBuilder<Bitmap> request = Glide.with(ButtonMasterUtils.appContext).asBitmap().load(new File(iconPath));
                            request.into(new PinShortcutCallback(fragmentBasicSettings, iconSize, iconSize, buttonItem, intent, label));
                            // As with the coloured resource case, PinShortcutCallback gets the
                            // intent and label, and this method returns early.
                            return;
                        }
                        // Reached for uncoloured resource icons, and for source types other than
                        // 1, 2, 3, 4 and 102; those go out with no icon extra.
                        intent.putExtra("android.intent.extra.shortcut.NAME", label);
                        // This is the launcher's legacy install-shortcut action, which receivers
                        // act on only when they support it.
                        intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                        ButtonMasterUtils.appContext.sendBroadcast(intent);
                        // The confirmation is shown right after sending, without waiting for any
                        // reply from the launcher.
                        ButtonMasterUtils.showSnackbar(fragmentBasicSettings.getActivity(), fragmentBasicSettings.getString(R.string.shortcut_added));
                    }
                }
                return;
            }
        }
    }
}
