/*
 * Glide target that receives the icon bitmap for a widget being configured. It tints it if the
 * item asks for that, scales it to width by height and puts it into the RemoteViews with the click
 * intent. It then pushes the widget update, saves the binding, hides the wait dialog and finishes
 * the configure activity with RESULT_OK. On a load failure it runs the same steps with the default
 * app icon, so configuration still completes.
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

public final class WidgetFileIconTarget extends CustomTarget<Bitmap> {
    public final ActivityAppWidgetConfigure configure;
    public final RemoteViews views;
    public final PendingIntent pendingIntent;
    public final AppWidgetManager widgetManager;
    public final ButtonItem item;
    /**
     * Passed unchanged to saveWidgetBinding on success and failure.
     */
    public final long startTime;
    /**
     * width and height are the final bitmap size; the tvWidth and tvHeight passed to super are
     * only the size Glide loads at.
     */
    public final int width;
    public final int height;

    public WidgetFileIconTarget(ActivityAppWidgetConfigure activity,
                                int tvWidth,
                                int tvHeight,
                                RemoteViews rv,
                                PendingIntent pi,
                                AppWidgetManager wm,
                                ButtonItem item,
                                long st,
                                int w,
                                int h) {
        super(tvWidth, tvHeight);

        this.configure = activity;
        this.views = rv;
        this.pendingIntent = pi;
        this.widgetManager = wm;
        this.item = item;
        this.startTime = st;
        this.width = w;
        this.height = h;
    }

    /**
     * The bitmap is never kept here, only a copy or a new scaled bitmap is handed to the
     * RemoteViews, so a cleared load needs no cleanup.
     */
    @Override
    public final void onLoadCleared(Drawable placeHolderDrawable) {
        // do nothing
    }

    @Override
    public final void onResourceReady(Bitmap result, Transition<? super Bitmap> transition) {
        Bitmap tmp = result;
        if (item.isIconColorEnabled()) {
            tmp = ButtonMasterUtils.tintBitmap(result, item.getIconColor());
        }

        Bitmap scaled = tmp;
        // For example, a 192×192 load with width and height 144 yields a new 144×144 bitmap. A
        // 144×144 load keeps the same object.
        if (tmp.getWidth() != width || tmp.getHeight() != height) {
            scaled = Bitmap.createScaledBitmap(tmp, width, height, true);
        }

        ActivityAppWidgetConfigure activity = configure;

        // Finishing without setResult leaves the activity's default RESULT_CANCELED for the widget
        // host.
        if (scaled == null
                || scaled.isRecycled()) {
            activity.finish();
            return;
        }

        final Bitmap bitmap;

        // Without scaling, the bitmap is still the loaded or tinted one, and Glide may reuse the
        // loaded one. A copy gives the RemoteViews a bitmap of its own.
        if (scaled == tmp) {
            bitmap = scaled.copy(scaled.getConfig(),
                    scaled.isMutable());
        } else {
            bitmap = scaled;
        }

        views.setImageViewBitmap(R.id.baw_btn_image, bitmap);
        views.setOnClickPendingIntent(R.id.baw_btn_body, pendingIntent);
        // The update goes to the configure activity's widget id, which must already be set.
        widgetManager.updateAppWidget(activity.appWidgetId, views);
        ActivityAppWidgetConfigure.saveWidgetBinding(activity, item, startTime);
        // With null and false this only dismisses the wait dialog.
        activity.showNoNetworkDialog(null, false);
        // A configure activity reports success with RESULT_OK and EXTRA_APPWIDGET_ID, or the host
        // treats the widget as not placed.
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, activity.appWidgetId);
        activity.setResult(Activity.RESULT_OK, resultValue);
        activity.finish();
    }

    @Override
    public final void onLoadFailed(Drawable errorDrawable) {
        // Failure still binds the item and returns RESULT_OK; only the image differs, the default
        // app icon.
        ActivityAppWidgetConfigure activity = configure;
        activity.showNoNetworkDialog(null, false);
        views.setImageViewResource(R.id.baw_btn_image, R.drawable.ic_app_default);
        views.setOnClickPendingIntent(R.id.baw_btn_body, pendingIntent);
        widgetManager.updateAppWidget(activity.appWidgetId, views);
        ActivityAppWidgetConfigure.saveWidgetBinding(activity, item, startTime);
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, activity.appWidgetId);
        activity.setResult(Activity.RESULT_OK, resultValue);
        activity.finish();
    }
}
