/*
 * Runs one of two jobs picked by kind. Kind 0 opens ActivityCustomToast with the payload as the
 * message and extra as its duration. Any other kind treats the payload as a Bitmap and extra as a
 * view id, and puts that image into the floating ball notification. Unlike DialogRunnable, the
 * notification branch schedules nothing when no notification is active, and its exceptions reach
 * the caller. DialogRunnable uses kind 1 of this class for its single delayed update.
 */
package app.action;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.service.notification.StatusBarNotification;

import app.notice.ButtonMasterUtils;
import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.ui.ActivityCustomToast;

public final class ToastOrNotifyTask implements Runnable {
    /**
     * The meanings of extra and payload depend on kind: a duration and a String for 0, otherwise
     * an image view id and a Bitmap.
     */
    public final int kind;
    public final Context context;
    public final int extra;
    public final Object payload;

    public ToastOrNotifyTask(Context context, int extra, Object payload, int kind) {
        this.kind = kind;
        this.context = context;
        this.extra = extra;
        this.payload = payload;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0:
                Context context = this.context;
                String message = (String) this.payload;
                // The static flag is raised before the launch and is not cleared in this class.
                ActivityCustomToast.isShowing = true;
                Intent intent = new Intent(context, ActivityCustomToast.class);
                // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TOP
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("duration", this.extra);
                intent.putExtra("message", message);
                // The flags above let this launch work from a non-activity context such as a
                // service or handler callback.
                context.startActivity(intent);
                if (context instanceof Activity) {
                    ((Activity) context).overridePendingTransition(0, 0);
                    return;
                }
                return;
            default:
                Bitmap bitmap = (Bitmap) this.payload;
                Context appContext = ButtonMasterUtils.appContext;
                Context context2 = this.context;
                NotificationManager notificationManager = (NotificationManager) context2.getSystemService("notification");
                StatusBarNotification[] activeNotifications = notificationManager.getActiveNotifications();
                // With no active notifications the loop does nothing, and the run ends without an
                // update.
                for (StatusBarNotification statusBarNotification : activeNotifications) {
                    if (statusBarNotification.getNotification().contentView.getLayoutId() == R.layout.floating_ball_notification_layout) {
                        statusBarNotification.getNotification().contentView.setImageViewBitmap(this.extra, bitmap);
                        // Reposting with the same id replaces the shown notification instead of
                        // adding a second one.
                        notificationManager.notify(statusBarNotification.getId(), statusBarNotification.getNotification());
                        return;
                    }
                }
                return;
        }
    }
}
