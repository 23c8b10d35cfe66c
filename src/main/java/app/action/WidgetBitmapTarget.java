/*
 * Receives the icon that Glide loaded for a button chosen on the app widget configuration screen,
 * then completes that configuration. On success the bitmap is tinted if the item asks for it,
 * scaled to a square of the given size and pushed to the widget with the click intent. On failure
 * a missing-icon image is used instead. Both paths save the widget-to-item binding, return
 * RESULT_OK with the widget id and finish the activity.
 */
package app.action;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.RemoteViews;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import app.notice.ButtonMasterUtils;
import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.item.ButtonItem;
import com.obvania.buttonmaster.ui.ActivityAppWidgetConfigure;

/**
 * Bitmap target that shows the loaded icon in the app widget and finishes the widget configuration.
 */
public final class WidgetBitmapTarget extends CustomTarget<Bitmap> {

    public final RemoteViews views;
    public final PendingIntent clickIntent;
    public final AppWidgetManager widgetManager;
    public final ActivityAppWidgetConfigure configureActivity;
    public final ButtonItem item;
    public final long slotId;
    /**
     * The edge length, in pixels, that the widget image is scaled to.
     */
    public final int size;

    @Override
    public void onLoadCleared(Drawable drawable) {}

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        ActivityAppWidgetConfigure act = configureActivity;
        act.showProgress(null, false);
        RemoteViews v = views;
        v.setImageViewResource(R.id.baw_btn_image, R.drawable.ic_missing_icon);
        v.setOnClickPendingIntent(R.id.baw_btn_body, clickIntent);
        widgetManager.updateAppWidget(act.appWidgetId, v);
        // Even with the placeholder image, the binding is saved and the result is OK, so a failed
        // icon load still completes the setup.
        ActivityAppWidgetConfigure.saveWidgetBinding(act, item, slotId);
        Intent resultValue = new Intent();
        // "appWidgetId" is the key of AppWidgetManager.EXTRA_APPWIDGET_ID; a configure activity
        // reports success by returning this extra with RESULT_OK.
        resultValue.putExtra("appWidgetId", act.appWidgetId);
        act.setResult(Activity.RESULT_OK, resultValue);
        act.finish();
    }

    public WidgetBitmapTarget(ActivityAppWidgetConfigure act, int i, int i2,
                              RemoteViews rv, PendingIntent pi, AppWidgetManager mgr,
                              ButtonItem buttonItem, long sId, int iconSize) {
        // Passes the requested load width and height to Glide's CustomTarget.
        super(i, i2);
        this.configureActivity = act;
        this.views = rv;
        this.clickIntent = pi;
        this.widgetManager = mgr;
        this.item = buttonItem;
        this.slotId = sId;
        this.size = iconSize;
    }

    @Override
    public void onResourceReady(Bitmap bmLoaded, Transition<? super Bitmap> transition) {
        Bitmap bm = bmLoaded;
        ButtonItem it = item;

        // Tinting is done before scaling, so the scaled image keeps the tint.
        if (it.isIconColorEnabled()) {
            bm = ButtonMasterUtils.tintBitmap(bm, it.getIconColor());
        }

        // the bitmap before scaling, to tell whether scaling made a new one
        Bitmap ori = bm;

        // With size 96, for example, a 128×128 bitmap is scaled to 96×96 with filtering, while a
        // 96×96 one is left as it is.
        if (bm.getWidth() != size || bm.getHeight() != size) {
            bm = Bitmap.createScaledBitmap(bm, size, size, true);
        }

        // A missing or recycled bitmap finishes the activity without updating the widget or
        // setting a result.
        if (bm == null || bm.isRecycled()) {
            configureActivity.finish();
            return;
        }

        // a bitmap that was not scaled is copied before it goes to the widget
        if (bm == ori) {
            // An unscaled bitmap is still the instance passed in or returned by tinting, so the
            // widget gets a separate copy with the same config and mutability.
            bm = bm.copy(bm.getConfig(), bm.isMutable());
        }

        RemoteViews v = views;
        v.setImageViewBitmap(R.id.baw_btn_image, bm);
        v.setOnClickPendingIntent(R.id.baw_btn_body, clickIntent);
        ActivityAppWidgetConfigure act = configureActivity;
        widgetManager.updateAppWidget(act.appWidgetId, v);
        ActivityAppWidgetConfigure.saveWidgetBinding(act, it, slotId);
        // Unlike the failure path, the progress indicator is hidden only after the widget update
        // and the binding save.
        act.showProgress(null, false);
        Intent resultValue = new Intent();
        resultValue.putExtra("appWidgetId", act.appWidgetId);
        act.setResult(Activity.RESULT_OK, resultValue);
        act.finish();
    }
}
