/*
 * A Glide target for widget icons whose width and height can differ. It tints the loaded bitmap
 * when the item asks for it, scales it to width by height, and sends the widget a RemoteViews with
 * the image and its click action. On a failed load the widget gets the default icon with the same
 * action instead. The flow matches IconTarget, which handles only square sizes.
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

public final class SizedIconTarget extends CustomTarget<Bitmap> {
    /**
     * The final bitmap size in pixels, kept apart from the size handed to Glide in the
     * constructor.
     */
    public final int width;
    public final int height;
    public final int widgetId;
    public final Context context;
    public final int actionType;
    public final int actionId;
    public final String pkgName;
    public final String actName;
    public final long quickMenuId;
    public final ButtonItem item;
    public final AppWidgetManager manager;

    public SizedIconTarget(int targetWidth, int targetHeight, int widgetId, Context context, int actionType, int actionId, String pkg, String act, long menuId, ButtonItem item, AppWidgetManager manager, int width, int height) {
        // Glide's request size; ProviderAppWidget passes the same values as width and height.
        super(targetWidth, targetHeight);
        this.widgetId = widgetId;
        this.context = context;
        this.actionType = actionType;
        this.actionId = actionId;
        this.pkgName = pkg;
        this.actName = act;
        this.quickMenuId = menuId;
        this.item = item;
        this.manager = manager;
        this.width = width;
        this.height = height;
    }

    @Override
    public final void onResourceReady(Bitmap obj, Transition<? super Bitmap> transition) {
        Bitmap bitmap = obj;
        ButtonItem item = this.item;
        if (item.isIconColorEnabled())
            bitmap = ButtonMasterUtils.tintBitmap(bitmap, item.getIconColor());

        // createScaledBitmap does not keep the aspect ratio, so a 20x200 result with a 15x192
        // target is stretched to exactly 15x192.
        int width = this.width;
        int height = this.height;
        Bitmap scaledBitmap = (bitmap.getWidth() == width && bitmap.getHeight() == height) ?
                bitmap : Bitmap.createScaledBitmap(bitmap, width, height, true);

        if (scaledBitmap != null && !scaledBitmap.isRecycled()) {
            // When no new scaled bitmap was made, a copy is sent so RemoteViews does not hold the
            // bitmap Glide may reuse after this callback.
            if (scaledBitmap == bitmap)
                scaledBitmap = scaledBitmap.copy(scaledBitmap.getConfig(), scaledBitmap.isMutable());
            RemoteViews views = new RemoteViews(this.context.getPackageName(), R.layout.app_widget_button);
            views.setImageViewBitmap(R.id.iv_icon, scaledBitmap);
            views.setOnClickPendingIntent(R.id.btn_create_widget,
                    ProviderAppWidget.buildActionIntent(context, this.widgetId, this.actionType, this.actionId,
                            this.pkgName, this.actName, this.quickMenuId, item.getArgLong()));
            // Each update replaces the widget's whole view, so the click action is rebuilt along
            // with the image.
            this.manager.updateAppWidget(this.widgetId, views);
        }
    }

    @Override
    public final void onLoadFailed(Drawable d) {
        RemoteViews views = new RemoteViews(this.context.getPackageName(), R.layout.app_widget_button);
        // The fallback keeps the widget clickable with the default icon even when the image file
        // cannot be loaded.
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
