/*
 * Receives a Glide-loaded bitmap for a widget item and puts it on the widget, tinting it first
 * below Android Q. The tint is the item's own icon color when that is enabled; otherwise it is a
 * connected or disconnected toggle color from the OLED or the normal palette. From Android M on,
 * the bitmap goes to a DialogRunnable posted one second later on ButtonMasterUtils.toastHandler.
 * Earlier versions set it straight on the RemoteViews.
 */
package app.notice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import app.action.DialogRunnable;
import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.item.ButtonItem;

public final class RemoteIconTarget extends CustomTarget<Bitmap> {
  public final ButtonItem item;
  public final Context context;
  public final int widgetId;
  public final RemoteViews views;

  public RemoteIconTarget(int w, int h, int widgetId, Context context, RemoteViews views, ButtonItem item) {
    super(w, h);
    this.item = item;
    this.context = context;
    this.widgetId = widgetId;
    this.views = views;
  }

  @Override
  public final void onResourceReady(Bitmap object, Transition<? super Bitmap> transition) {
    Bitmap bitmap = object;
    int currentApiVersion = Build.VERSION.SDK_INT;
    Context ctx = this.context;
    if (currentApiVersion < Build.VERSION_CODES.Q) {
      ButtonItem item = this.item;
      // Items with action type 1 or 3 stay untinted unless they have a custom icon color. For
      // example, type 1 with the color disabled keeps the original bitmap, while type 2 always
      // gets a color.
      if (item.getActionType() != 1 && item.getActionType() != 3 || item.isIconColorEnabled()) {
        int color;
        if (item.isIconColorEnabled()) {
          color = item.getIconColor();
        } else if (ctx.getResources().getBoolean(R.bool.is_oled_black)) {
          color = ButtonItem.isToggleOn(ctx, item) ? ContextCompat.getColor(ctx, R.color.ic_toggle_connected_oled) : ContextCompat.getColor(ctx, R.color.ic_toggle_disconnected_oled);
        } else {
          color = ButtonItem.isToggleOn(ctx, item) ? ContextCompat.getColor(ctx, R.color.ic_toggle_connected) : ContextCompat.getColor(ctx, R.color.ic_toggle_disconnected);
        }
        bitmap = ButtonMasterUtils.tintBitmap(bitmap, color);
      }
    }
    int widgetId = this.widgetId;
    if (currentApiVersion >= Build.VERSION_CODES.M) {
      DialogRunnable runnable = new DialogRunnable(ctx, widgetId, bitmap, 1);
      ButtonMasterUtils.toastHandler.postDelayed(runnable, 1000L);
    } else {
      this.views.setImageViewBitmap(widgetId, bitmap);
    }
  }

  @Override
  public final void onLoadFailed(Drawable drawable) {
  }

  @Override
  public final void onLoadCleared(Drawable drawable) {
  }
}
