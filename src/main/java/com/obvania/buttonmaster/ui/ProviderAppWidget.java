/*
 * An app widget provider that draws each widget as one button. For every widget id it reads the
 * ButtonItem stored as JSON under that id, resolves its icon and builds a PendingIntent for the
 * button's action. Resource icons (sourceType 1) and image files (102, 3, 4) go through Glide into
 * IconTarget or SizedIconTarget, which send the widget update once loading finishes. Other items
 * are updated at once, with the default icon when there is none. The remaining lifecycle callbacks
 * only call the base class.
 */
package com.obvania.buttonmaster.ui;

import app.notice.ButtonMasterUtils;
import app.backup.ButtonIconCache;
import app.permission.JsonHelper;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.obvania.base.icon.ButtonIcon;
import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.item.ButtonItem;
import com.obvania.buttonmaster.service.ServiceLockTouchScreen;

import java.io.File;
import java.util.Map;

public class ProviderAppWidget extends AppWidgetProvider {

    /**
     * Builds the click action for one widget. The widget id is used as requestCode, so each widget
     * gets its own PendingIntent and does not overwrite another widget's extras, actionId 21 (the
     * lock service) included.
     */
    public static PendingIntent buildActionIntent(Context context, int requestCode, int actionType, int actionId, String pkg, String actName, long menuId, long argLong) {
        PendingIntent pendingIntent;
        // Action 21 targets the lock service directly; from API 26 on, a foreground-service
        // PendingIntent is used.
        if (actionId == 21) {
            pendingIntent = Build.VERSION.SDK_INT >= 26 ?
                    PendingIntent.getForegroundService(context, requestCode, ServiceLockTouchScreen.createLockIntent(), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE) :
                    PendingIntent.getService(context, requestCode, ServiceLockTouchScreen.createLockIntent(), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            Intent intent = null;
            Bundle bundle = null;
            if (actionId == 1) {
                // Action 1 launches with zero animation resources, so no transition is played.
                bundle = ActivityOptionsCompat.makeCustomAnimation(context, 0, 0).toBundle();
            }
            int launchState = ActivityPerformActionHelper.launchState;
            if (context != null) {
                intent = new Intent(context, ActivityPerformActionHelper.class);
                intent.setAction("android.intent.action.VIEW");
                // These extras are sent for every widget click, fromType 2008 included.
                intent.putExtra("fromType", 2008);
                intent.putExtra("actionType", actionType);
                intent.putExtra("actionId", actionId);
                intent.putExtra("pkgName", pkg);
                intent.putExtra("quickMenuId", menuId);
                intent.putExtra("fromTitle", "");
                intent.putExtra("actName", actName);
                intent.putExtra("buttonArgLong", argLong);
            }
            // FLAG_CANCEL_CURRENT replaces an earlier PendingIntent with the same request code, so
            // the latest extras always apply; an explicit mutability flag is required from API 31
            // on.
            pendingIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE, bundle);
        }
        return pendingIntent;
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        if (appWidgetIds == null) return;

        // Both stores are keyed by the widget id as a string; item values are read as JSON
        // strings, and menu ids are used only when stored as Long.
        Map<String, ?> items = context.getSharedPreferences("AppWidgetButtonItem", 0).getAll();
        Map<String, ?> menuIds = context.getSharedPreferences("AppWidgetMenuId", 0).getAll();
        if (items == null) return;

        for (int appWidgetId : appWidgetIds) {
            int iconSize = context.getResources().getDimensionPixelSize(R.dimen.app_widget_icon_size);
            Object object = items.get(String.valueOf(appWidgetId));
            ButtonItem item = null;
            try {
                // If parsing throws, item stays null and this widget is skipped below.
                item = JsonHelper.getInstance().fromJson((String) object, ButtonItem.class);
                // Only reached when parsing did not throw
                try {
                    // A null parse result becomes an empty item, so the widget still renders and
                    // gets a click action.
                    if (item == null) item = ButtonItem.createEmptyItem(11, -1);

                    ButtonIcon icon2 = item.loadCustomIcon(true);
                    // For resource icons, the stored iconResId is replaced by the id the icon
                    // cache holds for the same key.
                    if (icon2 != null && icon2.sourceType == 1)
                        item.getCustomIcon().iconResId = ButtonIconCache.getInstance().getIcon(ButtonMasterUtils.appContext, icon2.key).iconResId;
                } catch (Exception ignored) {
                }
            } catch (Exception ignored) {
            }

            if (item != null) {
                // A missing or non-Long menu id falls back to 0.
                long menuId = (menuIds != null && menuIds.get(String.valueOf(appWidgetId)) instanceof Long) ? (Long) menuIds.get(String.valueOf(appWidgetId)) : 0L;
                int actionId = item.getCustomId();
                int actionType = item.getActionType();
                String pkg = item.getPackageName();
                String actName = item.getEffectiveActName();

                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.app_widget_button);
                ButtonIcon iconData = item.loadCustomIcon(true);

                if (iconData != null) {
                    // Scale is a percent of the base size; for example, 48 px at scale 75 gives
                    // 36. A result of 0 is raised to 1.
                    int scaledSize = (int) (iconSize * iconData.scale / 100.0F);
                    if (scaledSize <= 0) scaledSize = 1;

                    if (iconData.sourceType == 2) {
                        AnimationDrawable animationDrawable = (AnimationDrawable) ContextCompat.getDrawable(context, R.drawable.action_custom_video);
                        animationDrawable.start();
                        ButtonIconCache.getInstance().init();
                        throw null;
                    }

                    // Glide loads asynchronously, so the target sends the update and the loop
                    // moves straight on.
                    if (iconData.sourceType == 1) {
                        RequestBuilder<Bitmap> requestWithPlaceholder = Glide.with(context).asBitmap().load(iconData.iconResId);
                        IconTarget iconTarget = new IconTarget(scaledSize, scaledSize, appWidgetId, context, actionType, actionId, pkg, actName, menuId, item, appWidgetManager, scaledSize);
                        requestWithPlaceholder.into(iconTarget);
                        continue;
                    }

                    if (iconData.sourceType == 102 || iconData.sourceType == 3 || iconData.sourceType == 4) {
                        float baseSize;
                        float scale;
                        int scaledHeight;
                        // Type 4 gets width 5 dp and height 64 dp, type 3 the reverse, and 102
                        // keeps the square size, each multiplied by scale/100. At 3 px per dp and
                        // scale 100, type 4 gives 15 x 192.
                        if (item.loadCustomIcon(true).sourceType == 4) {
                            scaledSize = (int) (ButtonMasterUtils.dpToPx(5.0F) * item.loadCustomIcon(true).scale / 100.0F);
                            baseSize = ButtonMasterUtils.dpToPx(64.0F);
                            scale = item.loadCustomIcon(true).scale;
                            scaledHeight = (int) (baseSize * scale / 100.0F);
                        } else if (item.loadCustomIcon(true).sourceType != 3) {
                            scaledHeight = scaledSize;
                        } else {
                            scaledSize = (int) (ButtonMasterUtils.dpToPx(64.0F) * item.loadCustomIcon(true).scale / 100.0F);
                            baseSize = ButtonMasterUtils.dpToPx(5.0F);
                            scale = item.loadCustomIcon(true).scale;
                            scaledHeight = (int) (baseSize * scale / 100.0F);
                        }

                        String customFilename = ButtonMasterUtils.customIconPath(context, iconData.key);
                        RequestBuilder<Bitmap> fileRequest = Glide.with(context).asBitmap().load(new File(customFilename));
                        // The same width and height serve as both Glide's request size and the
                        // final bitmap size.
                        SizedIconTarget sizedIconTarget = new SizedIconTarget(scaledSize, scaledHeight, appWidgetId, context, actionType, actionId, pkg, actName, menuId, item, appWidgetManager, scaledSize, scaledHeight);
                        fileRequest.into(sizedIconTarget);
                        continue;
                    }
                } else {
                    views.setImageViewResource(R.id.iv_icon, R.drawable.icon_default);
                }

                // Reached for a null icon and for source types not loaded through Glide.
                PendingIntent pendingIntent = buildActionIntent(context, appWidgetId, actionType, actionId, pkg, actName, menuId, item.getArgLong());
                views.setOnClickPendingIntent(R.id.btn_create_widget, pendingIntent);
                appWidgetManager.updateAppWidget(appWidgetId, views);
            }
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int i, Bundle options) {
        // Only delegates; a change of widget size does not redraw the button.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, i, options);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }

    @Override
    public final void onRestored(Context context, int[] ints, int[] ints2) {
        super.onRestored(context, ints, ints2);
    }
}
