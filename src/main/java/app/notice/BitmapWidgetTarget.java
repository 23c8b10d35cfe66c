/*
 * Receives a bitmap loaded by Glide and puts it on a widget's RemoteViews, first tinting it below
 * API 29 when the item has a custom icon color. On API 23 and up the bitmap goes to a
 * DialogRunnable posted one second later on ButtonMasterUtils.toastHandler. Below API 23 it is set
 * directly on the view whose id is widgetId. Load failure and clearing do nothing.
 */
package app.notice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.RemoteViews;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import app.action.DialogRunnable;
import com.obvania.buttonmaster.item.ButtonItem;

public final class BitmapWidgetTarget extends CustomTarget<Bitmap> {
  public final ButtonItem item;
  public final Context context;
  public final int widgetId;
  public final RemoteViews views;
  public final int iconSize;

  public BitmapWidgetTarget(int w, int h, ButtonItem item, Context context, int widgetId, RemoteViews views, int iconSize) {
    super(w, h);
    this.item = item;
    this.context = context;
    this.widgetId = widgetId;
    this.views = views;
    this.iconSize = iconSize;
  }

  @Override
  public final void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
    Bitmap bitmap = resource;
    int api = Build.VERSION.SDK_INT;
    ButtonItem item = this.item;
    if (api < 29 && item.isIconColorEnabled()) {
      bitmap = ButtonMasterUtils.tintBitmap(bitmap, item.getIconColor());
    }
    int widgetId = this.widgetId;
    RemoteViews views = this.views;
    Context context = this.context;
    if (api >= 23) {
      DialogRunnable runnable = new DialogRunnable(context, widgetId, bitmap, 1);
      ButtonMasterUtils.toastHandler.postDelayed(runnable, 1000L);
    } else {
      views.setImageViewBitmap(widgetId, bitmap);
    }
    // Runs after the bitmap step whenever the item's toggle reads on, whichever API branch was
    // taken above.
    if (ButtonItem.isToggleOn(context, item)) {
      ButtonMasterUtils.tintRemoteIcon(context, views, this.iconSize);
    }
  }

  @Override
  public final void onLoadFailed(Drawable drawable) {
  }

  @Override
  public final void onLoadCleared(Drawable drawable) {
  }
}
