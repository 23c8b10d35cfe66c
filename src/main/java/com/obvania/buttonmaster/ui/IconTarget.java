/*
 * A Glide target that receives a widget's icon bitmap, tints it if the item asks for that, and
 * scales it to a square of the given size. It then pushes a RemoteViews update with the icon and
 * the button's click action to one home-screen widget. On a failed load it pushes the same layout
 * with a default icon, so the widget keeps its click action. Every input for the click intent is
 * captured at construction because the callbacks run later, after the load.
 */
package com.obvania.buttonmaster.ui;

import app.notice.ButtonMasterUtils;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.RemoteViews;

import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.item.ButtonItem;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public final class IconTarget extends CustomTarget<Bitmap> {
    public final int widgetId;
    public final Context context;
    public final int actionType;
    public final int actionId;
    public final String pkgName;
    public final String actName;
    public final long quickMenuId;
    public final ButtonItem item;
    public final AppWidgetManager manager;
    /**
     * Side length in pixels of the square bitmap sent to the widget.
     */
    public final int size;

    public IconTarget(int width, int height, int widgetId, Context context, int actionType, int actionId, String pkg, String act, long menuId, ButtonItem item, AppWidgetManager manager, int size) {
        super(width, height);
        this.widgetId = widgetId;
        this.context = context;
        this.actionType = actionType;
        this.actionId = actionId;
        this.pkgName = pkg;
        this.actName = act;
        this.quickMenuId = menuId;
        this.item = item;
        this.manager = manager;
        this.size = size;
    }

    @Override
    public final void onResourceReady(Bitmap obj, Transition<? super Bitmap> transition) {
        Bitmap bitmap = obj;
        ButtonItem item = this.item;
        // The tint is applied before scaling, so scaling works on the colored bitmap.
        if (item.isIconColorEnabled())
            bitmap = ButtonMasterUtils.tintBitmap(bitmap, item.getIconColor());

        int i = this.size;
        // Scaling is skipped when the bitmap already matches; a 96x96 result with size 96 is used
        // as is, while 120x120 is resized to 96x96.
        Bitmap scaledBitmap = (bitmap.getWidth() == i && bitmap.getHeight() == i) ?
                bitmap : Bitmap.createScaledBitmap(bitmap, i, i, true);

        if (scaledBitmap != null && !scaledBitmap.isRecycled()) {
            // When no new scaled bitmap was made, a copy is sent, so RemoteViews holds its own
            // bitmap rather than one Glide may reuse after this callback.
            if (scaledBitmap == bitmap)
                scaledBitmap = scaledBitmap.copy(scaledBitmap.getConfig(), scaledBitmap.isMutable());
            RemoteViews views = new RemoteViews(this.context.getPackageName(), R.layout.app_widget_button);
            views.setImageViewBitmap(R.id.iv_icon, scaledBitmap);
            // The widget id doubles as the PendingIntent request code, so each widget keeps its
            // own click extras.
            views.setOnClickPendingIntent(R.id.btn_create_widget,
                    ProviderAppWidget.buildActionIntent(context, this.widgetId, this.actionType, this.actionId,
                            this.pkgName, this.actName, this.quickMenuId, item.getArgLong()));
            this.manager.updateAppWidget(this.widgetId, views);
        }
    }

    @Override
    public final void onLoadFailed(Drawable d) {
        RemoteViews views = new RemoteViews(this.context.getPackageName(), R.layout.app_widget_button);
        // The fallback keeps the widget clickable with the default icon.
        views.setImageViewResource(R.id.iv_icon, R.drawable.icon_default);
        views.setOnClickPendingIntent(R.id.btn_create_widget,
                ProviderAppWidget.buildActionIntent(context, this.widgetId, this.actionType, this.actionId,
                        this.pkgName, this.actName, this.quickMenuId, this.item.getArgLong()));
        this.manager.updateAppWidget(this.widgetId, views);
    }

    @Override
    public final void onLoadCleared(Drawable d) {
    }

}
